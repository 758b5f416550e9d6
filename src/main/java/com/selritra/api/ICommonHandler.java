package com.selritra.api;

public interface ICommonHandler {

	/* 是否显示悬浮按钮 */
	void setFloatBtnVisible(boolean visible);

	/* 判断SDK是否需要个人中心按钮 */
	boolean needShowUserCenter();

	/* 调出个人中心页面 */
	void showUserCenter();

	/* 注销 */
	void logout();

	/* 显示退出对话框 */
	void showExitDlg();

	/* 确认退出 */
	void onExit(EventArgs argv);

	/* 取消退出 */
	void onExitCanceled(EventArgs argv);

	/* 判断SDK是否需要接入支付界面 */
	boolean needShowCustomTopupView();
}
