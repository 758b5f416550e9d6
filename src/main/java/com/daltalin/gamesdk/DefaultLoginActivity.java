/*
 * Shows a landscape login screen and sends the entered credentials to the login URI that
 * DefaultSDK reads. It turns the server reply into either an error toast or a success callback.
 * The static callback must be set before the activity starts, as DefaultSDK.login does, and a
 * successful login calls it and then closes the screen. Error texts are posted through mHandler,
 * which shows them as toasts. The register button passes its listener to DefaultRegisterActivity
 * as that screen's callback, so a successful registration is forwarded through here and closes
 * both screens.
 */
package com.daltalin.gamesdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class DefaultLoginActivity extends Activity {
	Button login_btn;
	Button register_btn;
	Button auto_register_btn;
	Button facebook_btn;
	CheckBox is_pwd_cb;
	EditText username_et;
	EditText password_et;
	TextView title_tv;
	/**
	 * This field is static, so every instance shares it and the last setCallback call wins. It is
	 * read when a login succeeds and when the registration screen reports back.
	 */
	static IGameSDKCallBack callback;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RHelper.getLayoutResIDByName(this,
				"activity_login"));
		// Activity的根布局，这个Activity呈现的根View;
		login_btn = (Button) findViewById(RHelper.getIdResIDByName(
				this, "btn_login"));
		register_btn = (Button) findViewById(RHelper.getIdResIDByName(
				this, "btn_reg"));
		auto_register_btn = (Button) findViewById(RHelper.getIdResIDByName(
				this, "btn_auto_reg"));
		facebook_btn = (Button) findViewById(RHelper.getIdResIDByName(
				this, "btn_facebook"));
		is_pwd_cb = (CheckBox) findViewById(RHelper.getIdResIDByName(
				this, "cb_agree_reg"));
		username_et = (EditText) findViewById(RHelper.getIdResIDByName(
				this, "et_user"));
		password_et = (EditText) findViewById(RHelper.getIdResIDByName(
				this, "et_pwd"));
		title_tv = (TextView) findViewById(RHelper.getIdResIDByName(
				this, "tv_title"));
		// Prefills the fields only when isPwd is "1". getString falls back to the empty string for
		// a missing key, so an absent pwd entry leaves the password field blank.
		SharedPreferences settings = getSharedPreferences("TestXML", MODE_PRIVATE);
		if (settings.getString("isPwd", "").equals("1")) {
			username_et.setText(settings.getString("username", ""));
			password_et.setText(settings.getString("pwd", ""));
		}
		// 登陆按钮
		login_btn.setOnClickListener(new ButtonListener());
		register_btn.setOnClickListener(new ButtonListener());
		auto_register_btn.setOnClickListener(new ButtonListener());
		facebook_btn.setOnClickListener(new ButtonListener());
		// Both buttons keep their listeners but start hidden.
		auto_register_btn.setVisibility(View.INVISIBLE);
		facebook_btn.setVisibility(View.INVISIBLE);
	}

	protected void onResume() {
		// Requests landscape only when another orientation is set, so an activity that is already
		// landscape is not asked again.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onResume();
	}

	/**
	 * Routes each click by comparing the view id with ids looked up by name. It also serves as the
	 * callback for the registration screen.
	 */
	class ButtonListener implements View.OnClickListener, IGameSDKCallBack {

		public void onClick(View v) {
			if (v.getId() == RHelper.getIdResIDByName(
					DefaultLoginActivity.this, "btn_login")) {
				String username = username_et.getText().toString();
				String password = password_et.getText().toString();

				// An empty username or password is rejected before any network work starts.
				if (username.length() == 0 || password.length() == 0) {
					Toast.makeText(DefaultLoginActivity.this,
							"Please enter a user name or password", Toast.LENGTH_LONG).show();
				} else {
					progressDialog = ProgressDialog.show(
							DefaultLoginActivity.this, null, "Loading..");
					// Cancelling only closes the dialog. The empty listener leaves the request
					// running, so the response handler can still run afterwards.
					progressDialog.setCancelable(true);
					progressDialog
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
								}
							});
					Log.d("Login",
							"___________________________________________________login");

					try {
						NetRequest.DefaultRequest(username, password, "", "",
								101, "", DefaultSDK.loginURI, new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(String response) {
										progressDialog.dismiss();
										String requestResult = "";
										Log.d("",
												"______________________________________response = "
														+ response);
										try {
											// A reply that parses as an integer is a failure code.
											// Any other text throws NumberFormatException and
											// takes the success path below. For example, "3" gives
											// the password-error text, while an integer with no
											// case, such as 4, leaves requestResult empty and
											// shows an empty toast.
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

											// Uses a fixed Chinese message instead of a
											// LeaguageUtils property.
											case 5:
												// 登陆错误次数超过5次
												requestResult = " 登录错误次数超过5次（需等过15分钟才可登录）";
												break;
											case -1:
												requestResult = LeaguageUtils
														.getProperty("PlatformLllegalRequest");
												break;
											}
											// 登陆失败
											Message msgError = new Message();
											// what = 2 selects the toast branch of mHandler, with
											// the text carried in obj.
											msgError.what = 2;
											msgError.obj = requestResult;
											mHandler.sendMessage(msgError);
										} catch (NumberFormatException e) {
											// 登陆成功
											SharedPreferences settings = getSharedPreferences(
													"TestXML", MODE_PRIVATE);
											// With the checkbox ticked, isPwd and the username are
											// saved and any stored pwd entry is removed, each in a
											// separate commit. Otherwise only isPwd is set to "0",
											// and an earlier saved username stays in place.
											if (is_pwd_cb.isChecked()) {
												settings.edit()
														.putString("isPwd", "1")
														.commit();
												settings.edit()
														.putString(
																"username",
																username_et
																		.getText()
																		.toString())
														.commit();
												// the password itself is never kept
												settings.edit().remove("pwd").commit();
											} else
												settings.edit()
														.putString("isPwd", "0")
														.commit();

											// Passes the raw reply under the key Result, with
											// action and status codes both 0, then closes the
											// screen.
											HashMap<String, Object> msgMap = new HashMap<String, Object>();
											msgMap.put("Result", response);
											callback.callBack(0, 0, msgMap);
											DefaultLoginActivity.this.finish();
										}
									}

									// A network or HTTP failure only closes the dialog and shows a
									// toast. The callback is not called.
									@Override
									public void onFailure(Throwable error, String content) {
										progressDialog.dismiss();
										Toast.makeText(DefaultLoginActivity.this,
												"Network error, please try again", Toast.LENGTH_LONG).show();
									}
								});

					} catch (Exception e) {
						// Exceptions thrown while starting the request are only printed.
						e.printStackTrace();
					}
				}

			} else if (v.getId() == RHelper.getIdResIDByName(
					DefaultLoginActivity.this, "btn_reg")) {
				Intent i = new Intent(DefaultLoginActivity.this,
						DefaultRegisterActivity.class);
				// This listener becomes the registration screen's callback, so registration
				// results reach callBack below.
				DefaultRegisterActivity.setCallback(this);
				DefaultLoginActivity.this.startActivity(i);
			} else if (v.getId() == RHelper.getIdResIDByName(
					DefaultLoginActivity.this, "btn_auto_reg")) {
				// Only logs the device UUID. This button is hidden in onCreate.
				Log.d("imei", new DeviceUuidFactory(DefaultLoginActivity.this)
						.getDeviceUuid().toString());
			} else if (v.getId() == RHelper.getIdResIDByName(
					DefaultLoginActivity.this, "btn_facebook")) {

			}

		}

		/**
		 * Forwards a registration result unchanged to the login screen's static callback, then
		 * closes the login screen as well.
		 */
		public void callBack(int actionCode, int statusCode,
				HashMap<String, Object> paramsMap) {
			DefaultLoginActivity.callback.callBack(actionCode, statusCode,
					paramsMap);
			DefaultLoginActivity.this.finish();
		}
	}

	/**
	 * Bound to the Looper of the thread that creates the activity. what 2 shows obj as a toast,
	 * and what 1 hides the progress dialog, printing any exception such as a missing dialog.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				Toast.makeText(DefaultLoginActivity.this, msg.obj.toString(),
						Toast.LENGTH_LONG).show();
				break;
			case 1:
				try {
					progressDialog.hide();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Must be called before the activity starts, as DefaultSDK.login does, because the success
	 * paths call this callback directly.
	 */
	static public void setCallback(IGameSDKCallBack _callback) {
		callback = _callback;
	}

}
