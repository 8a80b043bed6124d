package net.lorbetro.h5box.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.util.ScreenAdapter;

/**
 * 等待框：转圈进度和一行提示文字。
 */
public class LoadingDialog extends Dialog {
	private TextView messageText;

	public LoadingDialog(Context context) {
		super(context, R.style.dialog);
		View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
		messageText = (TextView) rootView.findViewById(R.id.loading_msg);
		new ScreenAdapter(context).scaleText(messageText);
		setContentView(rootView);
	}

	public void setMessage(String message) {
		messageText.setText(message);
	}
}
