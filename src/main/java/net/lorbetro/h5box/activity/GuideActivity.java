/*
 * First-run guide: a ViewPager holds three GuideFragment pages, each given its position through an
 * index argument, with three radio buttons as page indicators and a skip button. Page changes and
 * skip taps go to listeners that hold this activity, so the fields they read are package-visible.
 * Opening the screen writes a first-launch flag to preferences.
 */
package net.lorbetro.h5box.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.adapter.TabPagerAdapter;
import net.lorbetro.h5box.fragment.GuideFragment;
import net.lorbetro.h5box.util.PrefsStore;

/**
 * 引导页
 *
 */
public class GuideActivity extends BaseFragmentActivity {
	List<Fragment> fragments;

	private ViewPager viewPager;
	ImageView skipButton;
	
	RadioGroup radioGroup;
	
	RadioButton[] guideButtons;
	private View.OnClickListener skipClickListener = new GuideEnterClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_guide);

		// Sized to the three guide pages, and allocated before initViews fills it.
		guideButtons = new RadioButton[3];
		
		initViews();
		
		// 记录一下，该版本已经执行过启动页
		PrefsStore store = new PrefsStore(this);

		store.putBoolean("launchFirst_1.4.0", false);

	}
	
	private void initViews() {
		
		viewPager = (ViewPager) findViewById(R.id.viewpager_home);
		skipButton = (ImageView) findViewById(R.id.button_skip);
		
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup_guide);
		guideButtons[0] = (RadioButton) findViewById(R.id.radiobutton_guide1);
		guideButtons[1] = (RadioButton) findViewById(R.id.radiobutton_guide2);
		guideButtons[2] = (RadioButton) findViewById(R.id.radiobutton_guide3);
		
		skipButton.setOnClickListener(skipClickListener);

		fragments = new ArrayList<Fragment>();

		// Each page gets its own Bundle carrying its index, 0 to 2, as the fragment's arguments.
		for (int i = 0; i < 3; i++) {
			Bundle bundle = new Bundle();

			GuideFragment guideFragment = new GuideFragment();

			bundle.putInt("index", i);
			guideFragment.setArguments(bundle);
			fragments.add(guideFragment);
		}

		viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(),
				fragments));

		viewPager.setOnPageChangeListener(new GuidePageListener(this));
	}
	
	
	/**
	 * 旋转效果
	 */
	public class RotatePageTransformer implements ViewPager.PageTransformer {

		/**
		 * Degrees of turn for a page one full width away from center.
		 */
		private static final int MAX_ROTATION = 120;

		@Override
		public void transformPage(View page, float position) {
			int pageWidth = page.getWidth();
			int pageHeight = page.getHeight();

			// The pivot sits below the page, at its height plus 0.8 of its width, so pages swing
			// around a point under the screen.
			page.setPivotX(pageWidth / 2);
			page.setPivotY(pageHeight + pageWidth * 0.8f);

			// Pages at -1 or beyond, or at 1 or beyond, are hidden and reset. In between, the
			// translation cancels the pager's own slide so the page only rotates; for example, at
			// position -0.5 a page is shifted half a width right and turned -60 degrees.
			if (position <= -1f) {
				page.setAlpha(0f);
				page.setRotation(0);
				page.setTranslationX(0);
			} else if (position <= 0f) {
				page.setAlpha(1f);
				page.setTranslationX(-position * pageWidth);
				page.setRotation(position * MAX_ROTATION);
			} else if (position < 1f) {
				page.setAlpha(1f);
				page.setRotation(position * MAX_ROTATION);
				page.setTranslationX(-position * pageWidth);
			} else {
				page.setAlpha(0f);
				page.setTranslationX(0);
				page.setRotation(0);
			}
		}

	}

	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back moves the whole task to the background instead of finishing, and returns false
		// without passing the key on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
			
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}
}
