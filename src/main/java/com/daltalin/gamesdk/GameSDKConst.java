/*
 * Public constants giving the string key names for app, channel, sub-channel and game identifiers.
 */
package com.daltalin.gamesdk;

public class GameSDKConst {
	public static final String APP_KEY = "appKey";
	public static final String APP_ID = "appId";
	public static final String CHANNEL_ID = "channelId";
	public static final String SUB_CHANNEL_ID = "subChannelId";
	public static final String GAME_ID = "gameId";
}
