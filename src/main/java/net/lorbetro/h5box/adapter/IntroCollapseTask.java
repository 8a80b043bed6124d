/*
 * Runs after the intro text is set. If the text wraps to fewer than 4 lines, it hides the expand
 * arrow and adds the same 10 dp bottom padding an expanded intro gets.
 */
package net.lorbetro.h5box.adapter;

import android.view.View;
import android.widget.ImageView;

class IntroCollapseTask implements Runnable {
		  final GameDetailAdapter adapter;
			private final ImageView moreIcon;

			IntroCollapseTask(GameDetailAdapter adapter,
					ImageView moreIntroductionImage) {
				this.adapter= adapter;
				moreIcon = moreIntroductionImage;
			}

			@Override
			public void run() {
				if (adapter.introText.getLineCount() < 4) {
					adapter.introText.setPadding(0, 0, 0,
							adapter.fontHelper.dpToPx(10.0F));
					moreIcon.setVisibility(View.GONE);
				}
			}
		}
