/*
 * Reports a server-list fetch: the list as JSON, or failure.
 */
package com.selritra.api;

public interface ISrvPartitionHandler {

	/* 获取服务器列表成功 */
	void onObtainSucceeded(String srvsJson);

	/* 获取服务器列表失败 */
	void onObtainFailed();
}
