/*
 * Checks the device queries and storage helpers that the game reads: the device info JSON, version
 * and channel ids, IMEI, model, memory, CPU, Wi-Fi state and StatFs-based sizes. It then covers
 * file creation, deletion, and asset and config reads under the external storage game folder. Each
 * test sets the external storage state before StartTest.start because start-up reads it. When
 * mounted, the game folder exists afterwards; when unmounted, a toast shows and the SD path is
 * empty.
 */
package org.cocos2dx.realtyplute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.zalrilin.daltalin.StartTest;

import java.io.File;
import java.net.InetAddress;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceAndFilesTest {

	@Test
	public void deviceInformationAnswersFromTheDevice() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context game = StartTest.start().get();
		JSONObject info = new JSONObject(ChannelSDKUtils.getDeviceType());
		// Only the presence of these keys is checked because their values depend on the host;
		// brand, model and system version must match Build.
		for (String key : new String[] { "cpu", "freeRAM", "totalROM", "freeROM", "serviceName" }) {
			assertTrue(key, info.has(key));
		}
		assertEquals(Build.BRAND + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE,
				info.getString("brand") + "|" + info.getString("model") + "|" + info.getString("systemVersion"));
		assertEquals("1.0.0|101|10101|2|1", ChannelSDKUtils.getVersion() + "|" + ChannelSDKUtils.getChannel() + "|"
				+ ChannelSDKUtils.getSubChannel() + "|" + ChannelSDKUtils.getUserType() + "|" + ChannelSDKUtils.getLoginUIType());

		TelephonyManager tm = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		// A null device id comes back as "0", not null.
		shadowOf(tm).setDeviceId(null);
		assertEquals("0", DeviceHelper.getImei(game));
		shadowOf(tm).setDeviceId(StartTest.IMEI);
		assertEquals(StartTest.IMEI, DeviceHelper.getImei(game));

		// The space in the model name comes back as an underscore.
		ShadowBuild.setModel("Nexus One");
		assertEquals("Nexus_One", FileUtils.getPhoneModel());
		assertEquals(Build.VERSION.RELEASE.trim(), FileUtils.getSdkVersion());
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 123456789L;
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		// The memory value set here comes back as a float equal to its floor, 123456789.
		assertEquals((float) Math.floor(123456789f), FileUtils.getAvailMemory(), 0);
		float cpu = FileUtils.getCpuUsage();
		assertTrue(cpu >= 0 && cpu <= 100);
		assertTrue(DeviceHelper.getTotalMemory() > 0);
		String ip = DeviceHelper.getLocalIpAddress();
		// An empty address is accepted; any address returned must not be loopback.
		assertTrue(ip, ip.isEmpty() || !InetAddress.getByName(ip).isLoopbackAddress());

		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(FileUtils.isNetWiFi());
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		assertFalse(FileUtils.isNetWiFi());

		// The expected sizes are block counts times 4096 bytes: 40 available blocks give 163840,
		// and 100 total blocks give 409600.
		ShadowStatFs.registerStats(FileUtils.getSdPath(), 100, 50, 40);
		assertEquals(40 * 4096, FileUtils.getAvailableStorage());
		assertEquals(100 * 4096f, FileUtils.getToatleStorage(), 0);
		// A million blocks of 4096 bytes is 4096000000, which is past int range, and the available
		// size comes back capped at Integer.MAX_VALUE instead of wrapping.
		ShadowStatFs.registerStats(FileUtils.getSdPath(), 1000000, 1000000, 1000000);
		assertEquals(Integer.MAX_VALUE, FileUtils.getAvailableStorage());
	}

	@Test
	public void gameFilesLiveUnderTheStorage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context game = StartTest.start().get();
		// The SD path ends with a slash, the game folder is duoku/ below it, and start-up has
		// already created that folder.
		String sd = Environment.getExternalStorageDirectory() + "/";
		assertEquals(sd, FileUtils.getSdPath());
		assertEquals(sd + "duoku/", FileUtils.getGamePath());
		assertTrue(new File(sd + "duoku").isDirectory());
		assertTrue(new File(sd + "duoku/a.txt").createNewFile());
		assertTrue(new File(sd + "duoku/b.txt").createNewFile());
		assertTrue(new File(sd + "duoku/sub").mkdir() && new File(sd + "duoku/sub/c.txt").createNewFile());
		// isFileExist and deleteFile take paths relative to the SD path.
		assertTrue(FileUtils.isFileExist("duoku/a.txt"));
		FileUtils.deleteFile("duoku/a.txt");
		assertFalse(FileUtils.isFileExist("duoku/a.txt"));
		// Empties the game folder, subfolder included, but keeps the folder itself.
		FileUtils.delectAllFile();
		assertEquals(0, new File(sd + "duoku").list().length);

		// With 10 available blocks, 39 is enough and 40 is not, so the limit lies between them;
		// the failing call also posts the low-space toast.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 10);
		assertTrue(FileUtils.isSdEnough(39));
		assertFalse(FileUtils.isSdEnough(40));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("亲，您的设备剩余空间不足，请清理空间后再试", ShadowToast.getTextOfLatestToast());

		// Asset reads give the text, or an empty string when the file is missing; a missing image
		// gives null. A key absent from the config gives an empty string.
		assertTrue(FileUtils.getAssetsString(game, "zhCN.txt").contains("upGradeNow="));
		assertEquals("", FileUtils.getAssetsString(game, "missing.txt"));
		assertNull(FileUtils.getImageFromAssetsFile(game, "missing.png"));
		assertEquals("1.0.0", FileUtils.getConfigString("version"));
		assertEquals("", FileUtils.getConfigString("server"));
	}

	@Test
	public void withoutStorageTheGameSaysSo() throws Exception {
		// Unmounted before start, so start-up itself shows the no-sdcard toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		StartTest.start();
		assertEquals("亲，您的设备没有sdcard，请插入sdcard后再试", ShadowToast.getTextOfLatestToast());
		assertEquals("", FileUtils.getSdPath());
		assertFalse(FileUtils.isHadSdk());
	}
}
