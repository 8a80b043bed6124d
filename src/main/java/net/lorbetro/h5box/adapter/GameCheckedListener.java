/*
 * Turns a change of category radio button into a tab message on the adapter's handler; the
 * adapter's checkedId remembers the current choice, so reporting the same button again sends
 * nothing.
 */
package net.lorbetro.h5box.adapter;

import android.widget.RadioGroup;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.fragment.HomeFragment;

/** 
* 游戏列表分类按钮点击监听器
*/
class GameCheckedListener implements RadioGroup.OnCheckedChangeListener {
	
	final HomeGameListAdapter gameAdapter;

	GameCheckedListener(HomeGameListAdapter adapter) {
		this.gameAdapter = adapter;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (gameAdapter.checkedId != checkedId) {
	        gameAdapter.checkedId = checkedId;
	        // Ids other than the three tab buttons are still stored in checkedId but post no
	        // message.
	        switch (checkedId) {
	        case R.id.radiobutton_game_recommend:
	            gameAdapter.handler.obtainMessage(HomeFragment.MSG_TAB_FIRST).sendToTarget();
	            break;
	        case R.id.radiobutton_game_newest:
	            gameAdapter.handler.obtainMessage(HomeFragment.MSG_TAB_SECOND).sendToTarget();
	            break;
	        case R.id.radiobutton_game_most_people:
	            gameAdapter.handler.obtainMessage(HomeFragment.MSG_TAB_THIRD).sendToTarget();
	            break;
	        }
		}
	}

}
