/*
 * Runs Cocos games through CocosGameActivity, using intents built from Store.Game rows, and ends,
 * cancels or fails them through CocosPlayTiny's static calls. Checks look at both sides: the top
 * activity for what the screen does, and the Store's users count and plays list for the start
 * reported to the server. No test logs in, so every start is a guest's, and the last test shows a
 * guest's repeat start of the same game is reported only once.
 */
package net.lorbetro.h5box.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import com.chukong.cocosplay.tiny.CocosPlayTiny;

import net.lorbetro.h5box.AppHost;
import net.lorbetro.h5box.activity.CocosGameActivity;
import net.lorbetro.h5box.activity.CocosGamesActivity;
import net.lorbetro.h5box.activity.UserActivity;
import net.lorbetro.h5box.model.GameInfo;
import net.lorbetro.h5box.server.Store;
import net.lorbetro.h5box.view.refresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A Cocos game: the CocosPlay stand-in prepares, runs and ends it; the game start goes to the server. */
@RunWith(RobolectricTestRunner.class)
public class CocosGameTest {

	private AppHost host;

	@Before
	public void setUp() {
		host = AppHost.start();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	private Intent game(Store.Game g) {
		// The extras carry the row's url, name, id and orientation, with core type 4.
		return new Intent(RuntimeEnvironment.getApplication(), CocosGameActivity.class)
				.putExtra("url", g.url).putExtra("gamename", g.name).putExtra("gameid", g.id)
				.putExtra("orientation", g.orientation).putExtra("coretype", 4);
	}

	private Store.Game cocosGame() {
		return host.server().store.games.get(14); // 坦克大战, runtime 4
	}

	@Test
	public void gameStartIsReportedAndExitEndsTheScreen() {
		Store.Game g = cocosGame();
		int users = g.users;
		host.launch(game(g));
		host.run("wait 1500");
		assertTrue(host.top() instanceof CocosGameActivity);
		assertEquals(g.name, ((TextView) host.view("textview_name")).getText().toString());
		// The reported start raised the game's users by one and appended a play of this same game
		// object.
		assertEquals(users + 1, g.users);
		List<Store.Play> plays = host.server().store.plays;
		assertSame(g, plays.get(plays.size() - 1).game);

		// A static call, so it reaches the running game's activity, which then finishes.
		CocosPlayTiny.exitGame();
		host.run("wait 200");
		assertTrue(host.top().isFinishing());
	}

	@Test
	public void testGamesListFromMeLaunchesTheChosenGame() {
		host.launch(new Intent(RuntimeEnvironment.getApplication(), UserActivity.class));
		host.run("click textview_game_cocos");
		host.run("wait 1000");
		ListView list = ((PullToRefreshListView) host.view("listview_game")).getRefreshableView();
		// The list holds two games; starting one hands its GameInfo to the launched screen under
		// "gameinfo", and ending it returns to the list screen.
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(host.texts().contains("坦克大战"));

		host.run("click button_game_in");
		host.run("wait 500");
		GameInfo info = (GameInfo) host.top().getIntent().getSerializableExtra("gameinfo");
		assertEquals("ck_tank_battle", info.getUrl());
		assertEquals(2, info.getOrientation());
		CocosPlayTiny.exitGame();
		host.run("wait 200");
		assertTrue(host.top() instanceof CocosGamesActivity);
	}

	@Test
	public void oneGameAtATimeUntilCancelOrLoadFailureEndsItAndGuestReportsOnce() {
		Store.Game g = cocosGame();
		int plays = host.server().store.plays.size();
		host.launch(game(g));
		host.run("wait 500");
		Activity running = host.top();
		host.launch(game(g));
		host.run("wait 200");
		// A second launch while a game runs leaves the same activity on top, so only one game runs
		// at a time.
		assertSame(running, host.top());

		// Cancelling the download ends the game just as exit does.
		CocosPlayTiny.cancelDownload();
		host.run("wait 200");
		assertTrue(host.top().isFinishing());

		// a guest's start of this game was reported once already: not again
		host.launch(game(g));
		host.run("wait 500");
		assertFalse(host.top().isFinishing());
		// Three launches added one play: the second was refused and the third repeated this
		// guest's earlier start.
		assertEquals(plays + 1, host.server().store.plays.size());
		CocosPlayTiny.failLoading();
		host.run("wait 200");
		assertTrue(host.top().isFinishing());
	}
}
