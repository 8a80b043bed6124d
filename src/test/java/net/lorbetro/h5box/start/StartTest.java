/*
 * Tests the start path from the launch screen to MainActivity, or to a bundled game's
 * GameActivity, against AppHost's server. setUp marks both first-run guides as seen. bundleGame
 * writes the bundled game into the 68wan_h5box_game_main preferences and has GameConfig.load read
 * them into its static fields, as the start would in a new process. Offline cases use
 * Robolectric's connectivity shadow. tearDown only stops the server. The bundled-game test stops
 * one server midway and starts a new host, so its second half runs on fresh server data.
 */
package net.lorbetro.h5box.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import net.lorbetro.h5box.AppHost;
import net.lorbetro.h5box.R;
import net.lorbetro.h5box.activity.GameActivity;
import net.lorbetro.h5box.activity.MainActivity;
import net.lorbetro.h5box.model.GameInfo;
import net.lorbetro.h5box.server.Store;
import net.lorbetro.h5box.util.GameConfig;
import net.lorbetro.h5box.util.PrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start-up, the launch screen, the main screen and its home tab. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private Context app;
	private AppHost host;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// the first-run guides are other jobs: seen already
		new PrefsStore(app).putBoolean("launchFirst_1.4.0", false);
		new PrefsStore(app).putBoolean("show_home_guide", false);
		host = AppHost.start();
	}

	@After
	public void tearDown() {
		host.server().stop();
	}

	/** A game shipped with the app, as the bundled game id in the preferences the start reads. */
	private void bundleGame(int gameId, int launches) {
		// GameConfig.gameInfo is static; clearing it makes load read the preferences instead of
		// keeping a previous test's game.
		GameConfig.gameInfo = null; // as in a new process
		PrefsStore prefs = new PrefsStore(app, "68wan_h5box_game_main");
		prefs.putInt("gameid", gameId);
		prefs.putInt("game_launch_count", launches);
		// With 0 launches no URL is stored, and the start has to ask the server for the game;
		// offline, that request fails and shows the retry dialog.
		if (launches > 0) {
			prefs.putString("url", "game/" + gameId + "/index.html");
		}
		GameConfig.load(app);
	}

	private void goOffline() {
		// The shadow marks the default network inactive, so the app's connectivity check reports
		// offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
	}

	/** The name in the home list's first game row. */
	private String firstGameShown() {
		// After the list scrolls to position 2, child 0 is the top visible row, and its name view
		// is read as the first game row.
		View list = ((net.lorbetro.h5box.view.refresh.PullMode<?>) host.view("pinnedsection_listview_game_list"))
				.getRefreshableView();
		((android.widget.ListView) list).setSelection(2);
		host.run("wait 100");
		View row = ((android.widget.ListView) list).getChildAt(0);
		return ((TextView) row.findViewById(R.id.textview_game_name)).getText().toString();
	}

	/** A finger pulling the home list down from its top and letting go. */
	private void pullDown() {
		View view = host.view("pinnedsection_listview_game_list");
		((android.widget.ListView) ((net.lorbetro.h5box.view.refresh.PullMode<?>) view).getRefreshableView()).setSelection(0);
		host.run("wait 100");
		host.run("drag pinnedsection_listview_game_list down");
	}

	@Test
	public void startupKeepsChannelAndReportsInstall() {
		host.launch().run("wait 2000");
		// The start saves channel 1 and registers the device with the same channel.
		assertEquals(1, new PrefsStore(app, "68wan_h5box_main").getInt("channel_id", 0));
		Store.Device device = host.server().store.devices.values().iterator().next();
		assertEquals("1", device.channel);
	}

	@Test
	public void theDeviceLogsInOnceADay() {
		PrefsStore main = new PrefsStore(app, "68wan_h5box_main");
		host.launch().run("wait 2000");
		// The first launch stores a positive login time; a second launch on the same day leaves it
		// unchanged.
		long loggedIn = main.getLong("lastLoginTime", -1);
		assertTrue("the first launch logs the device in", loggedIn > 0);
		host.launch().run("wait 2000");
		assertTrue(host.top() instanceof MainActivity);
		assertEquals("not again the same day", loggedIn, main.getLong("lastLoginTime", -1));
	}

	@Test
	public void backTwiceWithinASecondLeavesTheApp() {
		host.launch().run("wait 2000");
		host.run("back");
		assertEquals("再按一次退出应用", host.toast());
		assertFalse(host.top().isFinishing());
		// Idling 1100 ms outlasts the one-second window, so the next back only asks again; a third
		// back inside the window finishes the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		host.run("back");
		assertFalse("a second back after a second asks again", host.top().isFinishing());
		host.run("back");
		assertTrue(host.top().isFinishing());
	}

	@Test
	public void homeShowsServerGamesAndSwitchesTab() {
		host.launch().run("wait 2000");
		assertTrue(host.top() instanceof MainActivity);
		assertTrue(host.texts().contains("跑酷英雄")); // the featured game (adgame)
		assertEquals("开心消消乐", firstGameShown()); // recommended (hotgames)
		host.run("click radiobutton_game_newest");
		assertEquals("塔防守卫", firstGameShown());
		host.run("click radiobutton_game_most_people");
		assertEquals("斗地主", firstGameShown());
	}

	@Test
	public void pullRefreshReloadsAndEndsOffline() {
		host.launch().run("wait 2000");
		// The game is renamed on the server, so after a pull the list must show the new name.
		host.server().store.games.get(1).name = "开心消消乐2";
		pullDown();
		host.run("wait 1500");
		assertEquals("开心消消乐2", firstGameShown());

		goOffline();
		pullDown();
		host.run("wait 500");
		assertEquals("网络未连接，请检查网络设置", host.toast());
		TextView label = (TextView) host.view("tv_pull_to_refresh_text");
		// Offline, the pull shows a toast and the header label goes back to its idle text, meaning
		// the refresh ended rather than spinning on.
		assertEquals("下拉刷新", label.getText().toString());
	}

	@Test
	public void homeWithoutFeaturedGame() {
		// With no featured game the home screen still loads its list, and tapping the notification
		// area keeps MainActivity on top.
		host.server().store.games.get(3).featured = false;
		host.launch().run("wait 2000");
		host.run("click relativelayout_notification");
		assertTrue(host.top() instanceof MainActivity);
		assertTrue(host.texts().contains("开心消消乐"));
	}

	@Test
	public void bundledGameOpensItsScreenUntilTheLimit() {
		bundleGame(3, 0);
		host.launch().run("wait 2000");
		assertTrue(host.top() instanceof GameActivity);
		// The bundled game's GameActivity receives the fetched GameInfo as the serializable
		// "gameinfo" extra.
		GameInfo game = (GameInfo) host.top().getIntent().getSerializableExtra("gameinfo");
		assertEquals("跑酷英雄", game.getName());
		host.server().stop();

		host = AppHost.start();
		// Once the launch count reaches GameConfig.launchLimit, the start goes to MainActivity
		// instead of the game.
		bundleGame(3, GameConfig.launchLimit);
		host.launch().run("wait 2000");
		assertTrue(host.top() instanceof MainActivity);
	}

	@Test
	public void offlineLaunchOffersRetryAndSkip() {
		bundleGame(3, 0);
		goOffline();
		host.launch().run("wait 1000");
		assertTrue(host.texts().contains("获取数据失败，请检查网络！"));
		// Retrying while still offline fails again and shows the same dialog; skip goes to the
		// main screen.
		host.run("click textview_positive"); // 重试: still offline, asked again
		assertTrue(host.texts().contains("获取数据失败，请检查网络！"));
		host.run("click textview_negative"); // 跳过
		assertTrue(host.top() instanceof MainActivity);
		assertFalse(host.texts().contains("获取数据失败，请检查网络！"));
	}
}
