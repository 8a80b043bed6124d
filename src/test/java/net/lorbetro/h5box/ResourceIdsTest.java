/*
 * Inflates the game-count list header from the packed layout under Robolectric, then checks that
 * the id lookup finds its count view and that the app name string resolves to the expected text.
 */
package net.lorbetro.h5box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The packed resources carry the ids that R.java gives them. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	@Test
	public void gameCountHeaderInflatesWithItsTextView() {
		// A null parent leaves the header detached; findViewById still searches the header's own
		// tree.
		View header = LayoutInflater.from(RuntimeEnvironment.getApplication())
				.inflate(R.layout.listview_game_countview, null);
		TextView count = (TextView) header.findViewById(R.id.textview_count);
		assertNotNull(count);
		assertEquals("H5游戏盒", RuntimeEnvironment.getApplication().getString(R.string.app_name));
	}
}
