/*
 * Hosts the app's four main tabs in a swipe pager, runs at most one background login per day, and
 * handles double-press-to-exit. onCreate wires the layout and handler, builds or recovers the four
 * tab fragments, then decides whether to send a login request. The replies come back through the
 * handler into onMessage, which records the login time in preferences. Tab label clicks go through
 * selectTab, which uses currentTab to keep the highlighted label and the pager position in step.
 * The exitPending flag is shared between the back-key handler and a delayed handler message that
 * clears it.
 */
package net.lorbetro.h5box.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.fentenix.mpay.ifmgr.SDKApi;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.adapter.TabPagerAdapter;
import net.lorbetro.h5box.fragment.GameCategoryFragment;
import net.lorbetro.h5box.fragment.GameMasterFragment;
import net.lorbetro.h5box.fragment.HomeFragment;
import net.lorbetro.h5box.fragment.SearchFragment;
import net.lorbetro.h5box.push.PushManager;
import net.lorbetro.h5box.util.AppAccessor;
import net.lorbetro.h5box.util.ChatManager;
import net.lorbetro.h5box.util.DateUtil;
import net.lorbetro.h5box.util.EmojiManager;
import net.lorbetro.h5box.util.HttpUtil;
import net.lorbetro.h5box.util.LoginLauncher;
import net.lorbetro.h5box.util.Logger;
import net.lorbetro.h5box.util.PrefsStore;
import net.lorbetro.h5box.util.ResponseParser;
import net.lorbetro.h5box.util.UserSession;
import net.lorbetro.h5box.util.ValidityTracker;
import net.lorbetro.h5box.view.CustomViewPager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 *
 * 主界面，承载四个标签页
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Handler message codes: MSG_RESET_EXIT ends the exit window, MSG_LOGIN carries the reply to a
	 * session login, and MSG_AUTO_LOGIN carries the reply to a device login.
	 */
	public static final int MSG_RESET_EXIT = 101;
	public static final int MSG_LOGIN = 104;
	public static final int MSG_AUTO_LOGIN = 105;

	/**
	 * How long, in milliseconds, a first back press keeps exitPending set.
	 */
	private static final long EXIT_DELAY_MILLIS = 1000;

	Intent intent;

	private CustomViewPager viewPager;
	private TextView[] tabViews;

	private HomeFragment homeFragment;
	GameCategoryFragment categoryFragment;
	GameMasterFragment gameMasterFragment;
	private SearchFragment searchFragment;

	/**
	 * Index of the highlighted tab label; it starts at 0, matching the label selected at the end
	 * of initViews.
	 */
	private int currentTab;
	private boolean exitPending = false;
	private Bundle savedState;

	/**
	 * Handed to the update agent in initUpdateSdk.
	 */
	final com.umeng.update.UmengUpdateListener updateListener = new MainUpdateListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and showBanner are set before super.onCreate, so the base class's onCreate
		// already finds both in place.
		setContentView(R.layout.activity_main);
		showBanner = true;
		super.onCreate(savedInstanceState);

		// Kept so that initViews, called below, can tell whether the system restored the
		// fragments.
		savedState = savedInstanceState;
		
		SDKApi.init(this, 1, "YOUR_FENTENIX_APP_ID");

		// Must exist before autoLogin runs, because its requests report back through this handler.
		handler = new BaseActivityHandler(this);

		PushManager.luckyWheelBadge = true;
		AppAccessor.addUnreadCount(this, 1);

		initViews();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		EmojiManager.getInstance().updateSizes(dm.density);

		initUpdateSdk();

		ValidityTracker.checkPostInstall(this);
		autoLogin();

		showHomeGuideIfNeeded();
	}
	
	/**
	 * 判断是否显示“首页引导”
	 */
	private void showHomeGuideIfNeeded() {
		boolean showGuide = new PrefsStore(this).getBoolean("show_home_guide", true);
		if(showGuide)
			startActivity(new Intent(this, HomeGuideActivity.class));
	}

	private void initViews() {
		viewPager = (CustomViewPager) findViewById(R.id.main_viewpager);

		tabViews = new TextView[4];
		tabViews[0] = (TextView) findViewById(R.id.text_homepage);
		tabViews[1] = (TextView) findViewById(R.id.text_category);
		tabViews[2] = (TextView) findViewById(R.id.text_gamemaster);
		tabViews[3] = (TextView) findViewById(R.id.text_search);

		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i].setOnClickListener(this);
			helper.scaleText(tabViews[i]);
		}

		// After recreation, the fragment manager has already restored the tab fragments under the
		// tag that the support library's FragmentPagerAdapter gives them: "android:switcher:" plus
		// the pager id plus the position. Reusing them keeps the list pointing at those same
		// instances rather than at new copies.
		if (savedState != null) {
			homeFragment = (HomeFragment) getSupportFragmentManager()
					.findFragmentByTag(
							"android:switcher:" + R.id.main_viewpager + ":"
									+ 0);

			categoryFragment = (GameCategoryFragment) getSupportFragmentManager()
					.findFragmentByTag(
							"android:switcher:" + R.id.main_viewpager + ":"
									+ 1);
			gameMasterFragment = (GameMasterFragment) getSupportFragmentManager()
					.findFragmentByTag(
							"android:switcher:" + R.id.main_viewpager + ":"
									+ 2);

			searchFragment = (SearchFragment) getSupportFragmentManager()
					.findFragmentByTag(
							"android:switcher:" + R.id.main_viewpager + ":"
									+ 3);
		}

		// Any fragment not found is created new, and on a fresh start all four are.
		if (homeFragment == null)
			homeFragment = new HomeFragment();
		if (categoryFragment == null)
			categoryFragment = new GameCategoryFragment();
		if (gameMasterFragment == null)
			gameMasterFragment = new GameMasterFragment();
		if (searchFragment == null)
			searchFragment = new SearchFragment();

		// The list order fixes pager positions 0 to 3, the same indexes used by tabViews, onClick
		// and the tags above.
		List<Fragment> fragmentList = new ArrayList<Fragment>();
		fragmentList.add(homeFragment);
		fragmentList.add(categoryFragment);
		fragmentList.add(gameMasterFragment);
		fragmentList.add(searchFragment);

		viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(),
				fragmentList));
		viewPager.setOnPageChangeListener(new MainPageListener(this));
		viewPager.setViewTouchMode(true);
		tabViews[0].setSelected(true);
	}

	/**
	 * Sends at most one login request per launch: none when offline, a session login when a user
	 * is logged in, and otherwise a device login. In both login cases the request is skipped when
	 * DateUtil.daysBetween reports a gap of 0 days since the last login. It is sent when the gap
	 * is non-zero or cannot be computed (null).
	 */
	private void autoLogin() {
		String versionName = null;
		if (!HttpUtil.isNetworkConnected(this)) {
		} else if (UserSession.isLoggedIn()) {
			// 一天内不会重复登录
			Long dayGap = DateUtil.daysBetween(new Date(),
					DateUtil.parseDate(UserSession.currentUser.getLastLoginTime(),
							"yyyy-MM-dd'T'HH:mm:ss"));
			// The last login time here comes from the user record, parsed with the pattern
			// yyyy-MM-dd'T'HH:mm:ss. For example, a gap of 0 sends nothing, while a gap of 1 or a
			// failed parse sends a request.
			if (dayGap == null || dayGap.longValue() != 0) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("uv",
						UserSession.sessionToken));
				params.add(new BasicNameValuePair("action", "autologin"));
				params.add(new BasicNameValuePair("deviceid", PushManager
						.getToken(this)));
				params.add(new BasicNameValuePair("channelid",
						new StringBuilder().append(AppAccessor.channelId)
								.toString()));
				params.add(new BasicNameValuePair("platform", "1"));

				try {
					PackageManager packageManager = getPackageManager();
					// If the package lookup fails, versionName stays null and is still added as
					// the version value.
					versionName = packageManager.getPackageInfo(
							getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				params.add(new BasicNameValuePair("version", versionName));

				// The reply arrives in onMessage as MSG_LOGIN.
				HttpUtil.postAsync(HttpUtil.baseUrl + HttpUtil.apiPath
						+ "user_j.ss", params, handler, MSG_LOGIN, 0);
			}
		} else {
			PrefsStore prefs = new PrefsStore(this, "68wan_h5box_main");
			// Without a session, the locally stored time is used instead. Before anything is
			// stored, the default of -1 gives a date just before 1970, so the gap is non-zero and
			// the first launch sends a request.
			Long dayGap = DateUtil.daysBetween(new Date(),
					new Date(prefs.getLong("lastLoginTime", -1)));
			if (dayGap == null || dayGap.longValue() != 0) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", "autologin"));
				params.add(new BasicNameValuePair("deviceid", PushManager
						.getToken(this)));
				params.add(new BasicNameValuePair("channelid",
						new StringBuilder().append(AppAccessor.channelId)
								.toString()));
				params.add(new BasicNameValuePair("platform", "1"));

				try {
					PackageManager packageManager = getPackageManager();
					versionName = packageManager.getPackageInfo(
							getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				params.add(new BasicNameValuePair("version", versionName));

				// The reply arrives in onMessage as MSG_AUTO_LOGIN.
				HttpUtil.postAsync(HttpUtil.baseUrl + HttpUtil.apiPath
						+ "user_j.ss", params, handler, MSG_AUTO_LOGIN, 0);
				Logger.log("result", "device login");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_homepage:
			selectTab(0);
			break;
		case R.id.text_category:
			selectTab(1);
			break;
		case R.id.text_gamemaster:
			selectTab(2);
			break;
		case R.id.text_search:
			selectTab(3);
			break;
		}
	}

	public GameCategoryFragment getCategoryFragment() {
		return categoryFragment;
	}

	public HomeFragment getHomeFragment() {
		return homeFragment;
	}

	/**
	 * 选中指定标签页
	 */
	private void selectTab(int index) {
		// Un-highlights the current label first. An index outside 0 to 3 changes neither
		// currentTab nor the pager.
		if (currentTab >= 0 && currentTab < tabViews.length) {
			tabViews[currentTab].setSelected(false);
		}
		if (index >= 0 && index < tabViews.length) {
			currentTab = index;
			tabViews[currentTab].setSelected(true);
			// Passing true animates the pager's scroll to the page.
			viewPager.setCurrentItem(index, true);
		}
	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);

		switch (msg.what) {
		case MSG_RESET_EXIT:
			exitPending = false;
			break;
		case MSG_LOGIN:
			// Only a parsed flag of "ok" counts as success. It marks the session for saving and
			// stores the current time, which the not-logged-in path of autoLogin later compares
			// against.
			if (msg.arg1 == HttpUtil.resultSuccess) {
				ResponseParser rp = new ResponseParser();
				String flag = rp.parseLogin((String) msg.obj);
				if ("ok".equals(flag)) {
					UserSession.pendingSave = true;
					PrefsStore prefs = new PrefsStore(this,
							"68wan_h5box_main");
					prefs.putLong("lastLoginTime", new Date().getTime());
				} else {
					showToast("登录失败");
				}
			} else {
				// A network failure shows a timeout or generic error message and leaves the stored
				// time unchanged, so the next launch tries again.
				if (msg.arg1 == HttpUtil.resultTimeout) {
					showToastRes(R.string.http_timeout);
				} else {
					showToastRes(R.string.http_error);
				}
			}
			break;
		case MSG_AUTO_LOGIN:
			// The device login stores the time on any successful reply without parsing it, and a
			// failure is not reported.
			if (msg.arg1 == HttpUtil.resultSuccess) {
				PrefsStore prefs = new PrefsStore(this,
						"68wan_h5box_main");
				prefs.putLong("lastLoginTime", new Date().getTime());
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An intent with relogin set to true, delivered to this existing activity, opens the login
		// screen.
		boolean isRelogin = intent.getBooleanExtra("relogin", false);
		if (isRelogin)
			LoginLauncher.startLoginForResult(this, new Bundle(), 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// sessionReady is consumed once: the home tab is told to reload and the flag is cleared,
		// so later resumes do nothing until the flag is set again.
		if (UserSession.sessionReady) {
			if (homeFragment != null)
				homeFragment.setNeedReload(true);
			UserSession.sessionReady = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		int size = AppAccessor.getResumeCount(this);
		// When getResumeCount is below 1, the chat session is closed and the process is killed.
		// Otherwise the exit is left pending.
		if (size < 1) {
			Logger.log("result", "exit");
			// The chat session is logged out before the process ends.
			ChatManager.getInstance().logout();
			System.exit(0);
		} else {
			AppAccessor.setExitPending(this, true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {
		// Back is routed to the double-press check, and every other key gets the default handling.
		case KeyEvent.KEYCODE_BACK:
			handleBackPressed();
			flag = false;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Two back presses within EXIT_DELAY_MILLIS finish the activity. The first press sets
	 * exitPending and schedules MSG_RESET_EXIT. For example, presses at 0 ms and 600 ms exit;
	 * presses at 0 ms and 1500 ms find the flag already cleared, so the second press starts a new
	 * 1000 ms window.
	 */
	private void handleBackPressed() {
		if (exitPending) {
			finish();
			cancelToast();
		} else {
			exitPending = true;
			showToast("再按一次退出应用");
			handler.sendEmptyMessageDelayed(MSG_RESET_EXIT, EXIT_DELAY_MILLIS);
		}
	}

	/**
	 * 初始化自动升级组件
	 */
	private void initUpdateSdk() {
		com.umeng.update.UmengUpdateAgent.c(true);

		com.umeng.update.UmengUpdateAgent.b(false);

		com.umeng.update.UmengUpdateAgent.c(this);

		com.umeng.update.UmengUpdateAgent.a(false);

		com.umeng.update.UmengUpdateAgent.setUpdateListener(updateListener);
	}
}
