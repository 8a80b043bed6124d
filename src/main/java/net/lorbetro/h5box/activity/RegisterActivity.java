/*
 * Collects a name, password and email to register a new account, or to set one for an existing
 * user when started with setAccount true. Clicks on the back, show-password and next views are all
 * handled by RegisterClickListener. The server reply arrives as MSG_REGISTER in onMessage; on "ok"
 * the activity finishes with RESULT_OK, which MyInfoActivity handles as REQUEST_SET_ACCOUNT.
 */
package net.lorbetro.h5box.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.util.HttpUtil;
import net.lorbetro.h5box.util.ResponseParser;
import net.lorbetro.h5box.view.LoadingDialog;

/**
 * 帐号注册
 */
public class RegisterActivity extends BaseActivity {
	static int MSG_REGISTER=100;
	/**
	 * Chooses the title: 设置账号 when true, 注册 otherwise.
	 */
	boolean setAccount; 
	private TextView backView;
	EditText nameEdit;
	EditText passwordEdit;
	TextView showPasswordView;
	EditText emailEdit;
	private Button nextButton;
	int turnId;
	int rtype;
	/**
	 * The password starts hidden, matching the 显示 label set in initViews.
	 */
	boolean passwordVisible=false;
	String rid;
	/**
	 * Not created in this class. onMessage dismisses it without a null check, so it must be
	 * assigned before a MSG_REGISTER reply arrives.
	 */
	LoadingDialog loadingDialog;
	private View.OnClickListener clickListener = new RegisterClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		Intent intent = getIntent();
		if (intent != null) {
			// Missing extras fall back to false, 0, 0 and null.
			setAccount = intent.getBooleanExtra("setAccount",false);
			turnId = intent.getIntExtra("turnid", 0);
			rtype = intent.getIntExtra("rtype",0);
			rid = intent.getStringExtra("rid");
		}
		handler = new BaseActivityHandler(this);
		initViews();

	}
	//注册
	private void initViews() {
		backView = (TextView) findViewById(R.id.textview_back);
		TextView forwardView = (TextView) findViewById(R.id.textview_forward);
		TextView titleView = (TextView) findViewById(R.id.textview_title);
		TextView nameView = (TextView) findViewById(R.id.textview_name);
		TextView passwordView = (TextView) findViewById(R.id.textview_password);
		TextView emailView = (TextView) findViewById(R.id.textview_email);
		showPasswordView = (TextView) findViewById(R.id.textview_show_password);
		nameEdit = (EditText) findViewById(R.id.edittext_name);
		passwordEdit = (EditText) findViewById(R.id.edittext_password);
		emailEdit = (EditText) findViewById(R.id.edittext_email);
		nextButton = (Button) findViewById(R.id.button_next);
		helper.scaleText(backView);
		helper.scaleText(titleView);
		helper.scaleText(nameView);
		helper.scaleText(passwordView);
		helper.scaleText(emailView);
		helper.scaleText(showPasswordView);
		helper.scaleText(nameEdit);
		helper.scaleText(passwordEdit);
		helper.scaleText(emailEdit);
		helper.scaleText(nextButton);
		if (setAccount) {
			titleView.setText("设置账号");
		} else {
			titleView.setText("注册");
		}
		forwardView.setVisibility(View.GONE);
		
		showPasswordView.setText("显示");
		showPasswordView.setOnClickListener(clickListener);
		backView.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);
		
	}
	
	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		if (msg.what == MSG_REGISTER) {
			loadingDialog.dismiss();
			if (msg.arg1 == HttpUtil.resultSuccess) {
				String response = (String) msg.obj;
				ResponseParser parser = new ResponseParser();
				// parseLogin gives "ok" on success; any other value is the message shown in the
				// toast.
				String ret = parser.parseLogin(response);
				if ("ok".equals(ret)) {
					// On success the result is set and the screen closes, so the toast below runs
					// only for failures.
					setResult(RESULT_OK);
					finish();
					return;
				}
				showToast(ret);
			} else if (msg.arg1 == HttpUtil.resultTimeout) {
				showToastRes(R.string.http_timeout);
			} else {
				showToastRes(R.string.http_error);
			}
		}
	}
}
