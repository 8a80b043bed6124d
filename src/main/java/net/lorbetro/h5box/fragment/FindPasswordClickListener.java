/*
 * Handles clicks for FindPasswordBeginFragment, which is the owner whose fields it reads. The next
 * button checks the input in order (account not empty, code not empty, code matches the captcha)
 * and shows a toast for the first check that fails. Only when all pass does it ask the hosting
 * FindPasswordActivity to start a password reset for the account. The refresh label redraws the
 * captcha.
 */
package net.lorbetro.h5box.fragment;

import android.text.TextUtils;
import android.view.View;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.activity.FindPasswordActivity;

class FindPasswordClickListener implements View.OnClickListener {

	final FindPasswordBeginFragment owner;

	FindPasswordClickListener(FindPasswordBeginFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_next:
				FindPasswordActivity activity = (FindPasswordActivity) owner.getActivity();
				// The account is checked first, so when both fields are empty only the account
				// toast appears.
				if (TextUtils.isEmpty(owner.accountEdit.getText())) {
					owner.showToast("账号不能为空");
				} else if (TextUtils.isEmpty(owner.verifyCodeEdit.getText())) {
					owner.showToast("验证码不能为空");
				} else if (!owner.verifyCodeEdit.getText().toString().equalsIgnoreCase(owner.captchaHelper.getCode())) {
					// The match ignores case, so a lowercase entry still passes for an uppercase
					// captcha. A mismatch keeps the same captcha image on screen.
					owner.showToast("验证码错误");
				} else
					activity.requestPasswordReset(owner.accountEdit.getText().toString());

				break;

			// Does the same work as the owner's refreshCaptcha().
			case R.id.textview_refresh:
				owner.captchaImage.setImageBitmap(owner.captchaHelper.createImage());
				break;
		}
	}

}
