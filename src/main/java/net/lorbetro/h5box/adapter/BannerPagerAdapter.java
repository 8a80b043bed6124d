/*
 * Feeds a ViewPager one prebuilt AsyncImageView per page, padding the banner list with a copy of
 * the last game in front and the first game behind so swiping can run past either end. getCount
 * and getGame together define the page-to-game mapping, and each view's tag holds its page index
 * for BannerClickListener.
 */
package net.lorbetro.h5box.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.model.GameInfo;
import net.lorbetro.h5box.view.AsyncImageView;

/**
 * 广告徽章
 */
public class BannerPagerAdapter extends PagerAdapter {

	private List<AsyncImageView> imageViews;
	private List<GameInfo> games;
	private LayoutInflater inflater;
	
	/**
	 * Field initializers run before the constructor body, so this is already set when the
	 * constructor's loop attaches it.
	 */
	private View.OnClickListener clickListener = new BannerClickListener(this);
	
	Context context;
	
	public BannerPagerAdapter(List<GameInfo> data, Context context) {
		this.context = context;
		this.games = data;
		inflater = LayoutInflater.from(this.context);
		this.imageViews = new ArrayList<AsyncImageView>();
		
		for (int i = 0; i < this.getCount(); i++) {
			AsyncImageView view = (AsyncImageView) inflater.inflate(
					R.layout.viewpager_home_img_item, null);
			view.setTag(i);
			view.setUrl(((GameInfo)getGame(i)).getAdImg());
			view.setOnClickListener(clickListener);
			imageViews.add(i, view);
		}
	}

	@Override
	public int getCount() {
		// Two or more games get two extra wrap pages, so 3 games give 5 pages; fewer than two
		// games add none.
		return (games == null) ? 0 : (games.size() < 2 ? games.size() : games.size() + 2);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(imageViews.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		AsyncImageView view = imageViews.get(position);
		// A view can have only one parent, so it is detached from any earlier container before
		// being added again.
		if (view.getParent() != null) {
			((ViewGroup)view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}
	
	/**
	 * 添加第一页和最后一页，使锁定在首页或末页时可以继续左右滑动
	 */
	public Object getGame(int position) {
		// With games A, B, C: page 0 is C, pages 1 to 3 are A to C, and page 4 is A. A single game
		// has only page 0, which takes this branch.
		if (position == 0) {
			return games.size() == 1 ? games.get(0) : games.get(games.size() - 1);
		} else if (position == this.getCount() - 1) {
			return games.get(0);
		} else {
			return games.get(position - 1);
		}
	}

	public void setGames(List<GameInfo> data) {
		this.games = data;

		// getCount and getGame read the new list, so it is assigned first; views that already
		// exist just swap URLs.
		int size = this.imageViews.size();
		for (int i = 0; i < this.getCount(); i++) {
			if (i < size) {
				this.imageViews.get(i).setUrl(((GameInfo)getGame(i)).getAdImg());
			} else {
				AsyncImageView view = (AsyncImageView) inflater.inflate(R.layout.viewpager_home_img_item, null);
				view.setTag(i);
				view.setUrl(((GameInfo)getGame(i)).getAdImg());
				view.setOnClickListener(clickListener);
				imageViews.add(i, view);
			}
		}

		this.notifyDataSetChanged();
	}

}
