/*
 * Declares the contract a game calls into: initialise, log in, show the account, log out, pay,
 * make extra named calls, and exit. Every operation except exit reports back through an
 * IGameSDKCallBack, and DefaultSDK is the implementation shown here.
 */
package com.daltalin.gamesdk;

import android.content.Context;

public interface IGameSDK {
	/**
	 * 初始化SDK
	 * @param context
	 */
	public void initSDK(Context context, IGameSDKCallBack callback);
	
	public void login(Context context, IGameSDKCallBack callback) ;
	
	public void showUserAccout(Context context, IGameSDKCallBack callback);
	
	public void logout(Context context, IGameSDKCallBack callback);
	
	/**
	 * 充值
	 * @param context
	 * @param serverId
	 * @param callBack
	 */
	public void pay(Context context, String serverId, int money, String uId, 
			String channelId, String gameUserId, String extraData,
			String gameUserName, String level, IGameSDKCallBack callBack);
	
	public void extraCall(Context context, String funName, 
			String[] msg, IGameSDKCallBack callback) ;
	
	public void onGameExit() ;
}
