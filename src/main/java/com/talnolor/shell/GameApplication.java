package com.talnolor.shell;

import android.app.Application;
import android.content.Context;

/**
 * The manifest's application class: keeps the application context for the static callers.
 */
public class GameApplication extends Application {
	private static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
	}

	public static Context getContext() {
		return mContext;
	}
}
