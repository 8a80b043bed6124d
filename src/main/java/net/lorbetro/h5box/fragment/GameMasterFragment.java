/*
 * Shows the game winners list in a pull-to-refresh view, with an empty view that animates until
 * the first result arrives. requestPage sends an asynchronous request whose response comes back
 * through the handler into onMessage and then onDataLoaded. onDataLoaded builds or updates the
 * adapter and turns pull-up on or off. The refreshing and loading flags are package-visible for
 * the refresh listener, and decide between append and replace and whether the pull indicator is
 * ended. Nothing here is cached.
 */
package net.lorbetro.h5box.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.adapter.GameMasterAdapter;
import net.lorbetro.h5box.model.GameInfo;
import net.lorbetro.h5box.util.HttpUtil;
import net.lorbetro.h5box.util.Logger;
import net.lorbetro.h5box.util.ResponseParser;
import net.lorbetro.h5box.view.refresh.PullMode.Mode;
import net.lorbetro.h5box.view.refresh.PullToRefreshListView;

public class GameMasterFragment extends BaseFragment {

	public static final int MSG_GAMEMASTER = 102;

	private View rootView;

	private PullToRefreshListView listView;
	private TextView emptyTextView;

	private Drawable loadingDrawable;

	/**
	 * refreshing true means the next result is appended. loading true means a refresh request is
	 * still running.
	 */
	boolean refreshing;
	boolean loading;

	GameMasterAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (this.rootView == null) {
			this.rootView = inflater.inflate(R.layout.fragment_gamemaster, container,
					false);

			// Created before initViews, so the handler exists once the views can trigger requests.
			handler = new MessageHandler(this);

			initViews(rootView);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}

		return rootView;
	}

	private void initViews(View root) {
		TextView backView = (TextView) root.findViewById(R.id.textview_back);
		TextView forwardView = (TextView) root.findViewById(R.id.textview_forward);

		forwardView.setVisibility(View.GONE);
		backView.setVisibility(View.GONE);

		TextView titleView = (TextView) root.findViewById(R.id.textview_title);
		listView = (PullToRefreshListView) root.findViewById(R.id.listview_gamemaster);

		helper.scaleText(titleView);
		titleView.setText("游戏达人");

		// 添加ListView的站位符
		View emptyView = getActivity().getLayoutInflater().inflate(
				R.layout.listview_game_emptyview, null);

		emptyTextView = (TextView) emptyView.findViewById(R.id.textview_empty);
		helper.scaleText(emptyTextView);

		// Index 1 is the top compound drawable of the empty view. An animation here means the
		// loading state is shown.
		loadingDrawable = emptyTextView.getCompoundDrawables()[1];

		if (loadingDrawable instanceof AnimationDrawable)
			emptyTextView.setText("努力加载中...");
		else
			emptyTextView.setText("暂无信息");

		listView.setEmptyView(emptyView);

		// Pull-up stays off until a full page has been loaded.
		listView.setMode(Mode.PULL_FROM_START);

		listView.setOnRefreshListener(new PageRefreshListener(this));
	}

	@Override
	public void onResume() {
		super.onResume();

		if (loadingDrawable instanceof AnimationDrawable)
			((AnimationDrawable) loadingDrawable).start();
	}

	/**
	 * A null pageIndex leaves out the page parameter. loadFirstPage passes 1 instead.
	 */
	public void requestPage(Integer pageIndex) {
		if (HttpUtil.isNetworkConnected(getActivity())) {

			String method = HttpUtil.baseUrl
					+ HttpUtil.apiPath
					+ "game_winner_j.ss?platform=1"
					+ "&" + "pagesize=" + HttpUtil.pageSize;

			// A pull-down passes null for the first page: no page number is sent then.
			if (pageIndex != null)
				method += "&pageindex=" + pageIndex;
			Logger.debug("result", method);

			// The last argument is 0, the value onMessage checks before showing error toasts.
			HttpUtil.getAsync(method, handler, MSG_GAMEMASTER, 0);
		} else {
			// Without a network, onDataLoaded still runs with null, so a pending pull indicator is
			// ended as failed and the loading image is replaced.
			showToast(R.string.http_no_connect);
			onDataLoaded(null, true);
		}
	}

	/**
	 * Only requests while no data has been shown yet, so repeated calls after a success send
	 * nothing.
	 */
	public void loadFirstPage() {
		if (this.adapter == null)
			requestPage(1);
	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);

		switch (msg.what) {
			case MSG_GAMEMASTER:
				// The response is handled first, whatever the result code. A toast then follows
				// for a timeout or another failure.
				onDataLoaded((String) msg.obj, true);
				if (msg.arg1 != HttpUtil.resultSuccess)
					if (msg.arg1 == HttpUtil.resultTimeout) {
						if (msg.arg2 == 0)
							showToast(R.string.http_timeout);
					} else if (msg.arg2 == 0)
						showToast(R.string.http_error);
				break;
		}
	}

	public void onDataLoaded(String data, boolean needCache) {

		// Ends the pull indicator only when a refresh started this request. Null data marks it as
		// failed.
		if (loading) {
			listView.completeRefresh(data != null);
			loading = false;
		}

		// After the first result of any kind, the loading animation stops and the static "no
		// information" state replaces it.
		if (loadingDrawable instanceof AnimationDrawable && getActivity() != null) {
			((AnimationDrawable) loadingDrawable).stop();
			loadingDrawable = getActivity().getResources().getDrawable(
					R.drawable.img_game_emptyview);
			emptyTextView.setCompoundDrawablesWithIntrinsicBounds(null, loadingDrawable,
					null, null);
			emptyTextView.setText("暂无信息");
		}

		// Null data or a detached fragment leaves the list as it is.
		if (data != null && getActivity() != null) {
			List<GameInfo> games = new ArrayList<GameInfo>();

			long timeSecond = new ResponseParser().parseGames(games, data);

			Logger.debug("size1:", games.size() + "");

			// A negative parse result means the response could not be read, so the list and pull
			// mode stay unchanged.
			if (timeSecond > -1) {
				if (adapter == null) {
					Logger.debug("size2:", games.size() + "");
					adapter = new GameMasterAdapter(games, getActivity());
					listView.setAdapter(adapter);
				} else {
					// Pull-up results are appended. Any other result replaces the list.
					if (refreshing)
						adapter.appendItems(games);
					else
						adapter.setData(games);
				}

				// Fewer games than the page size means no further page, so only pull-down stays
				// enabled.
				if (games.size() < HttpUtil.pageSize)
					listView.setMode(Mode.PULL_FROM_START);
				else
					listView.setMode(Mode.BOTH);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (loadingDrawable instanceof AnimationDrawable)
			((AnimationDrawable) loadingDrawable).stop();
	}
}
