/*
 * Lets a signed-in user buy gold beans by choosing one of six recharge packages. The package
 * matching an amount passed in by the caller is preselected. A recharge order is posted to the
 * server, and on an ok reply the payment SDK is started with the returned order id. Server replies
 * come back through the shared handler, and onMessage sorts them by what (REQUEST_PAY or
 * REQUEST_GOLD) and by arg1 (success, timeout or other error). submitPay has to run before
 * startPay, because startPay reads the orderId that the REQUEST_PAY reply stores. A separate
 * gold-balance request updates the session user's gold, flags it for saving and closes the screen.
 */
package net.lorbetro.h5box.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fentenix.mpay.ifmgr.SDKApi;
import com.fentenix.mpay.tools.PayRequest;

import java.util.ArrayList;
import java.util.List;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.util.DialogFactory;
import net.lorbetro.h5box.util.HttpUtil;
import net.lorbetro.h5box.util.ResponseParser;
import net.lorbetro.h5box.util.UserSession;
import net.lorbetro.h5box.view.LoadingDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends BaseActivity {

	// 私有常量
	private final static int REQUEST_PAY = 100;
	/**
	 * Both codes are given to postAsync and come back as msg.what, so each reply reaches its own
	 * case in onMessage.
	 */
	private final static int REQUEST_GOLD = 101;
	
	// 界面控件
	private TextView backView, forwardView;
	private Button rechargeButton;
	RadioButton rechargeOption1, rechargeOption2, rechargeOption3, rechargeOption4, rechargeOption5, rechargeOption6;
	LoadingDialog loadingDialog;

	// 支付相关设置
	private int orderId;
	/**
	 * Sent to the payment SDK as waresid; it is 1 for every package.
	 */
	private int waresId = 1;
	/**
	 * Amount from the caller's "money" extra, or -1 when the extra is absent; it is only used to
	 * pick the preselected option.
	 */
	private int money;
	/**
	 * Read when an order reply arrives and passed to startPay as the SDK price; it is
	 * package-visible, so other classes in this package can reach it.
	 */
	int price;

	// 监听器
	private View.OnClickListener clickListener = new AccountClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		// The handler must exist before any request is posted, because postAsync delivers its
		// replies to it.
		handler = new BaseActivityHandler(this);
		// 接收参数
		Intent intent = getIntent();
		if (intent != null) {
			money = intent.getIntExtra("money", -1);
		}
		// 提交订单对话框
		loadingDialog = DialogFactory.createDialog(this, "正在获取订单信息", true, false);
		// 准备初始化支付控件
		SDKApi.preGettingData(this);
		
		initViews();
		// Picks the smallest package whose gold is at least money, testing from the largest down
		// and capping at option 6. For example, money 750 fails >2000 and >1000, passes >500 and
		// checks option 4 (1000 gold). Money 0 or -1 checks nothing.
		if (money > 2000) {
			rechargeOption6.setChecked(true);
		} else if (money > 1000) {
			rechargeOption5.setChecked(true);
		} else if (money > 500) {
			rechargeOption4.setChecked(true);
		} else if (money > 200) {
			rechargeOption3.setChecked(true);
		} else if (money > 100) {
			rechargeOption2.setChecked(true);
		} else if (money > 0) {
			rechargeOption1.setChecked(true);
		}
	}

	/** 初始化界面控件 */
	private void initViews() {
		backView = (TextView) findViewById(R.id.textview_back);
		forwardView = (TextView) findViewById(R.id.textview_forward);
		TextView titleView = (TextView) findViewById(R.id.textview_title);
		TextView rechargeHintView = (TextView) findViewById(R.id.textview_recharge_hint);
		TextView helpView = (TextView) findViewById(R.id.textview_help);
		rechargeButton = (Button) findViewById(R.id.button_recharge);
		rechargeOption1 = (RadioButton) findViewById(R.id.radiobutton_recharge1);
		rechargeOption2 = (RadioButton) findViewById(R.id.radiobutton_recharge2);
		rechargeOption3 = (RadioButton) findViewById(R.id.radiobutton_recharge3);
		rechargeOption4 = (RadioButton) findViewById(R.id.radiobutton_recharge4);
		rechargeOption5 = (RadioButton) findViewById(R.id.radiobutton_recharge5);
		rechargeOption6 = (RadioButton) findViewById(R.id.radiobutton_recharge6);

		helpView.setText("如遇到充值问题请联系客服QQ：100000001");

		SpannableString hint = new SpannableString(" 10元（金豆100）");
		// The bold range 0..4 covers the leading space, the two digits and 元; the three-digit
		// prices below use 0..5 to cover one more digit.
		hint.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		rechargeOption1.setText(hint);
		hint = new SpannableString(" 20元（金豆200）");
		hint.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		rechargeOption2.setText(hint);
		hint = new SpannableString(" 50元（金豆500）");
		hint.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		rechargeOption3.setText(hint);
		hint = new SpannableString(" 100元（金豆1000）");
		hint.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		rechargeOption4.setText(hint);
		hint = new SpannableString(" 200元（金豆2000）");
		hint.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		rechargeOption5.setText(hint);
		hint = new SpannableString(" 500元（金豆5000）");
		hint.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		rechargeOption6.setText(hint);

		helper.scaleText(backView);
		helper.scaleText(titleView);
		helper.scaleText(forwardView);
		helper.scaleText(rechargeHintView);
		helper.scaleText(helpView);
		helper.scaleText(rechargeButton);
		helper.scaleText(rechargeOption1);
		helper.scaleText(rechargeOption2);
		helper.scaleText(rechargeOption3);
		helper.scaleText(rechargeOption4);
		helper.scaleText(rechargeOption5);
		helper.scaleText(rechargeOption6);

		titleView.setText("账户");
		forwardView.setText("明细");

		backView.setOnClickListener(clickListener);
		forwardView.setOnClickListener(clickListener);
		rechargeButton.setOnClickListener(clickListener);
	}

	/** 启动支付 */
	public void startPay(int price) {
		String exorderno = "";
		String appid = "YOUR_APP_ID";
		PayRequest req = new PayRequest();
		req.addParam("appid", appid);
		req.addParam("waresid", waresId); // 订单的道具编号
		// The concatenation turns orderId, which the REQUEST_PAY reply stores, into text; before
		// any reply it is 0.
		req.addParam("exorderno", exorderno + orderId); // 支付订单
		req.addParam("price", price);
		final String waresinfo = "YOUR_APP_KEY";
		// The parameters are signed with the key before they reach the SDK, which reports the
		// outcome to PayResultCallback.
		String signParams = req.genSignedOrdingParams(waresinfo);
		PayResultCallback callback = new PayResultCallback(this);
		SDKApi.startPay(this, signParams, callback);
	}

	/** 获取金豆余额 */
	final void requestGoldBalance() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uv", UserSession.sessionToken));
		String url = HttpUtil.baseUrl + HttpUtil.apiPath + "userinfo_gold_j.ss";
		// The reply arrives later in onMessage, with what set to REQUEST_GOLD.
		HttpUtil.postAsync(url, params, handler, REQUEST_GOLD, 0);
	}

	/** 提交充值订单 */
	public void submitPay(String money, int gold) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uv", UserSession.sessionToken));
		params.add(new BasicNameValuePair("money", money));
		// The gold count is sent as text under the key type.
		params.add(new BasicNameValuePair("type", String.valueOf(gold)));
		String url = HttpUtil.baseUrl + HttpUtil.apiPath + "pay_j.ss";
		HttpUtil.postAsync(url, params, handler, REQUEST_PAY, 0);
	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		// Any failed reply closes the order dialog first, whichever request it answers; a
		// successful order reply closes it in its own case.
		if (msg.arg1 != HttpUtil.resultSuccess && loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		if (msg.arg1 == HttpUtil.resultSuccess) {
			switch (msg.what) {
			case REQUEST_PAY:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				
				String label = new ResponseParser().parseMessage((String) msg.obj);
				if ("ok".equals(label)) {
					try {
						JSONObject obj = new JSONObject(msg.obj.toString());
						// optInt gives 0 when orderid is missing, so startPay would then send
						// order 0.
						orderId = obj.optInt("orderid");
						// orderId has to be stored before this call, because startPay reads the
						// field rather than taking it as an argument.
						startPay(price);
						setResult(RESULT_OK);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					showToast(label);
				}
				break;

			case REQUEST_GOLD:
				String mes = new ResponseParser().parseMessage((String) msg.obj);
				if ("ok".equals(mes)) {
					try {
						JSONObject obj = new JSONObject(msg.obj.toString());
						int gold = obj.optInt("gold");
						UserSession.currentUser.setGold(gold);
						// Marks the updated user for saving, then returns RESULT_OK to the caller
						// and closes the screen.
						UserSession.pendingSave = true;
						setResult(RESULT_OK);
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					showToast(mes);
				}
				break;
			default:
				break;
			}
		} else if (msg.arg1 == HttpUtil.resultTimeout) {
			showToastRes(R.string.http_timeout);
		} else {
			showToastRes(R.string.http_error);
		}
	}

}
