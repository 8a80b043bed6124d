package net.lorbetro.h5box.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.util.ScreenAdapter;

/**
 * 提示框：可选标题、一段文字和左右两个按钮。A button without a listener just closes the dialog.
 */
public class PromptDialog extends Dialog {
	private TextView titleText;
	private TextView messageText;
	private TextView positiveButton;
	private TextView negativeButton;
	View.OnClickListener positiveListener;
	View.OnClickListener negativeListener;

	public PromptDialog(Context context) {
		super(context, R.style.prompt_dialog);
		View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_prompt, null);
		titleText = (TextView) rootView.findViewById(R.id.textview_title);
		messageText = (TextView) rootView.findViewById(R.id.textview_msg);
		positiveButton = (TextView) rootView.findViewById(R.id.textview_positive);
		negativeButton = (TextView) rootView.findViewById(R.id.textview_negative);
		ScreenAdapter screenAdapter = new ScreenAdapter(context);
		screenAdapter.scaleText(titleText);
		screenAdapter.scaleText(messageText);
		screenAdapter.scaleText(positiveButton);
		screenAdapter.scaleText(negativeButton);
		// The title stays hidden until showTitle.
		titleText.setVisibility(View.GONE);
		PromptButtonListener buttonListener = new PromptButtonListener(this);
		positiveButton.setOnClickListener(buttonListener);
		negativeButton.setOnClickListener(buttonListener);
		setContentView(rootView);
	}

	@Override
	public void setTitle(CharSequence title) {
		titleText.setText(title);
	}

	public void showTitle() {
		titleText.setVisibility(View.VISIBLE);
	}

	public void setMessage(CharSequence message) {
		messageText.setText(message);
	}

	public void setPositiveBtnText(String text) {
		positiveButton.setText(text);
	}

	public void setNegativeBtnText(String text) {
		negativeButton.setText(text);
	}

	public void setPositiveListener(View.OnClickListener listener) {
		positiveListener = listener;
	}

	public void setNegativeListener(View.OnClickListener listener) {
		negativeListener = listener;
	}
}
