/*
 * Runs the update prompt and download-progress UI for an external update service. startInstall
 * opens a notice dialog built from tipsTitle and tipsContent, or skips it when UpdateService is
 * already running. Either path ends in showDownloadDialog. That method stores the download URL in
 * NativeConfigData, puts this object in the static UpdateService.updateView and starts the
 * service. The service is then expected to call back into updateDownProgress, showDebugMsg and
 * downFinished. Cancelling the download, or pressing back on the notice, ends the game through
 * exitGame.
 */
package com.daltalin.gamesdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daltalin.gamesdk.service.UpdateService;
import com.daltalin.utils.LeaguageUtils;
import com.daltalin.utils.NativeConfigData;
import com.daltalin.utils.NativeUtils;

import java.io.File;

public class UpdateView {

	public static final String TAG = UpdateView.class.getName();
	public Context context;

	private Dialog mDownloadDialog;
	private ProgressBar mProgress;// 更新进度条
	private TextView progressText;
	private String downLoadUrl;

	private String tips = "";
	private String speedTips = "";

	/**
	 * Read only by showNoticeDialog, so both must be set before startInstall; left empty, the
	 * notice has a blank title and body.
	 */
	public String tipsTitle = "";
	public String tipsContent = "";

	/**
	 * clearPkg(null) also sets context to null, so startInstall must run again before any dialog
	 * can be built.
	 */
	public void clearDownLoadUrl() {
		NativeConfigData.putString("down_load_file_name", "");
		clearPkg(null);
	}

	public void startInstall(Context context, String downloadUrl) {
		this.context = context;
		downLoadUrl = downloadUrl;

		tips = LeaguageUtils.getProperty("upGradeDownLoad");
		speedTips = LeaguageUtils.getProperty("upGradeDownLoadSpeed");
		// When the service is already running, the notice is skipped and this view is registered
		// as its listener before the progress dialog opens.
		if (!NativeUtils.isServiceExisted(context, UpdateService.class.getName())) {
			showNoticeDialog();
		} else {

			UpdateService.updateView = this;
			showDownloadDialog();
		}
	}

	/**
	 * Does nothing until showDownloadDialog has created the bar. Sizes use integer division, so
	 * downSize 51200, fileSize 1048576, kbps 40, newProgress 5 gives "<tips> 5% 50K/1024K
	 * <speedTips>: 40KB/s".
	 */
	public void updateDownProgress(final int downSize, final int fileSize, final int kbps, final int newProgress) {
		if (mProgress != null) {
			mProgress.setProgress(newProgress);
			progressText.setText(tips + " " + newProgress + "% " + downSize / 1024 + "K/" + fileSize / 1024 + "K " + speedTips + ": " + kbps + "KB/s");
		}
	}

	/**
	 * progressText is created in showDownloadDialog, so this must only be called after that dialog
	 * exists.
	 */
	public void showDebugMsg(String msg) {

		progressText.setText(msg);
	}

	public void downFinished() {
		if (mDownloadDialog != null) {
			mDownloadDialog.dismiss();
		}
	}

	/**
	 * 显示提示框
	 */
	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(tipsTitle);
		ScrollView sv = new ScrollView(context);
		sv.setScrollContainer(true);
		sv.setFocusable(true);
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.LEFT);
		tv.setPadding(12, 12, 12, 12);
		tv.setVerticalScrollBarEnabled(true);
		tv.setText(Html.fromHtml(tipsContent));
		sv.addView(tv);
		builder.setView(sv);
		builder.setPositiveButton(LeaguageUtils.getProperty("upGradeNow"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 显示下载对话框
				showDownloadDialog();
			}
		});
		// With cancel disabled, a back press is not consumed by the dialog itself and reaches the
		// key listener below.
		builder.setCancelable(false);
		final Dialog dlg = builder.create();
		dlg.show();

		dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean retbool = false;
				// Back dismisses the notice and ends the game. Any other key returns false and
				// keeps its default handling.
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					dialog.dismiss();
					exitGame();
					Log.d(TAG, "---------------------------------------------------ExitGame!");
					retbool = true;
					break;
				}
				return retbool;
			}
		});

		dlg.show();
	}

	/**
	 * 显示下载对话框
	 */
	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(LeaguageUtils.getProperty("upGradeProgress"));
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(12, 12, 12, 12);

		// The horizontal style gives a determinate bar with the default maximum of 100, so
		// newProgress is treated as a percentage.
		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		mProgress.setIndeterminate(false);
		mProgress.setMinimumHeight(20);
		ll.addView(mProgress, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		progressText = new TextView(context);
		progressText.setText(tips);
		ll.addView(progressText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		builder.setView(ll);

		// The only button. It stops the service's download and then ends the game, so no choice
		// continues without updating.
		builder.setNegativeButton(LeaguageUtils.getProperty("upGradeCancel"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				UpdateService.cancelDownLoad();// 设置取消状态
				exitGame();
			}
		});
		builder.setCancelable(false);
		mDownloadDialog = builder.create();
		mDownloadDialog.show();

		// 下载文件
		Log.d(TAG, "---------------------------------------------------start down:" + downLoadUrl);
		// The URL is stored under the key that clearDownLoadUrl empties. This view is registered
		// in the static field before the service starts, so early progress callbacks find it.
		NativeConfigData.putString("down_load_file_name", downLoadUrl);
		UpdateService.updateView = this;
		NativeUtils.startService(context, UpdateService.class);
	}

	/**
	 * Deletes only plain files directly inside <external storage>/daltalin, and only while storage
	 * is mounted. Subfolders are left alone and any exception is logged and swallowed. The given
	 * context replaces this.context, even when it is null.
	 */
	public void clearPkg(Context ctx) {
		this.context = ctx;
		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				// Builds "<external storage root>/daltalin".
				String sdpath = Environment.getExternalStorageDirectory() + "/";
				String savePath = sdpath + "daltalin";
				File file = new File(savePath);
				if (file.exists()) {
					if (file.isDirectory()) {
						File[] fs = file.listFiles();
						for (int i = 0; i < fs.length; i++) {
							if (fs[i].isFile()) {
								fs[i].delete();
							}
						}
						return;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 退出游戏
	 */
	private void exitGame() {
		// The default SDK registered at start ends the game.
		if (OpenGameSDK.getDefaultSDK() != null) {
			OpenGameSDK.getDefaultSDK().onGameExit();
		}
	}
}
