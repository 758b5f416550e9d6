/*
 * Abstract base for game callbacks that leaves callBack for subclasses to implement.
 */
package com.daltalin.gamesdk;

import java.util.HashMap;

public abstract class DefaultGameSDKCallBack implements IGameSDKCallBack {
	public abstract void callBack(int actionCode, int status, HashMap<String, Object> data);
		
}
