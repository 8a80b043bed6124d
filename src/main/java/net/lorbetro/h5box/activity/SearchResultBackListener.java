/*
 * Closes the SearchResultActivity when its back view is tapped; it does nothing else.
 */
package net.lorbetro.h5box.activity;

import android.view.View;

class SearchResultBackListener implements View.OnClickListener {
	
	SearchResultActivity activity;
	
	SearchResultBackListener(final SearchResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
