/*
 * Runs a Laya game in LayaGameActivity, where the plug-in manager starts the engine on the game's
 * URL and the game side asks the app for login and pay through LayaSdk. start() launches the
 * activity and dismisses the guide, and laya() sends one call, runs the follow-up commands and
 * returns what the game is told. The manager's start counter shows whether the engine ran, and a
 * login round trip must not restart it. Tokens are checked with token(), which EgretGameTest also
 * uses.
 */
package net.lorbetro.h5box.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.minovan.plugin.LayaPluginManager;
import com.renvirel.sdk.LayaSdk;

import java.io.File;
import java.security.MessageDigest;
import java.util.Base64;

import net.lorbetro.h5box.AppHost;
import net.lorbetro.h5box.activity.LayaGameActivity;
import net.lorbetro.h5box.server.Store;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A Laya game: the plug-in runs the game's URL; the game side (LayaSdk) asks the app for login and pay. */
@RunWith(RobolectricTestRunner.class)
public class LayaGameTest {

	private AppHost host;

	@Before
	public void setUp() {
		host = AppHost.start();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	private Store.Game start() {
		// The game is launched from the Store's full URL, orientation 1, core type 5 and
		// "launchstart" false; the game row is returned so callers can build expected values from
		// it.
		Store.Game g = host.server().store.games.get(15); // 神箭手, runtime 5
		host.launch(new Intent(RuntimeEnvironment.getApplication(), LayaGameActivity.class)
				.putExtra("url", host.server().store.url(g.url)).putExtra("gamename", g.name).putExtra("gameid", g.id)
				.putExtra("orientation", 1).putExtra("coretype", 5).putExtra("launchstart", false));
		host.run("click framelayout_home_guide");
		host.run("wait 500");
		return g;
	}

	/** The login token a game's server accepts: Base64 of the MD5 of the text. */
	static String token(String text) throws Exception {
		// The input is the openid, "_" and the expire time; its UTF-8 bytes are hashed with MD5
		// and the 16-byte digest is encoded as standard Base64.
		return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
	}

	/** The game's LayaSdk call (the first command) and the commands after it: what the game is told, or null. */
	private String laya(String... commands) {
		String[] call = commands[0].split(" ");
		// The first two words, such as "laya login", with ": " form the prefix the app's answer is
		// printed under; null when nothing was printed.
		return host.printed(call[0] + " " + call[1] + ": ", commands);
	}

	@Test
	public void engineRunsTheGameAndLogsInAndPaysThroughTheApp() throws Exception {
		LayaPluginManager engine = LayaPluginManager.getInstance();
		int starts = engine.getStarts();
		Store.Game g = start();
		assertEquals(starts + 1, engine.getStarts());
		assertEquals(host.server().store.url(g.url), engine.getOption("url"));
		// The orientation extra of 1 reaches the engine as portrait.
		assertEquals("portrait", engine.getScreenOrientation());
		assertEquals("laya", engine.getStartedEngine());
		// Starting the engine leaves the plug-in's directory under the app's files directory.
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "plugins/laya").isDirectory());

		// the game asks for a login: the login screen opens, and its result is the game's answer
		String login = laya("laya login", "wait 200", "text autocomplete_textview_name player1", "text edittext_password 123456",
				"click button_login", "wait 1500");
		assertTrue(host.top() instanceof LayaGameActivity);
		assertEquals(starts + 1, engine.getStarts()); // the running game is not restarted
		JSONObject answer = new JSONObject(login);
		assertEquals(1, answer.getInt("state"));
		String openid = host.server().store.userJson(host.server().store.findUser("player1")).getString("openid") + g.id;
		assertEquals(openid, answer.getString("openid"));
		assertEquals(token(openid + "_" + answer.getLong("expire_time")), answer.getString("access_token"));
		// asked again, the cached token and its expiry come back unchanged
		assertEquals(login, laya("laya checkLogin"));

		assertEquals("false", laya("laya pay p1 10 1 金币 desc", "wait 200", "click button_pay_cancel"));
		// The pay was already answered by the cancel, so this second result must not reach the
		// game.
		LayaSdk.getInstance().onPayback(true);
		assertNull("a late second result is not told to the game", host.printed("laya pay: ", "wait 1"));
	}

	@Test
	public void loggedOutGameGetsStateZeroAndPayRefused() {
		start();
		// Logged out, a check and a login left with back both give state 0, and pay is refused.
		assertEquals("{state:0}", laya("laya checkLogin"));
		assertEquals("{state:0}", laya("laya login", "wait 200", "back"));
		assertEquals("false", laya("laya pay p1 10 1 金币 desc", "wait 200"));
	}

	@Test
	public void offlineTheEngineIsNotStarted() {
		AppHost.offline();
		int starts = LayaPluginManager.getInstance().getStarts();
		start();
		assertEquals("请连接网络后重新再进游戏！", host.toast());
		// Offline, the toast is shown and the start counter is unchanged, so the engine never ran.
		assertEquals(starts, LayaPluginManager.getInstance().getStarts());
	}
}
