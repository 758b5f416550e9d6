/*
 * Reads the manifest meta-data on the first instance() call and copies each channel setting into a
 * final field, with "" or 0 for a missing key. Later calls return that same object.
 */
package com.talnolor.shell;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The channel's settings: the manifest's <meta-data>.
 */
public class Config {
	private static Config mInstance = null;
	private final Bundle metaData;

	public final String BridgeUrl;
	public final String Service_Url;
	public final String BackupLoginSettingUrl;
	public final String QD_Key;
	public final String Game_Key;
	public final int QD_Code1;
	public final int QD_Code2;
	public final String Platform;
	public final String Suffix;

	private Config(Context context) {
		try {
			metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is installed while its code runs, so this lookup is not
			// expected to miss.
			throw new IllegalStateException(e);
		}
		BridgeUrl = getString("BridgeUrl", "");
		Service_Url = getString("Service_Url", "");
		BackupLoginSettingUrl = getString("BackupLoginSettingUrl", "");
		QD_Key = getString("QD_Key", "");
		Game_Key = getString("Game_Key", "");
		QD_Code1 = getInt("QD_Code1", 0);
		QD_Code2 = getInt("QD_Code2", 0);
		Platform = getString("Platform", "");
		Suffix = getString("Suffix", "");
	}

	public static Config instance() {
		if (mInstance == null) {
			// GameApplication.getContext() is null until GameApplication.onCreate has run, so the
			// first call must come after it.
			mInstance = new Config(GameApplication.getContext());
		}
		return mInstance;
	}

	/**
	 * aapt stores a numeric value as a number, so the value is read whatever its type.
	 */
	public String getString(String key, String defValue) {
		Object value = metaData.get(key);
		return value == null ? defValue : value.toString();
	}

	public int getInt(String key, int defValue) {
		Object value = metaData.get(key);
		// A number stored as Integer 101 gives "101" and then 101; text that isn't an integer
		// throws NumberFormatException.
		return value == null ? defValue : Integer.parseInt(value.toString());
	}
}
