/*
 * Drives recharges end to end in Robolectric: each test logs in a user holding 40 gold and opens
 * the account screen with the gold still needed. It then goes through the pay SDK's screen, whose
 * answer reaches the account screen when that screen closes. WheelEndpoints on the in-process
 * server keeps the orders and exchanges that the transaction screen pages through. No payment here
 * ever counts, so the balance stays at 40. The pay SDK keeps its answer in static fields, so
 * tearDown restores it along with the session.
 */
package net.lorbetro.h5box.wheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;

import java.time.Duration;

import com.fentenix.mpay.ifmgr.PayActivity;
import com.fentenix.mpay.ifmgr.SDKApi;

import net.lorbetro.h5box.AppHost;
import net.lorbetro.h5box.activity.AccountActivity;
import net.lorbetro.h5box.activity.TransactionActivity;
import net.lorbetro.h5box.detail.GameDetailTest;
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
import org.robolectric.shadows.ShadowToast;

/** Recharge: an order from the server, the pay SDK's card screen, which answers unpaid; the records. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

	private AppHost host;
	private WheelEndpoints wheel;
	private Store.User user;

	@Before
	public void setUp() throws Exception {
		// a failing background thread (the chat client, not started here) would end the JVM through the app's CrashHandler
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
		host = AppHost.start();
		wheel = WheelEndpoints.of(host.server());
		Store store = host.server().store;
		user = store.addUser("payer", "123456", "充值人");
		// Every test checks that these 40 gold are left untouched after a failed, cancelled or
		// unverified payment.
		user.gold = 40;
		host.login(user);
	}

	@After
	public void tearDown() {
		// SDKApi keeps the answer in static fields, so a paid answer set by
		// aPaidAnswerFailsTheSignatureCheck would otherwise carry into later tests; this puts back
		// the default unpaid answer.
		SDKApi.setTestAnswer(1002, null, "未支付");
		host.stop();
		// UserSession holds the login in static fields that outlive the host, so they are cleared
		// and the next test starts logged out.
		UserSession.currentUser = null;
		UserSession.sessionToken = null;
	}

	/** Opens the account screen for the gold still needed, recharges and pays with a card on the pay screen. */
	private void rechargeWithCard(int money) {
		host.launch(new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class).putExtra("money", money));
		host.run("click button_recharge");
		host.waitUntil(() -> host.top() instanceof PayActivity);
		assertTrue(host.top() instanceof PayActivity);
		// A 16-digit number and an 8-digit password pass the checks that
		// cardPayRefusesAnEmptyCardNumberAndAShortPassword exercises, so the submit reaches the
		// SDK's answer.
		host.run("text pay_no 1234567890123456");
		host.run("text pay_pass 12345678");
		host.run("click btn_submit");
		// Gives the posted answer time to arrive before callers read the toast.
		host.run("wait 200");
	}

	@Test
	public void unpaidRechargeShowsTheFailureAndLeavesTheBalance() {
		rechargeWithCard(150);
		assertEquals("未支付", host.toast());
		// An unpaid answer leaves the pay screen open, so only backing out closes it and hands the
		// stored result to the account screen, which shows 支付失败！.
		host.run("back");
		host.run("wait 200");
		assertTrue(host.top() instanceof AccountActivity);
		assertEquals("支付失败！", host.toast());
		assertEquals(40, user.gold);
		assertEquals(40, UserSession.currentUser.getGold());
		// The order is created even though it is never paid; its money is in fen, so 2000 is the
		// 20元 option chosen for 150 gold.
		assertEquals(1, wheel.orders.size());
		assertEquals("20元 preselected for 150 gold", 2000, wheel.orders.get(0).money);
		assertFalse(wheel.orders.get(0).paid);

		host.run("click textview_forward");
		// Waiting for 未支付 rather than for the screen makes sure the records have loaded, not just
		// that the screen opened.
		host.waitUntil(() -> host.texts().contains("未支付"));
		assertTrue(host.top() instanceof TransactionActivity);
		assertTrue(host.texts().contains("20元"));
		assertTrue(host.texts().contains("未支付"));
	}

	@Test
	public void transactionTabsPageTheirOwnRecordsAndListTheGoldSpentInGames() throws Exception {
		// Twelve recharges of 1元 to 12元 (100 to 1200 fen) with one timestamp, so paging has 10
		// rows plus 2 to show.
		for (int i = 1; i <= 12; i++) {
			WheelEndpoints.Order order = new WheelEndpoints.Order();
			order.id = i;
			order.user = user;
			order.money = i * 100;
			order.addTime = Store.now();
			wheel.orders.add(order);
		}
		Store.Game game = host.server().store.games.values().iterator().next();
		// One exchange record, shown on the exchange tab as 钻石 x 3 at 60 gold.
		WheelEndpoints.recordExchange(host.server(), user, game, "钻石", 3, 60, true);
		host.launch(new Intent(RuntimeEnvironment.getApplication(), TransactionActivity.class));
		host.run("wait 300");
		host.waitUntil(() -> !host.texts().contains("数据加载中"));
		PullToRefreshListView pull = (PullToRefreshListView) host.view("listview_transaction");
		ListView list = pull.getRefreshableView();
		assertEquals("a page of 10, newest first", 10, list.getAdapter().getCount());
		// Oldest-first order would put 1元 to 10元 on the first page, so finding 12元 there confirms
		// the newest-first order.
		assertTrue(host.texts().contains("12元"));
		// The second page holds only the last 2 rows; after that short page the list stops paging,
		// so pulling is disabled.
		GameDetailTest.pullUp(host, "listview_transaction", list);
		assertEquals(12, list.getAdapter().getCount());
		assertEquals(PullMode.Mode.DISABLED, pull.getMode());

		host.run("check radiobutton_transaction_exchange");
		host.waitUntil(() -> host.texts().contains("钻石 x 3"));
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(host.texts().contains(game.name + "（测试）"));
		assertTrue(host.texts().contains("消费：60金豆"));
		host.run("check radiobutton_transaction_recharge");
		host.run("wait 300");
		// Reloading from the first page would show 10 rows, so 12 proves the tab kept both loaded
		// pages.
		assertEquals("the recharge tab keeps its pages", 12, list.getAdapter().getCount());
	}

	@Test
	public void aPaidAnswerFailsTheSignatureCheck() {
		// A paid code with a signature that PayRequest.isLegalSign refuses, because no test
		// enables it.
		SDKApi.setTestAnswer(1001, "forged-sign", "支付成功");
		// 2500 gold needed selects the 500元 option, which is 50000 fen.
		rechargeWithCard(2500);
		// No back press is needed here: after the paid answer, the result reaches the account
		// screen on its own.
		host.run("wait 200");
		assertEquals("支付成功,但签名验证失败!", host.toast());
		assertEquals(40, user.gold);
		assertEquals(50000, wheel.orders.get(0).money);
	}

	@Test
	public void bankCardPayAsksOneSmsCodeAMinuteAndIsNotPaid() {
		host.launch(new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class).putExtra("money", 300));
		host.run("click button_recharge");
		host.waitUntil(() -> host.top() instanceof PayActivity);
		host.run("text card_no 6222020200112233445");
		// No provider sends SMS codes, so the request fails, and the toast count after it is the
		// baseline.
		host.run("click oneclickpay_timecounter");
		host.run("wait 300");
		assertEquals("验证码发送失败", host.toast());
		int toasts = ShadowToast.shownToastCount();
		host.run("click oneclickpay_timecounter");
		host.run("wait 300");
		assertEquals("a second SMS within a minute is not asked for", toasts, ShadowToast.shownToastCount());
		// Moving the main looper on by 61 seconds puts the next request past the one-minute limit,
		// so exactly one more toast appears.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		host.run("click oneclickpay_timecounter");
		host.run("wait 300");
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		host.run("text oneclickpay_smscode 123456");
		host.run("click onclickpay_confirm");
		host.run("wait 300");
		assertEquals("未支付", host.toast());
		// A bank-card payment that is not paid also leaves the pay screen open, so backing out is
		// what reports 支付失败！.
		host.run("back");
		host.run("wait 200");
		assertEquals("支付失败！", host.toast());
		assertEquals(40, user.gold);
	}

	@Test
	public void cardPayRefusesAnEmptyCardNumberAndAShortPassword() {
		host.launch(new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class).putExtra("money", 50));
		// For 50 gold needed, the first recharge option is preselected.
		assertTrue(((RadioButton) host.view("radiobutton_recharge1")).isChecked());
		host.run("click button_recharge");
		host.waitUntil(() -> host.top() instanceof PayActivity);
		host.run("text pay_pass 12345678");
		// The pay screen runs these checks when submit is pressed, so their toasts are read
		// without a wait.
		host.run("click btn_submit");
		assertEquals("卡号不能为空", host.toast());
		host.run("text pay_no 1234567890123456");
		host.run("text pay_pass 12345");
		host.run("click btn_submit");
		assertEquals("密码不能少于6位", host.toast());
		// Leaving without any payment reports the cancelled result preset when the pay screen
		// opened, shown as 取消支付！.
		host.run("back");
		host.run("wait 200");
		assertEquals("取消支付！", host.toast());
	}
}
