/*
 * Handles a payment; its data arrives as EventArgs key/value pairs.
 */
package com.selritra.api;

public interface IPayHandler {

	/* 支付的处理函数 */
	void onPay(EventArgs argv);
}
