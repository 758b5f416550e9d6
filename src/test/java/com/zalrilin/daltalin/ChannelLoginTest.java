/*
 * Robolectric tests of the channel login path from the game activity that StartTest starts. Each
 * login request must open the platform's container screen with function code 1001, and the test
 * then answers that screen with a JSON state and checks what reaches the native side, recorded as
 * call strings. Other tests record calls on the ILoginHandler registered in SelritraAPI and read
 * the bridge getters for settings, UUID and network state.
 */
package com.zalrilin.daltalin;

import static com.zalrilin.daltalin.StartTest.lastNativeCall;
import static com.zalrilin.daltalin.StartTest.nativeCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.duoku.platform.DkPlatform;
import com.duoku.platform.ui.DKContainerActivity;
import com.selritra.api.EventArgs;
import com.selritra.api.ILoginHandler;
import com.selritra.api.SelritraAPI;
import com.talnolor.shell.IxbetroLogin;
import com.talnolor.shell.delegate.LoginDelegate;
import com.zalrilin.daltalin.TestSupport.Call;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.cocos2dx.realtyplute.ChannelSDKUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ChannelLoginTest {
	private Ixbetro_Game_DuoKuActivity game;

	@Before
	public void startGame() throws Exception {
		game = (Ixbetro_Game_DuoKuActivity) StartTest.start().get();
	}

	private void assertLoginScreenOpens() {
		Intent screen = TestSupport.nextScreen(game);
		assertEquals(DKContainerActivity.class.getName(), screen.getComponent().getClassName());
		assertEquals(1001, screen.getIntExtra("function_code", 0));
	}

	@Test
	public void channelLoginAnswersReachTheGame() {
		ChannelSDKUtils.openLogin();
		assertLoginScreenOpens();
		DkPlatform.answerScreen("{\"state_code\":1021,\"user_name\":\"li\",\"user_id\":\"42\",\"user_sessionid\":\"s-9\"}");
		// State 1021 with a session and a user id gives channelLogin(session, a number, user id,
		// "", 0); the name is not needed, as the next login shows.
		assertTrue(lastNativeCall(), lastNativeCall().matches("channelLogin\\(s-9, \\d+, 42, , 0\\)"));
		ChannelSDKUtils.openLogin();
		assertLoginScreenOpens();
		DkPlatform.answerScreen("{\"state_code\":1021,\"user_id\":\"43\",\"user_sessionid\":\"s-8\"}");
		assertTrue(lastNativeCall(), lastNativeCall().matches("channelLogin\\(s-8, \\d+, 43, , 0\\)"));
		int calls = nativeCalls().size();
		ChannelSDKUtils.openLogin();
		assertLoginScreenOpens();
		DkPlatform.answerScreen("{\"state_code\":1021,\"user_name\":\"li\",\"user_sessionid\":\"s-7\"}");
		assertEquals("a login without its user id is dropped", calls, nativeCalls().size());

		IxbetroLogin.login();
		assertLoginScreenOpens();
		DkPlatform.answerScreen("{\"state_code\":1106}");
		// State 1106 gives channelLogin with empty fields and 1 as the last value.
		assertEquals("channelLogin(, , , , 1)", lastNativeCall());
	}

	@Test
	public void loginScreenOpensAgainOnRetryErrorServerListAndAccountManagement() {
		ChannelSDKUtils.openLogin();
		assertLoginScreenOpens();
		DkPlatform.answerScreen("{\"state_code\":1004}");
		assertLoginScreenOpens();
		int calls = nativeCalls().size();
		DkPlatform.answerScreen("not json");
		assertNull(TestSupport.nextScreen(game));
		assertEquals(calls, nativeCalls().size());

		// A timeout error, account management and a server-list success each reopen the login
		// screen, and the list is kept in the registered LoginDelegate.
		IxbetroLogin.loginError(ILoginHandler.LoginErrorEventArgs.CODE_TIME_OUT);
		assertLoginScreenOpens();
		IxbetroLogin.showAccountManger();
		assertLoginScreenOpens();
		assertTrue(IxbetroLogin.isAccountManger());
		IxbetroLogin.getSrvListSuccess("[{\"id\":1}]");
		assertEquals("[{\"id\":1}]", ((LoginDelegate) SelritraAPI.getLoginDelegate()).getSrvListJson());
		assertLoginScreenOpens();
	}

	@Test
	public void bridgeHandsTheLoginToTheHandler() {
		List<Call> calls = new ArrayList<Call>();
		// recorder makes an ILoginHandler that appends each call's name and arguments to calls.
		SelritraAPI.setLoginHandler(TestSupport.recorder(ILoginHandler.class, calls));
		// userName and identityName are URL-encoded, and the handler must get them decoded, with
		// "%20" becoming a space.
		String json = "{\"code\":0,\"serverId\":3,\"tstamp\":1700000000,\"userId\":\"u1\",\"userName\":\"%E6%9D%8E\","
				+ "\"identityId\":\"r1\",\"identityName\":\"a%20b\",\"sign\":\"sg\"}";
		IxbetroLogin.bridgeAuthSuccess(json);
		// With fields missing, this call reaches the handler with a LoginErrorEventArgs of code 1.
		IxbetroLogin.bridgeAuthSuccess("{\"code\":0,\"serverId\":3}");
		IxbetroLogin.loginError(ILoginHandler.LoginErrorEventArgs.CODE_NOT_LOGIN);
		// Handler calls are counted only after the main looper runs its queued tasks.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(3, calls.size());
		assertEquals("onLoginCompleted", calls.get(0).name());
		EventArgs login = (EventArgs) calls.get(0).args()[0];
		String[] expected = { "code", "0", "serverId", "3", "tstamp", "1700000000", "userId", "u1", "userName", "李",
				"identityId", "r1", "identityName", "a b", "sign", "sg", "remarks", "" };
		for (int i = 0; i < expected.length; i += 2) {
			assertEquals(expected[i], expected[i + 1], login.getEventData(expected[i]));
		}
		assertEquals(1, ((ILoginHandler.LoginErrorEventArgs) calls.get(1).args()[0]).code);
		assertEquals("onLoginError", calls.get(2).name());
		assertEquals(4, ((ILoginHandler.LoginErrorEventArgs) calls.get(2).args()[0]).code);

		// With no handler set, the same JSON is dropped without an error.
		SelritraAPI.setLoginHandler(null);
		IxbetroLogin.bridgeAuthSuccess(json);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, calls.size());
	}

	@Test
	public void bridgeAnswersTheSettingsAndReachesTheNativeSide() {
		IxbetroLogin.LoginSuccess(Arrays.asList(new BasicNameValuePair("userId", "u1"), new BasicNameValuePair("sign", "sg")), false);
		shadowOf(Looper.getMainLooper()).idle();
		// The pairs become one JSON object in their list order.
		assertEquals("native_loginSuccess({\"userId\":\"u1\",\"sign\":\"sg\"})", lastNativeCall());

		assertEquals("http://127.0.0.1:8080/bridge", IxbetroLogin.getBridgeUrl());
		assertEquals("http://127.0.0.1:8080/service", IxbetroLogin.getServiceUrl());
		assertEquals("http://127.0.0.1:8080/backup_login", IxbetroLogin.getBackupLoginSettingUrl());
		// The getters return the channel settings set up for the test, joined here with '|'.
		assertEquals("duoku|richman|101|10101|android|_dk", IxbetroLogin.getQDKey() + "|" + IxbetroLogin.getGameKey() + "|"
				+ IxbetroLogin.getQDCode1() + "|" + IxbetroLogin.getQDCode2() + "|" + IxbetroLogin.getPlatform() + "|"
				+ IxbetroLogin.getSuffix());
		assertEquals(IxbetroLogin.getUUid(), IxbetroLogin.getUUid());
		// A UUID string is 32 hex digits plus 4 hyphens, 36 characters, and repeated calls give
		// the same id.
		assertEquals(36, IxbetroLogin.getUUid().length());

		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Network codes: 3 with the default test network, 2 on a connected Wi-Fi network, 1 with
		// no active network.
		assertEquals(3, IxbetroLogin.getCurNetWork());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(2, IxbetroLogin.getCurNetWork());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(1, IxbetroLogin.getCurNetWork());

		assertEquals(0, IxbetroLogin.getSelectServer());
		IxbetroLogin.disConnectGameServer();
		IxbetroLogin.showWaitView(5);
		IxbetroLogin.hideWaitView();
		IxbetroLogin.cancelUpdate();
		// Each bridge call forwards to a native_ call, and the last five recorded calls must match
		// in order.
		List<String> calls = nativeCalls();
		assertEquals(Arrays.asList("native_getSelectServer()", "native_disConnectGameServer()", "native_showWaitView(5)",
				"native_hideWaitView()", "native_cancelUpdate()"), calls.subList(calls.size() - 5, calls.size()));
	}
}
