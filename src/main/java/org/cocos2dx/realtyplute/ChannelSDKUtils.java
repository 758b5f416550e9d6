/*
 * Connects the Cocos2d-x native game code with the channel SDK and a version-check server. Java
 * methods called from native code pass SDK actions (login, pay, logout, user center, exit) to the
 * UI thread or to an SDK handler. The do* methods send SDK results back into native code on the GL
 * thread. updateVersion runs an HTTP check and stores the server list, version id and server id in
 * static fields that the getters later return. It then either hands control back to native code or
 * shows a dialog that repeats the check. init must run before any method that uses m_activity.
 */
package org.cocos2dx.realtyplute;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.Log;

import com.daltalin.gamesdk.UpdateView;
import com.daltalin.utils.NativeInterFace;
import com.daltalin.utils.NativeUtils;
import com.daltalin.utils.NetRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selritra.api.EventArgs;
import com.selritra.api.SelritraAPI;
import com.talnolor.shell.Config;
import com.talnolor.shell.IxbetroHelper;
import com.talnolor.shell.IxbetroLogin;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelSDKUtils {
	/**
	 * Set by init. The do* methods and updateVersion dereference it, so init must have run before
	 * they are called.
	 */
	static BaseActivity m_activity;
    static String token;
    static String timestamp;
    static String openid;
    /**
     * Last arguments given to updateVersion, kept so every retry dialog repeats the same check.
     */
    static String updateVersionUrlString, updateVersionTableVersion;
    /**
     * Title and text for the install prompt when the server answers with status 2.
     */
    static String _title, _content;
    /**
     * Filled from the check response; the getters return these empty defaults until a response
     * sets them.
     */
    static String _serverList = "";
    static String _serverVersionId = "";
    static String _info_json = "";
    static String test_server_ip = "";
    /**
     * Stays 2001 unless a status 0 or 4 response carries server_id.
     */
    static String _server_id = "2001";

    /**
     * Native entry point; doChannelLogin calls it on the GL thread rather than on the thread where
     * the SDK result arrives.
     */
    public static native void channelLogin(String token, String timestamp, String openid, String loginKey,int type_id);

    public static native void channelLogout();

    public static native void channelExit();

    public static native void switchUser();

    /**
     * Called after a status 0 response with the stored info_json, which keeps its previous value
     * when the response lacks that field.
     */
    public static native void updateVersionBack(String infoJson);

    /**
     * Called after a status 4 response with info_json and the test server address taken from the
     * same response.
     */
    public native static void updateVersionTestServer(String infoJson, String test_server_ip);

    /**
     * Stores the activity used for GL-thread and UI-thread posts; call it before the do* methods
     * or updateVersion.
     */
    public static void init(BaseActivity activity) {
        m_activity = activity;
    }

    /**
     * 渠道SDK调用登录
     */
    public static void openLogin() {
        ((Activity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread of the Cocos2dx context, which must be an Activity for the
                // cast above to succeed.
                IxbetroLogin.login();

            }
        });
    }

    /**
     * This overload only logs; it starts no payment.
     */
    public static void openPay(String server_id, String role_name) {
        Log.i("game123", "openPay 2");
    }

    /**
     * 玩家点击支付
     *
     * @param serverid_id
     * @param uid
     * @param money
     * @param channel
     * @param gameUserId
     * @param extraData
     * @param gameUserName
     * @param level         角色等级
     */
    public static void openPay(final String serverid_id, final String uid, final String money,
                               final String channel, final String gameUserId, final String extraData,
                               final String gameUserName, final String level) {
        // Each argument becomes an EventArgs entry keyed by its own parameter name, so the pay
        // handler receives the key serverid_id spelled exactly that way.
        Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                EventArgs argv = new EventArgs();
                argv.addEventData("serverid_id", serverid_id);
                argv.addEventData("uid", uid);
                argv.addEventData("money", money);
                argv.addEventData("channel", channel);
                argv.addEventData("gameUserId", gameUserId);
                argv.addEventData("extraData", extraData);
                argv.addEventData("gameUserName", gameUserName);
                argv.addEventData("level", level);
                SelritraAPI.getPayHandler().onPay(argv);
            }
        };
        // Posted to the handler of the SDK helper's activity rather than through runOnUiThread;
        // the payment starts when that handler runs the task.
        IxbetroHelper.getActivity().getHandler().post(mRunnable);
    }

    public static void openLogOut() {
        ((Activity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Asks the SDK to log out; native channelLogout is reached separately through
                // doChannelLogout.
                SelritraAPI.getCommonHandler().logout();
            }
        });
    }


    /***
     * 用户中心
     */
    public static void openCenter() {
        ((Activity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SelritraAPI.getCommonHandler().showUserCenter();
            }
        });
    }

    /**
     * 通用退出
     */
    public static void openExit() {
        ((Activity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the helper's exit dialog; native channelExit is run separately through
                // doChannelExit.
                IxbetroHelper.showExitDialog();
            }
        });
    }

    public static void doChannelExit() {
        // runOnGLThread queues the native call on the Cocos2d-x render thread, and it needs
        // m_activity from init.
        m_activity.runOnGLThread(new Runnable() {
            public void run() {
                channelExit();
            }
        });
    }

    public static void doChannelLogout() {
        m_activity.runOnGLThread(new Runnable() {
            public void run() {
                channelLogout();
            }
        });
    }

    public static void doSwitchUser() {
        Log.i("game123", "doRelogin");
        // Same GL-thread hand-off as doChannelExit, used for a user switch.
        m_activity.runOnGLThread(new Runnable() {
            public void run() {
                switchUser();
            }
        });
    }

    public static int getLoginUIType() {
        // loginUIType from Config, or 0 when absent.
        return Config.instance().getInt("loginUIType", 0);
    }

    public static String getVersion() {
        String version = "";
        try {
            PackageManager pm = Cocos2dxActivity.getContext().getPackageManager();
            // versionName of this package; any lookup failure is printed and leaves the empty
            // string.
            version = pm.getPackageInfo(Cocos2dxActivity.getContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("game123", "getVersion = " + version);
        return version;
    }

    public static int getUserType() {
        // userType from Config, or 0 when absent.
        int user_type = Config.instance().getInt("userType", 0);
        Log.i("game123", "getUserType = " + user_type);
        return user_type;
    }

    public static String getChannel() {
        // Empty string when Config has no channel; the value goes straight into the update query.
        String str = Config.instance().getString("channel", "");
        Log.i("game123", "getChannel = " + str);
        return str;
    }

    public static String getSubChannel() {
        String str = Config.instance().getString("subChannel", "");
        Log.i("game123", "getSubChannel = " + str);
        return str;
    }

    public static String getDeviceType() {
        // Returns whatever NativeInterFace reports; updateVersion does not use this and sends the
        // fixed deviceType Android instead.
        String str = NativeInterFace.getNativeInfo(Cocos2dxActivity.getContext());
        Log.i("game123", "getDeviceType = " + str);
        return str;
    }

    /**
     * Builds a signed GET query, shows a progress dialog and sends the request from the UI thread;
     * the status field of the response picks the outcome. Example: versionName 1.2.0, channel 10
     * and subChannel 3 give a query that begins version=v1.2.0&channel=10&subChannel=3. The query
     * is appended directly after urlString, so urlString must already end where a query can start,
     * for example with a question mark.
     */
    static void updateVersion(String urlString, String tableVersion) {
        Log.i("game123", "updateVersion");
        Log.i("game123", "updateVersion urlString = " + urlString);
        Log.i("game123", "updateVersion tableVersion = " + tableVersion);
        String version = getVersion();
        String channel = getChannel();
        String subchannel = getSubChannel();
        String devicetype = "Android";
        String imei = IxbetroLogin.getUUid();
        String key_user = "YOUR_KEY_USER";
        String key = "YOUR_SIGN_KEY";
        // Unix time in seconds, sent as key_time and mixed into the signature.
        String t = "" + System.currentTimeMillis() / 1000;
        // Saved before the request so that every retry button repeats this exact check.
        updateVersionUrlString = urlString;
        updateVersionTableVersion = tableVersion;
        // sign is the MD5 of key_user, the timestamp and the key, joined in that order with no
        // separators.
        String params = "version=v" + version + "&channel=" + channel + "&subChannel=" + subchannel + "&deviceType=" + devicetype + "&imei=" + imei + "&key_user=" + key_user + "&key_time=" + t + "&sign=" + NativeUtils.md5(key_user + t + key) + "&table_version=" + tableVersion;
        final String url = urlString + params;
        IxbetroHelper.showProgressDialog("正在检测更新，请稍后..");
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NetRequest.RequestByGet(url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        Log.i("game123", "updateVersion onSuccess  response" + response);
                        // The progress dialog is closed before parsing, so it is gone on every
                        // success path, including the error dialog.
                        IxbetroHelper.cancelProgressDlg();
                        try {
                            JSONObject json = new JSONObject(response);
                            int status = json.getInt("status");
                            // server_list is read before status is checked, so any response
                            // without it throws and ends in the error dialog below, whatever its
                            // status.
                            _serverList = json.getString("server_list");
                            if (status == 0) {
                                //0不需要更新,直接进入游戏
                                UpdateView uvc = new UpdateView();
                                // Status 0 means no update. The stored download URL in UpdateView
                                // is cleared, then only the fields the response carries are
                                // refreshed before native code is called.
                                uvc.clearDownLoadUrl();

                                if(json.has("server_version_id")){
                                    _serverVersionId = json.getString("server_version_id");
                                }

                                if (json.has("info_json")) {
                                    _info_json = json.getString("info_json");
                                }
                                if(json.has("server_id")){
                                    _server_id = json.getString("server_id");
                                }
                                updateVersionBack(_info_json);
                            } else if (status == 1) {
                                // Status 1 shows the server's message; OK starts the whole check
                                // again.
                                String content = json.getString("content");
                                String title = json.getString("title");
                                AlertDialogObj adObj = new AlertDialogObj();
                                adObj.messageString = content;
                                adObj.titleString = title;
                                new AlertDialog.Builder(Cocos2dxActivity.getContext()).setTitle(
                                        adObj.titleString).setMessage(adObj.messageString)
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                updateVersion(updateVersionUrlString, updateVersionTableVersion);
                                            }
                                        }).show();
                            } else if (status == 2) {
                                //更新
                                final String updateUrl = json.getString("url");
                                // Status 2 means an update. Title and content are stored for the
                                // install prompt, and updateUrl is final so the Runnable can
                                // capture it.
                                _title = json.getString("title");
                                _content = json.getString("content");
                                Log.d("", "url:" + updateUrl);
                                ((Activity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        UpdateView uv = new UpdateView();
                                        uv.tipsTitle = _title;
                                        uv.tipsContent = _content;
                                        // UpdateView takes over downloading and installing from
                                        // updateUrl; no native callback is made on this path.
                                        uv.startInstall(Cocos2dxActivity.getContext(), updateUrl);
                                    }
                                });
                            } else if (status == 3) {
                                // Status 3 shows the server's message as status 1 does, and OK
                                // repeats the check.
                                String content = json.getString("content");
                                String title = json.getString("title");
                                final AlertDialogObj adObj = new AlertDialogObj();
                                adObj.messageString = content;
                                adObj.titleString = title;
                                ((Activity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        new AlertDialog.Builder(Cocos2dxActivity.getContext()).setTitle(
                                                adObj.titleString).setMessage(adObj.messageString)
                                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        updateVersion(updateVersionUrlString, updateVersionTableVersion);
                                                    }
                                                }).show();
                                    }
                                });

                            } else if(status == 4){
                                //不需要更新，跳转至测试环境
                                UpdateView uvc = new UpdateView();
                                // Status 4 works like status 0, but it also reads test_server_ip
                                // and hands control to updateVersionTestServer instead of
                                // updateVersionBack.
                                uvc.clearDownLoadUrl();

                                if(json.has("server_version_id")){
                                    _serverVersionId = json.getString("server_version_id");
                                }

                                if (json.has("info_json")) {
                                    _info_json = json.getString("info_json");
                                }
                                if(json.has("test_server_ip")){
                                    test_server_ip = json.getString("test_server_ip");
                                }
                                if(json.has("server_id")){
                                    _server_id = json.getString("server_id");
                                }
                                // test_server_ip stays empty, or keeps an earlier value, when the
                                // response omits it.
                                updateVersionTestServer(_info_json, test_server_ip);
                            }else{
                                // Any other status shows the server's title and content with a
                                // retry button; both keys must be present, or this also ends in
                                // the catch.
                                String content = json.getString("content");
                                String title = json.getString("title");
                                final AlertDialogObj adObj = new AlertDialogObj();
                                adObj.messageString = content;
                                adObj.titleString = title;
                                ((Activity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new AlertDialog.Builder(Cocos2dxActivity.getContext()).setTitle(
                                                adObj.titleString).setMessage(adObj.messageString)
                                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        updateVersion(updateVersionUrlString, updateVersionTableVersion);
                                                    }
                                                }).show();
                                    }
                                });

                            }
                        } catch (JSONException e) {
                            // Missing keys or malformed JSON end here, with a fixed error dialog
                            // whose OK repeats the check.
                            e.printStackTrace();
                            final AlertDialogObj adObj = new AlertDialogObj();
                            adObj.messageString = "更新异常，请重试！";
                            adObj.titleString = "更新异常";
                            ((Activity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    new AlertDialog.Builder(Cocos2dxActivity.getContext()).setTitle(
                                            adObj.titleString).setMessage(adObj.messageString)
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    updateVersion(updateVersionUrlString, updateVersionTableVersion);
                                                }
                                            }).show();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Throwable e, String data) {
                        // On network failure the progress dialog closes and the same retry as on
                        // the JSON error path is offered.
                        Log.i("game123", "updateVersion onfail e =  " + e);
                        Log.i("game123", "updateVersion onfail data =  " + data);
                        IxbetroHelper.cancelProgressDlg();
                        final AlertDialogObj adObj = new AlertDialogObj();
                        adObj.messageString = "网络超时，请检查网络..";
                        adObj.titleString = "网络异常";
                        ((Activity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(Cocos2dxActivity.getContext()).setTitle(
                                        adObj.titleString).setMessage(adObj.messageString)
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                updateVersion(updateVersionUrlString, updateVersionTableVersion);
                                            }
                                        }).show();
                            }
                        });
                    }
                });
            }
        });

    }

    static void setSuspendedBtn() {
    }

    public static String getServerList() {
        // Empty until a check response has been parsed; it is set even when the status then leads
        // to an update.
        Log.i("game123", "getServerList  " + _serverList);
        return _serverList;
    }

    public static String getServerVersionId() {
        // Only a status 0 or 4 response that includes server_version_id changes this.
        Log.i("game123", "getServerVersionId  " + _serverVersionId);
        return _serverVersionId;
    }

    public static void doChannelLogin(final String token, final String timestamp, final String openid, final String loginKey, final int type_id) {
        // The parameters are final so that the GL-thread task can pass them to native
        // channelLogin.
        m_activity.runOnGLThread(new Runnable() {
            public void run() {
                channelLogin(token, timestamp, openid, loginKey, type_id);
            }
        });
    }

    public static String getServerID() {
        // Returns 2001 until a status 0 or 4 response supplies server_id.
        Log.i("game123", "_server_id  " + _server_id);
        return _server_id;

    }
}
