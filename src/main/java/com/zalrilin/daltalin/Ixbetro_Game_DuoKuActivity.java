/*
 * Connects the game's SelritraAPI login, account, pay and exit hooks to the Dk platform SDK.
 * onCreate first initialises the SDK with an app id and key from Config and registers a
 * suspend-window callback. It then registers this activity as the SelritraAPI login, common,
 * events and pay handler. Login, user-centre and pay each open a Dk activity with a function_code
 * in the Intent extras and handle the reply in an IDKSDKCallBack; login results pass on to
 * ChannelSDKUtils. onDestroy releases the SDK.
 */
package com.zalrilin.daltalin;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.duoku.platform.DkPlatform;
import com.duoku.platform.DkPlatformSettings;
import com.duoku.platform.IDKSDKCallBack;
import com.duoku.platform.ui.DKContainerActivity;
import com.duoku.platform.ui.DKPaycenterActivity;
import com.selritra.api.ICommonHandler;
import com.selritra.api.IEventsHandler;
import com.selritra.api.ILoginHandler;
import com.selritra.api.IPayHandler;
import com.selritra.api.SelritraAPI;
import com.talnolor.shell.Config;
import com.talnolor.shell.IxbetroHelper;

import org.cocos2dx.realtyplute.BaseActivity;
import org.cocos2dx.realtyplute.ChannelSDKUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Ixbetro_Game_DuoKuActivity extends BaseActivity implements ILoginHandler, ICommonHandler, IEventsHandler, IPayHandler{
	/**
	 * QD_Property1 and QD_Property2 become the SDK app id and app key in initSDK.
	 */
	private final String appId = Config.instance().getString("QD_Property1", "");
	private final String appKey = Config.instance().getString("QD_Property2", "");
	private String serverId = "";
	private String identityId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		// The SDK is set up before this activity registers as a handler, so any handler callback
		// that reaches login() finds it initialised.
		initSDK();
		setDkSuspendWindowCallBack();
		SelritraAPI.setLoginHandler(this);
		SelritraAPI.setCommonHandler(this);
		SelritraAPI.setEventsHandler(this);
		SelritraAPI.setPayHandler(this);
		Log.i("game123", "oncreate finish");
    }

	@Override
	public void onEvent(IEventsHandler.EventArgs argv) {
		
	}

	@Override
	public void onAccountManage(com.selritra.api.EventArgs argv) {
		login();		
	}

	@Override
	public void onLogin(com.selritra.api.EventArgs argv) {
		login();
	}

	@Override
	public void onLoginCompleted(com.selritra.api.EventArgs argv) {
		
	}

	@Override
	public void onLoginError(com.selritra.api.EventArgs argv) {
		// A failed login reopens the login screen at once, the same as an explicit login or
		// account-manage request.
		login();
	}
	
	/**
	 * Opens the Dk container with function_code 1001 and acts on the reply. A 1021 reply with a
	 * user id and session logs the channel user in, passing the current time in ms as the second
	 * argument. A 1106 reply is a guest login, with last argument 1. A 1004 reply opens login
	 * again, and any other code does nothing.
	 */
	private void login(){
		Bundle bundle = new Bundle();
		bundle.putInt("function_code", 1001);
		Intent intent = new Intent(this, DKContainerActivity.class);
		intent.putExtras(bundle);
		DkPlatform.invokeActivity(this, intent, new IDKSDKCallBack() {
			@Override
			public void onResponse(String response) {
				String uId = "";
				String uSessionId = "";
				// 0 is kept when the reply can't be parsed; it matches none of the handled codes,
				// so such a reply is ignored.
				int state = 0;
				try {
					JSONObject object = new JSONObject(response);
					state = object.getInt("state_code");
					// A missing key throws here after state was already read. The user name is not
					// used; a 1021 response without user_id or session is dropped below.
					object.optString("user_name");
					uId = object.getString("user_id");
					uSessionId = object.getString("user_sessionid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(1021 == state && uId.length() > 0 && uSessionId.length() > 0) {
					// 成功登陆
					Log.i("game123", "_userId = " + uId);
					ChannelSDKUtils.channelLogin(uSessionId, System.currentTimeMillis()+"", uId, "", 0);
				} else if (1106 == state){
					// 用户游客登录
					ChannelSDKUtils.channelLogin("", "", "", "", 1);
				}else if (1004 == state){
					// 用户没有登陆,重新跳出登陆
					login();
				}
			}
		});
	}

	@Override
	public boolean isAccountManager() {
		return true;
	}

	@Override
	public void onNewRole(String json) {
		
	}

	@Override
	public void onEnterGame(String json) {
		
	}

	@Override
	public void setFloatBtnVisible(boolean visible) {
		
	}

	@Override
	public boolean needShowUserCenter() {
		return false;
	}
	
	@Override
	public void showUserCenter() {
		Bundle bundle = new Bundle();
		// function_code 5001 opens the user centre; its reply is only logged.
		bundle.putInt("function_code", 5001);
		Intent intent = new Intent(this, DKContainerActivity.class);
		intent.putExtras(bundle);
		DkPlatform.invokeActivity(this, intent, new IDKSDKCallBack() {
			@Override
			public void onResponse(String response) {
				Log.i("game123", "resopnse = " + response);
			}
		});
	}

	@Override
	public void logout() {
		ChannelSDKUtils.doChannelLogout();
	}

	@Override
	public void showExitDlg() {
		IxbetroHelper.processExit();
	}

	@Override
	public void onExit(com.selritra.api.EventArgs argv) {
		ChannelSDKUtils.doChannelExit();
	}

	@Override
	public void onExitCanceled(com.selritra.api.EventArgs argv) {

	}

	@Override
	public void onPay(com.selritra.api.EventArgs eventArg) {
		// 当用户调用支付时这里会被触发
		final String serverid_id = eventArg.getEventData("serverid_id");
		final String money = eventArg.getEventData("money");
		final String gameUserId = eventArg.getEventData("gameUserId");
		
		Bundle bundle = new Bundle();
		// 充值所需参数
		bundle.putInt("function_code", 2001);
		// money is parsed as an int and divided by 100 using integer division, so "650" gives
		// cp_amount "6". A missing or non-numeric value throws before the pay screen opens.
		bundle.putString("cp_amount", "" + Integer.valueOf(money) / 100);
		// 设置开发商游戏币和人民币的兑换比例
		bundle.putString("cp_exchange_ratio", "100");
		// 设置订单号
		bundle.putString("cp_order_id", serverid_id + "_" + gameUserId + "_" + System.currentTimeMillis());
		// 设置订单描述
		bundle.putString("cp_pay_desc", "none");
		// 设置游戏所用货币名称
		bundle.putString("cp_gamebi_name", "钻石");
		
		Intent intent = new Intent(this, DKPaycenterActivity.class);
		intent.putExtras(bundle);
		DkPlatform.invokeActivity(this, intent, new IDKSDKCallBack() {
			@Override
			public void onResponse(String response) {
				Log.i("game123", "pay response = " + response);
			}
		});
	}
	
    @Override
    protected void onPause() {
        super.onPause();
		Log.i("game123", "pause");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the SDK that initSDK set up in onCreate.
        DkPlatform.destroy(this);
    }

	@Override
	public boolean needShowCustomTopupView() {
		return false;
	}
	
	private void initSDK(){
		DkPlatformSettings appInfo = new DkPlatformSettings();
		appInfo.setGameCategory(DkPlatformSettings.GameCategory.ONLINE_Game);
		appInfo.setAppid(appId);
		appInfo.setAppkey(appKey);
		appInfo.setOrient(DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE);
		DkPlatform.init(this, appInfo);
	}
	
	private void setDkSuspendWindowCallBack(){
		DkPlatform.setDKSuspendWindowCallBack(new IDKSDKCallBack() {
			@Override
			public void onResponse(String response) {
				// stateCode stays 0 when the reply can't be parsed, so only a parsed 2005 triggers
				// the user switch.
				int stateCode = 0;
				try {
					JSONObject object = new JSONObject(response);
					stateCode = object.getInt("state_code");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 2005: 切换账号
				if(stateCode == 2005){
					Log.i("game123", "switch user");
					ChannelSDKUtils.switchUser();
				}
			}
		});
	}



}
