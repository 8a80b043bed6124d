/*
 * Routes taps in AwardActivity's award flow. The back view opens the exit dialog, and the next
 * button acts on activity.currentStep. At step 2 the current fragment's validateAndFill must
 * accept the input and write it into activity.params before advanceStep runs. Step 3 shares the
 * result, and step 4 reads rtype and rid back from that same params map.
 */
package net.lorbetro.h5box.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.fragment.CashAwardFragment;
import net.lorbetro.h5box.fragment.PhoneVerifyFragment;
import net.lorbetro.h5box.model.Contact;
import net.lorbetro.h5box.util.UserSession;
import net.lorbetro.h5box.view.ShareMenu;

class AwardButtonClickListener implements OnClickListener {

	final AwardActivity activity;

	AwardButtonClickListener(AwardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_back:
			activity.exitDialog.show();
			break;
		case R.id.button_next:
			if (activity.currentStep == 2) {
				// validateAndFill runs only on the fragment type that matches. If it rejects the
				// input, or the fragment is neither type, nothing happens and the user stays on
				// step 2.
				if (activity.currentFragment instanceof CashAwardFragment && ((CashAwardFragment) activity.currentFragment).validateAndFill(activity.params)) {
					activity.advanceStep();
				} else if (activity.currentFragment instanceof PhoneVerifyFragment && ((PhoneVerifyFragment) activity.currentFragment).validateAndFill(activity.params)) {
					activity.advanceStep();
				}
			} else if (activity.currentStep == 3) {
				// 分享抽奖结果
				if (activity.shareMenu == null) {
					// The share menu is built on the first click and reused after that. Its result
					// goes to activity.shareCallback.
					Contact contact = new Contact();
					contact.setTitle("我在乐玩里玩游戏玩hi了 下载app送话费");
					contact.setContent("我在乐玩抽奖赢得" + activity.awardInfo.getName() + "参与抽奖中话费、现金，100%中奖。");
					contact.setImageUrl("http://h.example/images/logo-big.png");
					contact.setTargetUrl("http://h.example/game/home.ss?infotype=1");
					activity.shareMenu = new ShareMenu(activity, contact, null, activity.shareCallback);
				}
				// titleView supplies the window to attach to; the gravity and the zero offsets
				// place the menu at the bottom centre of the screen.
				activity.shareMenu.showAtLocation(activity.titleView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			} else if (activity.currentStep == 4) {
				// Logged-in users submit at once. Others go to RegisterActivity first with the
				// turn id and the rtype and rid picked earlier. The result comes back under
				// REQUEST_REGISTER.
				if (UserSession.isLoggedIn()) {
					activity.submitAward();
				} else {
					// 未登录时先注册
					int rtype = (Integer) activity.params.get("rtype");
					// Both values come from the params map that validateAndFill filled at step 2.
					// rtype was unboxed to an int before it goes into the intent.
					String rid = (String) activity.params.get("rid");
					Intent registerIntent = new Intent(activity, RegisterActivity.class);
					registerIntent.putExtra("turnid", activity.turnId);
					registerIntent.putExtra("rtype", rtype);
					registerIntent.putExtra("rid", rid);
					activity.startActivityForResult(registerIntent, AwardActivity.REQUEST_REGISTER);
				}
			}
			break;
		}
	}

}
