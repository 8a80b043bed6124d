/*
 * Runs two services against AppHost's server. The first fetches game 13's raw reply, parses it
 * into GameInfo, checks that its runtime maps to EgretGameActivity, saves it through GameConfig
 * and loads it back field by field. The second runs DeviceRegisterTask with a reply that is not ok
 * and then with the server's normal reply, and checks the post_install preference after each.
 */
package net.lorbetro.h5box.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.lorbetro.h5box.AppHost;
import net.lorbetro.h5box.activity.EgretGameActivity;
import net.lorbetro.h5box.model.GameInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bundled game's settings and the install report, on the server's replies. */
@RunWith(RobolectricTestRunner.class)
public class CoreServicesTest {

	private AppHost host;
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		host = AppHost.start();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void gameFromTheServerIsSavedAndLoadedBackAndOpensItsRuntimeScreen() throws Exception {
		String reply;
		// HttpUtil.baseUrl and apiPath point at the host's server while it runs, so this reads the
		// same reply the app would get.
		try (InputStream in = new URL(HttpUtil.baseUrl + HttpUtil.apiPath + "game_j.ss?gid=13").openStream()) {
			reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		GameInfo parsed = new ResponseParser().parseGameInfo(reply);
		assertEquals(EgretGameActivity.class, GameConfig.getActivityClass(parsed.getRuntime()));

		GameConfig.gameInfo = parsed;
		GameConfig.save(context, false);
		// The static field is cleared between save and load, so every loaded value must come back
		// from the stored preferences rather than from memory.
		GameConfig.gameInfo = null;
		GameConfig.load(context);
		GameInfo loaded = GameConfig.gameInfo;
		assertEquals(13, GameConfig.gameId);
		assertEquals(parsed.getName(), loaded.getName());
		assertEquals(parsed.getIcon(), loaded.getIcon());
		assertEquals(parsed.getUrl(), loaded.getUrl());
		assertEquals(parsed.getOrientation(), loaded.getOrientation());
		assertEquals(parsed.getFree(), loaded.getFree());
		assertEquals(parsed.getIntro(), loaded.getIntro());
		assertEquals(2, loaded.getRuntime());
	}

	@Test
	public void installReportCountsOnlyWhenTheServerSaysOk() {
		PrefsStore prefs = new PrefsStore(context);
		// This handler replaces the device registration reply with an empty message. run() is
		// called directly, so the task finishes before the check; post_install stays true, leaving
		// the report pending.
		host.server().register("device_reg_j.ss", request -> "{\"msg\":\"\"}");
		new DeviceRegisterTask(context).run();
		assertTrue(prefs.getBoolean("post_install", true));

		host.stop();
		// A fresh host answers with its normal reply, which the task takes as ok and clears the
		// flag.
		host = AppHost.start();
		new DeviceRegisterTask(context).run();
		assertFalse(prefs.getBoolean("post_install", true));
	}
}
