/*
 * Robolectric tests drive GameActivity through AppHost, which runs an in-process server whose
 * Store holds users, games, plays and scores, plus a command runner ("click", "text", "wait",
 * "js", "back") that acts on the top screen. Each test clears the static UserSession, turns the
 * game guide off, starts a fresh host and stops it afterwards. The open helper builds the intent
 * extras a game list would send. Tests then call the page's JavaScript bridge and check two
 * things: what the screen shows and what the server's Store now holds. A change in what the
 * activity sends or displays therefore fails on one side or the other.
 */
package net.lorbetro.h5box.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.lorbetro.h5box.AppHost;
import net.lorbetro.h5box.activity.AccountActivity;
import net.lorbetro.h5box.activity.DefaultGameActivity;
import net.lorbetro.h5box.activity.GameDetailActivity;
import net.lorbetro.h5box.activity.GameActivity;
import net.lorbetro.h5box.activity.GameGuideActivity;
import net.lorbetro.h5box.activity.LoginActivity;
import net.lorbetro.h5box.server.Store;
import net.lorbetro.h5box.server.WheelEndpoints;
import net.lorbetro.h5box.util.PrefsStore;
import net.lorbetro.h5box.util.ResponseParser;
import net.lorbetro.h5box.util.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Playing a web game: the page and its login token, pay in gold, scores, share, the menu, the guide, leaving. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private AppHost host;
	private Store store;
	/**
	 * This is the Store's own user object, so gold, scores and plays that the server changes can
	 * be read straight from it after a request.
	 */
	private Store.User player1;

	@Before
	public void setUp() {
		// UserSession fields are static and outlive a test in the same JVM; clearing them before
		// the host starts keeps an earlier login from making a game look logged in.
		UserSession.currentUser = null;
		UserSession.sessionToken = null;
		host = AppHost.start();
		store = host.server().store;
		player1 = store.findUser("player1");
		// With the guide off, open lands on GameActivity rather than GameGuideActivity; the guide
		// test sets this back to true itself.
		new PrefsStore(RuntimeEnvironment.getApplication()).putBoolean("show_game_guide", false);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * Looks the game up in the Store and sends the extras the activity reads; each extra key
	 * becomes a true boolean, e.g. open(2, "launchstart"). Returns null when another screen ends
	 * up on top, such as a login dialog's target or the guide, so callers that need the activity
	 * must expect that.
	 */
	private GameActivity open(int id, String... extra) {
		Store.Game g = store.games.get(id);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("url", g.url)
				.putExtra("gamename", g.name).putExtra("orientation", g.orientation).putExtra("gameid", g.id)
				.putExtra("free", g.free).putExtra("intro", g.intro);
		for (String key : extra) {
			intent.putExtra(key, true);
		}
		host.launch(intent);
		// The wait lets the page load and start-up requests finish before any assertion reads the
		// screen.
		host.run("wait 300");
		return host.top() instanceof GameActivity ? (GameActivity) host.top() : null;
	}

	/**
	 * Joins each command's output in order, so a test can search one string for a toast shown by
	 * any step.
	 */
	private String run(String... commands) {
		String out = "";
		for (String c : commands) {
			out += host.run(c);
		}
		return out;
	}

	private String text(String id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	/**
	 * The last URL loaded into the game's WebView, which also records the javascript: calls the
	 * activity makes to report payment results; null before any load.
	 */
	private String url() {
		return shadowOf((WebView) host.view("webview_game")).getLastLoadedUrl();
	}

	/** The page the WebView loaded, as the game's server answers it. */
	private static String page(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void loginOnlyGameGetsAValidTokenAlsoFromTheCacheAndOneScreenAtATime() throws Exception {
		host.login(player1);
		// Takes the game's info from the same API reply the detail screen gets, parsed the same
		// way, so the detail screen's start button opens the real game 7.
		String game = page(host.server().baseUrl() + "client/v1/game_j.ss?gid=7");
		host.launch(new Intent(RuntimeEnvironment.getApplication(), GameDetailActivity.class)
				.putExtra("gameinfo", new ResponseParser().parseGameInfo(game)));
		run("wait 500", "click button_game_in", "wait 300");
		GameActivity first = (GameActivity) host.top();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, first.getRequestedOrientation());
		String url = url();
		assertTrue(url, url.startsWith(host.server().baseUrl() + "game/7/index.html?"));
		// The openid query parameter is the login token the page checks; page(url) then shows the
		// logged-in text only for a valid token.
		assertTrue(url, url.contains("openid=u1g7"));
		assertTrue(page(url).contains("已登录：小明"));
		// A cookie is set on the game's URL so the exit path's cookie clearing can be observed.
		CookieManager.getInstance().setCookie(url, "sid=1");

		// Back first asks for confirmation; only the positive button leaves the game.
		run("back");
		assertTrue(host.texts().contains("现在就要退出游戏吗？"));
		run("click textview_positive");
		assertTrue(host.top() instanceof GameDetailActivity);
		assertNull("a login-only game's cookies are cleared", CookieManager.getInstance().getCookie(url));

		GameActivity again = open(7);
		// Reopening game 7 must reuse the cached token, so the URL, including its expiry, is
		// identical to the first one.
		assertEquals("the cached token and its expiry", url, url());
		assertTrue(page(url()).contains("已登录：小明"));
		open(1);
		// Opening a second game finishes the first GameActivity instead of stacking another.
		assertTrue("one game screen at a time", again.isFinishing());
	}

	@Test
	public void loginGateOpensLoginThenTheGame() throws Exception {
		open(7);
		assertTrue(host.texts().contains("亲，请先登录再继续游戏哦！！！"));
		// While logged out, game 7 shows the login dialog and loads nothing, so the WebView has no
		// URL yet.
		assertNull(url());
		run("click textview_positive");
		assertTrue(host.top() instanceof LoginActivity);
		// After a successful login the app returns to the game rather than leaving the user on the
		// login screen.
		run("text autocomplete_textview_name player1", "text edittext_password 123456", "click button_login", "wait 1500");
		assertTrue(host.top() instanceof GameActivity);
		assertTrue(page(url()).contains("已登录：小明"));
	}

	@Test
	public void payInGoldSpendsTheGoldOnTheServer() throws Exception {
		host.login(player1);
		GameActivity game = open(1);
		// The "js" command calls the h5box bridge's pay. In these numbers the shown gold is 1.5
		// per unit: 3 units show 5, one more (4) shows 6, and 10 show 15.
		run("js h5box pay 1 15 3 宝石 x");
		assertEquals("宝石x3", text("textview_goods"));
		assertEquals("3", text("edittext_amount"));
		assertEquals("5", text("textview_gold"));
		// The window dims to 0.4 while the pay dialog is up and returns to 1 once payment ends.
		assertEquals(0.4f, game.getWindow().getAttributes().alpha, 0.01);
		run("click button_plus");
		assertEquals("6", text("textview_gold"));
		run("text edittext_amount 10");
		assertEquals("15", text("textview_gold"));
		assertTrue(run("click button_pay", "wait 1000").contains("购买成功"));
		// The player starts with 120 gold, so paying 15 leaves 105 on the server; the local
		// session copy is updated to the same figure.
		assertEquals(105, player1.gold);
		WheelEndpoints.Exchange e = WheelEndpoints.of(host.server()).exchanges.get(0);
		assertEquals("宝石 x10 for 15 gold", "宝石1015", e.prop + e.num + e.gold + (e.test ? "test" : ""));
		assertEquals(105, UserSession.currentUser.getGold());
		// Success is reported to the page by loading javascript:window.wanGame.paySuccess() into
		// the WebView.
		assertEquals("javascript:window.wanGame.paySuccess()", url());
		assertEquals(1f, game.getWindow().getAttributes().alpha, 0.01);
	}

	@Test
	public void testPaySpendsNoGoldAndCancelOrBackReportFail() throws Exception {
		host.login(player1);
		open(1);
		// testPay shows the test labels and reports success, but the gold stays at 120.
		run("js h5box testPay 1 15 3 宝石 x");
		assertTrue(host.texts().containsAll(java.util.Arrays.asList("支付测试", "确定支付", "测试失败")));
		assertTrue(run("click button_pay", "wait 1000").contains("购买成功"));
		assertEquals(120, player1.gold);
		assertEquals("javascript:window.wanGame.paySuccess()", url());

		run("js h5box pay 1 15 3 宝石 x");
		assertTrue(run("click button_pay_cancel").contains("支付取消"));
		// Cancelling reports payFail to the page the same way success is reported.
		assertEquals("javascript:window.wanGame.payFail()", url());
		run("js h5box pay 1 15 3 宝石 x");
		int toasts = ShadowToast.shownToastCount();
		// Back while the dialog is open closes it with exactly one toast, and the dialog's text is
		// gone afterwards.
		run("back");
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("支付取消", host.toast());
		assertFalse(host.texts().contains("物品："));
		assertEquals(120, player1.gold);
	}

	@Test
	public void payIsRefusedLoggedOutOrShortOfGoldAndRechargeReturnsToTheDialog() throws Exception {
		open(1);
		// Logged out, pay only shows a toast and never opens the dialog.
		assertTrue(run("js h5box pay 1 15 3 宝石 x").contains("请先登陆"));
		assertFalse(host.texts().contains("物品："));

		host.login(player1);
		run("js h5box pay 1 15 3 宝石 x");
		// Gold drops after the dialog opens, so the client's own check has already passed and only
		// the server's refusal stops the payment. The local session is then synced down to 3.
		player1.gold = 3; // spent elsewhere meanwhile: the server's ledger decides
		assertTrue(run("click button_pay", "wait 1000").contains("金豆不足"));
		assertEquals("javascript:window.wanGame.payFail()", url());
		assertEquals(3, player1.gold);
		assertEquals(3, UserSession.currentUser.getGold());

		// With 5 units at 100 per 10 units the cost is 50; with 3 gold the user is 47 short. The
		// button turns into recharge and passes 47 as "money" to AccountActivity.
		run("js h5box pay 1 100 5 宝石 x");
		assertEquals("充值", text("button_pay"));
		assertEquals("您的金豆不足，还需47金豆", text("textview_hint"));
		run("click button_pay");
		assertTrue(host.top() instanceof AccountActivity);
		assertEquals(47, host.top().getIntent().getIntExtra("money", 0));
		// After recharging and two backs, the game is on top with the dialog still offering
		// recharge.
		run("click button_recharge", "wait 1500", "back", "wait 200", "back");
		assertTrue(host.top() instanceof GameActivity);
		assertEquals("充值", text("button_pay"));
	}

	@Test
	public void scoresGoToTheRanksAndShareAndLoginFromThePage() throws Exception {
		host.login(player1);
		open(1);
		run("js h5box score 9000", "wait 800", "js h5box score 100", "wait 800");
		// The server keeps the best score (9000), not the later 100. A per-user, per-game
		// preference flag marks the ranks as new.
		assertEquals(9000, (int) player1.scores.get(1));
		assertTrue(new PrefsStore(host.top(), "68wan_h5box_user").getBoolean("user_1_1_chart_new", false));

		// share opens the share panel, which back closes; the page's login call then only reports
		// that the user is already logged in.
		run("js h5box share x y z");
		assertTrue(host.texts().contains("微信好友"));
		run("back");
		assertTrue(run("js h5box login").contains("您已经登录了"));
	}

	@Test
	public void menuButtonSnapsFadesAndItsMenuAddsAShortcut() throws Exception {
		GameActivity game = open(1);
		View button = host.view("imageview_game_menu");
		long t = SystemClock.uptimeMillis();
		// A drag from (10,10) to (400,60) moves the button; on release it snaps to the right edge,
		// at the layout's width minus the button's width minus one.
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 400, 60, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 400, 60, 0));
		int right = game.findViewById(net.lorbetro.h5box.R.id.relativelayout_game).getWidth() - button.getWidth() - 1;
		assertEquals("snapped to the right", right, ((ViewGroup.MarginLayoutParams) button.getLayoutParams()).leftMargin);
		assertEquals(1f, button.getAlpha(), 0.01);
		// The button starts at full alpha and fades to 0.3 after it has been left alone for this
		// long.
		run("wait 2600");
		assertEquals(0.3f, button.getAlpha(), 0.01);

		run("click imageview_game_menu");
		assertTrue(host.texts().containsAll(java.util.Arrays.asList("刷新", "分享", "添加到桌面", "退出")));
		run("click textview_shortcut");
		assertTrue(host.texts().contains("添加游戏【开心消消乐】到桌面"));
		assertTrue(run("click textview_positive").contains("添加快捷方式成功"));
		// The shortcut is added by broadcasting the launcher's install action; its inner intent
		// reopens game 1 and is marked as a shortcut start.
		Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", broadcast.getAction());
		Intent play = broadcast.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(1, play.getIntExtra("gameid", 0));
		assertTrue(play.getBooleanExtra("shortcut", false));
	}

	@Test
	public void aStartedGameIsReportedOnceForAGuestAndAlwaysForAUser() throws Exception {
		int plays = store.plays.size();
		open(3);
		// Game 3's progress bar is hidden once it has started.
		assertEquals(View.GONE, host.view("linearlayout_game_progress").getVisibility());
		run("back", "click textview_positive");
		open(3);
		run("wait 500");
		// A guest's second start of the same game adds no play, and the first one carries no user.
		assertEquals("a guest's start is reported once", plays + 1, store.plays.size());
		assertNull(store.plays.get(plays).user);

		host.login(player1);
		open(3);
		run("wait 500");
		assertEquals(plays + 2, store.plays.size());
		// A logged-in start is reported even though the device already reported this game; the
		// check reads the last key in the played map, so it relies on that map keeping insertion
		// order.
		assertEquals(Integer.valueOf(3), player1.played.keySet().toArray()[player1.played.size() - 1]);
	}

	@Test
	public void theGuideShowsOnceButNotOnALaunchStart() {
		PrefsStore prefs = new PrefsStore(RuntimeEnvironment.getApplication());
		// With the guide flag on, opening a game shows GameGuideActivity first; back does nothing,
		// and one tap closes the guide and clears the flag.
		prefs.putBoolean("show_game_guide", true);
		open(1);
		assertTrue(host.top() instanceof GameGuideActivity);
		run("back");
		assertTrue("back is swallowed", host.top() instanceof GameGuideActivity);
		run("click framelayout_home_guide");
		assertTrue(host.top() instanceof GameActivity);
		assertFalse(prefs.getBoolean("show_game_guide", true));

		prefs.putBoolean("show_game_guide", true);
		// A launch start skips the guide even with the flag on.
		open(2, "launchstart");
		assertTrue(host.top() instanceof GameActivity);
	}

	@Test
	public void unsupportedRuntimeOffersTheUpdateCheck() {
		// DefaultGameActivity, here opened with no extras, shows the unsupported message; its
		// update button runs the update check, which answers that the app is up to date.
		host.launch(new Intent(RuntimeEnvironment.getApplication(), DefaultGameActivity.class));
		assertTrue(host.texts().contains("当前版本不支持该游戏，请更新到最新版本后再玩"));
		assertTrue(run("click textview_update", "wait 300").contains("已是最新版本"));
	}
}
