/*
 * The single callback through which SDK operations report an action code, a status and parameters.
 */
package com.daltalin.gamesdk;

import java.util.HashMap;

public interface IGameSDKCallBack {
	/**
	 * 回调方法
	 * @param paramsMap 回调的参数信息
	 */
	public void callBack(int actionCode, int statusCode, 
			HashMap<String, Object> paramsMap) ;
}
