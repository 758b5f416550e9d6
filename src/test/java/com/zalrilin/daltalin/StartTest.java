package com.zalrilin.daltalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.daltalin.utils.LeaguageUtils;
import com.selritra.api.SelritraAPI;
import com.talnolor.shell.GameApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does the device's part as Android does it, and no more. The application comes from
 * the manifest; the device has an IMEI; the activity that the manifest marks MAIN/LAUNCHER is
 * launched, and the service it starts is run. The app's log goes to the console.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	public static final String IMEI = "860000000000001";

	public static ActivityController<?> start() throws Exception {
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId(IMEI);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<?> game = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(android.app.Activity.class), launch).setup();
		Intent service = shadowOf(app).getNextStartedService();
		Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
				.create().startCommand(0, 1);
		return game;
	}

	/** What reached the game's native side, one line a call. */
	public static List<String> nativeCalls() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("realtyplute")) {
			calls.add(item.msg);
		}
		return calls;
	}

	public static String lastNativeCall() {
		List<String> calls = nativeCalls();
		return calls.get(calls.size() - 1);
	}

	@Test
	public void launcherActivityStartsAndRegistersWithTheChannel() throws Exception {
		ActivityController<?> game = start();
		assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
		Ixbetro_Game_DuoKuActivity activity = (Ixbetro_Game_DuoKuActivity) game.get();
		assertTrue(activity.isResumed());
		assertSame(activity, SelritraAPI.getLoginHandler());
		assertSame(activity, SelritraAPI.getCommonHandler());
		assertSame(activity, SelritraAPI.getPayHandler());
		assertTrue(nativeCalls().contains("getDeviceId(" + IMEI + ")"));
		assertEquals(1, nativeCalls().size());
		assertEquals("", LeaguageUtils.getProperty("noSuchKey"));
	}
}
