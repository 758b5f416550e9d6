package com.talnolor.shell;

public class IxbetroPay {

	/* 应用初始化时调用; the pay itself goes through SelritraAPI's pay handler, so nothing is kept */
	public static void init() {
	}
}
