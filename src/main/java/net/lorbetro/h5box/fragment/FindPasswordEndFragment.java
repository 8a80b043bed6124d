/*
 * Shows the last step of password recovery: a message telling the user where the reset link was
 * sent, and a tappable line. The username and email come from the fragment arguments in
 * onActivityCreated. The email is kept in a package-visible field, so EmailLinkSpan can open the
 * matching webmail site when the link text is tapped.
 */
package net.lorbetro.h5box.fragment;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.lorbetro.h5box.R;

public class FindPasswordEndFragment extends BaseFragment {
	private View rootView;

	/**
	 * Only set in onActivityCreated, when arguments exist. The link span that reads it is attached
	 * in that same branch.
	 */
	String email;

	private TextView messageView;
	private TextView linkView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_find_password_end,
					container, false);

			messageView = (TextView) rootView.findViewById(R.id.textview_1);
			linkView = (TextView) rootView.findViewById(R.id.textview_2);

			helper.scaleText(messageView);
			helper.scaleText(linkView);

			// Without a link movement method, the ClickableSpan set on this text would never
			// receive taps.
			linkView.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle arg0) {
		Bundle data = getArguments();

		if (data != null) {
			String username = data.getString("username");
			email = data.getString("email");

			// Missing values become empty strings, so the message text and the span offsets below
			// still work. With an empty email, the colored range starts and ends at the same
			// index.
			if (username == null)
				username = "";

			if (email == null)
				email = "";

			String str = username + ",我们已经将密码重置链接发送到您的注册邮箱：";
			SpannableString ss = new SpannableString(str + email);

			// Only the email at the end of the message is colored. The range runs from the end of
			// the fixed text to the end of the full string.
			ss.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.custom_yellow_ffb004)), str.length(), (str + email)
							.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			messageView.setText(ss);

			SpannableString ss2 = new SpannableString("请登录邮箱重置密码");
			// Offsets 1 to 5 cover the four characters "登录邮箱" in the link text. Only those
			// characters respond to taps.
			ss2.setSpan(new EmailLinkSpan(this), 1, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			linkView.setText(ss2);
		}

		super.onActivityCreated(arg0);
	}

}
