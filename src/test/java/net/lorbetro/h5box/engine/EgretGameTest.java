/*
 * Starts an Egret game in EgretGameActivity and plays the game's side of its Nest calls through
 * host commands. "js" runs the page's own calls, and nest() sends a Nest call, runs the follow-up
 * commands, then parses the answer the app prints for it. Login goes through the app's login
 * screen and yields an openid and token that the test recomputes with LayaGameTest.token. Pay
 * opens a confirm screen whose buttons decide the result, and the Store's gold shows what was
 * charged or refused.
 */
package net.lorbetro.h5box.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import net.lorbetro.h5box.AppHost;
import net.lorbetro.h5box.activity.EgretGameActivity;
import net.lorbetro.h5box.server.Store;

import org.egret.egretframeworknative.engine.EgretRuntime;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An Egret game: the page starts the runtime, whose Nest calls log in and pay through the app. */
@RunWith(RobolectricTestRunner.class)
public class EgretGameTest {

	private AppHost host;

	@Before
	public void setUp() {
		host = AppHost.start();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * One pay request, reused for the accepted, refused and cancelled cases.
	 */
	private static final String PAY = "nest iap pay {\"goodsid\":\"g1\",\"goodsprice\":15,\"goodscount\":3,\"goodsname\":\"宝石\",\"extra\":\"e1\"}";

	/** The game's Nest call (the first command) and the commands after it: the app's answer, or null. */
	private JSONObject nest(String... commands) throws Exception {
		// The first three words name the call, such as "nest iap pay", and with ": " form the
		// prefix host.printed looks for after running all the commands; null means the app printed
		// no answer.
		String[] call = commands[0].split(" ");
		String answer = host.printed(call[0] + " " + call[1] + " " + call[2] + ": ", commands);
		return answer == null ? null : new JSONObject(answer);
	}

	@Test
	public void pageStartsRuntimeWhoseNestLoginAndPayGoThroughTheApp() throws Exception {
		Store store = host.server().store;
		Store.Game g = store.games.get(13); // 星空飞车, runtime 2
		host.launch(new Intent(RuntimeEnvironment.getApplication(), EgretGameActivity.class)
				.putExtra("url", g.url).putExtra("gamename", g.name).putExtra("gameid", g.id).putExtra("coretype", 2));
		// The home guide overlay is dismissed before the page starts the runtime.
		host.run("click framelayout_home_guide");
		host.run("js GameEngine start {}");
		host.run("wait 500");
		EgretRuntime runtime = EgretRuntime.getRunning();
		// The runtime's view must be placed inside the activity's game frame.
		assertSame(host.view("framelayout_game"), runtime.getView().getParent());

		// logged out, the game's Nest login gets no answer; the page's login opens the login screen
		assertNull(nest("nest user login"));
		host.run("js h5box login");
		host.run("text autocomplete_textview_name player1");
		host.run("text edittext_password 123456");
		host.run("click button_login");
		host.run("wait 1500");
		JSONObject login = nest("nest user checkLogin");
		// The expected openid is the user's openid followed by the game id, so one user gets a
		// different id in each game.
		String openid = store.userJson(store.findUser("player1")).getString("openid") + g.id;
		assertEquals(openid, login.getString("openid"));
		// Matches only if the app signed the openid, "_" and the reply's own expire time in the
		// same way.
		assertEquals(LayaGameTest.token(openid + "_" + login.getLong("expire_time")), login.getString("access_token"));

		// pay: 3 x 15 costs 5 gold
		int gold = store.findUser("player1").gold;
		JSONObject pay = nest(PAY, "wait 200", "click button_pay", "wait 1000");
		assertEquals(0, pay.getInt("result"));
		assertEquals(gold - 5, store.findUser("player1").gold);
		// the server refuses (the gold was spent elsewhere): -2 with its reason
		store.findUser("player1").gold = 0;
		pay = nest(PAY, "wait 200", "click button_pay", "wait 1000");
		assertEquals(-2, pay.getInt("result"));
		assertEquals("金豆不足", pay.getString("errorMessage"));
		assertEquals(-1, nest(PAY, "wait 200", "click button_pay_cancel").getInt("result"));

		// Leaving needs a confirmation; once given, the screen finishes and no runtime is left
		// running.
		host.run("back");
		host.run("click textview_positive");
		assertTrue(host.top().isFinishing());
		assertNull(EgretRuntime.getRunning());
	}
}
