/*
 * Checks how each status in the version check's answer is handled. check() calls updateVersion
 * against the local server, expects the progress dialog at once, and waits until the server has
 * seen the given total of requests and the dialog is gone, so request counts add up across a test.
 * Status 0 and 4 answers reach the native side and update the stored server list. Statuses 1, 3
 * and other numbers, non-JSON bodies and HTTP errors show a dialog whose OK repeats the check;
 * status 2 shows the update notice without a native call.
 */
package org.cocos2dx.realtyplute;

import static com.zalrilin.daltalin.StartTest.lastNativeCall;
import static com.zalrilin.daltalin.StartTest.nativeCalls;
import static com.zalrilin.daltalin.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.daltalin.utils.NativeConfigData;
import com.daltalin.utils.NativeUtils;
import com.talnolor.shell.IxbetroLogin;
import com.zalrilin.daltalin.StartTest;
import com.zalrilin.daltalin.TestSupport.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
	private LocalServer server;

	@Before
	public void startGame() throws Exception {
		StartTest.start();
		server = new LocalServer();
	}

	@After
	public void stopServer() {
		server.close();
	}

	/** Checks the version against the local server and waits until the answer is handled. */
	private void check(int requests) throws Exception {
		ChannelSDKUtils.updateVersion(server.url("/check?"), "5");
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitFor(() -> server.requests.size() == requests && !progress.isShowing());
	}

	@Test
	public void upToDateAndTestServerAnswersReachTheGame() throws Exception {
		// Before any answer the server id is 2001; the status 0 answer replaces it with 3001.
		assertEquals("2001", ChannelSDKUtils.getServerID());
		// A stale download URL is set so the test can see status 0 clear it.
		NativeConfigData.putString("down_load_file_name", "http://127.0.0.1/old.apk");
		server.answer(200, "{\"status\":0,\"server_list\":\"[1,2]\",\"server_version_id\":\"7\",\"info_json\":\"{}\",\"server_id\":\"3001\"}");
		check(1);
		String query = server.requests.get(0).query();
		// key_time is cut from the query to rebuild the expected sign, the md5 of the key user,
		// the time and the key string in that order. The table version given to updateVersion, 5,
		// ends the query.
		String time = query.replaceAll(".*&key_time=(\\d+)&.*", "$1");
		assertEquals("version=v1.0.0&channel=101&subChannel=10101&deviceType=Android&imei=" + IxbetroLogin.getUUid()
				+ "&key_user=YOUR_KEY_USER&key_time=" + time + "&sign=" + NativeUtils.md5("YOUR_KEY_USER" + time + "YOUR_SIGN_KEY")
				+ "&table_version=5", query);
		// The native call arrives through the main looper, so it is polled for instead of asserted
		// once.
		waitFor(() -> lastNativeCall().equals("updateVersionBack({})"));
		assertEquals("", NativeConfigData.getString("down_load_file_name"));
		assertEquals("[1,2]", ChannelSDKUtils.getServerList());
		assertEquals("7", ChannelSDKUtils.getServerVersionId());
		assertEquals("3001", ChannelSDKUtils.getServerID());

		server.answer(200, "{\"status\":4,\"server_list\":\"[3]\",\"info_json\":\"{\\\"a\\\":1}\",\"test_server_ip\":\"127.0.0.2\"}");
		check(2);
		// Status 4 passes info_json and the test server IP to the native side as two arguments.
		waitFor(() -> lastNativeCall().equals("updateVersionTestServer({\"a\":1}, 127.0.0.2)"));
		assertEquals("[3]", ChannelSDKUtils.getServerList());
	}

	@Test
	public void noticeAndErrorAnswersShowADialogWhoseOkChecksAgain() throws Exception {
		// Each row holds the HTTP status, the body and the expected dialog title; a body that
		// isn't JSON and a 500 get fixed titles instead of one from the answer.
		String[][] answers = {
				{ "200", "{\"status\":1,\"server_list\":\"\",\"title\":\"维护\",\"content\":\"稍后再来\"}", "维护" },
				{ "200", "{\"status\":3,\"server_list\":\"\",\"title\":\"停服\",\"content\":\"c\"}", "停服" },
				{ "200", "{\"status\":9,\"server_list\":\"\",\"title\":\"其他\",\"content\":\"c\"}", "其他" },
				{ "200", "<html>", "更新异常" },
				{ "500", "", "网络异常" } };
		int requests = 0;
		for (String[] answer : answers) {
			server.answer(Integer.parseInt(answer[0]), answer[1]);
			check(++requests);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			assertEquals(answer[2], shadowOf(dialog).getTitle().toString());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// OK sends one more request, so each row adds two to the count: the check and its
			// repeat.
			final int again = ++requests;
			waitFor(() -> server.requests.size() == again);
		}
		int calls = nativeCalls().size();
		server.answer(200, "{\"status\":2,\"server_list\":\"\",\"url\":\"http://127.0.0.1/g.apk\",\"title\":\"新版本\",\"content\":\"更新内容\"}");
		check(++requests);
		assertEquals("新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Status 2 adds no native call, and the newest dialog is the notice, not a progress dialog
		// from a repeated check.
		assertEquals(calls, nativeCalls().size());
		assertFalse(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
	}
}
