/*
 * Home screen guide that shows two overlay views in a frame, starting with the first. Taps on the
 * frame go to a listener holding this activity, which can read the views and currentPage. Back is
 * swallowed, so the guide cannot be left that way.
 */
package net.lorbetro.h5box.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import net.lorbetro.h5box.R;

public class HomeGuideActivity extends BaseFragmentActivity {

	FrameLayout container;

	View firstGuideView;
	View secondGuideView;

	int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_guide);


		container = (FrameLayout) findViewById(R.id.framelayout_home_guide);


		// Both views are inflated up front, but only the first is attached, matching currentPage
		// 1.
		firstGuideView = getLayoutInflater().inflate(R.layout.layout_home_guide1, null);
		secondGuideView = getLayoutInflater().inflate(R.layout.layout_home_guide2, null);

		container.addView(firstGuideView);

		container.setOnClickListener(new HomeGuideClickListener(this));

	}




	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if(keyCode == KeyEvent.KEYCODE_BACK) {

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}


}
