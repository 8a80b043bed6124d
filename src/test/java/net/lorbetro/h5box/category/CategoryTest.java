/*
 * Exercises the main screen's category, game master and search tabs against the stub server's game
 * store. setUp writes launch and guide preferences before MainActivity starts, then waits for the
 * first load. The tall screen qualifier gives room for a whole page of rows, so adapter counts
 * follow the loaded data, and GameDetailTest.pullUp loads the next page. Each opened game is
 * checked by the GameInfo extra carried by the started activity's intent.
 */
package net.lorbetro.h5box.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;

import net.lorbetro.h5box.AppHost;
import net.lorbetro.h5box.activity.GameDetailActivity;
import net.lorbetro.h5box.activity.MainActivity;
import net.lorbetro.h5box.activity.SearchResultActivity;
import net.lorbetro.h5box.detail.GameDetailTest;
import net.lorbetro.h5box.model.GameInfo;
import net.lorbetro.h5box.server.Store;
import net.lorbetro.h5box.util.PrefsStore;
import net.lorbetro.h5box.view.refresh.PullMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The main screen's category, game master and search tabs. A tall screen shows a whole page of a list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class CategoryTest {

	private AppHost host;

	@Before
	public void setUp() {
		// Written before MainActivity launches, so the screen reads these values as it starts.
		PrefsStore prefs = new PrefsStore(RuntimeEnvironment.getApplication());
		prefs.putBoolean("launchFirst_1.4.0", false);
		prefs.putBoolean("show_home_guide", false);
		prefs.putBoolean("show_game_guide", false);
		host = AppHost.start().launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		host.run("wait 1000");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** The list of the category page selected now. */
	private ListView categoryList() {
		ViewPager pager = (ViewPager) host.view("viewpager_home");
		View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
		return ((PullMode<ListView>) page).getRefreshableView();
	}

	@Test
	public void categoryTabFillsPagesAndOpensAGame() {
		host.run("click text_category");
		host.run("wait 1500");
		ListView list = categoryList();
		assertTrue(host.texts().contains("共16款游戏"));
		// Ten games per page plus the header; with 16 games the pull adds the last 6, giving 17.
		assertEquals(10 + 1, list.getAdapter().getCount()); // a page and the count header
		GameDetailTest.pullUp(host, "viewpager_home", list);
		assertEquals(16 + 1, list.getAdapter().getCount());

		host.run("item horizontal_listview_navigation 1"); // 消除 = type 7
		host.run("wait 1500");
		list = categoryList();
		// Two games of that type plus the header; position 1 is the first game because position 0
		// is the header.
		assertEquals(2 + 1, list.getAdapter().getCount());
		GameInfo game = (GameInfo) list.getItemAtPosition(1);
		// The server's own record confirms the tab filtered by type.
		assertEquals(7, host.server().store.games.get(game.getId()).type);
		list.performItemClick(null, 0, 0); // the header opens nothing
		host.run("wait 300");
		assertTrue(host.top() instanceof MainActivity);
		list.performItemClick(null, 1, 1);
		host.run("wait 500");
		assertTrue(host.top() instanceof GameDetailActivity);
		assertEquals(game.getId(), ((GameInfo) host.top().getIntent().getSerializableExtra("gameinfo")).getId());
	}

	@Test
	public void gameMasterShowsBestPlayersAndRefreshes() {
		host.run("click text_gamemaster");
		host.run("wait 1500");
		assertTrue(host.texts().containsAll(Arrays.asList("小明", "跑酷英雄", "5400分", "42分")));
		// Raising a score in the store and then pulling down shows the list is fetched again
		// rather than kept.
		host.server().store.findUser("player2").scores.put(3, 9999); // a new best
		host.run("drag listview_gamemaster down");
		host.run("wait 1500");
		assertTrue(host.texts().contains("9999分"));
		host.run("click imageview_head_icon1");
		// The head icon opens a page carrying that user's id as the userid extra; back returns to
		// the tab before the game link is checked.
		assertEquals(host.server().store.findUser("player2").id, host.top().getIntent().getIntExtra("userid", 0));
		host.run("back");
		host.run("click game_linear_1");
		assertEquals(3, ((GameInfo) host.top().getIntent().getSerializableExtra("gameinfo")).getId());
	}

	@Test
	public void searchListsMatchesPageByPageAndKeepsHistory() {
		for (int i = 0; i < 12; i++) {
			// Twelve games whose names contain the searched character, put straight into the
			// store; empty strings fill their other fields.
			Store.Game g = new Store.Game();
			g.id = 100 + i;
			g.name = "消除" + i;
			g.icon = g.adImg = g.intro = g.screenshot = "";
			g.url = g.addTime = "2026-06-01T10:00:00";
			host.server().store.games.put(g.id, g);
		}
		host.run("click text_search");
		host.run("click imageview_search");
		// An empty query is refused with a toast and no screen opens.
		assertEquals("请输入要搜索的游戏", host.toast());
		assertTrue(host.top() instanceof MainActivity);
		host.run("text edittext_search 消");
		host.run("click imageview_search");
		host.run("wait 1500");
		assertTrue(host.top() instanceof SearchResultActivity);
		ListView list = (ListView) ((PullMode<?>) host.view("listview_searchresultgame")).getRefreshableView();
		// One fixture game and the twelve added make 13 matches: a first page of 10, then 3 after
		// the pull.
		assertEquals(10, list.getAdapter().getCount());
		GameDetailTest.pullUp(host, "listview_searchresultgame", list);
		assertEquals(13, list.getAdapter().getCount()); // 开心消消乐 and 消除0..11
		// Position 12 is the last row, which exists only once the second page has loaded.
		host.run("item listview_searchresultgame 12");
		assertTrue(host.top() instanceof GameDetailActivity);
		host.run("back");
		host.run("back");
		assertTrue(host.top() instanceof MainActivity);
		// Back on the search tab, the history list shows the query just searched at position 0.
		assertEquals("消", ((ListView) host.view("listview_search")).getAdapter().getItem(0));
	}
}
