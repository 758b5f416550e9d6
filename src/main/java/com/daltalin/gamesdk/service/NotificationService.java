/*
 * Runs in the background to poll a server for notification settings and to post local
 * notifications while the app is not running. onCreate loads the user id and the cached message
 * list from NativeConfigData. onStartCommand then builds a Timer that calls checkServerMessage on
 * an interval and adds daily OfflineMessageNotification tasks to that same Timer. A successful
 * poll saves the list, the interval and new_time, then rebuilds the Timer and the schedule. Each
 * daily task runs checkOfflineMessage. That method allows at most one send per day for each slot,
 * using stored timestamps, and picks the message text by time since last login.
 */
package com.daltalin.gamesdk.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.daltalin.utils.NativeConfigData;
import com.daltalin.utils.NativeUtils;
import com.daltalin.utils.NetRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends Service {

	public static final String TAG = NotificationService.class.getName();

	/**
	 * Zero means no logged-in user; checkServerMessage then sends a fixed placeholder id instead.
	 */
	private int currentGameUserId = 0;
	private String currentGameVersion = "";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before the getInt and getString reads below.
		NativeConfigData.initConfigData(this.getBaseContext());
		currentGameUserId = NativeConfigData.getInt("user_id");
		currentGameVersion = NativeConfigData.getString("current_game_version");
		setOfflineMessageList(NativeConfigData.getString("game_notify_data"));
		Log.d(TAG, "--------------------------------------------------- Create NotificationService~");

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// checkTimer must come first because checkOfflineTimeTask schedules onto the
		// messageCheckTimer it creates.
		checkTimer();
		checkOfflineTimeTask();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Map key under which every push_type 1–5 entry is merged into one synthetic push_type "0"
	 * message.
	 */
	public static final String EVERY_DAY_KEY = "every_day_key";

	public void sendNotification(String title, String ticker, String msg) {
		boolean isRunning = NativeUtils.checkAppIsRuning(this.getBaseContext(), this.getBaseContext().getPackageName());
		Log.d(TAG, "--------------------------------------------------- sendNotification, checkAppIsRuning:" + isRunning + ",userId:" + currentGameUserId);
		// Notifications are skipped while the app's process is running, so they only appear when
		// the game is not running.
		if (!isRunning) {
			Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			if (intent != null) {
				Notification notify = new Notification(getBaseContext().getApplicationInfo().icon, ticker, System.currentTimeMillis());

				// Needed because the activity is launched from a non-activity context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
				// its extras.
				PendingIntent pendIntent = PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

				// led
				notify.ledARGB = 0x00ffffff;
				notify.ledOnMS = 300;
				notify.ledOffMS = 1000;
				notify.flags |= Notification.FLAG_SHOW_LIGHTS;

				// auto cancel when clicked
				notify.flags |= Notification.FLAG_AUTO_CANCEL;
				notify.defaults |= Notification.DEFAULT_SOUND;

				notify.setLatestEventInfo(getBaseContext(), title, msg, pendIntent);

				NotificationManager nm = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
				// Fixed id 0, so each notification replaces the previous one rather than stacking.
				nm.notify(0, notify);
			}
		}
	}

	private Timer messageCheckTimer;
	private long checkTimerDelay;

	private String[] currentTipsData;

	/**
	 * Cancelling the old Timer also drops every daily task scheduled on it, so callers follow this
	 * with checkOfflineTimeTask. The interval is the stored millisecond value from
	 * saveGameNotifyData; 0 means none stored yet and falls back to 1,800,000 ms (30 minutes). The
	 * first poll runs after 1 s.
	 */
	private void checkTimer() {
		if (messageCheckTimer != null) {
			messageCheckTimer.cancel();
			messageCheckTimer = null;
		}
		if (messageCheckTimer == null) {
			messageCheckTimer = new Timer();
			checkTimerDelay = NativeConfigData.getInt("server_time_interval");
			if (checkTimerDelay == 0) {
				checkTimerDelay = 30 * 60 * 1000;
			}
			messageCheckTimer.schedule(new ServerMessageCheckTask(this), 1000, checkTimerDelay);
		}
	}

	/**
	 * Dates are set in local time for today. A start time already past runs at once, because Timer
	 * fires past first times immediately, and then repeats every 24 h. For example, push_h "20" at
	 * 21:30 gives a first run now and later runs at 20:00. Type "6" is scheduled only before
	 * push_end, at yx_time's clock time moved onto today's date.
	 */
	private void checkOfflineTimeTask() {
		Date d = new Date();
		if (offlineMessageList == null)
			return;
		Set<String> keys = offlineMessageList.keySet();
		Iterator<String> it = keys.iterator();
		while (it.hasNext()) {
			String key = it.next();
			OfflineMessage ms = offlineMessageList.get(key);
			if (ms.push_type.equals("0")) {
				Date date_h = new Date();
				date_h.setHours(Integer.parseInt(ms.push_h));
				date_h.setMinutes(0);
				date_h.setSeconds(0);
				messageCheckTimer.scheduleAtFixedRate(new OfflineMessageNotification(this, key, "h"), date_h, ONE_DAY_TIME);

				Date date_h2 = new Date();
				date_h2.setHours(Integer.parseInt(ms.push_h2));
				date_h2.setMinutes(0);
				date_h2.setSeconds(0);
				messageCheckTimer.scheduleAtFixedRate(new OfflineMessageNotification(this, key, "h2"), date_h2, ONE_DAY_TIME);

				Log.d(TAG, "messageCheckTimer.scheduleAtFixedRate = " + ms.push_type);
			} else if (ms.push_type.equals("6")) {
				if (d.getTime() < ms.push_end) {
					Date date_yx = new Date(ms.yx_time);
					date_yx.setYear(d.getYear());
					date_yx.setMonth(d.getMonth());
					date_yx.setDate(d.getDate());
					messageCheckTimer.scheduleAtFixedRate(new OfflineMessageNotification(this, key, ""), date_yx, ONE_DAY_TIME);
					Log.d(TAG, "messageCheckTimer.scheduleAtFixedRate = " + ms.push_type);
				}
			}
		}
		Log.d(TAG, "checkOfflineTimeTask()");
	}

	class ServerMessageCheckTask extends TimerTask {

		private NotificationService service;

		public ServerMessageCheckTask(NotificationService service) {
			this.service = service;
		}

		@Override
		public void run() {
			service.checkServerMessage();
			Log.d(TAG, "--------------------------------------------------- Create ServerMessageCheckTask~");
		}
	}

	/**
	 * 86,400,000 ms. Used both as the repeat period and as the divisor that buckets timestamps
	 * into days.
	 */
	public static final long ONE_DAY_TIME = (long) 24 * 60 * 60 * 1000;

	/**
	 * Polls only when a network connection is present. A missing channel, subChannel or
	 * NotificationUrl meta-data entry throws inside the try and is swallowed, so nothing is
	 * requested.
	 */
	public void checkServerMessage() {
		boolean networkState = NativeUtils.isNetworkConnected(this.getBaseContext());
		try {

			if (networkState) {

				ApplicationInfo ai = this.getBaseContext().getPackageManager().getApplicationInfo(this.getBaseContext().getPackageName(), PackageManager.GET_META_DATA);// 通过包管理者获取所有是应用信息

				Bundle bundle = ai.metaData;
				String channel = bundle.get("channel").toString();// 渠道号
				String subChannel = bundle.get("subChannel").toString();
				String url = bundle.get("NotificationUrl").toString();

				String userId;
				String key = "YOUR_SIGN_KEY";

				// Seconds since the epoch. The same string goes into both key_time and the md5
				// sign input.
				String time = System.currentTimeMillis() / 1000 + "";

				if (currentGameUserId > 0) {
					userId = currentGameUserId + "";
				} else {
					userId = "LdSyStEm";
				}
				// An empty stored value is sent as "0".
				String new_time = NativeConfigData.getString("server_new_time");
				if (new_time.equals("")) {
					new_time = "0";
				}
				String request = url + "?m=external_call&a=push_request" + "&key_user=" + userId + "&key_time=" + time + "&sign=" + NativeUtils.md5(userId + time + key) + "&channel=" + channel
						+ "&subChannelId=" + subChannel + "&clientType=android" + "&new_time=" + new_time;

				// Failures are ignored; the next timer tick retries.
				NetRequest.RequestByGet(request, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						saveGameNotifyData(response);
					}

					@Override
					public void onFailure(Throwable error, String data) {
					}
				});

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only a reply with ret 0 and a non-empty list changes anything. request_time is in minutes,
	 * so "30" is stored as 1,800,000 ms. The Timer is then rebuilt, the list reparsed and the
	 * daily tasks rescheduled in that order.
	 */
	public void saveGameNotifyData(String str) {
		if (str.equals(""))
			return;
		Log.d(TAG, "saveGameNotifyData str = " + str);
		try {
			JSONObject json = new JSONObject(str);
			int ret = json.getInt("ret");
			if (ret == 0) {
				String list_str = json.getString("list");
				if (!list_str.equals("")) {
					NativeConfigData.putString("game_notify_data", list_str);

					int request_time = Integer.parseInt(json.getString("request_time")) * 60 * 1000;
					NativeConfigData.putInt("server_time_interval", request_time);

					String new_time = json.getString("new_time");
					NativeConfigData.putString("server_new_time", new_time);

					checkTimer();
					setOfflineMessageList(list_str);
					checkOfflineTimeTask();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Type "0" entries use only push_h, push_h2 and notificationInfoList, which is keyed by the
	 * original push_type. Type "6" entries use the remaining fields, with times in milliseconds.
	 */
	class OfflineMessage {
		String push_type;
		String push_h;
		String push_h2;
		long push_sta;
		long push_end;
		long yx_time;
		String content;
		String ticker;
		String title;
		Map<String, ArrayList<NotificationInfo>> notificationInfoList;
		String id;
	}

	/**
	 * An empty string keeps the existing list; any other value replaces it. For types 1–5, each
	 * later entry overwrites push_h and push_h2, so the last one wins. Type "6" entries are keyed
	 * by id, so a duplicate id keeps the last entry. Other types are ignored, and a JSON error
	 * keeps whatever was parsed before it.
	 */
	public void setOfflineMessageList(String s) {
		if (s.equals(""))
			return;
		offlineMessageList = new HashMap<String, OfflineMessage>();
		try {
			JSONArray json_arr = new JSONArray(s);
			for (int i = 0; i < json_arr.length(); i++) {
				JSONObject json_obj = json_arr.getJSONObject(i);
				if (json_obj != null) {
					String push_type = json_obj.getString("push_type");
					if (push_type.equals("1") || push_type.equals("2") || push_type.equals("3") || push_type.equals("4") || push_type.equals("5")) {
						OfflineMessage ms = offlineMessageList.get(EVERY_DAY_KEY);
						if (ms == null) {
							ms = new OfflineMessage();
							ms.push_type = "0";
						}
						ms.push_h = json_obj.getString("push_h");
						ms.push_h2 = json_obj.getString("push_h2");
						if (ms.notificationInfoList == null) {
							ms.notificationInfoList = new HashMap<String, ArrayList<NotificationInfo>>();
						}
						ArrayList<NotificationInfo> notificationInfoList = ms.notificationInfoList.get(push_type);
						if (notificationInfoList == null) {
							notificationInfoList = new ArrayList<NotificationInfo>();
						}
						NotificationInfo notificationInfo = new NotificationInfo();
						notificationInfo.msg = json_obj.getString("content");
						notificationInfo.ticker = json_obj.getString("title1");
						notificationInfo.title = json_obj.getString("title2");
						notificationInfoList.add(notificationInfo);
						ms.notificationInfoList.put(push_type, notificationInfoList);
						offlineMessageList.put(EVERY_DAY_KEY, ms);

					} else if (push_type.equals("6")) {
						OfflineMessage ms = new OfflineMessage();
						ms.push_type = push_type;
						// The server sends seconds; they are stored as milliseconds.
						ms.push_sta = json_obj.getLong("push_sta") * 1000;
						ms.push_end = json_obj.getLong("push_end") * 1000;
						ms.yx_time = json_obj.getLong("yx_time") * 1000;
						ms.content = json_obj.getString("content");
						ms.ticker = json_obj.getString("title1");
						ms.title = json_obj.getString("title2");
						ms.id = json_obj.getString("id");
						offlineMessageList.put(ms.id, ms);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "offlineMessageList.size() = " + offlineMessageList.size());
	}

	/**
	 * Null until the first non-empty list is parsed; checkOfflineTimeTask returns early while it
	 * is null.
	 */
	private Map<String, OfflineMessage> offlineMessageList;

	class OfflineMessageNotification extends TimerTask {

		private NotificationService service;
		private String key;
		private String type;

		public OfflineMessageNotification(NotificationService service, String key, String type) {
			this.service = service;
			this.key = key;
			this.type = type;
		}

		@Override
		public void run() {
			service.checkOfflineMessage(key, type);
		}
	}

	/**
	 * The day check divides epoch milliseconds by one day, so it uses UTC day boundaries, while
	 * the hour checks use local time. Each slot has its own timestamp key, such as
	 * "NotificationService_last_time_every_day_keyh".
	 */
	public void checkOfflineMessage(String key, String type) {
		OfflineMessage ms = offlineMessageList.get(key);
		Date date = new Date();
		if (ms.push_type.equals("0")) {
			String last_time_key = "NotificationService_last_time_" + key + type;
			Date last_time = new Date(NativeConfigData.getLong(last_time_key));
			if ((date.getTime() / ONE_DAY_TIME) > (last_time.getTime() / ONE_DAY_TIME)) {
				// Slot "h" sends when the hour is >= push_h and < push_h2; slot "h2" sends when the
				// hour is >= push_h2.
				if (type.equals("h") && (date.getHours() >= Integer.parseInt(ms.push_h) && date.getHours() < Integer.parseInt(ms.push_h2))) {
					// send
				} else if (!type.equals("h") && (!type.equals("h2") || date.getHours() >= Integer.parseInt(ms.push_h2))) {
					// send
				} else {
					return;
				}

				// Milliseconds since the stored last login. For example, 5 h is 18,000,000 ms:
				// that is not below 9,000,000 but is below one day, so the key is "2". Key "0"
				// never has a list, because only types 1–5 are stored, so an exact zero sends
				// nothing.
				long last_login_time = date.getTime() - NativeConfigData.getLong("last_login_time");
				String listKey;
				if (last_login_time == 0) {
					listKey = "0";
				} else if (last_login_time < 9000000L) {
					listKey = "1";
				} else if (last_login_time < 1 * ONE_DAY_TIME) {
					listKey = "2";
				} else if (last_login_time < 2 * ONE_DAY_TIME) {
					listKey = "3";
				} else if (last_login_time < 3 * ONE_DAY_TIME) {
					listKey = "4";
				} else {
					listKey = "5";
				}
				if (ms.notificationInfoList.get(listKey) == null || ms.notificationInfoList.get(listKey).size() <= 0) {
					return;
				}
				// Stored only once a message list exists. A slot with no list for this bucket can
				// still send later the same day.
				NativeConfigData.putLong(last_time_key, date.getTime());
				// Uniform index in [0, size).
				int indx = (int) (Math.random() * ms.notificationInfoList.get(listKey).size());
				NotificationInfo notificationInfo = ms.notificationInfoList.get(listKey).get(indx);
				sendNotification(notificationInfo.title, notificationInfo.ticker, notificationInfo.msg);
			}
		} else if (ms.push_type.equals("6")) {
			String last_time_key = "NotificationService_last_time_" + key;
			Date last_time = new Date(NativeConfigData.getLong(last_time_key));
			if ((date.getTime() / ONE_DAY_TIME) > (last_time.getTime() / ONE_DAY_TIME)) {

				// Sends at most once a day, only within [push_sta, push_end] and only in the 30
				// minutes after today's yx_time clock time. For example, with yx 19:00, a run at
				// 19:20 sends and a run at 19:45 does not. The start bound is compared in whole
				// seconds.
				if (date.getTime() >= ms.push_sta && date.getTime() <= ms.push_end) {
					Date date_yx = new Date(ms.yx_time);
					date_yx.setYear(date.getYear());
					date_yx.setMonth(date.getMonth());
					date_yx.setDate(date.getDate());
					if (date.getTime() / 1000 >= date_yx.getTime() / 1000 && (date.getTime() - date_yx.getTime()) < 30 * 60 * 1000) {
						NativeConfigData.putLong(last_time_key, date.getTime());
						sendNotification(ms.title, ms.ticker, ms.content);
					}
				}
			}
		}
	}

	class NotificationInfo {
		String msg;
		String ticker;
		String title;
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "--------------------------------------------------- Create onDestroy~");
		// Cancelling the Timer stops both server polling and every daily task.
		if (messageCheckTimer != null)
			messageCheckTimer.cancel();
		this.stopSelf();
		super.onDestroy();

	}

	@Override
	public void unbindService(ServiceConnection conn) {
		Log.d(TAG, "--------------------------------------------------- Create unbindService~");
		super.unbindService(conn);
	}
}
