/*
 * Finds the app's game folder on external storage, manages files there, reads text, images and a
 * config value from assets, and passes device queries to DeviceHelper. The constructor stores the
 * context and handler in static fields and works out the storage paths. Static methods that show
 * toasts, post to the handler or read assets through mContext therefore need a FileUtils built
 * first. Paths are plain strings appended to SDPATH, which isFileExist and deleteFile reset to the
 * external storage root. Exceptions are printed, not thrown.
 */
package org.cocos2dx.realtyplute;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.PatternSyntaxException;

import org.apache.http.util.EncodingUtils;

public class FileUtils {
	public static final int UPDATE_APP = 0;
	public static final int LOGOUT_PLATFORM = 1;
	/**
	 * Size in bytes of the copy buffer in write2SDFromInput: 4096.
	 */
	private int FILESIZE = 4 * 1024;
	/**
	 * External storage root with a trailing slash, or empty when no card was mounted at
	 * construction.
	 */
	private static String SDPATH;
	private static Context mContext;
	private static String packageName;
	private static String GameFileName = "";
	/**
	 * Full path of the game folder, which delectAllFile empties.
	 */
	private static String sourceFile = "";
	private static Handler mHandler;
	/**
	 * Null until a FileUtils is constructed, and isHadSdk returns it as it is.
	 */
	private static Boolean hasSdCard;

	public FileUtils(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
		initPath();
	}

	private void initPath() {
		ApplicationInfo appInfo = mContext.getApplicationInfo();
		packageName = appInfo.packageName;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);

		// split takes a regex, so the dot is escaped. For a package like com.example.mygame the
		// split gives three parts and GameFileName becomes mygame.
		String[] nameStr = packageName.split("\\.");
		GameFileName = nameStr[nameStr.length - 1];
		if (sdCardExist) {
			hasSdCard = true;
			SDPATH = Environment.getExternalStorageDirectory() + "/";
			System.out.println("print sdkString = " + SDPATH);
			sourceFile = SDPATH + GameFileName;
		} else {
			hasSdCard = false;
			showTips("亲，您的设备没有sdcard，请插入sdcard后再试");
			// With SDPATH empty, later paths become bare relative names.
			SDPATH = "";
		}
	}

	public static String getPackageName() {
		return packageName;
	}

	public static String getSdPath() {
		return SDPATH;
	}

	/**
	 * Creates the game folder when it is missing and returns its path with a trailing slash. If
	 * mkdirs fails it returns an empty string.
	 */
	public static String getGamePath() {
		File f = new File(SDPATH + GameFileName);
		boolean bReturn = true;
		if (!f.exists()) {
			bReturn = f.mkdirs();
		}
		String path = "";

		if (bReturn) {
			path = SDPATH + GameFileName + "/";
		}

		return path;
	}

	/**
	 * Empties the game folder but keeps the folder itself. Files are deleted one by one and
	 * subfolders go through deleteDir. A missing folder gives a null listing, so the loop count
	 * stays at zero.
	 */
	public static void delectAllFile() {
		File gameFileDir = new File(sourceFile);
		File[] gameFiles = gameFileDir.listFiles();
		int l = 0;
		if (gameFiles != null) {
			l = gameFiles.length;
		}
		for (int i = 0; i < l; i++) {

			File f = gameFiles[i];
			if (f.isDirectory()) {
				deleteDir(f);
			} else {
				f.delete();
				System.out.println(f);
			}
		}
	}

	/**
	 * Deletes depth-first, because File.delete fails on a directory that is not empty. On a plain
	 * file listFiles returns null, so only the final delete runs.
	 */
	private static void deleteDir(File dir) {
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			deleteDir(files[i]);
		}
		dir.delete();
	}

	public static void logoutPlatform() {
		mHandler.sendEmptyMessage(LOGOUT_PLATFORM);
	}

	/**
	 * fileName is relative to SDPATH. The result of createNewFile is ignored, so a file that
	 * already exists is returned unchanged.
	 */
	public File createSDFile(String fileName) throws IOException {
		File file = new File(SDPATH + fileName);
		file.createNewFile();
		return file;
	}

	public File createSDDir(String dirName) {
		File dir = new File(SDPATH + dirName);
		dir.mkdir();
		return dir;
	}

	public static boolean isFileExist(String fileName) {
		// Sets the shared SDPATH to the external storage root even if no card was mounted at
		// construction. This also changes the paths that createSDFile and getGamePath build later.
		SDPATH = Environment.getExternalStorageDirectory() + "/";
		File file = new File(SDPATH + fileName);
		return file.exists();
	}

	public static void deleteFile(String fileName) {
		SDPATH = Environment.getExternalStorageDirectory() + "/";
		File file = new File(SDPATH + fileName);
		file.delete();
	}

	/**
	 * needSize is in kilobytes, the same unit as sdSize. If the card is not mounted, sdSize stays
	 * 0 and every positive need fails.
	 */
	public static boolean isSdEnough(float needSize) {
		float sdSize = 0;
		prints(" >>>>>>>>  sd needsize = " + needSize);

		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {

			File sdcardDir = Environment.getExternalStorageDirectory();

			StatFs sf = new StatFs(sdcardDir.getPath());

			float blockSize = sf.getBlockSize();

			float blockCount = sf.getBlockCount();

			float availCount = sf.getAvailableBlocks();

			// Free space in kilobytes. For example, 1000 available blocks of 4096 bytes give 4000.
			// Float arithmetic keeps the product from overflowing an int on large volumes.
			sdSize = availCount * blockSize / 1024;
		}
		prints(" >>>>>>>>  sd sdSize = " + sdSize);
		boolean flag = false;

		// The comparison is strict, so exactly equal space counts as not enough.
		if (sdSize > needSize) {
			flag = true;
		} else {
			// The toast is posted to mHandler, so it runs on the handler's thread and not on the
			// caller's.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					showTips("亲，您的设备剩余空间不足，请清理空间后再试");
				}
			});
		}
		return flag;
	}

	/**
	 * path is joined directly to fileName, so it needs a trailing separator. For example, "game/"
	 * and "a.zip" give SDPATH + "game/a.zip". input is read to its end but not closed here.
	 */
	public File write2SDFromInput(String path, String fileName, InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			// mkdir creates only the last level of path, so its parent must already exist.
			createSDDir(path);
			file = createSDFile(path + fileName);
			output = new FileOutputStream(file);
			byte[] buffer = new byte[FILESIZE];
			int len;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// a partial or missing file is no result
			file = null;
		} finally {
			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		return file;
	}

	/***
	 * 获得CPU占用率
	 */
	public static float getCpuUsage() {
		return DeviceHelper.getCpuUsage();
	}

	/***
	 * 可用内存大小
	 */
	public static float getAvailMemory() {
		return DeviceHelper.getAvailMemory(mContext);
	}

	public static float getLaveMemory() {
		return DeviceHelper.getUseMemory(mContext);
	}

	public static Boolean isHadSdk() {

		return hasSdCard;
	}

	/***
	 * 手机剩余存储空间总量
	 */
	public static int getAvailableStorage() {
		return DeviceHelper.getAvailableStorage();

	}

	/***
	 * 手机存储空间容量总量
	 */
	public static float getToatleStorage() {
		return DeviceHelper.getToatleStorage();

	}

	/**
	 * Sizes the buffer from available() and decodes the bytes as UTF-8. Returns an empty string if
	 * opening or reading throws.
	 */
	public static String getAssetsString(Context context, String name) {

		String result = "";
		try {
			InputStream in = context.getResources().getAssets().open(name);
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			in.close();
			result = EncodingUtils.getString(buffer, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/*
	 * 读取asset目录下指定图片
	 */
	public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
		// Stays null if the asset cannot be opened.
		Bitmap image = null;
		AssetManager am = context.getResources().getAssets();
		try {
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return image;
	}

	public static void showTips(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}

	public static void prints(String text) {
		System.out.println(" [xgame print]^" + text);
	}

	public static boolean isNetWiFi() {

		return DeviceHelper.checkNetWiFi(mContext);
	}

	public static String getPhoneModel() {

		return DeviceHelper.getPhoneModel();
	}

	public static String getSdkVersion() {

		return DeviceHelper.getSDKVersion();
	}

	public static void setDownloadProgress(int progress) {
		System.out.println(progress);
	}

	public static void installApp(String name) {
		prints("Appname = " + name);

	}

	/**
	 * Reads script/Version.lua from assets. Returns the value on the first line whose trimmed text
	 * before "=" equals key, or an empty string when no line matches.
	 */
	public static String getConfigString(String key) {
		String result = "";

		String configText = getAssetsString(mContext, "script/Version.lua");

		if (result != null) {
			try {
				// Lines must end with CRLF. With bare LF the whole text is one line.
				String[] textArr = configText.split("\\r\\n");
				for (int i = 0; i < textArr.length; i++) {
					if (textArr[i].contains("=") && textArr[i].split("=")[0].trim().equals(key)) {
						// Only the text between the first and second "=" is kept.
						result = textArr[i].split("=")[1].trim();
						// Quotes are removed. For the line VERSION = "1.2.3" the trimmed right
						// side has quotes at index 0 and 6, and substring(1, 6) gives 1.2.3.
						if (result.contains("\"")) {
							int cn = result.indexOf("\"") + 1;
							int cn2 = result.lastIndexOf("\"");
							result = result.substring(cn, cn2);
						}
						break;
					}
				}
				System.out.println("提元素：" + key + "=" + result);
			} catch (PatternSyntaxException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

}
