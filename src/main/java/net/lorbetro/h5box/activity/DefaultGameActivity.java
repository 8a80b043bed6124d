/*
 * Shows a default screen with a hint and an update button whose clicks go to
 * UpdateCheckClickListener, and keeps an AppUpdateListener and an updateDialog field for update
 * handling.
 */
package net.lorbetro.h5box.activity;

import android.os.Bundle;
import android.widget.TextView;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.view.LoadingDialog;

/**
 * 默认游戏界面
 */
public class DefaultGameActivity extends BaseActivity
{
	LoadingDialog updateDialog;

	// 自动更新监听
	final com.umeng.update.UmengUpdateListener updateListener = new AppUpdateListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_default_game);

		initViews();
	}

	/**
	 * 初始化界面控件及更新按钮点击监听
	 */
	private void initViews()
	{
		TextView updateView;
		TextView hintView = (TextView) findViewById(R.id.textview_hint);
		// Both text views are scaled through helper before the click listener is attached.
		updateView = (TextView) findViewById(R.id.textview_update);

		helper.scaleText(hintView);
		helper.scaleText(updateView);

		updateView.setOnClickListener(new UpdateCheckClickListener(this));
	}
}
