/*
 * Robolectric tests of NotificationService: fetching the push list from a local server, saving it
 * in NativeConfigData, and turning saved entries into notifications while the game is not in the
 * foreground. The helpers build the two kinds of list entry as JSON, every-day slots and timed
 * messages. Times come from the real clock, so hour and day windows are set relative to now.
 */
package com.daltalin.gamesdk.service;

import static com.zalrilin.daltalin.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.daltalin.utils.NativeConfigData;
import com.daltalin.utils.NativeUtils;
import com.zalrilin.daltalin.Ixbetro_Game_DuoKuActivity;
import com.zalrilin.daltalin.StartTest;
import com.zalrilin.daltalin.TestSupport;
import com.zalrilin.daltalin.TestSupport.LocalServer;

import java.util.Collections;
import java.util.Date;

import org.cocos2dx.realtyplute.NotificationUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
	/**
	 * One minute in milliseconds; the JSON times below are divided by 1000 into seconds.
	 */
	private static final long MINUTE = 60 * 1000;
	private final long now = System.currentTimeMillis();
	/**
	 * The local hour, used to place every-day slot hours around the present.
	 */
	private final int hour = new Date().getHours();

	private NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private void gameInBackground() {
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		// With no processes listed, none is in the foreground, which the service requires before
		// sending.
		shadowOf(am).setProcesses(Collections.emptyList());
	}

	/** The one notification sent since the last call, or null; each slot's send is read once. */
	private Notification sent() {
		Notification notification = shadowOf(notifications()).getNotification(0);
		notifications().cancelAll();
		return notification;
	}

	private static String everyDay(String type, int pushH, int pushH2, String title) {
		// push_h and push_h2 go in as strings; for title "today" the text is "today text", the
		// ticker "today ticker" and the title "today".
		return "{\"push_type\":\"" + type + "\",\"push_h\":\"" + pushH + "\",\"push_h2\":\"" + pushH2
				+ "\",\"content\":\"" + title + " text\",\"title1\":\"" + title + " ticker\",\"title2\":\"" + title + "\"}";
	}

	private String timed(String id, long start, long end, long yx) {
		// Unlike the every-day entry, times are bare numbers in seconds, and push_type is 6.
		return "{\"push_type\":\"6\",\"id\":\"" + id + "\",\"push_sta\":" + start / 1000 + ",\"push_end\":" + end / 1000
				+ ",\"yx_time\":" + yx / 1000 + ",\"content\":\"event text\",\"title1\":\"event ticker\",\"title2\":\"event\"}";
	}

	private NotificationService service(String... list) {
		NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
		service.setOfflineMessageList("[" + String.join(",", list) + "]");
		return service;
	}

	@Test
	public void pushListIsFetchedSavedAndSentWhileTheGameIsClosed() throws Exception {
		try (LocalServer server = new LocalServer()) {
			String list = "[" + timed("61", now - 24 * 60 * MINUTE, now + 24 * 60 * MINUTE, now - 10 * MINUTE) + "]";
			// The list arrives as a JSON string inside the answer, hence quote; request_time 15 is
			// in minutes and is saved as 15 × 60 000 = 900 000 ms.
			server.answer(200, "{\"ret\":0,\"list\":" + org.json.JSONObject.quote(list) + ",\"request_time\":\"15\",\"new_time\":\"1700000000\"}");
			TestSupport.setMetaData("NotificationUrl", server.url("/push"));
			gameInBackground();
			StartTest.start();
			// Waits for the fetch made at start-up, which saves new_time.
			waitFor(() -> NativeConfigData.getString("server_new_time").equals("1700000000"));
			String query = server.requests.get(0).query();
			// key_time is taken from the query so the expected sign, the MD5 of key_user, key_time
			// and a fixed key in that order, can be rebuilt; new_time is 0 because none was saved
			// yet.
			String time = query.replaceAll(".*&key_time=(\\d+)&.*", "$1");
			assertEquals("m=external_call&a=push_request&key_user=LdSyStEm&key_time=" + time + "&sign="
					+ NativeUtils.md5("LdSyStEm" + time + "YOUR_SIGN_KEY")
					+ "&channel=101&subChannelId=10101&clientType=android&new_time=0", query);
			assertEquals(list, NativeConfigData.getString("game_notify_data"));
			assertEquals(15 * MINUTE, NativeConfigData.getInt("server_time_interval"));

			server.answer(200, "{\"ret\":1}");
			NotificationUtils.setGameUserId(77);
			NotificationService restarted = Robolectric.buildService(NotificationService.class).create().get();
			restarted.checkServerMessage();
			waitFor(() -> server.requests.size() == 2);
			// After setGameUserId(77), key_user becomes 77, and new_time carries the value saved
			// by the first fetch.
			assertTrue(server.requests.get(1).query().matches("m=external_call&a=push_request&key_user=77&.*&new_time=1700000000"));

			// Message 61, inside its dates and due ten minutes ago, is sent: title2 becomes the
			// title, content the text, title1 the ticker, and a tap opens the game activity.
			waitFor(() -> shadowOf(notifications()).getNotification(0) != null);
			Notification notification = sent();
			assertEquals("event", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertEquals("event text", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			assertEquals("event ticker", notification.tickerText.toString());
			assertEquals(Ixbetro_Game_DuoKuActivity.class.getName(),
					shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
			// Zeroing the stored last-send time for 61 lets the same message send again.
			NativeConfigData.putLong("NotificationService_last_time_61", 0);
			restarted.checkOfflineMessage("61", "");
			assertEquals("event ticker", sent().tickerText.toString());

			// An interval of 100 ms would allow about 15 polls in 1.5 s; the only key_user=77
			// request is the one from checkServerMessage, so a destroyed service stops polling.
			NativeConfigData.putInt("server_time_interval", 100);
			Robolectric.buildService(NotificationService.class).create().startCommand(0, 1).destroy();
			Thread.sleep(1500);
			assertEquals("no poll after destroy", 1, server.requests.stream().filter(r -> r.query().contains("key_user=77&")).count());
		}
	}

	@Test
	public void everyDaySlotsSendInTheirHoursOnceADayWhileTheGameIsClosed() {
		// Slot h runs from push_h to push_h2, here from this hour to the next; the last login was
		// an hour ago.
		NotificationService service = service(everyDay("1", hour, hour + 1, "today"));
		NativeConfigData.putLong("last_login_time", now - 60 * MINUTE);
		service.checkOfflineMessage(NotificationService.EVERY_DAY_KEY, "h");
		assertNull("not while the game is in the foreground", sent());

		gameInBackground();
		NativeConfigData.putLong("NotificationService_last_time_every_day_keyh", 0);
		service.checkOfflineMessage(NotificationService.EVERY_DAY_KEY, "h");
		assertEquals("today ticker", sent().tickerText.toString());
		// A second check on the same day sends nothing once the slot has sent.
		service.checkOfflineMessage(NotificationService.EVERY_DAY_KEY, "h");
		assertNull("once a day", sent());

		service = service(everyDay("1", hour + 1, hour + 2, "later"));
		NativeConfigData.putLong("NotificationService_last_time_every_day_keyh", 0);
		service.checkOfflineMessage(NotificationService.EVERY_DAY_KEY, "h");
		assertNull("before push_h", sent());

		// With push_h2 at the current hour, slot h is over; slot h2 still sends, and with the last
		// login 30 hours back it picks the type 3 entry over type 1.
		service = service(everyDay("1", 0, hour, "recent"), everyDay("3", 0, hour, "yesterday"));
		service.checkOfflineMessage(NotificationService.EVERY_DAY_KEY, "h");
		assertNull("from push_h2 on, slot h is over", sent());
		NativeConfigData.putLong("last_login_time", now - 30 * 60 * MINUTE);
		service.checkOfflineMessage(NotificationService.EVERY_DAY_KEY, "h2");
		assertEquals("the list follows the time since the last login", "yesterday ticker", sent().tickerText.toString());
	}

	@Test
	public void timedMessageSendsWithinHalfAnHourAfterItsTimeInsideItsDates() {
		gameInBackground();
		// Entry 1 was due ten minutes ago, within the half hour after its time; entry 2 is due in
		// 40 minutes; entry 3's dates ended a day ago.
		long day = 24 * 60 * MINUTE;
		NotificationService service = service(timed("1", now - day, now + day, now - 10 * MINUTE),
				timed("2", now - day, now + day, now + 40 * MINUTE), timed("3", now - 2 * day, now - day, now - 10 * MINUTE));
		service.checkOfflineMessage("2", "");
		assertNull("before its time", sent());
		service.checkOfflineMessage("3", "");
		assertNull("after push_end", sent());
		service.checkOfflineMessage("1", "");
		assertEquals("event", sent().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		service.checkOfflineMessage("1", "");
		assertNull("once a day", sent());
	}
}
