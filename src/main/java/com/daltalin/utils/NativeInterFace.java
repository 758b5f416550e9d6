/*
 * Collects device facts into a map and renders it as a JSON-style string through hashMapToJson.
 * The facts are the CPU text from /proc/cpuinfo, free RAM, total and free space of the data
 * partition, brand, model, SIM operator name and OS release.
 */
package com.daltalin.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NativeInterFace {

	public NativeInterFace() {
		
	}
	
	public static String getNativeInfo(Context context) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// The result is discarded; a failure here is only printed.
			context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 读取 /proc/cpuinfo 的前两行
		String[] cpuInfo = {"", ""};
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader("/proc/cpuinfo"), 8192);
			String text = br.readLine();
			// Example: "Processor : ARMv7 rev 2" splits into words, and words from the third on
			// give "ARMv7 rev 2 ". The second line adds only its third word.
			String[] arrayOfString = text.split("\\s+");
			for (int i = 2; i < arrayOfString.length; i++) {
				cpuInfo[0] = cpuInfo[0] + arrayOfString[i]
						+ " ";
			}
			text = br.readLine();
			arrayOfString = text.split("\\s+");
			cpuInfo[1] += arrayOfString[2];
			br.close();
		} catch (IOException e) {
		}
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		// Block size times block count gives bytes.
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		long totalBlocks = stat.getBlockCount();
		map.put("cpu", cpuInfo[0] + " " + cpuInfo[1]);
		map.put("freeRAM", memoryInfo.availMem);
		map.put("totalROM", totalBlocks * blockSize);
		map.put("freeROM", availableBlocks * blockSize);
		map.put("brand", Build.BRAND);
		map.put("model", Build.MODEL);
		map.put("serviceName", tm.getSimOperatorName());
		map.put("systemVersion", Build.VERSION.RELEASE);
		String jsonData = hashMapToJson(map);
		Log.d(context.toString(), "------------------------------------------------return nativeInfo:" + jsonData);
		return jsonData;
	}

	/**
	 * Each value is written as a quoted string, numbers too, and null becomes "". Keys come in
	 * HashMap order. The last comma is cut off: {cpu=x, brand=y} gives {"cpu":"x","brand":"y"}, in
	 * either order.
	 */
	public static String hashMapToJson(HashMap<String, Object> map) {
		String string = "{"; 
		char quote = '"';
		for (Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Object> e = it.next(); 
			string = string + quote + e.getKey() + quote + ":"; 
			string = string + quote + (e.getValue() == null ? "" : e.getValue().toString()) + quote + ","; 
		}
		string = string.substring(0, string.lastIndexOf(","));
		string = string + "}"; 
		return string; 
	}
}
