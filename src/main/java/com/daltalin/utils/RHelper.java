package com.daltalin.utils;

import android.content.Context;

/**
 * Resource ids looked up by name in the app's own package.
 */
public class RHelper {

	public static int getLayoutResIDByName(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	public static int getIdResIDByName(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}
}
