/*
 * Drives the channel's pay, user-centre, logout, account-switch and exit entry points on a
 * launched game activity and checks two outputs: the Intents the activity starts, and the native
 * calls read back from the log. Each test gets a fresh activity from StartTest.start. Every call
 * that posts work to the main thread is followed by idling the main looper, because the dialog,
 * screen or native call only appears once the posted task has run.
 */
package com.zalrilin.daltalin;

import static com.zalrilin.daltalin.StartTest.lastNativeCall;
import static com.zalrilin.daltalin.StartTest.nativeCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.duoku.platform.DkPlatform;
import com.duoku.platform.ui.DKContainerActivity;
import com.duoku.platform.ui.DKPaycenterActivity;
import com.talnolor.shell.IxbetroLogin;

import org.cocos2dx.realtyplute.ChannelSDKUtils;
import org.cocos2dx.realtyplute.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ChannelPayExitTest {
	/**
	 * Set again before each test; nextScreen reads the Intents this activity started, so the
	 * screen assertions only hold for the launched activity.
	 */
	private Ixbetro_Game_DuoKuActivity game;

	@Before
	public void startGame() throws Exception {
		game = (Ixbetro_Game_DuoKuActivity) StartTest.start().get();
	}

	/**
	 * True when a log line under the tag equals the message exactly; a substring doesn't count,
	 * and a tag with no lines gives false.
	 */
	private static boolean logged(String tag, String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.equals(message)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void payOpensThePayCentreAndThePayStateReachesTheGame() {
		// The third argument, 250, arrives as cp_amount 2 beside cp_exchange_ratio 100. The order
		// id is built from the first and fifth arguments as s1_g7_ followed by digits.
		ChannelSDKUtils.openPay("s1", "u9", "250", "101", "g7", "x", "name", "3");
		Intent pay = TestSupport.nextScreen(game);
		assertEquals(DKPaycenterActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(2001, pay.getIntExtra("function_code", 0));
		assertEquals("2", pay.getStringExtra("cp_amount"));
		assertEquals("100", pay.getStringExtra("cp_exchange_ratio"));
		assertTrue(pay.getStringExtra("cp_order_id").matches("s1_g7_\\d+"));
		assertEquals("none", pay.getStringExtra("cp_pay_desc"));
		assertEquals("钻石", pay.getStringExtra("cp_gamebi_name"));
		// Answers the open pay screen with a state code; the game only logs the raw response,
		// which is what the next line checks.
		DkPlatform.answerScreen("{\"state_code\":3010}");
		assertTrue(logged("game123", "pay response = {\"state_code\":3010}"));

		// The pay state reaches the native side through the main looper, hence the idle before
		// reading the last call.
		IxbetroLogin.onPayState(5, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("native_onPayState(5, 1)", lastNativeCall());
		// The two-argument overload is observed only through its log line.
		ChannelSDKUtils.openPay("s1", "name");
		assertTrue(logged("game123", "openPay 2"));
	}

	@Test
	public void userCentreOpensAndLogoutReachesHandlerAndGame() {
		ChannelSDKUtils.openCenter();
		// openCenter and showUserCenter both start the container screen with code 5001; taking
		// openCenter's Intent here clears it, so the next nextScreen returns showUserCenter's.
		assertEquals(5001, TestSupport.nextScreen(game).getIntExtra("function_code", 0));
		IxbetroLogin.showUserCenter();
		Intent centre = TestSupport.nextScreen(game);
		assertEquals(DKContainerActivity.class.getName(), centre.getComponent().getClassName());
		assertEquals(5001, centre.getIntExtra("function_code", 0));
		assertFalse(IxbetroLogin.needShowUserCenter());
		assertFalse(IxbetroLogin.needShowCustomTopupView());

		// Each of the three logout routes must add exactly one native call, channelLogout(). The
		// count is bumped on each pass, so a route that calls twice or not at all fails on its own
		// turn.
		int calls = nativeCalls().size();
		for (Runnable logout : new Runnable[] { ChannelSDKUtils::openLogOut, IxbetroLogin::logout,
				FileUtils::logoutPlatform }) {
			logout.run();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(++calls, nativeCalls().size());
			assertEquals("channelLogout()", lastNativeCall());
		}
	}

	@Test
	public void switchingAccountReachesTheGameOnlyOnItsCode() {
		// Code 2005 reaches the native side with no looper idle in between; 2001 and an unparsable
		// answer add nothing.
		DkPlatform.answerSuspendWindow("{\"state_code\":2005}");
		assertEquals("switchUser()", lastNativeCall());
		int calls = nativeCalls().size();
		DkPlatform.answerSuspendWindow("{\"state_code\":2001}");
		DkPlatform.answerSuspendWindow("not json");
		assertEquals(calls, nativeCalls().size());
		// doSwitchUser posts to the main looper and gives one more switchUser().
		ChannelSDKUtils.doSwitchUser();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(calls + 1, nativeCalls().size());
		assertEquals("switchUser()", lastNativeCall());
	}

	@Test
	public void exitAsksAndOnlyOkEndsTheGame() {
		ChannelSDKUtils.openExit();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm.isShowing());
		int calls = nativeCalls().size();
		// Negative closes the dialog with no native call and leaves the activity running; the
		// second dialog is fetched anew because the first was dismissed.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(confirm.isShowing());
		assertEquals(calls, nativeCalls().size());
		assertFalse(game.isFinishing());

		ChannelSDKUtils.openExit();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("channelExit()", lastNativeCall());
	}
}
