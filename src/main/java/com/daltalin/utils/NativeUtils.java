/*
 * Static helpers over Android system services: an MD5 hex digest, starting a service by class,
 * looking up running services and foreground processes by name, checking connectivity, and a
 * dialog the player can't dismiss. Each method reads state fresh from the Context it is given, and
 * none keeps state between calls.
 */
package com.daltalin.utils;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class NativeUtils {

	/**
	 * 32 lower-case hex digits of the string's UTF-8 bytes.
	 */
	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			// Signum 1 keeps the digest positive, and %032x pads with leading zeros; a digest
			// starting with byte 0x0a would otherwise print as 31 digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void startService(Context context, Class<?> cls) {
		context.startService(new Intent(context, cls));
	}

	public static boolean isServiceExisted(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE puts no practical cap on how many running services are returned.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo info : services) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether the package's process is in the foreground.
	 */
	public static boolean checkAppIsRuning(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// getRunningAppProcesses can return null, which counts as not running.
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (info.processName.equals(packageName)
						&& info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo gives null, which reads as not connected.
		return info != null && info.isConnected();
	}

	/**
	 * A panel the player can only close with OK, which ends the game.
	 */
	public static void showPannel(Context context, String message, String title, String okText) {
		// One object serves as both the OK button's listener and the key listener, and
		// setCancelable(false) keeps back and outside touches from dismissing the panel.
		ClickPrivateClass click = new ClickPrivateClass(context);
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(okText, click).setOnKeyListener(click)
				.setCancelable(false).show();
	}
}
