/*
 * Follows an update from the version check to the installer. The check server answers status 2
 * with the file server's URL; the notice's upgrade button starts UpdateService, which downloads
 * into daltalin/v2_game.apk on external storage and then opens the package installer. Two local
 * servers play the check and file endpoints, and the file server returns seeded random bytes and
 * honours Range requests. The tests also cover resuming a partial file, starting afresh when the
 * stored size differs, cancelling, Back on the notice, and missing storage.
 */
package org.cocos2dx.realtyplute;

import static com.zalrilin.daltalin.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltalin.gamesdk.service.UpdateService;
import com.daltalin.utils.NativeConfigData;
import com.zalrilin.daltalin.StartTest;
import com.zalrilin.daltalin.TestSupport.LocalServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadTest {
	/**
	 * 64 KiB filled from a seeded Random, so every run downloads the same bytes.
	 */
	private final byte[] apk = new byte[64 * 1024];
	private LocalServer checkServer;
	private LocalServer fileServer;
	private BaseActivity game;
	private Application app;

	@Before
	public void startGame() throws Exception {
		new Random(7).nextBytes(apk);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		game = (BaseActivity) StartTest.start().get();
		app = RuntimeEnvironment.getApplication();
		checkServer = new LocalServer();
		fileServer = new LocalServer();
		fileServer.answer(200, apk);
		// The content is HTML; the first test checks that the notice shows it as plain text.
		checkServer.answer(200, "{\"status\":2,\"server_list\":\"\",\"url\":\"" + fileServer.url("/game.apk?v2")
				+ "\",\"title\":\"新版本\",\"content\":\"<b>更新内容</b>\"}");
	}

	@After
	public void stopServers() {
		checkServer.close();
		fileServer.close();
	}

	private File savedFile() {
		// The expected name joins v2, from the URL's query, with game.apk, from its path.
		return new File(Environment.getExternalStorageDirectory(), "daltalin/v2_game.apk");
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The version check answers status 2: its notice. */
	private AlertDialog notice() throws Exception {
		// The check shows a progress dialog and answers off the main thread; the notice exists
		// once that dialog is gone.
		ChannelSDKUtils.updateVersion(checkServer.url("/check?"), "1");
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** "upGradeNow" on the notice: the download dialog, and the service it starts, started. */
	private ServiceController<UpdateService> upgradeNow(AlertDialog notice) throws Exception {
		click(notice, DialogInterface.BUTTON_POSITIVE);
		// Upgrading stores the download URL before the service starts.
		assertEquals(fileServer.url("/game.apk?v2"), NativeConfigData.getString("down_load_file_name"));
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		// Under Robolectric the app only records the service start, so the service is built and
		// started here.
		return Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
	}

	private void downloadsWhole(AlertDialog notice, String range) throws Exception {
		ServiceController<UpdateService> service = upgradeNow(notice);
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// One notification shows while the download runs, and none remain once the installer
		// opens.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		assertFalse(progress.isShowing());
		// The progress view's second child holds the final text, which must read 100%.
		String text = ((TextView) ((ViewGroup) shadowOf(progress).getView()).getChildAt(1)).getText().toString();
		assertTrue(text, text.matches("已下载 100% \\d+K/\\d+K 速度: \\d+KB/s"));
		assertArrayEquals(apk, Files.readAllBytes(savedFile().toPath()));
		// The last Range header the file server saw shows whether the download resumed.
		assertEquals(range, fileServer.requests.get(fileServer.requests.size() - 1).range());
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("file://" + savedFile(), installer.getDataString());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void noticeDownloadsTheUpdateAndOpensTheInstaller() throws Exception {
		AlertDialog notice = notice();
		assertEquals("新版本", shadowOf(notice).getTitle().toString());
		TextView content = (TextView) ((ViewGroup) shadowOf(notice).getView()).getChildAt(0);
		assertEquals("更新内容", content.getText().toString());
		downloadsWhole(notice, "bytes=0-");
		// After a full download the whole length is stored as down_load_file_size.
		assertEquals(apk.length, NativeConfigData.getInt("down_load_file_size"));
	}

	@Test
	public void partialFileIsResumedAndAChangedFileStartsAfresh() throws Exception {
		savedFile().getParentFile().mkdirs();
		// 20000 bytes on disk and a stored size equal to the full length: the service resumes with
		// bytes=20000-, and the file server sends the remaining 45536 bytes with 206.
		Files.write(savedFile().toPath(), Arrays.copyOf(apk, 20000));
		NativeConfigData.putInt("down_load_file_size", apk.length);
		downloadsWhole(notice(), "bytes=20000-");

		// 30000 bytes on disk but a stored size of 12345: the service asks from byte 0 and the
		// file ends up as the whole download.
		Files.write(savedFile().toPath(), new byte[30000]);
		NativeConfigData.putInt("down_load_file_size", 12345);
		downloadsWhole(notice(), "bytes=0-");
	}

	@Test
	public void backOnTheNoticeEndsTheGame() throws Exception {
		// Back on the notice finishes the activity at once, with no looper idle needed.
		notice().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(game.isFinishing());
	}

	@Test
	public void cancelStopsTheDownloadAndEndsTheGame() throws Exception {
		ServiceController<UpdateService> service = upgradeNow(notice());
		// Negative on the download dialog finishes the game, the service stops itself, and no
		// installer starts.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(game.isFinishing());
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void withoutStorageThePanelEndsTheGame() throws Exception {
		// Storage goes unmounted only after start-up, so the service is what finds it missing; its
		// panel ends the game only when the button is clicked.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		ServiceController<UpdateService> service = upgradeNow(notice());
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("没有检测到SD卡，无法下载更新，请插入SD卡后再试", shadowOf(panel).getMessage().toString());
		assertFalse(game.isFinishing());
		click(panel, DialogInterface.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
	}
}
