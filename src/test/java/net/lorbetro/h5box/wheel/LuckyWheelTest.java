/*
 * Tests LuckyWheelActivity against WheelEndpoints on AppHost's server, where gifts carry weights
 * and sector positions, turns records each spin and spins counts spins per user. setUp clears the
 * static session and verified phones, starts the host, then adds and logs in a fresh user. A spin
 * is a tap, a server turn, then the wheel rotating towards the gift until AwardActivity opens. The
 * award page steps through a form, a share step and a success step. Tests check the server's
 * turns, status and gold, as well as what the screen shows.
 */
package net.lorbetro.h5box.wheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import net.lorbetro.h5box.AppHost;
import net.lorbetro.h5box.R;
import net.lorbetro.h5box.activity.AccountActivity;
import net.lorbetro.h5box.activity.AwardActivity;
import net.lorbetro.h5box.activity.AwardRecordActivity;
import net.lorbetro.h5box.activity.LuckyWheelActivity;
import net.lorbetro.h5box.activity.RegisterActivity;
import net.lorbetro.h5box.activity.UserActivity;
import net.lorbetro.h5box.detail.GameDetailTest;
import net.lorbetro.h5box.fragment.PhoneVerifyFragment;
import net.lorbetro.h5box.server.Store;
import net.lorbetro.h5box.server.WheelEndpoints;
import net.lorbetro.h5box.util.UserSession;
import net.lorbetro.h5box.view.refresh.PullMode;
import net.lorbetro.h5box.view.refresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** The lucky wheel: a spin the server picks, the award page, claiming, and spins refused for gold. */
@RunWith(RobolectricTestRunner.class)
public class LuckyWheelTest {

	private AppHost host;
	private WheelEndpoints wheel;
	private Store.User user;

	@Before
	public void setUp() throws Exception {
		// a failing background thread (the chat client, not started here) would end the JVM through the app's CrashHandler
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
		UserSession.currentUser = null;
		UserSession.sessionToken = null;
		// Verified phones are static state that would otherwise carry over between tests.
		PhoneVerifyFragment.verifiedPhones = null;
		host = AppHost.start();
		wheel = WheelEndpoints.of(host.server());
		Store store = host.server().store;
		user = store.addUser("wheeler", "123456", "转盘手");
		host.login(user);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** Only this gift can be won. */
	private void only(int giftId) {
		// Weight 1 for the chosen gift and 0 for every other gift makes the server's pick land on
		// giftId alone.
		for (WheelEndpoints.Gift g : wheel.gifts.values()) {
			g.weight = g.id == giftId ? 1 : 0;
		}
	}

	private void openWheel() {
		host.launch(new Intent(RuntimeEnvironment.getApplication(), LuckyWheelActivity.class));
		host.run("wait 300");
		// Waits until the wheel's loading text is gone, meaning its data has arrived.
		host.waitUntil(() -> !host.texts().contains("正在获取数据"));
	}

	/** Taps the wheel's centre, waits for the server, lets the wheel run out. */
	private void spin() {
		startSpin();
		// Advancing the main looper's clock by 12 seconds lets the wheel's animation run out and
		// open the award page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		host.run("wait 300");
	}

	/** Taps the wheel's centre and waits for the server's gift: the wheel turns towards it. */
	private void startSpin() {
		int turns = wheel.turns.size();
		ViewGroup wheelView = (ViewGroup) host.view("lucky_wheel_view");
		host.run("tap lucky_wheel_view");
		// Done once a new turn is recorded and the wheel's first child has rotated: the reply
		// arrived and the turning began.
		host.waitUntil(() -> wheel.turns.size() > turns && wheelView.getChildAt(0).getRotation() != 0);
	}

	/** The newest turn (the data holds older ones). */
	private WheelEndpoints.Turn latest() {
		// turns keeps insertion order, so the last entry is the spin just made.
		return wheel.turns.get(wheel.turns.size() - 1);
	}

	/** Shares at the award page's share step, which leads to its last step. */
	private void share() {
		assertEquals("分享", text("textview_title"));
		host.run("click button_next");
		host.run("click textview_share_qq_friend");
		host.run("wait 500");
		assertEquals("领取成功", text("textview_title"));
	}

	private String text(String id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	@Test
	public void freeSpinStopsOnTheServersGiftAndOpensItsAwardPage() {
		user.gold = 100;
		// a listed gift on no sector (its "pos" empty) is never won, and the wheel still opens
		WheelEndpoints.Gift offWheel = new WheelEndpoints.Gift();
		offWheel.id = 6;
		offWheel.name = "谢谢参与";
		// An empty pos puts the gift on no sector, so the wheel still builds and can never stop on
		// it.
		offWheel.pos = "";
		wheel.gifts.put(offWheel.id, offWheel);
		openWheel();
		ViewGroup wheelView = (ViewGroup) host.view("lucky_wheel_view");
		int turns = wheel.turns.size();
		spin();
		assertEquals(turns + 1, wheel.turns.size());
		WheelEndpoints.Turn turn = latest();
		// Six 60-degree sectors, offset by 15. For example, rotation 70 gives 85/60 = 1.42: sector
		// 1 with fraction 0.42, which passes. Rotation 100 gives 1.92, whose fraction above 0.5
		// fails.
		float sector = ((wheelView.getChildAt(0).getRotation() + 15) % 360) / 60;
		assertTrue("the wheel stops on a sector of the gift", turn.gift.pos.contains(String.valueOf((int) sector))
				&& sector - (int) sector <= 0.5f);
		assertTrue(host.top() instanceof AwardActivity);
		assertEquals("恭喜您获得" + turn.gift.name, text("textview_award"));
		// The first spin costs nothing, so gold stays at 100.
		assertEquals("the first spin is free", 100, user.gold);
		// left unclaimed, the award opens again with the wheel
		host.run("back");
		// Back on the award page asks for confirmation; after leaving, the award is still
		// unclaimed, so reopening the wheel opens it again.
		host.run("click textview_positive");
		host.run("back");
		openWheel();
		assertTrue(host.top() instanceof AwardActivity);
		assertEquals("恭喜您获得" + turn.gift.name, text("textview_award"));
	}

	@Test
	public void aFailedSpinRequestLeavesTheWheelReadyForTheNextTap() {
		openWheel();
		// A null reply makes the spin request fail. Each of the two taps then shows exactly one
		// error toast, so the first failure did not lock the wheel.
		host.server().register("turn_j.ss", r -> null);
		for (int i = 0; i < 2; i++) {
			int toasts = ShadowToast.shownToastCount();
			host.run("tap lucky_wheel_view");
			host.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			assertEquals("请求出错，请重新再试", host.toast());
		}
	}

	@Test
	public void phoneCreditIsClaimedWithANumberTypedTwiceAndShared() {
		only(3);
		openWheel();
		spin();
		assertEquals("领取话费", text("textview_title"));
		// The first next is refused until the number is typed a second time; the turn then stores
		// it as rid with status 1.
		host.run("text edittext_phone 13800138000");
		host.run("click button_next");
		assertEquals("请再次输入手机号码", host.toast());
		host.run("text edittext_verify 13800138000");
		host.run("click button_next");
		share();
		host.run("click button_next");
		host.waitUntil(() -> host.top() instanceof LuckyWheelActivity);
		assertTrue(host.top() instanceof LuckyWheelActivity);
		WheelEndpoints.Turn turn = latest();
		assertEquals(1, turn.status);
		assertEquals("13800138000", turn.rid);
	}

	@Test
	public void anUnclaimedGoldAwardIsClaimedFromThePagedRecordsAndItsRowUpdates() throws Exception {
		// the data holds 25 turns of player1, newest first in the records; row 5 (10 gold) is unclaimed
		Store.User player = host.server().store.findUser("player1");
		host.login(player);
		int gold = player.gold;
		openWheel();
		assertTrue("the unclaimed award opens with the wheel", host.top() instanceof AwardActivity);
		host.run("back");
		host.run("click textview_positive");
		host.run("click button_award_record");
		host.waitUntil(() -> host.texts().contains("领奖"));
		PullToRefreshListView pull = (PullToRefreshListView) host.view("listview_game");
		ListView list = pull.getRefreshableView();
		assertEquals("a page of 20", 20, list.getAdapter().getCount());
		// Pulling up loads the last 5 rows; with nothing left to load, the pull mode becomes
		// DISABLED.
		GameDetailTest.pullUp(host, "listview_game", list);
		assertEquals(25, list.getAdapter().getCount());
		assertEquals(PullMode.Mode.DISABLED, pull.getMode());
		// Clicks the textview_3 view in list row 5, which is that row's claim button.
		host.run("click textview_3 5");
		host.run("wait 300");
		assertEquals("gold skips the form", "分享", text("textview_title"));
		host.run("click button_next");
		host.run("click textview_share_qq_friend");
		host.run("wait 500");
		host.run("click button_next");
		host.waitUntil(() -> host.top() instanceof AwardRecordActivity);
		host.run("wait 300");
		assertEquals(gold + 10, player.gold);
		assertEquals(2, wheel.turns.get(19).status);
		// Children are numbered from the first visible row, so row 5 is child 5 minus that
		// position.
		TextView status = (TextView) list.getChildAt(5 - list.getFirstVisiblePosition()).findViewById(R.id.textview_3);
		assertEquals("已发奖", status.getText().toString());
	}

	@Test
	public void spinWithoutGoldOffersARechargeAndLeavesTheWheelReady() {
		user.gold = 10;
		// One recorded spin uses up the free spin, and 10 gold is too little for a paid one: no
		// turn is recorded, no gold is taken, and the dialog's positive button opens the recharge
		// screen.
		wheel.spins.put("u" + user.id, 1);
		openWheel();
		int turns = wheel.turns.size();
		host.run("tap lucky_wheel_view");
		host.waitUntil(() -> host.texts().contains("您的金豆不足"));
		assertTrue(host.run("show") + host.toast(), host.texts().contains("您的金豆不足"));
		assertEquals(turns, wheel.turns.size());
		assertEquals(10, user.gold);
		host.run("click textview_positive");
		assertTrue(host.top() instanceof AccountActivity);
	}

	@Test
	public void backIsRefusedWhileTheWheelTurnsAndAClosedScreenOpensTheAwardPageOnce() {
		host.launch(new Intent(RuntimeEnvironment.getApplication(), UserActivity.class));
		host.run("click linearlayout_lucky_wheel");
		host.run("wait 300");
		host.waitUntil(() -> !host.texts().contains("正在获取数据"));
		// With frames paused they arrive only as the clock advances, so the wheel keeps turning
		// while back and the back image are refused.
		ShadowChoreographer.setPaused(true); // frames come with the clock, so the wheel turns for its whole time
		startSpin();
		host.run("back");
		assertEquals("正在抽奖中，请稍后再试", host.toast());
		assertTrue(host.top() instanceof LuckyWheelActivity);
		host.run("click imageview_back");
		assertTrue(host.top() instanceof LuckyWheelActivity);
		// the system closes the screen mid-spin: the stopped spin ends once, with the award page
		host.top().finish();
		host.run("wait 300");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		host.run("wait 300");
		assertTrue(host.top() instanceof AwardActivity);
		ShadowChoreographer.setPaused(false);
		host.run("back");
		host.run("click textview_positive");
		host.run("wait 300");
		assertTrue(host.top() instanceof UserActivity);
	}

	@Test
	public void cashIsClaimedWithAnAlipayAccount() {
		only(4);
		openWheel();
		spin();
		assertEquals("领取现金", text("textview_title"));
		host.run("click button_next");
		// An empty account is refused with a toast and the form step stays; with an account
		// entered the claim goes on to sharing and ends with status 1 and the account as rid.
		assertEquals("支付宝账号不能为空", host.toast());
		assertEquals("领取现金", text("textview_title"));
		host.run("text edittext_account pay@example.com");
		host.run("click button_next");
		share();
		host.run("click button_next");
		host.waitUntil(() -> host.top() instanceof LuckyWheelActivity);
		WheelEndpoints.Turn turn = latest();
		assertEquals("processing", 1, turn.status);
		assertEquals("pay@example.com", turn.rid);
	}

	@Test
	public void aGuestClaimsTheAwardByRegistering() {
		// The session is cleared after setUp's login, so the user spins as a guest and is sent to
		// RegisterActivity after sharing.
		UserSession.currentUser = null;
		UserSession.sessionToken = null;
		only(2);
		openWheel();
		spin();
		assertTrue(host.top() instanceof AwardActivity);
		share();
		host.run("click button_next");
		assertTrue(host.top() instanceof RegisterActivity);
		host.run("text edittext_name lucky1");
		host.run("text edittext_password 123456");
		host.run("text edittext_email lucky1@example.com");
		host.run("click button_next");
		host.waitUntil(() -> host.top() instanceof LuckyWheelActivity);
		assertTrue(host.top() instanceof LuckyWheelActivity);
		Store.User lucky = host.server().store.findUser("lucky1");
		WheelEndpoints.Turn turn = latest();
		assertEquals(lucky, turn.user);
		assertEquals("delivered", 2, turn.status);
		// Registering claims the award for the new user: the turn is theirs, delivered with status
		// 2, and their gold is 50.
		assertEquals(50, lucky.gold);
		assertTrue(UserSession.isLoggedIn());
	}
}
