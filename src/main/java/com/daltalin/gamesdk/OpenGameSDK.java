/*
 * Holds process-wide static state: the chosen IGameSDK, read and set through its accessors, the
 * main activity that DefaultSDK.onGameExit finishes, and a context.
 */
package com.daltalin.gamesdk;

import android.app.Activity;
import android.content.Context;

/**
 * sdk对外
 * 
 */
public class OpenGameSDK {
	private static IGameSDK defaultSDK = null;
	public static Activity mainActivity = null;
	public static Context context;

	public OpenGameSDK() {
	}

	/**
	 * 获取SDK
	 */
	public static IGameSDK getDefaultSDK() {
		return defaultSDK;
	}

	public static void setDefaultSDK(IGameSDK sdk) {
		defaultSDK = sdk;
	}

}
