/*
 * Walks a winner through claiming a prize in four steps (draw, fill in details, share, done),
 * starting at step 2 with a form fragment chosen by award type. Form fragments report back through
 * onStepResult, which stores rid and rtype in params and may call advanceStep. advanceStep swaps
 * in the share page and then the finish page. submitAward sends turnId and the stored params to
 * the server, and onMessage finishes with RESULT_OK on an ok reply. At start, the verified phone
 * list is fetched if it has not been loaded yet.
 */
package net.lorbetro.h5box.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.fragment.CashAwardFragment;
import net.lorbetro.h5box.fragment.NormalAwardFragment;
import net.lorbetro.h5box.fragment.PhoneVerifyFragment;
import net.lorbetro.h5box.model.BaseItem;
import net.lorbetro.h5box.util.DialogFactory;
import net.lorbetro.h5box.util.HttpUtil;
import net.lorbetro.h5box.util.Logger;
import net.lorbetro.h5box.util.ResponseParser;
import net.lorbetro.h5box.util.UserSession;
import net.lorbetro.h5box.view.LoadingDialog;
import net.lorbetro.h5box.view.PromptDialog;
import net.lorbetro.h5box.view.ShareMenu;

public class AwardActivity extends BaseFragmentActivity {

	//常量
	private static final int REQUEST_AWARD = 100;
	/**
	 * Sub-codes carried in arg2 of a REQUEST_AWARD message; they tell the save reply apart from
	 * the phone-list reply.
	 */
	private static final int REQUEST_TURN_SAVE = 201;
	private static final int REQUEST_TURN_PHONE = 202;
	/**
	 * Request code for a registration screen; an OK result from it also closes this screen with
	 * RESULT_OK.
	 */
	static final int REQUEST_REGISTER = 301;
	
	// 界面控件
	private TextView backView;
	TextView titleView;
	private Button nextButton;
	private RadioButton[] stepRadios;
	private TextView[] stepTexts;
	private ImageView awardImage;
	private TextView awardText;

	PromptDialog exitDialog;

	private LoadingDialog submitDialog;

	//界面实体参数
	ShareMenu shareMenu;
	Fragment currentFragment;
	//数据参数
	int currentStep;
	BaseItem awardInfo;
	/**
	 * -1 when the caller passed no turnid; submitAward sends it unchanged.
	 */
	int turnId;
	/**
	 * Holds rid as a String and rtype as an Integer; submitAward casts them back to those types.
	 */
	HashMap<String, Object> params;
	
	// 处理异步操作
	private BaseFragmentActivityHandler callback;
	/**
	 * When pendingUpdate is true, onResume runs one advanceStep and clears it; paused follows
	 * onPause and onResume.
	 */
	boolean paused = false;
	boolean pendingUpdate = false;
	
	// 监听器
	private View.OnClickListener clickListener = new AwardButtonClickListener(this);
	//对话框回调监听
	ShareMenu.ShareCallback shareCallback = new AwardDialogCallback(this); 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_award);
		callback = new BaseFragmentActivityHandler(this);
		// 接收参数
		Intent intent = getIntent();
		if (intent != null) {
			awardInfo = (BaseItem)intent.getSerializableExtra("awardInfo");
			turnId = intent.getIntExtra("turnid", -1);
		}
		// 对话框
		exitDialog = DialogFactory.createConfirmDialog(this,
				"退出领奖",
				"我要领奖",
				"您还未完成领奖，确定现在就要退出？",
				new AwardCloseClickListener(this));
		// 数据结构
		params = new HashMap<String, Object>();
		// 界面控件
		currentStep = 2;
		// currentStep is 1-based (2 is the form step) while these arrays are 0-based, so every
		// access uses currentStep-1.
		stepRadios = new RadioButton[4];
		stepTexts = new TextView[4];
		submitDialog = DialogFactory.createDialog(this, "提交中", true, false);
		
		initViews();
		// initViews must run first: showAwardInfo writes to titleView and awardText, and for gold
		// awards it calls advanceStep, which uses the step arrays.
		showAwardInfo();
		// 请求手机号信息
		if (HttpUtil.isNetworkConnected(this)
				&& PhoneVerifyFragment.verifiedPhones == null
				&& UserSession.isLoggedIn()) {
			try {
				String url = HttpUtil.baseUrl + HttpUtil.apiPath + "turn_phone_j.ss?uv="
						+ URLEncoder.encode(UserSession.sessionToken, "utf-8");
				HttpUtil.getAsync(url, callback, REQUEST_AWARD, REQUEST_TURN_PHONE);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/** 初始化界面控件 */
	private void initViews() {
		backView = (TextView) findViewById(R.id.textview_back);
		TextView forwardView = (TextView) findViewById(R.id.textview_forward);
		titleView = (TextView) findViewById(R.id.textview_title);
		awardText = (TextView) findViewById(R.id.textview_award);
		nextButton = (Button) findViewById(R.id.button_next);
		stepRadios[0] = (RadioButton) findViewById(R.id.radiobutton_award_step1);
		stepRadios[1] = (RadioButton) findViewById(R.id.radiobutton_award_step2);
		stepRadios[2] = (RadioButton) findViewById(R.id.radiobutton_award_step3);
		stepRadios[3] = (RadioButton) findViewById(R.id.radiobutton_award_step4);
		awardImage = (ImageView) findViewById(R.id.imageview_award);
		stepTexts[0] = (TextView) findViewById(R.id.textview_award_step1);
		stepTexts[1] = (TextView) findViewById(R.id.textview_award_step2);
		stepTexts[2] = (TextView) findViewById(R.id.textview_award_step3);
		stepTexts[3] = (TextView) findViewById(R.id.textview_award_step4);

		helper.scaleText(backView);
		helper.scaleText(forwardView);
		helper.scaleText(titleView);
		helper.scaleText(awardText);
		helper.scaleText(nextButton);
		helper.scaleText(stepTexts[0]);
		helper.scaleText(stepTexts[1]);
		helper.scaleText(stepTexts[2]);
		helper.scaleText(stepTexts[3]);

		forwardView.setVisibility(View.GONE);
		awardImage.setImageResource(R.drawable.ic_award_cash_1);
		
		// Highlights the label of the starting step, step 2.
		stepTexts[currentStep-1].setTextColor(getResources().getColor(R.color.custom_black_1b1b1b));
		nextButton.setText("提交");
		stepTexts[0].setText("抽奖");
		stepTexts[1].setText("填写信息");
		stepTexts[2].setText("分享    ");
		stepTexts[3].setText("完成");

		backView.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);
	}
	
	/** 显示奖品内容 */
	private void showAwardInfo() {
		int image = R.drawable.ic_award_cash;
		// 获奖信息
		int len = String.valueOf(awardInfo.getAmount()).length();
		SpannableString hint = new SpannableString("恭喜您获得" + awardInfo.getName());
		hint.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.custom_read_e93931)), 5, 5 + len,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		awardText.setText(hint);

		Bundle arguments = new Bundle();		
		// The type is the award type: 3 is cash, 2 is phone credit, and anything
		// else is gold, which skips the form and advances at once.
		int type = awardInfo.getType();
		if (type == 3) {
			titleView.setText("领取现金");
			currentFragment = new CashAwardFragment();
			currentFragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, currentFragment).commit();
		} else if (type == 2) {
			titleView.setText("领取话费");
			currentFragment = new PhoneVerifyFragment();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, currentFragment).commit();
		} else {
			// submitAward unboxes rtype, so it must be in params before submitting; cash and phone
			// awards get it through validateAndFill.
			params.put("rtype", 1);
			advanceStep();
			image = R.drawable.ic_award_gold;
		}
		awardImage.setImageResource(image);
	}

	/** 进入下一步 */
	final void advanceStep() {
		// The guard stops at step 4: a call from 2 moves to 3 (share), a call from 3 moves to 4
		// (done), and calls at 4 do nothing.
		if (currentStep <= 3) {
			stepTexts[currentStep-1].setTextColor(getResources().getColor(R.color.custom_dark_666666));
			currentStep++;
			stepTexts[currentStep-1].setTextColor(getResources().getColor(R.color.custom_black_1b1b1b));
			stepRadios[currentStep-1].setChecked(true);
			if (currentStep == 3) { //分享页面
				titleView.setText("分享");
				nextButton.setText("分享");
				currentFragment = new NormalAwardFragment();
				Bundle arguments = new Bundle();
				arguments.putCharSequence("text", "把好消息和小伙伴们一起分享吧");
				currentFragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, currentFragment).commit();
			} else { //领取成功页面
				titleView.setText("领取成功");
				nextButton.setText("完成");
				awardImage.setImageResource(R.drawable.ic_award_success);
				currentFragment = new NormalAwardFragment();
				Bundle arguments = new Bundle();
				SpannableString hint = new SpannableString("恭喜您完成抽奖，可以在【我的中奖记录】里面查看领奖状态");
				// The span 11..19 covers the bracketed record name, brackets included.
				hint.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.custom_yellow_ffb004)), 11, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				arguments.putCharSequence("text", hint);
				currentFragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, currentFragment).commit();
			}
		}
	}

	/** 保存步骤结果 */
	public void onStepResult(String rid, int rtype, boolean result) {
		// rid and rtype are stored whatever the result; only a true result moves on to the share
		// step.
		params.put("rid", rid);
		params.put("rtype", rtype);
		if (result) {
			advanceStep();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean value = false;
		// Back opens the exit confirmation instead of leaving and returns false without passing
		// the key to super; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitDialog.show();
		} else {
			value = super.onKeyDown(keyCode, event);
		}
		return value;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_REGISTER) {
				setResult(RESULT_OK, getIntent());
				finish();
			}
		}
	}
	
	/** 提交领奖信息 */
	final void submitAward() {
		if (HttpUtil.isNetworkConnected(this)) {
			try {
				int type = (Integer) params.get("rtype");
				String id = (String) params.get("rid");
				String url = HttpUtil.baseUrl + HttpUtil.apiPath + "turn_save_j.ss?uv="
						+ URLEncoder.encode(UserSession.sessionToken, "utf-8") + "&turnid=" + turnId + "&rtype="
						+ type;
				// rid is optional: it is added to the query only when non-empty, URL-encoded like
				// the token.
				if (!TextUtils.isEmpty(id)) {
					url += "&rid=" + URLEncoder.encode(id, "utf-8");
				}
				HttpUtil.getAsync(url, callback,
						REQUEST_AWARD, REQUEST_TURN_SAVE);
				// The dialog is rebuilt if it is absent, and it is shown only after the request
				// has been issued.
				if (submitDialog == null) {
					submitDialog = DialogFactory.createDialog(
							this, "提交中",
							true, false);
				}
				submitDialog.show();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			showToastRes(R.string.http_no_connect);
		}
	}
	
	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		if (msg.what == REQUEST_AWARD) {
			// 关闭进度对话框
			if (submitDialog != null && submitDialog.isShowing()) {
				submitDialog.dismiss();
			}
			
			// 提交结果
			if (msg.arg1 == HttpUtil.resultSuccess) {
				if (msg.arg2 == REQUEST_TURN_SAVE) {
					String message = new ResponseParser().parseGoldResult((String) msg.obj);
					if ("ok".equals(message)) {
						setResult(RESULT_OK, getIntent());
						finish();
					} else {
						showToast(message);
					}
				} else if (msg.arg2 == REQUEST_TURN_PHONE) {
					// The parser's return value is not used here.
					new ResponseParser().parsePhones((String) msg.obj);
				}
			} else if (msg.arg1 == HttpUtil.resultTimeout) {
				showToastRes(R.string.http_timeout);
			} else {
				showToastRes(R.string.http_error);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A step advance held back while paused runs here, when the fragment replace inside
		// advanceStep can commit. The flag is cleared inside the same lock, so the advance runs
		// once.
		synchronized (this) {
			if (pendingUpdate) {
				advanceStep();
				pendingUpdate = false;
				
				Logger.debug("result", "delay update fragment");
			}
			paused = false;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Set outside the lock that onResume uses.
		paused = true;
	}

}
