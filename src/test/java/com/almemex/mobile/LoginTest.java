package com.almemex.mobile;

import com.almemex.mobile.utils.TaskHandler;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppCase {

    /** Signs in through the app's own login request. */
    static void login(String user, String password) throws Exception {
        final TaskHandler done = new TaskHandler() {
            @Override
            public void onFinish() {
                success = true;
            }
        };
        MyApp.getAPI().login(user, password, done);
        waitFor(() -> done.success);
        assertTrue(MyApp.isUserLogin());
    }
}
