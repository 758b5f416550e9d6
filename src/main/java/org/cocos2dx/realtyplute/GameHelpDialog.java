/*
 * Shows a full-screen dialog whose WebView loads a signed customer-service page for the player,
 * and tells native code when the dialog closes. showGameHelp runs on the UI thread and creates a
 * dialog only while the static field is null. onCreate builds the window, the web view and the
 * close button in that order. dismiss clears the field and then calls closeGameHelpBack.
 */
package org.cocos2dx.realtyplute;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.daltalin.richman.daltalin.shell.R;
import com.daltalin.utils.NativeUtils;

import org.cocos2dx.lib.Cocos2dxActivity;

@SuppressLint("SetJavaScriptEnabled")
public class GameHelpDialog extends AlertDialog {

	public static GameHelpDialog gameHelpDialog = null;
	private WebView helpWebView;
	private String mOpenid;
	private String mUserid;
	private String mChannel;
	private String mSubChannel;
	private String mDeviceID;
	private String mVersion;
	private String mServerIp;
	private String mServerPort;
	/**
	 * While a dialog is open, further calls do nothing and their arguments are dropped.
	 */
	public static void showGameHelp(final String openid, final String playerId, final String channel, final String subChannel, final String deviceId, final String version, final String serverIp, final String serverPort) {
		((Activity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (gameHelpDialog == null) {
					gameHelpDialog = new GameHelpDialog(Cocos2dxActivity.getContext(),openid,playerId,channel,subChannel,deviceId,version,serverIp,serverPort);
					gameHelpDialog.show();
				}
			}
		});
	}

	/**
	 * Stores the values that initWebView puts into its query string.
	 */
	public GameHelpDialog(Context context,String openid, String userid, String channel, String subChannel, String deviceId, String version, String serverIp, String serverPort) {
		super(context, R.style.Dialog_Fullscreen);
		mOpenid = openid;
		mUserid = userid;
		mChannel = channel;
		mSubChannel = subChannel;
		mDeviceID = deviceId;
		mVersion = version;
		mServerIp = serverIp;
		mServerPort = serverPort;
	}

	protected void initWindow() {
		View view = getLayoutInflater().inflate(R.layout.activity_game_help, null);
		// This must come before setContentView, because Android rejects window features requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	protected void initDialog() {
		initWindow();
		initWebView();
		initButton();
	}

	protected void initWebView() {
		helpWebView = (WebView) findViewById(R.id.web_view);
		// Starts at 10 percent scale. Wide viewport and overview mode then fit the page to the
		// screen width.
		helpWebView.setInitialScale(10);
		helpWebView.getSettings().setJavaScriptEnabled(true);
		helpWebView.getSettings().setUseWideViewPort(true);
		helpWebView.getSettings().setLoadWithOverviewMode(true);
		helpWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Always fetches the page from the network instead of the cache.
		helpWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		String key="YOUR_SIGN_KEY";
		// Unix time in whole seconds.
		String t = "" + System.currentTimeMillis()/1000;
		String url = "http://game-server.example:9999/";
		// sign is the MD5 of the openid, the timestamp and key joined in that order. key_user and
		// key_time send the first two, so the server can check the signature.
		String params = "ld_manage/admin.php?m=external_call&a=kefu_client&key_user="+mOpenid +"&key_time="+t+"&sign="+NativeUtils.md5(mOpenid+t+key)+"&server_ip="+mServerIp+"&server_port="+mServerPort+"&channel_id="+mChannel+"&channel_child_id="+mSubChannel+"&mac="+mDeviceID;
		helpWebView.loadUrl(url+params);
	}

	protected void initButton() {
		((Button) findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void dismiss() {
		super.dismiss();
		gameHelpDialog = null;
		((Activity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				closeGameHelpBack();
			}
		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		initDialog();
	}

	public static native void closeGameHelpBack();

}
