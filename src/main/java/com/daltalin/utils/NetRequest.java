/*
 * Sends an account request as a form POST with seven fields: username, MD5 of the password,
 * channel ID, mobile, channel email, token and a sign derived from the password. It offers two
 * paths. The static methods use AsyncHttpClient and return at once, passing the response to the
 * caller's AsyncHttpResponseHandler. An instance built by the constructor does the same POST
 * synchronously in run() with DefaultHttpClient, blocking its thread until the response is read,
 * and then reports to IGameSDKCallBack.
 */
package com.daltalin.utils;

import android.util.Log;

import com.daltalin.gamesdk.IGameSDKCallBack;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class NetRequest implements Runnable {
	// 回调
	private IGameSDKCallBack callback;

	// 请求相关的参数
	private String username;
	/**
	 * Stored as given and hashed only when the request is built, once for userpass and once inside
	 * sign.
	 */
	private String pwd;
	private int channelId;
	private String token;
	private String mobile;
	private String channelEmail;
	private String uriAPI;

	/**
	 * Each call makes a new client with a 10-second timeout (10 * 1000 ms); the response reaches
	 * the handler later, not through a return value.
	 */
	public static void RequestByPost(String _url, RequestParams _params,
			AsyncHttpResponseHandler _responseHandler) { // 采用POST异步通讯
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);
		client.post(_url, _params, _responseHandler);
	}

	public static void RequestByGet(String _url,
			AsyncHttpResponseHandler _responseHandler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);
		client.get(_url, _responseHandler);
	}

	/**
	 * Sends the same fields as run(), but asynchronously and without setTimeout, so the client's
	 * default timeout applies.
	 */
	public static void DefaultRequest(String username, String pwd,
			String token, String mobile, int channelId, String channelEmail,
			String uriAPI, AsyncHttpResponseHandler _responseHandler) {
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("userpass", NativeUtils.md5(pwd));
		// The int becomes text by string concatenation, e.g. 7 gives "7".
		params.put("channelID", (channelId + ""));
		params.put("mobile", mobile);
		params.put("channelEmail", channelEmail);
		params.put("token", token);
		// The sign is the MD5 of a fixed string followed by the password's MD5, so it changes only
		// when the password does.
		params.put("sign",
				NativeUtils.md5("SIGN_SALT_PLACEHOLDER"
						+ NativeUtils.md5(pwd)));
		AsyncHttpClient client = new AsyncHttpClient();
		// 执行请求
		client.post(uriAPI, params, _responseHandler);
	}

	/**
	 * Only stores the values; nothing is sent until run() is called.
	 */
	public NetRequest(IGameSDKCallBack callback, String username,
			String pwd, String token, String mobile, int channelId,
			String channelEmail, String uriAPI) {
		this.callback = callback;
		this.username = username;
		this.pwd = pwd;
		this.channelId = channelId;
		this.channelEmail = channelEmail;
		this.token = token;
		this.mobile = mobile;
		this.uriAPI = uriAPI;
	}

	@Override
	public void run() {
		// msgMap stays empty unless an HTTP 200 body was read, and actionCode is never changed
		// from 0 here.
		HashMap<String, Object> msgMap = new HashMap<String, Object>();
		int actionCode = 0, status = 0;
		HttpPost httpRequest = new HttpPost(uriAPI);
		// Post运作传送变量必须用NameValuePair[]数组储存
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", this.username));
		params.add(new BasicNameValuePair("userpass", NativeUtils
				.md5(this.pwd)));
		params.add(new BasicNameValuePair("channelID", (this.channelId + "")));
		params.add(new BasicNameValuePair("mobile", this.mobile));
		params.add(new BasicNameValuePair("channelEmail", this.channelEmail));
		params.add(new BasicNameValuePair("token", this.token));
		params.add(new BasicNameValuePair("sign", NativeUtils
				.md5("SIGN_SALT_PLACEHOLDER" + NativeUtils.md5(this.pwd))));
		try {
			// 发出HTTP POST请求
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			// 取得HTTP Response
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String requestResult = EntityUtils.toString(httpResponse
						.getEntity());
				Log.d("result", requestResult);
				try {
					// Any integer body sets status to 1; codes 2, 1, 3, -1 and 5 are replaced by
					// readable messages, while another integer such as "0" keeps its own text with
					// status still 1.
					int st = Integer.parseInt(requestResult);
					status = 1;
					switch (st) {
					case 2:
						requestResult = "该账号不存在";
						break;
					case 1:
						requestResult = "该账号已存在";
						break;
					case 3:
						requestResult = "密码错误";
						break;
					case -1:
						requestResult = "非法请求";
						break;
					case 5:
						requestResult = " 登录错误次数超过5次（需等过15分钟才可登录）";
						break;
					}
				} catch (NumberFormatException nfe) {
					// 非数字结果原样返回
				}
				// A non-numeric body, such as JSON, reaches the map unchanged with status still 0.
				msgMap.put("Result", requestResult);
			} else
				Log.d("error",
						"Error Response: "
								+ httpResponse.getStatusLine().toString());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Every failure, including network errors, is only printed, so execution still reaches
			// the callback with status 0 and an empty map.
			e.printStackTrace();
		}
		// 回调
		callback.callBack(actionCode, status, msgMap);
	}
}
