/*
 * Static wrappers over one private settings file; initConfigData must run before any get or put,
 * since until then settings is null and each call throws NullPointerException.
 */
package com.daltalin.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The game's persistent settings. A missing key reads as "" or 0.
 */
public class NativeConfigData {
	private static SharedPreferences settings;

	public static void initConfigData(Context context) {
		settings = context.getSharedPreferences("native_config_data", Context.MODE_PRIVATE);
	}

	public static String getString(String key) {
		return settings.getString(key, "");
	}

	/**
	 * A key stored under another type throws ClassCastException rather than returning the default.
	 */
	public static int getInt(String key) {
		return settings.getInt(key, 0);
	}

	public static long getLong(String key) {
		return settings.getLong(key, 0);
	}

	/**
	 * commit writes synchronously, on the calling thread, before returning.
	 */
	public static void putString(String key, String value) {
		settings.edit().putString(key, value).commit();
	}

	public static void putInt(String key, int value) {
		settings.edit().putInt(key, value).commit();
	}

	public static void putLong(String key, long value) {
		settings.edit().putLong(key, value).commit();
	}
}
