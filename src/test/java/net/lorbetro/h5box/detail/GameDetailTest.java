/*
 * Drives the game detail and comment screens through AppHost, which runs the app against an
 * in-process server whose Store the tests seed and inspect directly. Each test clears the static
 * UserSession fields and starts a fresh host, logs in when it needs a user, and opens the detail
 * screen with a GameInfo parsed from the server's own game reply. Steps go through host.run
 * commands such as "click", "check" and "wait". The waits give background loads time to land
 * before the asserts read views or query the server. pullUp and api are shared with the other
 * detail tests.
 */
package net.lorbetro.h5box.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.lorbetro.h5box.AppHost;
import net.lorbetro.h5box.R;
import net.lorbetro.h5box.activity.CommentActivity;
import net.lorbetro.h5box.activity.GameDetailActivity;
import net.lorbetro.h5box.server.Store;
import net.lorbetro.h5box.util.GameConfig;
import net.lorbetro.h5box.util.HttpUtil;
import net.lorbetro.h5box.util.PrefsStore;
import net.lorbetro.h5box.util.ResponseParser;
import net.lorbetro.h5box.util.UserSession;
import net.lorbetro.h5box.view.refresh.PullMode;
import net.lorbetro.h5box.view.refresh.PullToRefreshPinnedSectionListViewListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The game detail screen: header, comments and ranks tabs, play; writing a comment. */
@RunWith(RobolectricTestRunner.class)
public class GameDetailTest {

	/**
	 * Started in setUp and stopped in tearDown; every view lookup, command and server access goes
	 * through it.
	 */
	private AppHost host;
	// a background thread's failure is printed, not ended in MyApplication's CrashHandler System.exit
	static { Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace()); }

	@Before
	public void setUp() {
		// Cleared first because UserSession is static, so a login left by an earlier test would
		// otherwise carry into this one.
		UserSession.currentUser = null;
		UserSession.sessionToken = null;
		host = AppHost.start();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** The server's reply to an API call, e.g. "game_j.ss?gid=1". */
	static String api(String query) throws Exception {
		// Reads the reply over HTTP from the same base URL and API path the app uses, so a check
		// sees the server's state apart from what the screens show; try-with-resources closes the
		// stream.
		try (InputStream in = new URL(HttpUtil.baseUrl + HttpUtil.apiPath + query).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private void openDetail(int gameId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameDetailActivity.class);
		// The extra is built by the app's own ResponseParser from a live reply, so a Store change
		// made before this call, such as a longer intro, reaches the screen.
		intent.putExtra("gameinfo", new ResponseParser().parseGameInfo(api("game_j.ss?gid=" + gameId)));
		host.launch(intent);
		// Gives the screen's background loads time to finish before the caller reads its views.
		host.run("wait 500");
	}

	private String text(String id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	@Test
	public void detailShowsGameCommentsRanksAndPlays() throws Exception {
		host.login(host.server().store.findUser("player1"));
		// the game screen marked the ranks as new for this user and game
		new PrefsStore(RuntimeEnvironment.getApplication(), "68wan_h5box_user").putBoolean("user_1_1_chart_new", true);
		openDetail(1);
		assertEquals(View.VISIBLE, host.view("imageview_notification_chart").getVisibility());
		assertEquals("开心消消乐", text("textview_game_name"));
		assertTrue(text("textview_game_online_number").endsWith("人在玩"));

		host.run("click framelayout_shortcut");
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("添加游戏【开心消消乐】到桌面", ((TextView) confirm.findViewById(R.id.textview_msg)).getText().toString());
		confirm.findViewById(R.id.textview_positive).performClick();
		// Lets the work queued by the click run before the toast and the broadcasts are read.
		host.run("wait 1");
		assertEquals("添加快捷方式成功", host.toast());
		// Robolectric records sent broadcasts, so the first launcher install-shortcut intent is
		// picked from them; get() fails the test if none was sent.
		Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).findFirst().get();
		assertEquals("开心消消乐", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

		// scrolled to the introduction, the tab bar stays pinned on top; its comment tab loads the comments
		ListView list = ((PullToRefreshPinnedSectionListViewListView) host.view("pinnedsection_listview_game_detail"))
				.getRefreshableView();
		list.setSelection(2);
		host.run("wait 100");
		View pinned = host.view("relativelayout_pinned");
		assertEquals(View.VISIBLE, pinned.getVisibility());
		// The click goes to the pinned copy of the tab bar rather than the row inside the list, so
		// the pinned view's own listener is what loads the comments.
		pinned.findViewById(R.id.radiobutton_game_comment).performClick();
		host.run("wait 800");
		assertTrue(host.texts().toString(), host.texts().contains("消除的时候很爽"));

		host.run("check radiobutton_game_chart");
		host.run("wait 800");
		assertEquals(View.GONE, host.view("imageview_notification_chart").getVisibility());
		// The default of true means this passes only if false was actually written; a removed key
		// would read back as true.
		assertFalse(new PrefsStore(RuntimeEnvironment.getApplication(), "68wan_h5box_user").getBoolean("user_1_1_chart_new", true));
		// the user's own row heads the list with his place, then the players by score
		assertTrue(host.texts().toString(), host.texts().contains("2."));
		assertTrue(host.texts().toString(), host.texts().contains("8800"));
		View own = null;
		// Builds row after row from the adapter until one holds a rank view; that first match is
		// the user's own row, which heads the ranks, here in place 2.
		for (int p = 0; own == null; p++) {
			View row = list.getAdapter().getView(p, null, list);
			own = row.findViewById(R.id.textview_rank) != null ? row : null;
		}
		assertEquals("2.", ((TextView) own.findViewById(R.id.textview_rank)).getText().toString());
		assertEquals("小明", ((TextView) own.findViewById(R.id.textview_name)).getText().toString());

		// The button is clicked directly rather than through host.run, so the started intent is
		// read from the top activity's shadow and compared with the class GameConfig returns for
		// 0.
		host.view("button_game_in").performClick();
		Intent started = shadowOf(host.top()).getNextStartedActivity();
		assertEquals(GameConfig.getActivityClass(0).getName(), started.getComponent().getClassName());
	}

	@Test
	public void introExpandsTheGameIsSharedAndFlingsHideAndShowTheShortcutBar() throws Exception {
		// Eight lines exceed the collapsed limit, so the arrow shows; it is set on the Store
		// before openDetail so the parsed GameInfo carries it.
		host.server().store.games.get(1).intro = "消除方块。\n".repeat(8);
		openDetail(1);
		View more = host.view("imageview_more_introduction");
		TextView intro = (TextView) host.view("textview_introduction");
		assertEquals("a long introduction shows its arrow", View.VISIBLE, more.getVisibility());
		assertTrue(intro.getMaxLines() < 8);
		more.performClick();
		assertEquals(View.GONE, more.getVisibility());
		assertEquals(100, intro.getMaxLines());

		host.run("click textview_forward");
		assertTrue(host.texts().contains("微信好友"));
		host.run("click textview_share_qq_friend");
		host.run("wait 300");
		assertEquals("分享成功", host.toast());
		// The share is checked through the lines logged under that tag; reduce keeps the last line
		// starting with "share to", so an earlier share in the same run cannot match.
		String shared = ShadowLog.getLogsForTag("UmengStandIn").stream().map(l -> l.msg).filter(m -> m.startsWith("share to"))
				.reduce((a, b) -> b).get();
		assertTrue(shared, shared.contains("开心消消乐(点开就玩)") && shared.endsWith("share.ss?gid=1"));

		View bar = host.view("relativelayout_shortcut");
		assertEquals(View.VISIBLE, bar.getVisibility());
		// An upward drag acts as a fling on the list and hides the shortcut bar; the downward one
		// that follows brings it back.
		host.run("drag pinnedsection_listview_game_detail up");
		assertEquals("an upward fling hides the bar", View.GONE, bar.getVisibility());
		host.run("drag pinnedsection_listview_game_detail down");
		assertEquals(View.VISIBLE, bar.getVisibility());
	}

	/** Drags the view of that id up, as a finger does, until the list's next page has come (the first drags reach its end). */
	public static void pullUp(AppHost host, String id, ListView list) {
		// The count is taken before any drag so that a change marks the next page's arrival; the
		// loop stops early once it changes, at most five drags later, and waitUntil covers a load
		// still in flight after the last drag.
		int count = list.getAdapter().getCount();
		for (int i = 0; i < 5 && list.getAdapter().getCount() == count; i++) {
			host.run("drag " + id + " up");
			host.run("wait 500");
		}
		host.waitUntil(() -> list.getAdapter().getCount() != count);
	}

	@Test
	public void commentsAndRanksPageOnPullUpAndLikeToggles() throws Exception {
		Store store = host.server().store;
		String uv = store.login(store.findUser("player2"));
		for (int i = 0; i < 10; i++) {
			// The session token from store.login goes in as uv; with the game's seeded comments
			// this makes 12, two more than the first page of 10.
			api("game_comment_j.ss?action=add&gameid=1&score=3&text=c" + i + "&uv=" + uv);
		}
		for (int i = 0; i < 20; i++) {
			// Scores 100 to 119 on game 1 bring the ranks to 22 players with the seeded ones, more
			// than the first page holds.
			store.addUser("fan" + i, "pw", "fan" + i).scores.put(1, 100 + i);
		}
		host.login(host.server().store.findUser("player1"));
		openDetail(1);
		PullToRefreshPinnedSectionListViewListView pull = (PullToRefreshPinnedSectionListViewListView) host.view("pinnedsection_listview_game_detail");
		ListView list = pull.getRefreshableView();

		host.run("check radiobutton_game_comment");
		host.run("wait 800");
		int count = list.getAdapter().getCount();
		pullUp(host, "pinnedsection_listview_game_detail", list);
		// 12 comments: the 2 older ones follow the first page of 10, and paging ends
		assertEquals(count + 2, list.getAdapter().getCount());
		// With nothing left to load the list turns pulling off, so a further drag sends no
		// request.
		assertEquals(PullMode.Mode.DISABLED, pull.getMode());

		host.run("check radiobutton_game_chart");
		host.run("wait 800");
		count = list.getAdapter().getCount();
		pullUp(host, "pinnedsection_listview_game_detail", list);
		// 22 players: the own row and 20 ranks, then the last 2
		assertEquals(count + 2, list.getAdapter().getCount());
		assertEquals(PullMode.Mode.DISABLED, pull.getMode());

		TextView like = (TextView) host.view("textview_like");
		host.run("click framelayout_like");
		// Each click toggles the like; the state is read from the resource id that the left
		// compound drawable was created from.
		assertEquals(R.drawable.ic_like, shadowOf(like.getCompoundDrawables()[0]).getCreatedFromResId());
		host.run("click framelayout_like");
		assertEquals(R.drawable.ic_unlike, shadowOf(like.getCompoundDrawables()[0]).getCreatedFromResId());
	}

	@Test
	public void newCommentIsSentWithItsStarsAndShownFirst() throws Exception {
		host.login(host.server().store.findUser("player1"));
		openDetail(2);
		host.run("check radiobutton_game_comment");
		host.run("wait 800");
		host.run("click textview_write_comment");
		assertTrue(host.top() instanceof CommentActivity);
		((RatingBar) host.view("ratingbar_game_grade")).setRating(3.5f);
		host.run("text edittext_comment 枪声很带劲");
		host.run("click textview_forward");
		host.run("wait 800");

		// A successful send closes the comment screen and returns to the detail screen, whose
		// comment list then holds the new text.
		assertTrue(host.top() instanceof GameDetailActivity);
		assertTrue(host.texts().toString(), host.texts().contains("枪声很带劲"));
		String list = api("game_comment_j.ss?gameid=2&action=list&pagesize=10");
		assertTrue(list, list.contains("\"content\":\"枪声很带劲\"") && list.contains("\"score\":3.5"));
	}

	@Test
	public void commentNeedsAStarAndAText() throws Exception {
		host.login(host.server().store.findUser("player1"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class);
		intent.putExtra("gameid", 2);
		host.launch(intent);
		RatingBar bar = (RatingBar) host.view("ratingbar_game_grade");
		bar.setRating(0);
		// Setting 0 reads back as 1, so the bar keeps a floor of one star and a comment never goes
		// out with none.
		assertEquals(1f, bar.getRating(), 0f);
		assertEquals("(1.0)不好玩", text("textview_grade_hint"));

		host.run("click textview_forward");
		assertEquals("请先填写评论内容", host.toast());
		assertTrue(host.top() instanceof CommentActivity);
		// The empty list in the server reply shows the refused send stored nothing.
		assertTrue(api("game_comment_j.ss?gameid=2&action=list").contains("\"list\":[]"));
	}
}
