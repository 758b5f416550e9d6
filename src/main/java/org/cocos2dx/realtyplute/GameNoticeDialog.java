/*
 * Shows a full-screen dialog with a WebView of a fixed notice page and tells native code when it
 * closes. showGameNotice creates a dialog on the UI thread only while the static field is null.
 * onCreate builds the window, the web view and the close button. dismiss clears the field and then
 * calls closeGameNoticeBack.
 */
package org.cocos2dx.realtyplute;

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

import org.cocos2dx.lib.Cocos2dxActivity;

public class GameNoticeDialog extends AlertDialog {

	public static GameNoticeDialog gameNoticeDialog = null;
	private WebView noticeWebView;

	/**
	 * playerId is only logged, and the page URL does not depend on it. The log line runs on the
	 * caller's thread, possibly before the dialog appears.
	 */
	public static void showGameNotice(int playerId) {
		((Activity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (gameNoticeDialog == null) {
					gameNoticeDialog = new GameNoticeDialog(Cocos2dxActivity.getContext());
					gameNoticeDialog.show();
				}
			}
		});

		System.out.println("playerId =" + playerId);
	}

	public GameNoticeDialog(Context context) {
		super(context, R.style.Dialog_Fullscreen);
	}

	protected void initWindow() {
		View view = getLayoutInflater().inflate(R.layout.activity_game_notice, null);
		// This must precede setContentView, or Android rejects the feature request.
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
		noticeWebView = (WebView) findViewById(R.id.web_view);
		noticeWebView.setInitialScale(10);
		noticeWebView.getSettings().setJavaScriptEnabled(true);
		noticeWebView.getSettings().setUseWideViewPort(true);
		noticeWebView.getSettings().setLoadWithOverviewMode(true);
		noticeWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// No cache, so each opening fetches the page again.
		noticeWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		String url = "http://game-server.example:8080/static/notice/html/101.html";
		noticeWebView.loadUrl(url);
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
		gameNoticeDialog = null;
		((Activity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				closeGameNoticeBack();
			}
		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		initDialog();
	}

	public static native void closeGameNoticeBack();

}
