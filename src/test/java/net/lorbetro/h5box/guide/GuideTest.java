/*
 * Tests the first-run ViewPager guide, the home overlay guide and the update badge, each starting
 * the app through AppHost. Two preferences in the default PrefsStore pick the guide:
 * launchFirst_1.4.0 and show_home_guide both read as true on a fresh app, and each guide sets its
 * own flag to false when it finishes. There is no @Before: each test sets the flags it needs, then
 * creates the host. tearDown puts the update agent's test answer back to no update, so one test's
 * answer never reaches the next.
 */
package net.lorbetro.h5box.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.update.UmengUpdateAgent;

import net.lorbetro.h5box.AppHost;
import net.lorbetro.h5box.R;
import net.lorbetro.h5box.activity.GuideActivity;
import net.lorbetro.h5box.activity.HomeGuideActivity;
import net.lorbetro.h5box.activity.MainActivity;
import net.lorbetro.h5box.activity.UserActivity;
import net.lorbetro.h5box.util.PrefsStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first-run guide, the home overlay guide and the update check. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

	private final PrefsStore prefs = new PrefsStore(RuntimeEnvironment.getApplication());
	private AppHost host;

	@After
	public void tearDown() {
		UmengUpdateAgent.setTestAnswer(UmengUpdateAgent.STATUS_NO_UPDATE);
		host.stop();
	}

	/**
	 * ViewPager keeps neighbouring pages as children, so a lookup through the pager could hit a
	 * hidden copy on another page. This walks each child and returns the first visible match, or
	 * null.
	 */
	private View shown(View pager, int id) {
		for (int i = 0; i < ((ViewGroup) pager).getChildCount(); i++) {
			View v = ((ViewGroup) pager).getChildAt(i).findViewById(id);
			if (v != null && v.getVisibility() == View.VISIBLE) {
				return v;
			}
		}
		return null;
	}

	@Test
	public void firstLaunchShowsTheGuideOnce() {
		// launch() with no intent is a normal app start through the launch screen.
		host = AppHost.start().launch();
		host.run("wait 1000");
		assertTrue(host.top() instanceof GuideActivity);
		assertFalse(prefs.getBoolean("launchFirst_1.4.0", true));
		ViewPager pager = (ViewPager) host.view("viewpager_home");
		// On page 2 the skip button is hidden and the visible next button finishes the guide.
		pager.setCurrentItem(2);
		host.run("wait 300");
		assertEquals(View.GONE, host.view("button_skip").getVisibility());
		shown(pager, R.id.button_next).performClick(); // 马上体验
		host.run("wait 500");
		assertTrue(host.top() instanceof HomeGuideActivity); // over the main screen

		// A second start skips the guide because the first one cleared its flag.
		host.launch();
		host.run("wait 1000");
		assertFalse(host.top() instanceof GuideActivity);
	}

	@Test
	public void homeGuideShowsTwoStepsOnlyOnce() {
		// With the first-run guide marked seen, the home overlay appears; the first tap shows its
		// second step and the second tap closes it for good.
		prefs.putBoolean("launchFirst_1.4.0", false);
		host = AppHost.start().launch();
		host.run("wait 1000");
		host.run("click framelayout_home_guide");
		assertTrue(host.texts().contains("点击任意处开始游戏"));
		host.run("click framelayout_home_guide");
		assertTrue(host.top() instanceof MainActivity);
		assertFalse(prefs.getBoolean("show_home_guide", true));
		host.launch();
		host.run("wait 1000");
		assertTrue(host.top() instanceof MainActivity);
	}

	@Test
	public void updateAnswerShowsTheBadgeUntilChecked() {
		prefs.putBoolean("launchFirst_1.4.0", false);
		prefs.putBoolean("show_home_guide", false);
		// An update answer makes the user screen show the badge. After the answer changes to no
		// update, tapping the version row shows a toast and hides the badge.
		UmengUpdateAgent.setTestAnswer(UmengUpdateAgent.STATUS_UPDATE);
		host = AppHost.start().launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		host.run("wait 500");
		host.run("click async_imageview_head");
		assertTrue(host.top() instanceof UserActivity);
		assertEquals(View.VISIBLE, host.view("imageview_notification_version_update").getVisibility());
		UmengUpdateAgent.setTestAnswer(UmengUpdateAgent.STATUS_NO_UPDATE);
		host.run("click linearlayout_version_update");
		host.run("wait 300");
		assertEquals("已是最新版本", host.toast());
		assertEquals(View.GONE, host.view("imageview_notification_version_update").getVisibility());
	}
}
