/*
 * Implements IGameSDK with the bundled login screen. initSDK loads the login and register URIs
 * from the application's manifest meta-data into static fields, and login opens
 * DefaultLoginActivity with the caller's callback. initSDK must run first, because both activities
 * read those fields when they send requests. onGameExit finishes the main activity stored in
 * OpenGameSDK.
 */
package com.daltalin.gamesdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.HashMap;

public class DefaultSDK implements IGameSDK {
	/**
	 * Package-private statics that the login and register activities read directly.
	 */
	static String loginURI;
	static String registerURI;
	
	public void initSDK(Context context, IGameSDKCallBack callback) {
		try {
			String packageName = context.getPackageName();
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(packageName,
							PackageManager.GET_META_DATA);
			// An absent meta-data bundle throws here. The exception is only printed, and both URIs
			// keep their earlier values.
			loginURI = ai.metaData.getString("LoginURI");
			registerURI = ai.metaData.getString("RegisterURI");
			Log.d("LoginURI",
					"___________________________________________________________login = "
							+ loginURI);
			Log.d("register",
					"___________________________________________________________register = "
							+ registerURI);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void login(Context context, IGameSDKCallBack callback) {
		// The callback is stored statically before launch, so the activity can report results
		// after it starts.
		DefaultLoginActivity.setCallback(callback);
		Intent i = new Intent(context, DefaultLoginActivity.class);
		// NEW_TASK lets a non-Activity context, such as the application context, start the
		// activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	public void showUserAccout(Context context, IGameSDKCallBack callback) {

	}

	public void logout(Context context, IGameSDKCallBack callback) {

	}

	public void pay(Context context, String serverId, int money, String uId,
			String channelId, String gameUserId, String extraData,
			String gameUserName, String level, IGameSDKCallBack callBack) {

	}

	public void extraCall(Context context, String funName,
			HashMap<String, Object> paramsMap, IGameSDKCallBack callback) {
	}

	/**
	 * Requires OpenGameSDK.mainActivity to have been set, since it starts as null.
	 */
	@Override
	public void onGameExit() {
		OpenGameSDK.mainActivity.finish();
	}

	@Override
	public void extraCall(Context context, String funName, String[] msg,
			IGameSDKCallBack callback) {
		
	}
}
