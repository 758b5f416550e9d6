/*
 * Contract for a login SDK adapter: handlers for login, account management, login errors and
 * completion, game and new-role data passed as JSON strings, and numeric error codes carried in
 * LoginErrorEventArgs.
 */
package com.selritra.api;

public interface ILoginHandler {
	
	/* 登录的处理函数 */
	void onLogin(EventArgs argv);
	
	/* 账号管理的处理函数 */
	void onAccountManage(EventArgs argv);
	
	/* 判断SDK是否支持帐号管理 */
	boolean isAccountManager();
	
	/*
	 * 登录异常的处理函数
	 */
	void onLoginError(EventArgs argv);
	
	/**
	 * 登录完成时候的处理函数
	 */
	void onLoginCompleted(EventArgs argv);
	
	/*
	 * 进入游戏处理的函数
	 */
	void onEnterGame(String json);
	
	/*
	 * 提交用户新角色信息
	 */
	void onNewRole(String json);
	
	public static class LoginErrorEventArgs extends EventArgs{
		public static final int CODE_PRAMS_ERROR = 1;
		public static final int CODE_UNKNOW = 2;
		public static final int CODE_TIME_OUT = 3;
		public static final int CODE_NOT_LOGIN = 4;
		public int code = 0;
	}
}
