/*
 * Checks the web-page dialogs for the notice and help pages, and the video screen. The page tests
 * share showsPageAndCloses: after idling the main looper it takes the newest dialog, reads the URL
 * its WebView loaded, clicks close and expects the matching native call. The video test starts
 * PlayVideoActivity from the Intent openVideo produced and checks both ways the screen finishes,
 * and the asset copy it uses.
 */
package org.cocos2dx.realtyplute;

import static com.zalrilin.daltalin.StartTest.lastNativeCall;
import static com.zalrilin.daltalin.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.daltalin.richman.daltalin.shell.R;
import com.daltalin.utils.NativeUtils;
import com.zalrilin.daltalin.StartTest;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PagesAndVideoTest {
	private BaseActivity game;

	@Before
	public void startGame() throws Exception {
		game = (BaseActivity) StartTest.start().get();
	}

	/** The page dialog on screen: the URL its WebView loaded; closing it reaches the native side. */
	private String showsPageAndCloses(Class<? extends Dialog> type, String closeCall) {
		// The dialog is shown from a posted task, so the looper runs before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog page = ShadowDialog.getLatestDialog();
		assertTrue(type.isInstance(page) && page.isShowing());
		String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
		page.findViewById(R.id.btn_close).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(page.isShowing());
		assertEquals(closeCall, lastNativeCall());
		return url;
	}

	@Test
	public void noticeShowsOnceAndClosesBackToTheGame() {
		GameNoticeDialog.showGameNotice(5);
		// The second call must not add a dialog: only one is shown.
		GameNoticeDialog.showGameNotice(5);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals("http://game-server.example:8080/static/notice/html/101.html",
				showsPageAndCloses(GameNoticeDialog.class, "closeGameNoticeBack()"));
	}

	@Test
	public void helpShowsTheSignedSupportPage() {
		GameHelpDialog.showGameHelp("op1", "p9", "101", "10101", "dev-1", "1.0.0", "127.0.0.2", "9000");
		String url = showsPageAndCloses(GameHelpDialog.class, "closeGameHelpBack()");
		// key_time is cut out of the URL so the expected sign, the md5 of op1, that time and the
		// key string joined, can be rebuilt.
		String time = url.replaceAll(".*&key_time=(\\d+)&.*", "$1");
		assertEquals("http://game-server.example:9999/ld_manage/admin.php?m=external_call&a=kefu_client&key_user=op1&key_time="
				+ time + "&sign=" + NativeUtils.md5("op1" + time + "YOUR_SIGN_KEY")
				+ "&server_ip=127.0.0.2&server_port=9000&channel_id=101&channel_child_id=10101&mac=dev-1", url);
	}

	@Test
	public void videoPlaysFromTheAppsFilesAndClosesAfterItsDurationOrAtItsEnd() throws Exception {
		// With a duration of 200 the screen finishes on its own with FLAG_CLOSEVIDEO. The video
		// path is the name in lower case plus .mp4, under the app's files folder.
		BaseActivity.openVideo("Intro", 200);
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(PlayVideoActivity.class.getName(), intent.getComponent().getClassName());
		PlayVideoActivity video = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
		MyVideoView view = (MyVideoView) video.findViewById(R.id.videoPlayer);
		assertEquals(video.getFilesDir() + "/intro.mp4", shadowOf(view).getVideoPath());
		waitFor(() -> video.isFinishing());
		assertEquals(PlayVideoActivity.FLAG_CLOSEVIDEO, shadowOf(video).getResultCode());

		// Started without a duration, the screen stays open until the view reports completion.
		PlayVideoActivity untimed = Robolectric.buildActivity(PlayVideoActivity.class,
				new Intent(game, PlayVideoActivity.class).putExtra("VideoName", "Intro")).setup().get();
		assertFalse(untimed.isFinishing());
		shadowOf((MyVideoView) untimed.findViewById(R.id.videoPlayer)).getOnCompletionListener().onCompletion(null);
		assertTrue(untimed.isFinishing());

		// Gives false for intro.mp4 and true for zhCN.txt, which it copies from assets into the
		// files folder byte for byte.
		assertFalse(untimed.storeVideoFile("intro.mp4"));
		assertTrue(untimed.storeVideoFile("zhCN.txt"));
		assertArrayEquals(game.getAssets().open("zhCN.txt").readAllBytes(),
				Files.readAllBytes(new File(untimed.getFilesDir(), "zhCN.txt").toPath()));
	}
}
