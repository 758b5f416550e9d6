/*
 * Stand-in for the Duoku channel SDK (plain stand-in for a sign-in and billing service; no server
 * is reached). invokeActivity opens the channel's screen and keeps the callback waiting for its
 * answer. The channel's screens answer only through answerScreen and answerSuspendWindow, which
 * play the player's action there; only tests call them, and nothing here answers a payment as
 * paid by itself.
 */
package com.duoku.platform;

import android.content.Context;
import android.content.Intent;

public class DkPlatform {
	private static DkPlatformSettings settings;
	private static IDKSDKCallBack screenCallBack;
	private static IDKSDKCallBack suspendWindowCallBack;

	public static void init(Context context, DkPlatformSettings appInfo) {
		settings = appInfo;
	}

	public static void invokeActivity(Context context, Intent intent, IDKSDKCallBack callBack) {
		screenCallBack = callBack;
		context.startActivity(intent);
	}

	public static void setDKSuspendWindowCallBack(IDKSDKCallBack callBack) {
		suspendWindowCallBack = callBack;
	}

	public static void destroy(Context context) {
		settings = null;
		screenCallBack = null;
		suspendWindowCallBack = null;
	}

	/** The open screen answers once; its callback is then no longer waiting. */
	public static void answerScreen(String json) {
		IDKSDKCallBack callBack = screenCallBack;
		screenCallBack = null;
		if (callBack != null) {
			callBack.onResponse(json);
		}
	}

	public static void answerSuspendWindow(String json) {
		if (suspendWindowCallBack != null) {
			suspendWindowCallBack.onResponse(json);
		}
	}
}
