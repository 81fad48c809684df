/*
 * Static helpers that show AlertDialogs over the given activity and report back through the
 * caller's TaskHandler. loginForm collects a user name and password and passes them to the API's
 * login. userInfo shows the stored name and email, with a logout button that clears the local
 * session only after the server call succeeds. checkSession asks the server in the background and
 * calls MyApp.updateUserInfo when the answer is false.
 */
package com.almemex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.almemex.mobile.utils.TaskHandler;
import com.almemex.mobile.utils.Utils;

/**
 * The member's login, user panel and session check, shown as dialogs over any activity.
 */
public class User {

    /**
     * Asks for user and password and logs in. A right login calls onSuccess; a wrong one, a
     * failed request or cancel calls onFailure.
     */
    public static void loginForm(final Activity activity, final TaskHandler handler) {
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText user = new EditText(activity);
        user.setHint("اسم المستخدم");
        user.setSingleLine();
        final EditText pass = new EditText(activity);
        pass.setHint("كلمة المرور");
        // Masks the password as it is typed.
        pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        form.addView(user);
        form.addView(pass);
        // The dialog cannot be cancelled, so back or a tap outside cannot close it silently; it
        // closes only through one of its two buttons, and each of them calls the handler.
        new AlertDialog.Builder(activity)
                .setTitle("تسجيل الدخول")
                .setView(form)
                .setCancelable(false)
                .setPositiveButton("دخول", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The fields are read when the button is pressed, and empty fields are
                        // sent as empty strings.
                        MyApp.getAPI().login(user.getText().toString(), pass.getText().toString(), new TaskHandler() {
                            @Override
                            public void onSuccess(Object result) {
                                // The login result is a Boolean saying whether the credentials
                                // were accepted. A null result would throw when unboxed.
                                if ((Boolean) result) {
                                    handler.onSuccess(result);
                                } else {
                                    Utils.toast("اسم المستخدم أو كلمة المرور غير صحيحة", activity);
                                    handler.onFailure();
                                }
                            }

                            @Override
                            public void onFailure() {
                                Utils.toast(R.string.connection_error, activity);
                                handler.onFailure();
                            }

                            @Override
                            public void onFinish() {
                                handler.onFinish();
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel reports onFailure without onFinish, while the login path forwards
                        // both.
                        handler.onFailure();
                    }
                })
                .show();
    }

    /**
     * Shows the signed-in user; logout ends the session on the server and here, then calls
     * onSuccess.
     */
    public static void userInfo(final Activity activity, final TaskHandler handler) {
        new AlertDialog.Builder(activity)
                .setTitle(MyApp.getUserSettings().getUserName())
                .setMessage(MyApp.getUserSettings().getUserEmail())
                .setPositiveButton("تسجيل الخروج", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        MyApp.getAPI().logout(new TaskHandler() {
                            @Override
                            public void onSuccess(Object result) {
                                // The local session is cleared only once the server confirms the
                                // logout. On failure it is kept, and the user stays signed in on
                                // the device.
                                MyApp.getUserSettings().clearSession();
                                handler.onSuccess(result);
                            }

                            @Override
                            public void onFailure() {
                                Utils.toast(R.string.connection_error, activity);
                                handler.onFailure();
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Asks the server whether the session still holds; when it is gone the user panel shows the
     * login again.
     */
    public static void checkSession(final Activity activity) {
        MyApp.getAPI().checkSession(new TaskHandler() {
            @Override
            public void onSuccess(Object result) {
                // Only a false result does anything; a true result leaves the user's state as it
                // is.
                if (!(Boolean) result) {
                    MyApp.updateUserInfo(activity);
                }
            }
        });
    }
}
