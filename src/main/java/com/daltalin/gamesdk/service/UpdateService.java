/*
 * Runs the download of an update package on a background DownloadThread and reacts to its progress
 * on the main thread. onCreate loads the config data and the language table, reads the
 * notification texts and gets the NotificationManager. onStartCommand reads the download URL from
 * NativeConfigData, starts a thread with the handler and posts a notification. The thread posts
 * message codes to the handler, which passes progress and debug text to the static updateView,
 * opens the installer on finish, and on finish or cancel removes the notification and stops the
 * service. cancelDownLoad sets a static flag that the thread polls between chunks.
 */
package com.daltalin.gamesdk.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.daltalin.gamesdk.UpdateView;
import com.daltalin.utils.DownloadThread;
import com.daltalin.utils.LeaguageUtils;
import com.daltalin.utils.NativeConfigData;
import com.daltalin.utils.NativeUtils;
import com.daltalin.utils.RHelper;

import java.io.File;

public class UpdateService extends Service {

	public static final String TAG = UpdateService.class.getName();
	
	private Notification notify;
	private int notificationTxtId;
	private NotificationManager nm;
	private String tips = "";
	private String title = "";
	private String speedTips = "";
	private RemoteViews remoteView;
	private int notificationId = 0;
	/**
	 * Shared static view; the handler checks it for null before each use, so with no view
	 * attached, progress and debug text are dropped.
	 */
	public static UpdateView updateView;
	private DownloadThread downLoadThread;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Bound to the main looper so the download thread can hand results to the UI. The cases read
	 * the thread's public fields when the message is handled, not when it was sent, so they show
	 * the latest values.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DownloadThread.DEBUGINFO:
					if (updateView != null)
						updateView.showDebugMsg(downLoadThread.debugMsg);
					break;
				case DownloadThread.DOWNLOADING:
					if (updateView != null)
						updateView.updateDownProgress(downLoadThread.downBytes, downLoadThread.totalBytes, downLoadThread.speed, downLoadThread.progress);
					break;
				case DownloadThread.DOWNLOAD_FINISH:
					installApk();
					// falls through: a finished download also closes the notification and stops the service
				case DownloadThread.DOWNLOAD_CANCEL:
					// notificationId stays 0, the same id setNotify posted with, so this removes
					// that notification.
					nm.cancel(notificationId);
					stopSelf();
					if (updateView != null)
						updateView.downFinished();
					break;
				// The thread also sets cancelUpdate before sending this, so a DOWNLOAD_CANCEL
				// follows and does the cleanup.
				case DownloadThread.NO_SDCARD:
					if (updateView != null)
						NativeUtils.showPannel(updateView.context, LeaguageUtils
								.getProperty("upGradeNoSDCard"),
								LeaguageUtils.getProperty("upGradeTitle"),
								LeaguageUtils.getProperty("upGradeOK"));
					break;
			}
		}
	};

	/* 设置通知 */
	public void setNotify() {

		// Without a launch intent for this package, nothing is posted and remoteView and
		// notificationTxtId keep their defaults.
		Context context = getBaseContext();
		Intent intent = context.getPackageManager()
				.getLaunchIntentForPackage(context.getPackageName());
		Log.d(TAG, "====================================Show Notify: " + intent);
		if (intent != null) {

			// The icon is looked up by name in this package; getIdentifier gives 0 if there is no
			// such drawable.
			notify = new Notification(context.getResources().getIdentifier(
					"icon", "drawable", context.getPackageName()), tips,
					System.currentTimeMillis());
			
			// NEW_TASK is needed because the activity is started from a service context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and
			// replaces its extras.
			PendingIntent pendIntent = PendingIntent.getActivity(context, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// 锁屏提醒灯光
			notify.ledARGB = 0x00ffffff;
			notify.ledOnMS = 300;
			notify.ledOffMS = 1000;
			notify.flags |= Notification.FLAG_SHOW_LIGHTS;
			notify.flags |= Notification.FLAG_AUTO_CANCEL;
			notify.defaults |= Notification.DEFAULT_SOUND;

			// The layout and its ids are resolved by name at run time through RHelper.
			remoteView = new RemoteViews(getPackageName(), RHelper
					.getLayoutResIDByName(context, "update_app_notification"));
			remoteView.setImageViewResource(RHelper.getIdResIDByName(context,
					"notification_image"), context.getResources()
					.getIdentifier("icon", "drawable",
							context.getPackageName()));
			notificationTxtId = RHelper.getIdResIDByName(context,
					"notification_text");
			notify.contentView = remoteView;
			PackageManager packageManager = getApplicationContext()
					.getPackageManager();
			String applicationName = (String) packageManager
					.getApplicationLabel(context.getApplicationInfo());
			notify.setLatestEventInfo(context, applicationName + title, "",
					pendIntent);

			nm.notify(notificationId, notify);
			Log.d(TAG,
					"====================================Show Notify Success!");
		}
	}

	/**
	 * The path comes from the thread's savePath and apkFileName; if no file is there, nothing
	 * happens.
	 */
	private void installApk() {
		File apkfile = new File(downLoadThread.savePath, downLoadThread.apkFileName);
		if (apkfile.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// A file URI with the package-archive type hands the file to the system installer.
			intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),
					"application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getBaseContext().startActivity(intent);
			Log.d(TAG,
					"---------------------------------------------------ExitGame!");
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Config data must be ready first, because initProperty may read and write the
		// "leaguage_path" key.
		NativeConfigData.initConfigData(this);
		LeaguageUtils.initProperty(this, "zhCN.txt");
		// These stay empty strings if the language file failed to load.
		tips = LeaguageUtils.getProperty("upGradeDownLoad");
		speedTips = LeaguageUtils.getProperty("upGradeDownLoadSpeed");
		title = LeaguageUtils.getProperty("upGradeProgress");
		nm = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A download starts only if the URL is non-empty and no thread exists yet, so repeated
		// starts during a download are ignored. With no URL and no thread, the service stops
		// itself.
		String downLoadUrl = NativeConfigData.getString("down_load_file_name");
		Log.d(TAG, "Start UpdateService, downLoadUrl:" + downLoadUrl);
		if (downLoadUrl != null && downLoadUrl.length() > 0 && downLoadThread == null) {
			downLoadThread = new DownloadThread(downLoadUrl, handler);
			// The notification is posted before the thread starts, so the cancel on finish comes
			// after it.
			setNotify();
			downLoadThread.start();
		} else if (downLoadThread == null)
			stopSelf();
		
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * The thread sees the flag after its current chunk and sleep, then sends DOWNLOAD_CANCEL and
	 * resets it.
	 */
	public static void cancelDownLoad() {
		DownloadThread.cancelUpdate = true;
	}

}
