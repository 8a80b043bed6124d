/*
 * An input bar that swaps between the soft keyboard and an emoji panel. onFinishInflate looks up
 * its child views by id, so those ids must exist in the inflated layout. It builds one six-column
 * grid and one page dot for each EmojiManager page, then hides the panel. A grid click either
 * inserts a face's icon text at the cursor or deletes backwards, and page changes keep the
 * highlighted dot in step.
 */
package net.lorbetro.h5box.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.adapter.FaceAdapter;
import net.lorbetro.h5box.model.Tag;
import net.lorbetro.h5box.util.EmojiManager;
import net.lorbetro.h5box.util.KeyboardUtil;

/**
 * 带表情面板的输入栏。
 * Holds the input box (send_content_edits), the face button (iv_face) and the face panel
 * (ll_facechooses): a pager (vp_facecontains) of emoji grids, one per EmojiManager page, with one
 * dot per page (iv_faceimages). A picked face goes into the input box as its key, drawn as the
 * icon; the last entry of a page deletes backwards.
 */
public class FaceRelativeLayout extends RelativeLayout {
	private EditText contentEdit;
	private View facePanel;
	private ViewPager facePager;
	private LinearLayout dotLayout;
	/**
	 * One dot per grid page, in the same order, so a page index picks its dot.
	 */
	private final List<View> dots = new ArrayList<View>();
	/**
	 * Optional; when null, a click on the input box only closes the panel.
	 */
	private View.OnClickListener contentClickListener;

	public FaceRelativeLayout(Context context) {
		super(context);
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		contentEdit = (EditText) findViewById(R.id.send_content_edits);
		facePanel = findViewById(R.id.ll_facechooses);
		facePager = (ViewPager) findViewById(R.id.vp_facecontains);
		dotLayout = (LinearLayout) findViewById(R.id.iv_faceimages);
		View.OnClickListener clickListener = new InputClickListener();
		findViewById(R.id.iv_face).setOnClickListener(clickListener);
		contentEdit.setOnClickListener(clickListener);
		initFacePages();
		// The panel starts hidden, so the keyboard is what opens first.
		facePanel.setVisibility(View.GONE);
	}

	/**
	 * Also told of clicks on the input box, after the face panel has closed.
	 */
	public void setContentClickListener(View.OnClickListener listener) {
		contentClickListener = listener;
	}

	public void hideFacePanel() {
		facePanel.setVisibility(View.GONE);
	}

	private void initFacePages() {
		List<View> pageViews = new ArrayList<View>();
		AdapterView.OnItemClickListener itemClickListener = new FaceItemClickListener();
		for (List<Tag> page : EmojiManager.getInstance().pages) {
			GridView grid = new GridView(getContext());
			grid.setId(R.id.gridview);
			grid.setNumColumns(6);
			grid.setGravity(Gravity.CENTER);
			grid.setAdapter(new FaceAdapter(getContext(), page));
			grid.setOnItemClickListener(itemClickListener);
			pageViews.add(grid);

			ImageView dot = new ImageView(getContext());
			dot.setImageResource(R.drawable.d1);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// These margins are raw pixels, not density-scaled.
			params.leftMargin = params.rightMargin = 10;
			dotLayout.addView(dot, params);
			dots.add(dot);
		}
		facePager.setAdapter(new FacePagerAdapter(pageViews));
		facePager.setOnPageChangeListener(new FacePageListener());
		// The first page is marked by hand, since the pager starts on page 0 without calling
		// onPageSelected.
		selectDot(0);
	}

	/**
	 * Marks the given page's dot with d2 and all others with d1; an index out of range leaves
	 * every dot at d1.
	 */
	private void selectDot(int page) {
		for (int i = 0; i < dots.size(); i++) {
			((ImageView) dots.get(i)).setImageResource(i == page ? R.drawable.d2 : R.drawable.d1);
		}
	}

	/**
	 * Removes the last face key ("[...]") before the cursor, or else the last character.
	 */
	private void deleteBackwards() {
		Editable text = contentEdit.getText();
		// Works back from the selection start, so with text selected only what lies before the
		// selection is removed.
		int end = contentEdit.getSelectionStart();
		// Covers a cursor at the very start and a -1 selection.
		if (end <= 0) {
			return;
		}
		int start = end - 1;
		// Example: "ab[x]" with the cursor at 5 has ']' at 4; lastIndexOf finds '[' at 2, so 2..5
		// is deleted, leaving "ab". A ']' with no '[' before it deletes just that character.
		if (text.charAt(start) == ']') {
			int open = text.toString().lastIndexOf('[', start);
			if (open >= 0) {
				start = open;
			}
		}
		text.delete(start, end);
	}

	private class InputClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.iv_face) {
				// The face button swaps between the face panel and the keyboard.
				if (facePanel.getVisibility() == View.VISIBLE) {
					// The panel and the keyboard are never shown together; each press swaps which
					// one is visible.
					facePanel.setVisibility(View.GONE);
					KeyboardUtil.showKeyboard(contentEdit, getContext());
				} else {
					KeyboardUtil.hideKeyboard(contentEdit, getContext());
					facePanel.setVisibility(View.VISIBLE);
				}
			} else {
				// Tapping the input box closes the panel before the caller's listener runs.
				facePanel.setVisibility(View.GONE);
				if (contentClickListener != null) {
					contentClickListener.onClick(v);
				}
			}
		}
	}

	private class FaceItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Tag face = (Tag) parent.getAdapter().getItem(position);
			// The delete entry is recognised by its drawable id, not by a key.
			if (face.getResId() == R.drawable.face_del_icon) {
				deleteBackwards();
			} else if (face.getKey() != null) {
				SpannableString icon = EmojiManager.getInstance().createIconText(getContext(),
						face.getResId(), face.getKey());
				// Inserted at the selection start; selected text is not replaced.
				contentEdit.getText().insert(contentEdit.getSelectionStart(), icon);
			}
		}
	}

	private class FacePageListener extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			selectDot(position);
		}
	}

	/**
	 * The page views are built once and reused. instantiateItem adds back the same grid that
	 * destroyItem removed, so each grid keeps its state.
	 */
	private static class FacePagerAdapter extends PagerAdapter {
		private final List<View> pages;

		FacePagerAdapter(List<View> pages) {
			this.pages = pages;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's item object is the page view itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
