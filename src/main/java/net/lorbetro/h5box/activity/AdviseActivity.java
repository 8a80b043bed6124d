/*
 * Shows a feedback form with a text field and an email field. The shared click listener handles
 * both back and submit. The server's reply comes back through the handler to onMessage, which
 * closes the loading dialog and then either finishes or shows a timeout or error toast.
 */
package net.lorbetro.h5box.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.util.HttpUtil;
import net.lorbetro.h5box.view.LoadingDialog;

public class AdviseActivity extends BaseActivity {

	// 私有常量
	final static int REQUEST_SUBMIT = 100;
	
	// 界面控件
	private TextView backView, forwardView;
	LoadingDialog loadingDialog;
	EditText adviseEdit, emailEdit;
	
	// 监听器
	private View.OnClickListener clickListener = new AdviseSubmitClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advise);
		handler = new BaseActivityHandler(this);
		
		initViews();
	}

	/** 初始化界面控件 */
	private void initViews() {
		backView = (TextView) findViewById(R.id.textview_back);
		forwardView = (TextView) findViewById(R.id.textview_forward);
		TextView titleView = (TextView) findViewById(R.id.textview_title);
		adviseEdit = (EditText) findViewById(R.id.edittext_advise);
		emailEdit = (EditText) findViewById(R.id.edittext_email);

		helper.scaleText(backView);
		helper.scaleText(forwardView);
		helper.scaleText(titleView);
		helper.scaleText(adviseEdit);
		helper.scaleText(emailEdit);

		titleView.setText("问题反馈");
		forwardView.setText("提交");

		backView.setOnClickListener(clickListener);
		forwardView.setOnClickListener(clickListener);
	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		// Only replies tagged REQUEST_SUBMIT are handled. The screen closes on success and stays
		// open on failure, so the entered text is kept.
		if (msg.what == REQUEST_SUBMIT) {
			loadingDialog.dismiss();
			if (msg.arg1 == HttpUtil.resultSuccess) {
				finish();
			} else if (msg.arg1 == HttpUtil.resultTimeout) {
				showToastRes(R.string.http_timeout);
			} else {
				showToastRes(R.string.http_error);
			}
		}
	}

}
