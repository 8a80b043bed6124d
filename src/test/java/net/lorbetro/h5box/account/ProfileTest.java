/*
 * Covers the logged-in user's own screens: balance and logout on the Me screen, the forced-offline
 * prompt, editing nickname, gender and password, binding a platform account, uploading a cropped
 * avatar and sending feedback. Each test launches UserActivity logged out, and login() goes
 * through LoginActivity, by name and password or by the platform button, before the feature is
 * used. Server state is set up and checked directly on player1's Store.User, so every screen value
 * can be traced to the store.
 */
package net.lorbetro.h5box.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import net.lorbetro.h5box.AppHost;
import net.lorbetro.h5box.activity.AdviseActivity;
import net.lorbetro.h5box.activity.LoginActivity;
import net.lorbetro.h5box.activity.MainActivity;
import net.lorbetro.h5box.activity.MyInfoActivity;
import net.lorbetro.h5box.activity.RegisterActivity;
import net.lorbetro.h5box.activity.UserActivity;
import net.lorbetro.h5box.server.Store;
import net.lorbetro.h5box.util.ChatManager;
import net.lorbetro.h5box.util.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The "Me" screen, personal info (edits, bindings, avatar) and feedback, for a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private AppHost host;
	private Store store;
	private Store.User me;

	@Before
	public void setUp() {
		host = AppHost.start().launch(new Intent(RuntimeEnvironment.getApplication(), UserActivity.class));
		store = host.server().store;
		me = store.findUser("player1");
		// Raising the gold before login means a shown balance of 500 can only have come from this
		// store.
		me.gold = 500;
	}

	@After
	public void tearDown() {
		host.stop();
	}

	private String text(String id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	private String run(String... commands) {
		String out = "";
		for (String c : commands) {
			out += host.run(c);
		}
		return out;
	}

	/**
	 * "qq" picks the platform login; any other value logs in player1 by name and password.
	 */
	private void login(String how) {
		// Logged out, the Me screen's forward view opens LoginActivity.
		run("click textview_forward");
		assertTrue(host.top() instanceof LoginActivity);
		if (how.equals("qq")) {
			run("click textview_login_qq", "wait 1500");
		} else {
			run("text autocomplete_textview_name player1", "text edittext_password 123456", "click button_login", "wait 1500");
		}
	}

	@Test
	public void meShowsTheServersBalanceAndLogsOut() {
		login("name");
		assertEquals("账户余额：500", text("textview_account"));
		assertEquals("V1.4.0", text("textview_version"));
		run("click textview_logout");
		assertEquals("游客", text("textview_name"));
		assertEquals("登录", text("textview_logout"));
		assertFalse(UserSession.isLoggedIn());
	}

	@Test
	public void reloginPromptWhenTheSessionIsTakenOpensLogin() {
		host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		host.launch(new Intent(RuntimeEnvironment.getApplication(), UserActivity.class));
		ChatManager.getInstance().notifyActivity(); // what the chat client does when the account logs in elsewhere
		// The short wait lets the posted prompt appear; the show command's output carries its
		// text.
		String shown = run("wait 200", "show");
		assertTrue(shown, shown.contains("下线通知"));
		// The positive button sends the user back to log in.
		run("click textview_positive", "wait 500");
		assertTrue(host.top() instanceof LoginActivity);
	}

	@Test
	public void myInfoEditsNicknameGenderAndPassword() {
		login("name");
		run("click textview_forward");
		assertTrue(host.top() instanceof MyInfoActivity);
		assertEquals("账号:player1", text("textview_my_account"));
		assertEquals("男", text("textview_gender"));
		run("click linearlayout_nickname", "text edittext_nickname 大明");
		// The nickname editor saves from its forward view; the wait covers the server round trip
		// before the toast.
		assertTrue(run("click textview_forward", "wait 1500").contains("昵称已修改"));
		assertEquals("大明", text("textview_nickname"));
		// Checking the radio button saves at once; nothing else is clicked to confirm.
		run("click linearlayout_gender", "check radiobutton_female", "wait 1500");
		assertEquals("女", text("textview_gender"));
		assertEquals("大明", me.nickname);
		// The store records the female choice as 0.
		assertEquals(0, me.gender);

		run("click textview_update_pwd", "text edittext_old_password 123456", "text edittext_new_password 888888");
		// The mismatched repeat is refused with no wait, before any server call is awaited.
		assertTrue(run("text edittext_new_password_repeat 888889", "click textview_forward").contains("两次输入密码不相同"));
		run("text edittext_old_password 000000", "text edittext_new_password_repeat 888888");
		// A wrong old password is refused only after the server answers; only the third try, with
		// every field right, succeeds.
		assertTrue(run("click textview_forward", "wait 1500").contains("原密码错误"));
		assertTrue(run("text edittext_old_password 123456", "click textview_forward", "wait 1500").contains("成功修改密码"));
		assertEquals("888888", me.password);
		// Changing the password keeps the user logged in.
		assertTrue(UserSession.isLoggedIn());
	}

	@Test
	public void bindAndUnbindQq() {
		login("name");
		// The same view binds when unbound and unbinds when bound; its text flips between the two
		// labels.
		run("click textview_forward", "click textview_qq_bound", "wait 1500");
		assertEquals("取消绑定", text("textview_qq_bound"));
		assertTrue(text("textview_qq").startsWith("QQ(QQ用户"));
		assertTrue(me.external.containsKey("QQ"));
		run("click textview_qq_bound", "wait 1500");
		assertEquals("立即绑定", text("textview_qq_bound"));
		assertFalse(me.external.containsKey("QQ"));
	}

	@Test
	public void aPlatformOnlyAccountKeepsItsLoginUntilItSetsAnAccount() {
		login("qq");
		String shown = run("click textview_forward", "click textview_qq_bound", "wait 1500", "show");
		// An account made only by platform login has no username, so unbinding its one login is
		// refused and the dialog offers to set an account.
		assertTrue(shown, shown.contains("您的账号不能解绑，请先设置账号或则绑定其他账号"));
		run("click textview_positive");
		// Setting an account reuses RegisterActivity under its own title.
		assertTrue(host.top() instanceof RegisterActivity);
		assertEquals("设置账号", text("textview_title"));
		run("text edittext_name guest1", "text edittext_password 123456", "text edittext_email g@example.com", "click button_next", "wait 1500");
		assertTrue(host.top() instanceof MyInfoActivity);
		Store.User guest = store.findUser("guest1");
		// The session now resolves to the new named user, which still carries the platform
		// binding.
		assertEquals(guest, store.sessions.get(UserSession.sessionToken));
		assertTrue(guest.external.containsKey("QQ"));
	}

	@Test
	public void avatarFromTheAlbumIsCroppedAndUploaded() throws Exception {
		login("name");
		// The first answer returns a gallery picture to the album chooser; the next run answers
		// the crop request with a real file.
		run("click textview_forward", "click linearlayout_head", "click btn_photo_album", "answer OK content://media/external/images/media/7");
		// the system's crop screen answers with the cropped picture
		run("answer OK " + new java.io.File("stubs/server/data/img/avatar2.png").toURI(), "wait 2000");
		// The upload stores the picture under a name with the avatar_ prefix; uploads maps that
		// name to its bytes, and img derives the value the client's user must now hold.
		assertTrue(me.headImg.startsWith("avatar_"));
		assertTrue(store.uploads.get(me.headImg).length > 0);
		assertEquals(store.img(me.headImg), UserSession.currentUser.getHeadImg());
		// the next picture cannot reach the server: the user is told so
		host.server().stop();
		String shown = run("click linearlayout_head", "click btn_photo_album", "answer OK content://media/external/images/media/7",
				"answer OK " + new java.io.File("stubs/server/data/img/avatar1.png").toURI(), "wait 2000");
		assertTrue(shown, shown.contains("服务器繁忙，请稍后再试"));
	}

	@Test
	public void feedbackIsCheckedThenSent() {
		// Feedback is reached without logging in.
		run("click textview_suggestion_feedback");
		assertTrue(host.top() instanceof AdviseActivity);
		// Checks run in order: the advice text, then an email being present, then the email's
		// form.
		assertTrue(run("click textview_forward").contains("请先填写您的意见"));
		run("text edittext_advise 希望多一些棋牌游戏");
		assertTrue(run("click textview_forward").contains("请先填写您的邮箱"));
		assertTrue(run("text edittext_email me@", "click textview_forward").contains("请填写正确的邮箱地址"));
		run("text edittext_email me@example.com", "click textview_forward", "wait 1500");
		// Sending closes the feedback screen and returns to UserActivity.
		assertTrue(host.top() instanceof UserActivity);
		// The store keeps each feedback as a JSON object whose text field holds the typed advice.
		assertEquals("希望多一些棋牌游戏", store.feedback.get(0).optString("text"));
	}
}
