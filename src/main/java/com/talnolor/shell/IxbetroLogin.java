/*
 * Static bridge between the game's native code, reached through JNI, and the SDK handlers that
 * SelritraAPI returns. Calls bound for the login handler are usually wrapped in Runnables and
 * posted to the shared Handler, so they run on that Handler's thread whatever thread called them.
 * Results going back to native code are queued with mActivity.runOnGLThread. init must run first,
 * because mActivity stays null until then and onPayState and LoginSuccess dereference it. Config
 * getters and getCurNetWork answer native queries synchronously.
 */
package com.talnolor.shell;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.daltalin.utils.DeviceUuidFactory;
import com.selritra.api.EventArgs;
import com.selritra.api.ILoginHandler;
import com.selritra.api.SelritraAPI;
import com.talnolor.shell.delegate.LoginDelegate;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.cocos2dx.realtyplute.BaseActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class IxbetroLogin {
	
	/* 你首先要在应用初始化时候调用该函数 */
	public static void init(BaseActivity activity){
		// The activity is needed only for runOnGLThread; calling onPayState or LoginSuccess before
		// this line runs dereferences null.
		mActivity = activity;
	}
	
	/* 在主线程通知SDK登录 */
	public static void login() {
		Runnable mRunnable = new Runnable(){
			@Override
			public void run() {
				SelritraAPI.getLoginHandler().onLogin(new EventArgs());
			}
			
		};
		// Posting means onLogin runs on the Handler's thread even when login() is called from the
		// GL thread.
		handler.post(mRunnable);
	}
	  
	/* 断开和游戏服务器连接 */
	public static void disConnectGameServer() {
		native_disConnectGameServer();
	}
	
	/* SDK显示等待界面 */
	public static void showWaitView(int waitTimeSec) {
		native_showWaitView(waitTimeSec);
	}
	
	/* SDK隐藏等待界面 */
	public static void hideWaitView() {
		native_hideWaitView();
	}
	
	/* 在GL线程把支付状态传给游戏 */
	public static void onPayState(final int handler, final int state)
	{
		// The native call runs later on the GL thread, not inside this method; the int named
		// handler is passed through unchanged.
		mActivity.runOnGLThread(new Runnable() {	
			@Override
			public void run() {
				native_onPayState(handler, state);
			}
		});
	}
	
	/**
	 * Unlike login(), this and submitNewRoleData call the handler directly on the caller's thread.
	 */
	public static void submitExtendData(String extendData){
		SelritraAPI.getLoginHandler().onEnterGame(extendData);
	}
	
	public static void submitNewRoleData(String newRoleJson){
		SelritraAPI.getLoginHandler().onNewRole(newRoleJson);
	}
	
	/* SDK判断是否需要个人中心按钮 */
	public static boolean needShowUserCenter() {
		Log.i("game123","needShowUserCenter");
		return SelritraAPI.getCommonHandler().needShowUserCenter();
	}

	/* SDK调出个人中心页面 */
	public static void showUserCenter() {
		Log.i("game123","showUserCenter");
		SelritraAPI.getCommonHandler().showUserCenter();
	}
	
	/* SDK退出 */
	public static void logout() {
		Log.i("game123","call logout");
		SelritraAPI.getCommonHandler().logout();
	}
	
	/* SDK判断是否需要接入支付界面 */
	public static boolean needShowCustomTopupView() {
		Log.i("game123","call needShowCustomTopupView");
		return SelritraAPI.getCommonHandler().needShowCustomTopupView();
	}
	/* ----------------
	 FOR JAVA
	---------------- */
	private static Handler handler = new Handler();
	/**
	 * The Handler above is created during class initialization with no Looper argument, so it
	 * binds to the Looper of the thread that first loads this class, and every posted Runnable
	 * runs there.
	 */
	private static BaseActivity mActivity = null;

	private static void showNoticeView(String targetUrl,Runnable mCloseCallBack) {
	}
	
	// 获取服务器列表结束后调用
	public static void getSrvListSuccess(String srvsJson) {
		((LoginDelegate) SelritraAPI.getLoginDelegate()).setSrvListJson(srvsJson);
		// The server list is stored on the delegate before onLogin is posted, so the login handler
		// can already read it.
		login();
	}
	
	/**
	 * The code is meant to be one of the LoginErrorEventArgs constants, e.g. CODE_PRAMS_ERROR (1)
	 * when bridgeAuthSuccess cannot parse its JSON.
	 */
	public static void loginError(final int errorCode) {
		Runnable mRunnable = new Runnable(){

			@Override
			public void run() {
				ILoginHandler.LoginErrorEventArgs argv = new ILoginHandler.LoginErrorEventArgs();
				argv.code = errorCode;
				SelritraAPI.getLoginHandler().onLoginError(argv);
			}
			
		};
		handler.post(mRunnable);
	}

	static public void bridgeAuthSuccess(final String response) {
		// This check runs on the caller's thread; the posted Runnable fetches the login handler
		// again when it runs.
		if (SelritraAPI.getLoginHandler()==null) {
			Log.e("IxbetroLogin"," SelritraAPI.getLoginHandler() == null" + " response:" + response);
			return;
		}
		try {
			Log.i("game123","bridgeAuthSuccess = "+response);
			// code, serverId, tstamp, userId, userName, identityId, identityName and sign are
			// required, and a missing key or wrong type throws JSONException, which becomes
			// loginError(1); remarks is optional and defaults to "".
			JSONObject jsonObject = new JSONObject(response);
			// Built completely before posting and then only read by the Runnable, which can
			// capture it because it is final.
			final Map<String ,String> stringMap = new HashMap<String, String>();
			String strCode = Integer.toString(jsonObject.getInt("code"));
			stringMap.put("code", strCode);
			
			String strServer = Integer.toString(jsonObject.getInt("serverId"));
			stringMap.put("serverId", strServer);
			
			String strTime = Long.toString(jsonObject.getInt("tstamp"));
			stringMap.put("tstamp", strTime);
			
			stringMap.put("userId", jsonObject.getString("userId"));
			// 用户名和角色名需要URL解码
			stringMap.put("userName", URLDecoder.decode(jsonObject.getString("userName")));
			
			stringMap.put("identityId", jsonObject.getString("identityId"));
			
			// Single-argument URLDecoder.decode uses the platform's default charset and turns "+"
			// into a space, e.g. "a%20b+c" becomes "a b c".
			stringMap.put("identityName", URLDecoder.decode(jsonObject.getString("identityName")));	
			Log.i("game123","userName = "+URLDecoder.decode(jsonObject.getString("userName")));
			stringMap.put("sign", jsonObject.getString("sign"));
			if(jsonObject.has("remarks"))
				stringMap.put("remarks", jsonObject.getString("remarks"));
			else
				stringMap.put("remarks", "");
			
			Runnable mRunnable = new Runnable(){

				@Override
				public void run() {
					EventArgs argv = new EventArgs();
					argv.setEventData(stringMap);
					SelritraAPI.getLoginHandler().onLoginCompleted(argv);
					Log.i("game123","onLoginCompleted");
				}
				
			};
			handler.post(mRunnable);
		} catch (JSONException e) {
			Log.e("IxbetroLogin","response:" + response , e);
			loginError(ILoginHandler.LoginErrorEventArgs.CODE_PRAMS_ERROR);
		}
	}

	public static void cancelUpdate() {
		native_cancelUpdate();
	}

	// 在GL线程把登录参数以JSON传给c++
	static public void LoginSuccess(final List<NameValuePair> bridgeAuthParams, final boolean isBackLogin) {
		// The list is captured by reference and read later on the GL thread, so the caller should
		// not change it after this call.
		mActivity.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				JSONObject json = new JSONObject();
				// Each pair becomes a string property, e.g. (uid,"42") and (sid,"3") give
				// {"uid":"42","sid":"3"}; for a repeated name the later value overwrites the
				// earlier one.
				for (int i = 0; i < bridgeAuthParams.size(); i++) {
					try {
						json.put(bridgeAuthParams.get(i).getName(), bridgeAuthParams.get(i).getValue());
					} catch (JSONException e) {
						// A pair whose put fails is only logged and left out; the other pairs are
						// still sent.
						e.printStackTrace();
					}
				}
				native_loginSuccess(json.toString());
			}
		});
	}
	
	public static boolean isAccountManger() {
		return SelritraAPI.getLoginHandler().isAccountManager();
	}
	
	public static void showAccountManger() {
		SelritraAPI.getLoginHandler().onAccountManage(new EventArgs());
	}
	
	public static int getSelectServer() {
		return native_getSelectServer(); 
	}
	/**
	 * These getters return Config singleton fields as they are stored, with no checks.
	 */
	public static String getBackupLoginSettingUrl() {
		return Config.instance().BackupLoginSettingUrl;
	}
	public static String getBridgeUrl() {
		return Config.instance().BridgeUrl;
	}
	public static String getServiceUrl() {
		return Config.instance().Service_Url;
	}
	public static String getQDKey() {
		return Config.instance().QD_Key;
	}
	public static String getGameKey() {
		return Config.instance().Game_Key;
	}
	public static int getQDCode1() {
		return Config.instance().QD_Code1;
	}
	public static int getQDCode2() {
		return Config.instance().QD_Code2;
	}
	public static String getPlatform() {
		return Config.instance().Platform;
	}
	public static String getUUid()
	{
		// Builds a new factory from the application context on every call.
		return new DeviceUuidFactory(GameApplication.getContext()).getDeviceUuid().toString();
	}
	public static String getSuffix()
	{
		return Config.instance().Suffix;
	}
	// 1: 无网络, 2: WIFI, 3: 其它网络
	public static int getCurNetWork() {
		// Starting at 1 means a missing ConnectivityManager also reports no network; mobile and
		// any non-WiFi type give 3.
		int type = 1;

		ConnectivityManager conMan = (ConnectivityManager) GameApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMan != null) {
			NetworkInfo netInfo = conMan.getActiveNetworkInfo();
			if (netInfo != null) {
				switch (netInfo.getType()) {
				case ConnectivityManager.TYPE_WIFI:
					type = 2;
					break;
				default:
					type = 3;
					break;
				}
			} else {
				type = 1;
			}
		}
		return type;
	}
	/* ----------------
	ABOUT JNI For C
	---------------- */
	//取得服务器列表数据
	public static native void native_getServerList();
	//帐户登录成功
	public static native void native_loginSuccess(String authInfo);
	/**
	 * These are implemented in the native library; calling one before that library is loaded
	 * throws UnsatisfiedLinkError.
	 */
	public static native String native_getCurrentPlayerInfo();
	public static native void native_excuteLogOutCallBack();
	public static native void native_cancelUpdate();
	public static native int  native_getSelectServer();
	//等待界面
	public static native void native_showWaitView(int time);
	public static native void native_hideWaitView();
	public static native void native_onPayState(int handler, int state);
	public static native void native_disConnectGameServer();
	
}
