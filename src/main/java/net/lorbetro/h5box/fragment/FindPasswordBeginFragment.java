/*
 * Shows the first step of password recovery: an account field, a captcha image and a code field.
 * The views are inflated once and kept in rootView. FindPasswordClickListener reads the
 * package-visible fields (accountEdit, verifyCodeEdit, captchaHelper, captchaImage) to check the
 * input and redraw the captcha. A new image comes from captchaHelper.createImage(), and the code
 * it returns by getCode() is the one the listener compares against.
 */
package net.lorbetro.h5box.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.util.CaptchaHelper;

public class FindPasswordBeginFragment extends BaseFragment {
	/**
	 * Kept across view recreation, so the fields and the current captcha survive when the
	 * fragment's view is rebuilt.
	 */
	private View rootView;

	private Button nextButton;
	ImageView captchaImage;
	EditText accountEdit;
	EditText verifyCodeEdit;

	/**
	 * Created together with the first image, so getCode() always refers to the image last drawn,
	 * whether by this fragment or by the listener.
	 */
	CaptchaHelper captchaHelper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call inflates. Later calls return the same view after taking it out of
		// its previous parent, because a view that already has a parent cannot be added to another
		// container.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_find_password_begin,
					container, false);

			TextView accountLabel = (TextView) rootView
					.findViewById(R.id.textview_name);
			TextView captchaLabel = (TextView) rootView
					.findViewById(R.id.textview_verifycode);
			TextView refreshLabel = (TextView) rootView
					.findViewById(R.id.textview_refresh);

			accountEdit = (EditText) rootView.findViewById(R.id.edittext_name);
			verifyCodeEdit = (EditText) rootView
					.findViewById(R.id.edittext_verifycode);

			nextButton = (Button) rootView.findViewById(R.id.button_next);

			captchaImage = (ImageView) rootView
					.findViewById(R.id.imageview_verifycode);

			captchaHelper = new CaptchaHelper();

			helper.scaleText(accountLabel);
			helper.scaleText(captchaLabel);
			helper.scaleText(refreshLabel);

			helper.scaleText(accountEdit);
			helper.scaleText(nextButton);

			captchaImage.setImageBitmap(captchaHelper.createImage());

			nextButton.setOnClickListener(clickListener);
			refreshLabel.setOnClickListener(clickListener);

		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		}

		return rootView;
	}

	/**
	 * Assigned when the fragment is constructed, so it is set before onCreateView attaches it to
	 * the next button and the refresh label.
	 */
	private View.OnClickListener clickListener = new FindPasswordClickListener(this);

	/**
	 * Draws a new captcha image, which also replaces the code the listener checks against.
	 */
	public void refreshCaptcha() {
		captchaImage.setImageBitmap(captchaHelper.createImage());
	}

}
