/*
 * Robolectric tests of the default login SDK against a local HTTP server: the login and register
 * screens send their forms, map server answers to toasts, and pass a success to the caller's
 * callback, which records it as status and params. Each answer is queued on the server before the
 * button press; the last test drives NetRequest directly.
 */
package com.daltalin.gamesdk;

import static com.zalrilin.daltalin.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.daltalin.utils.NativeUtils;
import com.daltalin.utils.NetRequest;
import com.daltalin.utils.RHelper;
import com.zalrilin.daltalin.StartTest;
import com.zalrilin.daltalin.TestSupport;
import com.zalrilin.daltalin.TestSupport.LocalServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DefaultSdkLoginTest {
	private final List<String> results = new ArrayList<String>();
	private final IGameSDKCallBack callback = (action, status, params) -> results.add(status + " " + params);
	private LocalServer server;
	private DefaultLoginActivity login;

	@Before
	public void openLogin() throws Exception {
		StartTest.start();
		server = new LocalServer();
		// Both URIs point at the local server, so the form posts land there and are recorded in
		// server.requests.
		TestSupport.setMetaData("LoginURI", server.url("/login"));
		TestSupport.setMetaData("RegisterURI", server.url("/register"));
		DefaultSDK sdk = new DefaultSDK();
		sdk.initSDK(RuntimeEnvironment.getApplication(), callback);
		sdk.login(RuntimeEnvironment.getApplication(), callback);
		// login() starts the login screen; the started intent is taken from the application and
		// built into a live activity.
		login = open(DefaultLoginActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@After
	public void stopServer() {
		server.close();
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// Checking the target class first makes a wrong screen fail here, before the activity is
		// built.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static TextView view(Activity screen, String name) {
		return (TextView) screen.findViewById(RHelper.getIdResIDByName(screen, name));
	}

	/** Fills the two fields, presses the button and waits for the toast or the callback. */
	private void submit(Activity screen, String user, String password, String button, String toast) throws Exception {
		// Resetting the toast keeps an earlier toast from ending the wait, and the result count
		// taken before the click lets the wait tell a new callback from an old one.
		ShadowToast.reset();
		int answered = results.size();
		view(screen, screen == login ? "et_user" : "et_user_reg").setText(user);
		view(screen, screen == login ? "et_pwd" : "et_pwd_reg").setText(password);
		view(screen, button).performClick();
		waitFor(() -> toast == null ? results.size() > answered : toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void loginPostsTheFormAndHandsTheAnswerToTheCaller() throws Exception {
		// An empty user name is rejected on the screen with no request sent, since requests.get(0)
		// below is the first filled-in form.
		submit(login, "", "pw", "btn_login", "Please enter a user name or password");
		// Each pair is a server answer code and the toast it must produce.
		String[][] answers = { { "1", "该账号已存在" }, { "2", "该账号不存在" }, { "3", "密码错误" },
				{ "5", " 登录错误次数超过5次（需等过15分钟才可登录）" }, { "-1", "非法请求" } };
		for (String[] answer : answers) {
			server.answer(200, answer[0]);
			submit(login, "li", "pw", "btn_login", answer[1]);
		}
		String form = server.requests.get(0).body();
		// userpass carries the MD5 of the password, and sign the MD5 of a fixed prefix joined to
		// that same hash.
		for (String field : new String[] { "username=li", "userpass=" + NativeUtils.md5("pw"), "channelID=101",
				"sign=" + NativeUtils.md5("SIGN_SALT_PLACEHOLDER" + NativeUtils.md5("pw")) }) {
			assertTrue(form, form.contains(field));
		}
		// A 500 answer gives the network-error toast and must also dismiss the progress dialog.
		server.answer(500, "");
		submit(login, "li", "pw", "btn_login", "Network error, please try again");
		assertFalse(login.progressDialog.isShowing());
		((CheckBox) view(login, "cb_agree_reg")).setChecked(true);
		server.answer(200, "token-1");
		// Any other 200 body is a success: it reaches the callback as status 0 with Result set to
		// the body, and it is results.get(0) because each earlier answer ended in a toast.
		submit(login, "li", "pw", "btn_login", null);
		assertEquals("0 {Result=token-1}", results.get(0));
		assertTrue(login.isFinishing());
		// A new login screen fills in the last user name but not the password, and nothing is
		// saved under "pwd" in TestXML.
		DefaultLoginActivity again = Robolectric.buildActivity(DefaultLoginActivity.class).setup().get();
		assertEquals("li", view(again, "et_user").getText().toString());
		assertEquals("", view(again, "et_pwd").getText().toString());
		assertFalse(again.getSharedPreferences("TestXML", 0).contains("pwd"));
	}

	@Test
	public void registerChecksTheFieldsAndHandsTheAnswerThroughTheLoginScreen() throws Exception {
		// btn_reg opens the register screen, which the next started intent must target.
		view(login, "btn_reg").performClick();
		DefaultRegisterActivity register = open(DefaultRegisterActivity.class, shadowOf(login).getNextStartedActivity());
		submit(register, "", "", "btn_register", "Please enter a user name or password");
		// An invalid mail address is caught on the screen; requests.get(0) below is the first
		// valid address.
		submit(register, "not-mail", "pw", "btn_register", "Please enter the correct email");
		server.answer(200, "1");
		submit(register, "li.wei@mail.example.com", "pw", "btn_register", "该账号已存在");
		server.answer(500, "");
		submit(register, "li@example.com", "pw", "btn_register", "Network error, please try again");
		assertFalse(register.progressDialog.isShowing());
		server.answer(200, "reg-ok");
		submit(register, "li@example.com", "pw", "btn_register", null);
		// Index 1 is the 500 attempt, so register posts go to RegisterURI; in the form body '@' is
		// percent-encoded as %40.
		assertEquals("/register", server.requests.get(1).path());
		assertTrue(server.requests.get(0).body().contains("username=li.wei%40mail.example.com"));
		assertEquals("0 {Result=reg-ok}", results.get(0));
		assertTrue(register.isFinishing());
		// A registration success closes both the register and the login screens.
		assertTrue(login.isFinishing());

		view(login, "btn_reg").performClick();
		register = open(DefaultRegisterActivity.class, shadowOf(login).getNextStartedActivity());
		view(register, "btn_return").performClick();
		assertTrue(register.isFinishing());
	}

	@Test
	public void netRequestPostsSynchronouslyAndMapsTheAnswer() {
		// run() is called on the test thread, so each answer is recorded before the next one is
		// queued.
		NetRequest request = new NetRequest(callback, "li", "pw", "", "", 101, "", server.url("/login"));
		server.answer(200, "3");
		request.run();
		server.answer(200, "abc");
		request.run();
		server.answer(500, "");
		request.run();
		// Code 3 maps to the same text as on the login screen, with status 1; an unknown body is a
		// success, and a 500 gives status 0 with empty params.
		assertEquals("[1 {Result=密码错误}, 0 {Result=abc}, 0 {}]", results.toString());
		assertTrue(server.requests.get(0).body().contains("userpass=" + NativeUtils.md5("pw")));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
