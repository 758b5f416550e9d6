/*
 * Stand-in for the Duoku channel SDK's settings (plain stand-in for a sign-in and billing
 * service): holds what the game sets.
 */
package com.duoku.platform;

public class DkPlatformSettings {
	public static final int SCREEN_ORIENTATION_LANDSCAPE = 0;

	public enum GameCategory {
		ONLINE_Game
	}

	private GameCategory gameCategory;
	private String appid;
	private String appkey;
	private int orient;

	public void setGameCategory(GameCategory category) {
		gameCategory = category;
	}

	public void setAppid(String id) {
		appid = id;
	}

	public void setAppkey(String key) {
		appkey = key;
	}

	public void setOrient(int orientation) {
		orient = orientation;
	}
}
