/*
 * Stand-in for the Duoku channel SDK's callback type (plain stand-in for a sign-in and billing
 * service).
 */
package com.duoku.platform;

public interface IDKSDKCallBack {
	void onResponse(String response);
}
