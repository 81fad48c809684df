/*
 * Lets the user write a comment and send it through the app's API. The ids nid and cid come from
 * the intent extras in onCreate. The length limit count is 500, or 3000 when a user name is
 * stored, and a live counter shows the characters left. The action bar's send item checks the text
 * against that limit before sendComment posts it, and the mask item toggles how the name is shown.
 * The activity closes once the send task finishes.
 */
package com.almemex.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.almemex.mobile.model.MessageResult;
import com.almemex.mobile.utils.TaskHandler;

public class AddComment extends Activity {

	private EditText ucom;
	private TextView txtcount;
	private String nid = "0";
	private String cid = "0";
	/**
	 * Maximum comment length; the counter shows it minus the current length, and onClickSend
	 * enforces it.
	 */
	private Integer count = 500;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// load the master layout
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_comment);
		MyApp.updateAppColor(this);
		// show back button on Actionbar
		showHideBack(true);
		setTitle("");
		// load passed parameters
		Bundle bundle = getIntent().getExtras();
		// Requires nid and cid extras; with no extras at all getExtras returns null and this line
		// throws.
		nid = bundle.getString("nid");
		cid = bundle.getString("cid");
		
		ucom = (EditText) findViewById(R.id.txtComment);
		txtcount = (TextView) findViewById(R.id.txtCount);
		if (MyApp.getUserSettings().getUserName() != null) {
			if (MyApp.getUserSettings().mask() == 0)
				((TextView) findViewById(R.id.txtUsername))
						.setText(MyApp.getUserSettings().getUserName());
			count = 3000;
			txtcount.setText(count.toString()); 
		}
		updateHint();
		ucom.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The count may go negative: with a limit of 500 and 520 characters typed it shows
				// -20, and sending is then refused.
				txtcount.setText(String.valueOf((AddComment.this.count - s
						.length())));
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@SuppressLint("NewApi")
	@Override
	public void onStart() {
		super.onStart();
		// Right-to-left layout is only available from API 17, so older devices keep the default
		// direction.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
		    getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		}
		// GA TRACK VIEW
		MyApp.gaSendScreenName(this, "/addcomment/" + nid, "Add Comment");

	}

	@Override
	public void onStop() {
		super.onStop();
		// GA CLEAR VIEW
		MyApp.gaSendClearScreen("/addcomment/" + nid);
	}

	/**
	 * Passes its flag straight to setDisplayHomeAsUpEnabled, so true shows the up arrow; below API
	 * 14 nothing happens.
	 */
	public void showHideBack(boolean is_hide) {
		// api select
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			getActionBar().setDisplayHomeAsUpEnabled(is_hide);

	}

	public void updateHint() {
		if (MyApp.getUserSettings().getUserName() != null) {
			// Mask 0 shows the stored name and any other value a fixed guest label; with no user
			// name the label is left untouched.
			if (MyApp.getUserSettings().mask() == 0)
				((TextView) findViewById(R.id.txtUsername))
						.setText(MyApp.getUserSettings().getUserName());
			else ((TextView) findViewById(R.id.txtUsername))
					.setText("زائر");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.send, menu);
		// show mask button
		if (MyApp.getUserSettings().getUserName() != null)
			menu.findItem(R.id.menu_mask).setVisible(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// handle app icon
		case android.R.id.home:
			// app icon in action bar clicked; go home
			finish();
			break;
		case R.id.menu_sendcomment:
			// send comment
			MyApp.gaSendEvent("UX", "Click", "Send Comment");
			onClickSend();
			break;
		case R.id.menu_mask:
			// change mask
			MyApp.gaSendEvent("UX", "Click", "Change Mask");
			// updateHint follows so the label reflects the new mask at once.
			MyApp.getUserSettings().changeMask();
			updateHint();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onClickSend() {
		// send comment
		if (ucom.getText().length() == 0) {
			ucom.setError(getResources().getString(R.string.com_msg2));
			ucom.requestFocus();
		}else if  (ucom.getText().length() > count) {
			ucom.setError(getResources().getString(R.string.com_msg3));
			ucom.requestFocus();
		} else {
			sendComment(ucom.getText().toString());
		}
	}

	/**
	 * Whenever the task calls onFinish, the progress dialog is dismissed and the activity
	 * finished, whatever the outcome.
	 */
	public void sendComment(String c) {
		// show progressbar
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getResources().getString(R.string.sending));
		pd.setCancelable(true);
		pd.show();
		MyApp.getAPI().sendComment(nid, c, cid, new TaskHandler() {

			@Override
			public void onSuccess(Object result) {
				// A null result counts as a failure; otherwise code 0 means the comment was
				// accepted, and any other code shows the server's message.
				if (result != null) {
					MessageResult.MessageData m = (MessageResult.MessageData) result;
					if (m.code == 0)
						Toast.makeText(AddComment.this,
								getResources().getString(R.string.com_send),
								Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(AddComment.this, m.message,
								Toast.LENGTH_SHORT).show();
				} else
					onFailure();
			}

			@Override
			public void onFailure() {
				Toast.makeText(getBaseContext(),
						getResources().getString(R.string.error),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				if (pd.isShowing())
					pd.dismiss();
				finish();
			}
		});

	}

}
