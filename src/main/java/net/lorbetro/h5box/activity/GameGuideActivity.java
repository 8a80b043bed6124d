/*
 * Full-screen guide overlay whose only exit is the click listener on its frame; the back key is
 * swallowed so the guide cannot be skipped that way.
 */
package net.lorbetro.h5box.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import net.lorbetro.h5box.R;

public class GameGuideActivity extends BaseActivity {

	private FrameLayout frameLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_guide);
		
		frameLayout = (FrameLayout) findViewById(R.id.framelayout_home_guide);
		
		
		frameLayout.setOnClickListener(new GameGuideDismissClickListener(this));
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Returning true consumes back without finishing.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
