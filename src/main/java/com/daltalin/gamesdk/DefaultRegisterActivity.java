/*
 * Shows a landscape registration screen that checks the username is an email address and posts the
 * credentials to the register URI that DefaultSDK reads. Numeric server replies are mapped to
 * error texts and shown as toasts through mHandler. Any other reply counts as success and is
 * passed to the static callback before the screen closes. The callback is normally the login
 * screen's listener, set just before this activity starts.
 */
package com.daltalin.gamesdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daltalin.utils.DeviceUuidFactory;
import com.daltalin.utils.LeaguageUtils;
import com.daltalin.utils.NetRequest;
import com.daltalin.utils.RHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;

public class DefaultRegisterActivity extends Activity {
	Button register_btn;
	Button back_btn;
	Button auto_register_btn;
	CheckBox is_pwd_cb;
	EditText username_et;
	EditText password_et;
	TextView title_tv;
	/**
	 * Static and set by the login screen before launch. It is read only on a successful reply.
	 */
	static IGameSDKCallBack callback;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RHelper.getLayoutResIDByName(this,
				"activity_register"));
		// Activity的根布局，这个Activity呈现的根View;
		register_btn = (Button) findViewById(RHelper.getIdResIDByName(
				this, "btn_register"));
		back_btn = (Button) findViewById(RHelper.getIdResIDByName(
				this, "btn_return"));
		auto_register_btn = (Button) findViewById(RHelper.getIdResIDByName(
				this, "btn_auto_register"));
		is_pwd_cb = (CheckBox) findViewById(RHelper.getIdResIDByName(
				this, "checkBox1"));
		username_et = (EditText) findViewById(RHelper.getIdResIDByName(
				this, "et_user_reg"));
		password_et = (EditText) findViewById(RHelper.getIdResIDByName(
				this, "et_pwd_reg"));
		title_tv = (TextView) findViewById(RHelper.getIdResIDByName(
				this, "tv_title_reg"));
		// The hint asks for a valid email, which matches the check made in onClick.
		username_et.setHint("请输入有效Email");
		register_btn.setOnClickListener(new ButtonListener());
		auto_register_btn.setOnClickListener(new ButtonListener());
		back_btn.setOnClickListener(new ButtonListener());
		// Auto-register stays hidden even though it has a listener.
		auto_register_btn.setVisibility(View.INVISIBLE);
	}

	protected void onResume() {
		// Follows the same landscape rule as the login screen.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onResume();
	}

	class ButtonListener implements View.OnClickListener {

		public void onClick(View v) {
			if (v.getId() == RHelper.getIdResIDByName(
					DefaultRegisterActivity.this, "btn_register")) {
				String username = username_et.getText().toString();
				String pwd = password_et.getText().toString();
				// Empty fields are rejected first, so the email check only ever sees non-empty
				// text.
				if (username.length() == 0 || pwd.length() == 0) {
					Toast.makeText(DefaultRegisterActivity.this,
							"Please enter a user name or password", Toast.LENGTH_LONG).show();
				} else if (username.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+") == false) {
					Toast.makeText(DefaultRegisterActivity.this,
							"Please enter the correct email", Toast.LENGTH_LONG).show();
				} else {
					progressDialog = ProgressDialog.show(
							DefaultRegisterActivity.this, null, "Loading..");
					// Cancelling only closes the dialog, and the request is left running.
					progressDialog.setCancelable(true);
					progressDialog
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {

								}
							});
					Log.d("Register",
							"______________________________________________________Register");

					try {
						NetRequest.DefaultRequest(username, pwd, "", "", 101,
								"", DefaultSDK.registerURI, new AsyncHttpResponseHandler() {

									@Override
									public void onSuccess(String response) {
										progressDialog.dismiss();
										String requestResult = "";
										Log.d("",
												"______________________________________response = "
														+ response);
										try {
											// Uses the same reply codes as login. An integer is a
											// failure code shown as a toast, an integer without a
											// case gives an empty message, and non-numeric text
											// means success.
											switch (Integer.parseInt(response)) {
											case 2:
												requestResult = LeaguageUtils
														.getProperty("PlatformAccountNoExist");
												break;

											case 3:
												requestResult = LeaguageUtils
														.getProperty("PlatformPasswordError");
												break;

											case 1:
												requestResult = LeaguageUtils
														.getProperty("PlatformAccountExist");
												break;

											case 5:
												// Fixed Chinese text rather than a LeaguageUtils
												// property, matching the login screen.
												requestResult = " 登录错误次数超过5次（需等过15分钟才可登录）" ;
												break ;
											case -1:
												requestResult = LeaguageUtils
														.getProperty("PlatformLllegalRequest");
												break;
											}
											Message msgError = new Message();
											msgError.what = 2;
											msgError.obj = requestResult;
											mHandler.sendMessage(msgError);
										} catch (NumberFormatException e) {
											// A successful registration reports Result with codes
											// 0 and 0. With the login listener as callback, this
											// also closes the login screen. Nothing is written to
											// SharedPreferences here.
											HashMap<String, Object> msgMap = new HashMap<String, Object>();
											msgMap.put("Result", response);
											callback.callBack(0, 0, msgMap);
											DefaultRegisterActivity.this
													.finish();
										}
									}

									// A failure closes the dialog and shows a toast without
									// calling the callback.
									@Override
									public void onFailure(Throwable error, String content) {
										progressDialog.dismiss();
										Toast.makeText(DefaultRegisterActivity.this,
												"Network error, please try again", Toast.LENGTH_LONG).show();
									}
								});

					} catch (Exception e) {
						// Exceptions thrown while starting the request are only printed.
						e.printStackTrace();
					}
				}

			} else if (v.getId() == RHelper.getIdResIDByName(
					DefaultRegisterActivity.this, "btn_auto_register")) {
				// Only logs the device UUID.
				Log.d("imei", new DeviceUuidFactory(DefaultRegisterActivity.this)
				.getDeviceUuid().toString());
			} else if (v.getId() == RHelper.getIdResIDByName(DefaultRegisterActivity.this, "btn_return")) {
				// Return only closes this screen, and no callback is made.
				DefaultRegisterActivity.this.finish();
			}

		}
	}

	/**
	 * what 2 shows obj as a toast, and what 1 hides the progress dialog.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				Toast.makeText(DefaultRegisterActivity.this,
						msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			case 1:
				progressDialog.hide();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Called by the login screen's listener just before it starts this activity.
	 */
	static public void setCallback(IGameSDKCallBack _callback) {
		callback = _callback;
	}

}
