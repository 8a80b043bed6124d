package net.lorbetro.h5box.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.minovan.plugin.LayaPluginManager;
import com.renvirel.sdk.LayaSdk;

import java.io.File;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.ArrayList;
import java.util.List;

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
	private final List<String> logins = new ArrayList<>();
	private final List<Boolean> pays = new ArrayList<>();

	@Before
	public void setUp() {
		host = AppHost.start();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** A game of that engine (runtime), added to the server's catalogue. */
	static Store.Game engineGame(AppHost host, int runtime, String url) {
		Store.Game g = new Store.Game();
		g.id = 20 + runtime;
		g.runtime = runtime;
		g.orientation = 2;
		g.free = 1;
		g.name = "引擎游戏" + runtime;
		g.icon = g.adImg = g.intro = g.screenshot = "";
		g.url = url == null ? "game/" + g.id + "/index.html" : url;
		g.addTime = "2026-06-01T10:00:00";
		host.server().store.games.put(g.id, g);
		return g;
	}

	private Store.Game start() {
		Store.Game g = engineGame(host, 5, null);
		host.launch(new Intent(RuntimeEnvironment.getApplication(), LayaGameActivity.class)
				.putExtra("url", host.server().store.url(g.url)).putExtra("gamename", g.name).putExtra("gameid", g.id)
				.putExtra("orientation", 1).putExtra("coretype", 5).putExtra("launchstart", false));
		host.run("click framelayout_home_guide");
		host.run("wait 500");
		return g;
	}

	/** The login token a game's server accepts: Base64 of the MD5 of the text. */
	static String token(String text) throws Exception {
		return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
	}

	private void pay() {
		LayaSdk.getInstance().pay("p1", 10, 1, "金币", "desc", suc -> pays.add(suc));
		host.run("wait 200");
	}

	@Test
	public void engineRunsTheGameAndLogsInAndPaysThroughTheApp() throws Exception {
		LayaPluginManager engine = LayaPluginManager.getInstance();
		int starts = engine.getStarts();
		Store.Game g = start();
		assertEquals(starts + 1, engine.getStarts());
		assertEquals(host.server().store.url(g.url), engine.getOption("url"));
		assertEquals("portrait", engine.getScreenOrientation());
		assertEquals("laya", engine.getStartedEngine());
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "plugins/laya").isDirectory());

		// the game asks for a login: the login screen opens, and its result is the game's answer
		LayaSdk.getInstance().login(info -> logins.add(info));
		host.run("wait 200");
		host.run("text autocomplete_textview_name player1");
		host.run("text edittext_password 123456");
		host.run("click button_login");
		host.run("wait 1500");
		assertTrue(host.top() instanceof LayaGameActivity);
		assertEquals(starts + 1, engine.getStarts()); // the running game is not restarted
		assertEquals(1, logins.size());
		JSONObject answer = new JSONObject(logins.get(0));
		assertEquals(1, answer.getInt("state"));
		String openid = host.server().store.userJson(host.server().store.findUser("player1")).getString("openid") + g.id;
		assertEquals(openid, answer.getString("openid"));
		assertEquals(token(openid + "_" + answer.getLong("expire_time")), answer.getString("access_token"));
		// asked again, the cached token and its expiry come back unchanged
		assertEquals(logins.get(0), LayaSdk.getInstance().checkLogin());

		pay();
		host.run("click button_pay_cancel");
		assertEquals(List.of(false), pays);
		LayaSdk.getInstance().onPayback(true);
		assertEquals(1, pays.size());
	}

	@Test
	public void loggedOutGameGetsStateZeroAndPayRefused() {
		start();
		assertEquals("{state:0}", LayaSdk.getInstance().checkLogin());
		LayaSdk.getInstance().login(info -> logins.add(info));
		host.run("wait 200");
		host.run("back");
		assertEquals(List.of("{state:0}"), logins);
		pay();
		assertEquals(List.of(false), pays);
	}

	@Test
	public void offlineTheEngineIsNotStarted() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		int starts = LayaPluginManager.getInstance().getStarts();
		start();
		assertEquals("请连接网络后重新再进游戏！", host.toast());
		assertEquals(starts, LayaPluginManager.getInstance().getStarts());
	}
}
