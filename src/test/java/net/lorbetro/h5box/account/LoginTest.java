/*
 * Drives the account screens end to end through AppHost's text commands against the local stub
 * server, then checks both the screens and the server's Store. Every test starts logged out on
 * LoginActivity, reached from the Me screen in setUp. Assertions read the UserSession statics and
 * the Store's users, sessions and mails, so each test shows that client and server agree. The
 * waits give the asynchronous server calls time to answer before the next check.
 */
package net.lorbetro.h5box.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

import net.lorbetro.h5box.AppHost;
import net.lorbetro.h5box.activity.FindPasswordActivity;
import net.lorbetro.h5box.activity.LoginActivity;
import net.lorbetro.h5box.activity.RegisterActivity;
import net.lorbetro.h5box.activity.UserActivity;
import net.lorbetro.h5box.fragment.FindPasswordBeginFragment;
import net.lorbetro.h5box.server.Store;
import net.lorbetro.h5box.util.CaptchaHelper;
import net.lorbetro.h5box.util.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Log in from the "Me" screen (by name and password, or through a platform), register, find the password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Started fresh for each test and stopped in tearDown; its server's store holds the users the
	 * tests log in as.
	 */
	private AppHost host;
	private Store store;

	@Before
	public void setUp() {
		host = AppHost.start().launch(new Intent(RuntimeEnvironment.getApplication(), UserActivity.class));
		store = host.server().store;
		// With no user logged in, the logout view opens LoginActivity; the assertion pins that
		// starting point for every test.
		host.run("click textview_logout");
		assertTrue(host.top() instanceof LoginActivity);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	private String text(String id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	/** Runs the commands; what they print (the toasts they show). */
	private String run(String... commands) {
		// Joining every command's output lets one contains check find a toast raised by any
		// command in the sequence, such as the refusal after the final click.
		String out = "";
		for (String c : commands) {
			out += host.run(c);
		}
		return out;
	}

	@Test
	public void loginStoresTheSessionAndShowsTheUser() {
		// The wait lets the login request return and UserActivity start before the screen is read.
		run("text autocomplete_textview_name player1", "text edittext_password 123456", "click button_login", "wait 1500");
		assertTrue(host.top() instanceof UserActivity);
		assertEquals("小明", text("textview_name"));
		assertEquals("账户余额：120", text("textview_account"));
		assertEquals("player1", UserSession.lastLoginUserName);
		// The session token kept on the client must map, in the server's sessions, to the same
		// User the store holds for that name.
		assertEquals(store.findUser("player1"), store.sessions.get(UserSession.sessionToken));
	}

	@Test
	public void emptyFieldsAndAWrongPasswordAreRefused() {
		// Each run adds one field and clicks again: the name is checked first, then the password,
		// then the server's answer; fields typed earlier stay filled for the next click.
		assertTrue(run("click button_login").contains("用户名不能为空"));
		assertTrue(run("text autocomplete_textview_name player1", "click button_login").contains("密码不能为空"));
		assertTrue(run("text edittext_password 111111", "click button_login", "wait 1500").contains("密码错误"));
		assertTrue(host.top() instanceof LoginActivity);
		assertFalse(UserSession.isLoggedIn());
	}

	@Test
	public void qqLoginMakesAnAccountOnTheServer() {
		run("click textview_login_qq", "wait 1500");
		assertTrue(host.top() instanceof UserActivity);
		assertTrue(text("textview_name").startsWith("QQ用户"));
		Store.User u = store.sessions.get(UserSession.sessionToken);
		// A platform login creates a user with an empty username; its external map keeps the
		// platform id as the first array element.
		assertEquals("", u.username);
		assertEquals(UserSession.currentUser.getQqId(), u.external.get("QQ")[0]);
	}

	@Test
	public void registerLogsTheNewUserIn() {
		run("click textview_forward", "text edittext_name newbie", "text edittext_password 123456");
		assertTrue(host.top() instanceof RegisterActivity);
		EditText password = (EditText) host.view("edittext_password");
		run("click textview_show_password");
		// Masking with TYPE_MASK_VARIATION keeps only the variation bits, so the check holds
		// whatever class flags the input type also carries.
		assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType() & InputType.TYPE_MASK_VARIATION);
		run("text edittext_email newbie@example.com", "click button_next", "wait 1500");
		assertTrue(host.top() instanceof UserActivity);
		assertEquals("newbie", text("textview_name"));
		assertEquals("newbie@example.com", store.findUser("newbie").email);
	}

	@Test
	public void registerRefusesAShortNameAShortPasswordAndABadEmail() {
		// All three fields start invalid; each later run corrects one, so the next rule produces
		// its toast, showing the name is checked before the password and the password before the
		// email.
		run("click textview_forward", "text edittext_name abc", "text edittext_password 12345", "text edittext_email a@b");
		assertTrue(run("click button_next").contains("用户名太短"));
		assertTrue(run("text edittext_name abcd", "click button_next").contains("密码长度太短"));
		assertTrue(run("text edittext_password 123456", "click button_next").contains("请填写正确的邮箱地址"));
		assertTrue(host.top() instanceof RegisterActivity);
		// The refused clicks leave no user under the corrected name.
		assertEquals(null, store.findUser("abcd"));
	}

	@Test
	public void findPasswordChecksTheCaptchaAndSendsTheResetMail() throws Exception {
		run("click textview_find_password", "text edittext_name player1", "text edittext_verifycode 0000");
		assertTrue(host.top() instanceof FindPasswordActivity);
		// The typed code does not match the captcha shown, so the first click is refused.
		assertTrue(run("click button_next").contains("验证码错误"));
		FindPasswordBeginFragment begin = (FindPasswordBeginFragment) ((FindPasswordActivity) host.top())
				.getSupportFragmentManager().findFragmentById(net.lorbetro.h5box.R.id.fragment_container);
		// The fragment keeps its CaptchaHelper in a private field, read by reflection to get the
		// code the check expects.
		Field helper = FindPasswordBeginFragment.class.getDeclaredField("captchaHelper");
		helper.setAccessible(true);
		String code = ((CaptchaHelper) helper.get(begin)).getCode();
		// Typing the code in lower case shows the check ignores case.
		run("text edittext_verifycode " + code.toLowerCase(), "click button_next", "wait 1500");
		assertNotNull(host.view("textview_1"));
		assertEquals("player1,我们已经将密码重置链接发送到您的注册邮箱：player1@example.com", text("textview_1"));
		// The stub store records each sent mail; its text starts with the recipient address.
		assertTrue(store.mails.get(0).startsWith("player1@example.com"));
	}
}
