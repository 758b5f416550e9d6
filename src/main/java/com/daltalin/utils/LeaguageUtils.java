/*
 * Loads one key/value text table into a static Properties once per process and serves strings from
 * it. Properties.load reads bytes as ISO-8859-1, so getProperty turns each value back into those
 * bytes and decodes them as UTF-8. It returns "" for missing keys or before loading.
 */
package com.daltalin.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

public class LeaguageUtils {
	
	public static final String TAG = LeaguageUtils.class.getName();
	
	private static Properties properties;
	protected static final String PREFS_FILE = "leaguage.xml";
	
	/**
	 * 根据key获取属性，注意，返回的是字符串
	 * 
	 * @param key
	 * @return
	 */
	public static String getProperty(String key) {
		String value = "";
		if (properties != null) {
			value = properties.getProperty(key, "");
			try {
				value = new String(value.getBytes("ISO8859-1"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	public static void initProperty(Context context, String filePath) {
		// Only the first successful load counts; later calls, even with another path, change
		// nothing.
		if (properties == null) {
			InputStream in = null;
			try {
				// An empty path falls back to the path saved in the config data.
				if (filePath.length() == 0) filePath = NativeConfigData.getString("leaguage_path");
				File file = new File(filePath);
				// A path that is not an existing file is opened from the app's assets; a file on
				// disk is read and its path saved.
				if (!file.exists()) {
					in = context.getAssets().open(filePath);
				} else if (file.exists()) {
					in = new FileInputStream(file);
					NativeConfigData.putString("leaguage_path", filePath);
				}
				if (in != null) {
					properties = new Properties();
					properties.load(in);
					in.close();
					Log.d(TAG, "---------------------------------------------------init native leaguage file success! filepath: " + filePath);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Leaving properties null after a failure lets a later call try again.
				properties = null;
			} finally {
				try {
					if (in != null) in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
