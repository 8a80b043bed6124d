/*
 * Hosts the game category screen: a horizontal tab strip of nine category names above a view pager
 * with one GameListFragment per category. Tab clicks and page swipes go to the two listener
 * classes, which keep currentPage in step and call loadCategory. loadCategory shows cached data,
 * then requests fresh data when the stored expiry has passed. Network results come back through
 * the handler as MSG_GAMES messages carrying the page position. onMessage hands each result to the
 * matching list fragment. The list fragments also call requestGames through this fragment when
 * refreshing.
 */
package net.lorbetro.h5box.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.adapter.NavigationAdapter;
import net.lorbetro.h5box.adapter.TabPagerAdapter;
import net.lorbetro.h5box.util.CacheManager;
import net.lorbetro.h5box.util.HttpUtil;
import net.lorbetro.h5box.util.Logger;
import net.lorbetro.h5box.util.PrefsStore;
import net.lorbetro.h5box.view.CustomViewPager;
import net.lorbetro.h5box.view.HorizontalListView;

public class GameCategoryFragment extends BaseFragment {

	public static final int MSG_GAMES = 102;

	private TextView titleView;

	HorizontalListView navigationList;

	CustomViewPager viewPager;

	private List<Fragment> fragments;
	/**
	 * Maps a tab position to the type number sent to the server. Cache keys and message routing
	 * use the position instead.
	 */
	private int[] typeIds;
	private Bundle savedState;

	/**
	 * Stays -1 until initViews runs, then it tracks the position selected in the tab strip and the
	 * pager.
	 */
	int currentPage = -1; // start from 0

	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Recorded before initViews, which uses it to decide whether to reuse the page fragments
		// still held by the fragment manager.
		this.savedState = savedInstanceState;
		if (this.rootView == null) {
			this.rootView = inflater.inflate(R.layout.fragment_category, container,
					false);

			initViews(rootView);

			// Created only on first inflation. It is the target for the asynchronous responses
			// that onMessage handles.
			handler = new MessageHandler(this);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after the views exist, so the page shown first (position 0) gets its cache or
		// network data right away.
		loadCurrentCategory();
	}

	private void initViews(View root) {
		TextView backView = (TextView) root.findViewById(R.id.textview_back);
		TextView forwardView = (TextView) root.findViewById(R.id.textview_forward);

		forwardView.setVisibility(View.GONE);
		backView.setVisibility(View.GONE);

		titleView = (TextView) root.findViewById(R.id.textview_title);
		navigationList = (HorizontalListView) root
				.findViewById(R.id.horizontal_listview_navigation);
		viewPager = (CustomViewPager) root.findViewById(R.id.viewpager_home);

		helper.scaleText(titleView);
		titleView.setText("游戏分类");

		fragments = new ArrayList<Fragment>();

		// 创建分类名称
		List<String> contents = new ArrayList<String>();
		// 推荐
		contents.add("推荐");
		contents.add("消除");
		contents.add("休闲");
		contents.add("棋牌");
		contents.add("益智");
		contents.add("射击");
		contents.add("动作");
		contents.add("策略");
		contents.add("角色");

		// Each index here lines up with the name at the same index in contents. For example,
		// position 1 ("消除") sends type=7 to the server.
		typeIds = new int[contents.size()];
		typeIds[0] = 0;
		typeIds[1] = 7;
		typeIds[2] = 1;
		typeIds[3] = 8;
		typeIds[4] = 6;
		typeIds[5] = 2;
		typeIds[6] = 3;
		typeIds[7] = 4;
		typeIds[8] = 5;

		// 根据不同分类创建Fragment
		if (savedState == null)
			for (int i = 0; i < contents.size(); i++) {
				Bundle data = new Bundle();
				Fragment fragment = new GameListFragment();
				data.putInt("type", i);
				fragment.setArguments(data);
				fragments.add(fragment);
			}
		else { // get reused fragments
			// Each page is looked up by the tag its pager adapter gave it, which ends in the page
			// position. A page that is not found is created fresh with its position as the "type"
			// argument.
			for (int i = 0; i < contents.size(); i++) {
				GameListFragment fragment = (GameListFragment) getActivity().getSupportFragmentManager()
						.findFragmentByTag(
								"android:switcher:2131427401:" + i);

				if (fragment == null) {
					Bundle data = new Bundle();
					fragment = new GameListFragment();
					data.putInt("type", i);
					fragment.setArguments(data);
				}
				fragments.add(fragment);
			}
		}

		navigationList.setAdapter(new NavigationAdapter(contents, getActivity()));

		// 设置viewpager的适配器
		viewPager.setAdapter(new TabPagerAdapter(getFragmentManager(), fragments));

		// Matches the pager's first page, so later tab clicks compare against a real position.
		currentPage = 0;

		// The tab listener switches the pager. The page listener updates the tabs and triggers
		// loading.
		navigationList.setOnItemClickListener(new GameCategoryItemClickListener(this));

		viewPager
				.setOnPageChangeListener(new GameCategoryPageChangeListener(this));
	}

	/**
	 * 加载分类
	 *
	 * @param type
	 *            分类位置
	 *
	 */
	public void loadCategory(int type) {
		// A page that already has an adapter is left alone, so moving back to a loaded tab sends
		// no request.
		GameListFragment fragment = (GameListFragment) fragments.get(type);
		if (!fragment.hasAdapter()) {
			loadCachedData(type);

			PrefsStore prefsStore = new PrefsStore(getActivity());
			// With no stored expiry the default 0 is always in the past. A category that was never
			// cached is therefore requested whenever the network is up.
			Long nextCacheTime = prefsStore.getLong(
					CacheManager.getListCacheKey(type), 0L);

			// Cached data is shown first either way. A request follows only when the expiry has
			// passed and a network connection exists.
			if (nextCacheTime < System.currentTimeMillis()
					&& HttpUtil.isNetworkConnected(getActivity())) {
				requestGames(type, null, null);
				Logger.debug("result", "getDataFromWeb");
			}
		}
	}

	/**
	 * 加载分类
	 */
	public void loadCurrentCategory() {
		if (viewPager != null)
			loadCategory(viewPager.getCurrentItem());
	}

	private void loadCachedData(int type) {
		GameListFragment fragment = (GameListFragment) fragments.get(type);

		CacheManager cacheManager = new CacheManager(getActivity());
		// A null result means nothing is cached for this position, and the list keeps its empty
		// view.
		String cache = cacheManager.readData(CacheManager.getListCacheKey(type));
		if (cache != null)
			fragment.onGamesLoaded(cache, false);
	}

	/**
	 * 请求游戏列表
	 *
	 * @param type
	 *            游戏分类
	 * @param id
	 *            从哪一个游戏开始加载
	 * @param pageIndex
	 *            第几页
	 */
	public void requestGames(int type, Integer id, Integer pageIndex) {
		// A null id and page index request the first page. The pull-up refresh passes the last
		// game's id and the next page number.
		if (HttpUtil.isNetworkConnected(getActivity())) {

			// The page size sent is HttpUtil.pageSize. GameListFragment compares against the
			// same value to decide whether another page may exist.
			String method = HttpUtil.baseUrl + HttpUtil.apiPath
					+ "games_j.ss?platform=1" + "&" + "type=" + typeIds[type] + "&"
					+ "pagesize=" + HttpUtil.pageSize;

			if (id != null)
				method += "&id=" + id;

			if (pageIndex != null)
				method += "&pageindex=" + pageIndex;

			Logger.debug("result", method);

			// The position is passed along, and onMessage reads it back from arg2 to choose the
			// fragment that gets the result.
			HttpUtil.getAsync(method, handler, MSG_GAMES, type);
		} else {
			// The list fragment still gets a call with null data, so its pull indicator and
			// loading flag are reset even though no request was made.
			showToast(R.string.http_no_connect);

			((GameListFragment) fragments.get(type)).onGamesLoaded(null, true);
		}
	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);

		switch (msg.what) {
			// The response is passed on whatever the result code, with needCache true, before the
			// code is checked for error toasts.
			case MSG_GAMES:
				((GameListFragment) fragments.get(msg.arg2)).onGamesLoaded(
						(String) msg.obj, true);

				// Timeout and error toasts show only when the result belongs to the page currently
				// on screen. A failure on a page the user left stays silent.
				if (msg.arg1 != HttpUtil.resultSuccess)
					if (msg.arg1 == HttpUtil.resultTimeout) {
						if (msg.arg2 == currentPage)
							showToast(R.string.http_timeout);
					} else if (msg.arg2 == currentPage)
						showToast(R.string.http_error);
				break;
		}

	}
}
