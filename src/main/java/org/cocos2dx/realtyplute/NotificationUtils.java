/*
 * Saves the game user id and the current time in milliseconds as the last login time in
 * NativeConfigData.
 */
package org.cocos2dx.realtyplute;

import com.daltalin.utils.NativeConfigData;

import java.util.Date;

public class NotificationUtils {
	public static void setGameUserId(int uid){
		NativeConfigData.putInt("user_id", uid);
		NativeConfigData.putLong("last_login_time", new Date().getTime());
	}
	
}
