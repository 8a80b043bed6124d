/*
 * Checks the game list screens: MyGameActivity opened with a "gametype" extra, and the test games
 * entry reached from UserActivity. setUp logs in player1, then records a fresh play of game 2 in
 * the Store so that play is the newest both for this user and overall. It also saves player1's
 * played count as the expected length of the my-games list. Rows are read back from the list
 * adapter as GameInfo items, and item clicks show whether a row opens the detail screen or starts
 * the game itself.
 */
package net.lorbetro.h5box.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import net.lorbetro.h5box.AppHost;
import net.lorbetro.h5box.activity.GameDetailActivity;
import net.lorbetro.h5box.activity.MyGameActivity;
import net.lorbetro.h5box.activity.UserActivity;
import net.lorbetro.h5box.model.GameInfo;
import net.lorbetro.h5box.server.Store;
import net.lorbetro.h5box.util.GameConfig;
import net.lorbetro.h5box.util.UserSession;
import net.lorbetro.h5box.view.refresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game lists: my games, test games, everyone playing. */
@RunWith(RobolectricTestRunner.class)
public class GameListTest {

	private AppHost host;
	/**
	 * How many games player1 has played after setUp's play; the my-games list is expected to hold
	 * exactly that many rows.
	 */
	private int played;
	// a background thread's failure is printed, not ended in MyApplication's CrashHandler System.exit
	static { Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace()); }

	@Before
	public void setUp() throws Exception {
		UserSession.currentUser = null;
		UserSession.sessionToken = null;
		host = AppHost.start();
		host.login(host.server().store.findUser("player1"));
		// The short sleep leaves a gap after the start-up and login so the play recorded next is
		// later than anything before it, which the latest-first order relies on.
		Thread.sleep(5);
		// 小明 plays 疯狂射手 now: his latest game, and the latest play of all
		Store store = host.server().store;
		store.play(store.findUser("player1"), store.games.get(2));
		played = store.findUser("player1").played.size();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	private void open(int type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyGameActivity.class);
		intent.putExtra("gametype", type);
		host.launch(intent);
		// Lets the list's background load finish before the test reads the adapter.
		host.run("wait 800");
	}

	@Test
	public void myGamesLatestFirstOpenTheirDetail() {
		open(1);
		assertEquals("我的游戏", ((android.widget.TextView) host.view("textview_title")).getText().toString());
		ListView list = ((PullToRefreshListView) host.view("listview_game")).getRefreshableView();
		assertEquals(played, list.getAdapter().getCount());
		assertEquals("疯狂射手", ((GameInfo) list.getItemAtPosition(0)).getName());
		// Clicking the first row opens the detail screen for that row's game, so the name shown
		// there must match the row.
		host.run("item listview_game 0");
		assertTrue(host.top() instanceof GameDetailActivity);
		assertEquals("疯狂射手", ((android.widget.TextView) host.view("textview_game_name")).getText().toString());
	}

	@Test
	public void testGamesFromATestersMeScreenAndEveryonePlaying() throws Exception {
		host.launch(new Intent(RuntimeEnvironment.getApplication(), UserActivity.class));
		// The entry is absent for player1 and appears once player2 is logged in and the screen is
		// launched again.
		assertFalse(host.texts().contains("测试游戏")); // 小明 is no tester
		host.login(host.server().store.findUser("player2")); // 小红 is
		host.launch(new Intent(RuntimeEnvironment.getApplication(), UserActivity.class));
		assertTrue(host.texts().contains("测试游戏"));
		host.run("click textview_game_test");
		host.run("wait 800");
		assertTrue(host.texts().toString(), host.texts().contains("塔防守卫") && host.texts().contains("一笔画"));

		open(3);
		// one row a player and game, the latest play first
		ListView list = ((PullToRefreshListView) host.view("listview_game")).getRefreshableView();
		// Rows of this type are plays, so the top row carries the player's nickname from setUp's
		// play.
		assertEquals("小明", ((GameInfo) list.getItemAtPosition(0)).getNickname());
		assertTrue(host.texts().toString(), host.texts().contains("小明") && host.texts().contains("疯狂射手"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Here a row click starts the game itself rather than its detail, handing over the row's
		// GameInfo under "gameinfo".
		Intent started = shadowOf(host.top()).getNextStartedActivity();
		assertEquals(GameConfig.getActivityClass(0).getName(), started.getComponent().getClassName());
		assertEquals("疯狂射手", ((GameInfo) started.getSerializableExtra("gameinfo")).getName());
	}

	@Test
	public void everyonePlayingPagesOnPullUp() {
		Store store = host.server().store;
		for (int i = 0; i < 12; i++) {
			// Each fan is a new player, so every play adds its own row; with the five plays
			// already there this makes 17, of which the first page shows 10.
			store.play(store.addUser("fan" + i, "pw", "fan" + i), store.games.get(1));
		}
		open(3);
		ListView list = ((PullToRefreshListView) host.view("listview_game")).getRefreshableView();
		assertEquals(10, list.getAdapter().getCount());
		GameDetailTest.pullUp(host, "listview_game", list);
		// 17 plays of 小明, 小红 and the fans: the 7 after the first page of 10
		assertEquals(17, list.getAdapter().getCount());
	}
}
