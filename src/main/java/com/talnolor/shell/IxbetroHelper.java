/*
 * Keeps the game activity set by init and uses it for a progress dialog and an exit confirmation.
 * The exit paths hand off to the common handler registered with SelritraAPI, so init and that
 * registration must happen before these are called.
 */
package com.talnolor.shell;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.selritra.api.EventArgs;
import com.selritra.api.SelritraAPI;

import org.cocos2dx.realtyplute.BaseActivity;

public class IxbetroHelper {
	private static BaseActivity mActivity = null;
	private static ProgressDialog mProgressDialog = null;

	/* 应用初始化时调用 */
	public static void init(BaseActivity activity) {
		mActivity = activity;
	}

	public static BaseActivity getActivity() {
		return mActivity;
	}

	/* 在主线程显示等待框 */
	public static void showProgressDialog(final String message) {
		// ProgressDialog.show must run on the UI thread, so it is posted there and mProgressDialog
		// is set only when the task runs.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgressDialog = ProgressDialog.show(mActivity, null, message);
			}
		});
	}

	public static void cancelProgressDlg() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			// Clearing the field makes a second call do nothing.
			mProgressDialog = null;
		}
	}

	/* 渠道的退出对话框 */
	public static void showExitDialog() {
		SelritraAPI.getCommonHandler().showExitDlg();
	}

	/* 通用的退出确认框 */
	public static void processExit() {
		new AlertDialog.Builder(mActivity).setTitle("退出游戏").setMessage("确定要退出游戏吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SelritraAPI.getCommonHandler().onExit(new EventArgs());
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SelritraAPI.getCommonHandler().onExitCanceled(new EventArgs());
					}
				}).show();
	}
}
