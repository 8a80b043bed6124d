/*
 * Reacts to a tab change in either header RadioGroup by storing the new id in the adapter's
 * checkedId and sending the handler the message for that tab. Choosing the chart tab also hides a
 * visible chart badge and writes false to the same per-user, per-game key the adapter reads, so
 * the badge stays hidden.
 */
package net.lorbetro.h5box.adapter;

import android.view.View;
import android.widget.RadioGroup;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.activity.GameDetailActivity;
import net.lorbetro.h5box.util.PrefsStore;
import net.lorbetro.h5box.util.UserSession;

 class TabCheckedListener implements RadioGroup.OnCheckedChangeListener {
		 final GameDetailAdapter adapter;

		 TabCheckedListener(GameDetailAdapter adapter) {
			 this.adapter = adapter;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Re-checks of the current tab, as when getView or getPinnedHeaderView re-apply
			// checkedId, send nothing.
			if (adapter.checkedId != checkedId) {
				adapter.checkedId = checkedId;
				switch (checkedId) {
				case R.id.radiobutton_game_introduction:
					adapter.handler.obtainMessage(GameDetailActivity.MSG_GAME_INFO).sendToTarget();
					break;
				case R.id.radiobutton_game_comment:
					adapter.handler.obtainMessage(GameDetailActivity.MSG_TAB_COMMENT).sendToTarget();
					break;
				case R.id.radiobutton_game_chart:
					adapter.handler.obtainMessage(GameDetailActivity.MSG_TAB_RANK).sendToTarget();
					if(adapter.chartBadge != null) {
						if(adapter.chartBadge.getVisibility() == View.VISIBLE) {
							adapter.chartBadge.setVisibility(View.GONE);
							PrefsStore storage = new PrefsStore(adapter.context, "68wan_h5box_user");
				        	storage.putBoolean("user_" + UserSession.currentUser.getId() + "_" + adapter.gameId + "_chart_new", false);
						}
					}
					break;
				}
			}
		}
	}
