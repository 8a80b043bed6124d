/*
 * Shows the lucky wheel. On create it loads the wheel configuration, and on every resume it
 * refreshes the gold count and the winners ticker. All network replies arrive in onMessage with
 * what set to MSG_INFO, and arg2 says which request they answer. A MSG_WHEEL_INFO reply fills the
 * static awardList, a MSG_TOP reply updates the ticker, and a MSG_SPIN reply names the drawn
 * award, which picks a wheel slot and starts the spin. An unclaimed draw found in the wheel info
 * opens the award page, and an OK result from that page stops the wheel and flags user data for
 * saving.
 */
package net.lorbetro.h5box.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.model.BaseItem;
import net.lorbetro.h5box.push.PushManager;
import net.lorbetro.h5box.util.DialogFactory;
import net.lorbetro.h5box.util.HttpUtil;
import net.lorbetro.h5box.util.ResponseParser;
import net.lorbetro.h5box.util.UserSession;
import net.lorbetro.h5box.view.AsyncImageView;
import net.lorbetro.h5box.view.LoadingDialog;
import net.lorbetro.h5box.view.LuckyWheelView;
import net.lorbetro.h5box.view.PromptDialog;

/**
 * 幸运转盘页面
 */
public class LuckyWheelActivity extends BaseActivity {

	/**
	 * MSG_INFO is the message "what" for every request here; MSG_SPIN, MSG_TOP and MSG_WHEEL_INFO
	 * are only ever used as arg2 to tell the replies apart.
	 */
	static int MSG_INFO = 100;
	static int MSG_SPIN = 200;

	private static int MSG_TOP = 201;
	private static int MSG_WHEEL_INFO = 202;
	private static int REQUEST_AWARD = 300;
	static int REQUEST_RECHARGE = 301;

	/**
	 * Filled by parseTurnInfo. Key -3 holds the pending award id, -2 the turn id, -1 the free
	 * count and 0 the inner ring URL, while keys of 1 and up map award ids to their BaseItem.
	 */
	public static SparseArray<Object> awardList;

	private TextView goldView;
	private TextView winnersView;
	private Button recordButton;
	private AsyncImageView headImage;
	LuckyWheelView wheelView;

	LoadingDialog loadingDialog;
	PromptDialog rechargeDialog;

	/**
	 * Set from spin replies or from the wheel info; openAwardPage sends both to the award page.
	 */
	private int awardId;
	private int turnId;
	private String innerUrl;
	/**
	 * The number of free spins left, decremented as spin replies arrive.
	 */
	private int freeCount;

	/**
	 * Read from the launching Intent; when true, the back key opens MainActivity before finishing.
	 */
	boolean backToHome;
	boolean dataLoaded;
	/**
	 * While true, the back key is swallowed with a toast.
	 */
	boolean spinning;

	private View.OnClickListener clickListener = new LuckyWheelClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lucky_wheel);
		handler = new BaseActivityHandler(this);
		// 从Intent中获取参数
		Intent data = getIntent();
		if (data != null) {
			backToHome = data.getBooleanExtra("backToHome", false);
		}
		initViews();
		// Shows the gold count and avatar from the session before the wheel info request goes out.
		refreshGold();
		loadingDialog = DialogFactory.createDialog(this, "正在获取数据", true, false);
		requestWheelInfo();
	}

	private void initViews() {
		goldView = (TextView) findViewById(R.id.textview_gold);
		TextView rechargeButton = (TextView) findViewById(R.id.textview_hint);
		winnersView = (TextView) findViewById(R.id.textview_winners);
		recordButton = (Button) findViewById(R.id.button_award_record);
		headImage = (AsyncImageView) findViewById(R.id.async_imageview_head);
		ImageView backButton = (ImageView) findViewById(R.id.imageview_back);
		LinearLayout headLayout = (LinearLayout) findViewById(R.id.linearlayout_head);
		wheelView = (LuckyWheelView) findViewById(R.id.lucky_wheel_view);
		// 样式设置
		helper.scaleText(goldView);
		helper.scaleText(rechargeButton);
		helper.scaleText(winnersView);
		helper.scaleText(recordButton);
		// 调整中奖跑马灯滚动
		winnersView.setFocusable(true);
		winnersView.requestFocus();
		// 构建文字样式
		String title = "第一次免费，30金豆/次";
		SpannableString style = new SpannableString(title);
		// Characters 6 to 8 (end exclusive) of the title are "30", the price, which gets the
		// highlight colour.
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.custom_read_e93931)), 6, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		rechargeButton.setText(style);
		recordButton.setText("我的中奖纪录");
		// 初始化点击事件
		recordButton.setOnClickListener(clickListener);
		headLayout.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		wheelView.setVelocity(1f);
		wheelView.setOnStateChangeListener(new LuckyWheelStateListener(this));
	}

	/**
	 * 获取幸运转盘信息
	 */
	final void requestWheelInfo() {
		loadingDialog.setMessage("正在获取数据");
		loadingDialog.show();
		String url = HttpUtil.baseUrl + HttpUtil.apiPath + "turn_info_j.ss";
		// deviceid is always sent; the session token is added URL-encoded as uv only for a
		// logged-in user.
		String requestUrl = url + "?deviceid=" + PushManager.getToken(this);
		if (UserSession.isLoggedIn()) {
			try {
				requestUrl += "&uv=" + URLEncoder.encode(UserSession.sessionToken, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// The reply comes back under MSG_INFO with arg2 MSG_WHEEL_INFO.
		HttpUtil.getAsync(requestUrl, handler, MSG_INFO, MSG_WHEEL_INFO);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshGold();
		requestTopWinners();
	}

	@Override
	protected void onDestroy() {
		// Stops the wheel animation before the activity is torn down.
		wheelView.stop();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_AWARD) { // 领奖操作结束
				// Once the award has been claimed, the wheel is stopped and a save of user data is
				// requested.
				wheelView.stop();
				UserSession.pendingSave = true;
			} else if (requestCode == REQUEST_RECHARGE) {
				refreshGold();
			}
		}
		// Base handling runs after this screen's own result handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 判断返回键
			if (spinning) {
				showToast("正在抽奖中，请稍后再试");
			} else {
				if (backToHome) {
					Intent intent = new Intent(this, MainActivity.class);
					startActivity(intent);
				}
				finish();
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * 获取中奖信息
	 *
	 * @param id
	 * @return
	 */
	public static BaseItem getAwardInfo(int id) {
		// Ids below 1 are the metadata keys of awardList, not awards, so they return null.
		if (id < 1) {
			return null;
		}
		return (BaseItem) awardList.get(id);
	}

	/**
	 * 刷新金豆数量
	 */
	private void refreshGold() {
		// When logged out, the views keep whatever they already show.
		if (UserSession.isLoggedIn()) {
			goldView.setText(UserSession.currentUser.getGold() + "");
			headImage.setUrl(UserSession.currentUser.getHeadImg());
		}
	}

	/**
	 * 请求中奖跑马灯信息
	 */
	private void requestTopWinners() {
		if (HttpUtil.isNetworkConnected(this)) {
			String url = HttpUtil.baseUrl + HttpUtil.apiPath + "turn_top_j.ss";
			// Runs silently, without the loading dialog, and is skipped entirely when offline.
			HttpUtil.getAsync(url, handler, LuckyWheelActivity.MSG_INFO, MSG_TOP);
		}
	}

	/**
	 * 打开领奖页面
	 */
	final void openAwardPage() {
		Intent intent = new Intent(this, AwardActivity.class);
		// Assumes awardId is a key of awardList, as set by the wheel info or a spin reply.
		intent.putExtra("awardInfo", (BaseItem) awardList.get(awardId)); // 奖品信息
		intent.putExtra("turnid", turnId);
		startActivityForResult(intent, REQUEST_AWARD);
	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		if (msg.what == MSG_INFO) {
			// Ticker replies never touch the loading dialog, since requestTopWinners does not show
			// it.
			if (msg.arg2 == MSG_TOP) {
				if (msg.arg1 == HttpUtil.resultSuccess) {
					winnersView.setText(new ResponseParser().parseWinners((String) msg.obj));
				}
			} else {
				// For spin and wheel-info replies the dialog is dismissed whatever the outcome.
				loadingDialog.dismiss();
				if (msg.arg1 == HttpUtil.resultSuccess) {
					if (msg.arg2 == MSG_SPIN) { // 开始转动
						int[] data = new int[2];
						String info = new ResponseParser().parseGift((String) msg.obj, data);
						// parseGift fills data with the award id first and the turn id second.
						awardId = data[0];
						turnId = data[1];
						refreshGold(); // 刷新金豆数值
						if (awardId > 0) { // 中奖id
							BaseItem item = (BaseItem) awardList.get(awardId);
							List<Integer> array = item.getPositions();
							// Picks a random slot among those showing this award; for positions
							// [2, 5], random 0.7 gives (int) 1.4 = 1, so slot 5 is chosen.
							int index = array.get((int) (Math.random() * array.size()));
							if (freeCount > 0) { // 设定是否免费
								// For example, with freeCount 1 it becomes 0 and setFree(false)
								// marks the next spin as paid.
								wheelView.setFree(--freeCount > 0);
							}
							wheelView.setResult(index); // 开始旋转，本地保存结果
							UserSession.pendingSave = true; // 请求保存用户数据
						} else if ("金豆不足".equals(info)) {
							// The recharge dialog is created once on first need and reused after
							// that.
							if (rechargeDialog == null) {
								rechargeDialog = DialogFactory.createConfirmDialog(this, "充值", "取消", "您的金豆不足",
										new LuckyWheelAccountClickListener(this));
							}
							rechargeDialog.show();
							wheelView.stop();
						} else {
							showToast(info);
							wheelView.stop();
						}
					} else if (msg.arg2 == MSG_WHEEL_INFO) {
						// A new list replaces the old one on every load, so stale awards do not
						// carry over.
						awardList = new SparseArray<Object>();
						String info = new ResponseParser().parseTurnInfo((String) msg.obj, awardList);
						if ("ok".equals(info)) {
							// These casts assume the parser stored the metadata keys whenever it
							// returns "ok".
							turnId = ((Integer) awardList.get(-2)).intValue();
							innerUrl = (String) awardList.get(0);
							freeCount = ((Integer) awardList.get(-1)).intValue();
							if (innerUrl != null) { // 自定义内环URL
								wheelView.setInnerUrl(innerUrl);
							}
							if (freeCount > 0) { // 是否有免费机会
								wheelView.setFree(true);
							}
							dataLoaded = true;
							// A positive turn id means an earlier draw has not been claimed yet,
							// so its award page opens right away.
							if (turnId > 0) { // 当前有抽奖记录尚未填写，未填写奖励到领奖页面
								awardId = ((Integer) awardList.get(-3)).intValue();
								openAwardPage();
							}
						} else {
							showToast(info);
						}
					}
				} else if (msg.arg1 == HttpUtil.resultTimeout) { // 请求超时
					showToast("请求超时，请检查网络");
					// On a timeout or a failed request the wheel is stopped so it does not keep
					// spinning without a result.
					wheelView.stop();
				} else { // 请求出错
					showToast("请求出错，请重新再试");
					wheelView.stop();
				}
			}
		}
	}
}
