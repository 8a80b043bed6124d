/*
 * Shows paged game search results for a keyword taken from the launching intent. onCreate creates
 * the handler and calls initViews, which sets up the list with an animated loading empty view and
 * starts the first search. search builds the query URL and fetches it asynchronously. The reply
 * comes back through onMessage, which ends any pending load-more, switches the empty view to its
 * no-data state and passes the body to showResults. The loadingMore flag, which this class only
 * ever clears, decides whether a reply is appended to the list or replaces it.
 */
package net.lorbetro.h5box.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.adapter.GameAdapter;
import net.lorbetro.h5box.model.GameInfo;
import net.lorbetro.h5box.util.HttpUtil;
import net.lorbetro.h5box.util.ResponseParser;
import net.lorbetro.h5box.view.refresh.PullMode.Mode;
import net.lorbetro.h5box.view.refresh.PullToRefreshListView;

public class SearchResultActivity extends BaseActivity {

	/**
	 * Tags the search reply so onMessage can pick it out from other messages passed to the
	 * handler.
	 */
	private static int MSG_WHAT = 100;
	private PullToRefreshListView listView;
	private TextView backView;
	private TextView emptyText;
	private Drawable emptyDrawable;
	GameAdapter adapter;
	boolean loadingMore;
	String keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchresult_game);
		Intent intent = getIntent();
		if (intent != null) {
			keyword = intent.getStringExtra("keyword");
		}
		// The handler must exist before initViews, which starts the first search and hands
		// it to HttpUtil.
		handler = new BaseActivityHandler(this);
		initViews();
	}

	private void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.listview_searchresultgame);
		backView = (TextView) findViewById(R.id.textview_back);
		TextView forwardView = (TextView) findViewById(R.id.textview_forward);
		TextView titleView = (TextView) findViewById(R.id.textview_title);
		helper.scaleText(backView);
		helper.scaleText(titleView);
		titleView.setText("搜索结果");
		forwardView.setVisibility(View.GONE);

		View emptyView = getLayoutInflater().inflate(
				R.layout.listview_game_emptyview, null);
		emptyText = (TextView) emptyView.findViewById(R.id.textview_empty);
		emptyText.setText("努力加载中...");
		// 激活加载中动画
		emptyDrawable = emptyText.getCompoundDrawables()[1];
		if (emptyDrawable instanceof AnimationDrawable) {
			((AnimationDrawable) emptyDrawable).start();
		}

		helper.scaleText(emptyText);
		listView.setEmptyView(emptyView);
		// Loading more starts disabled; showResults turns it on once a full page arrives.
		listView.setMode(Mode.DISABLED);

		backView.setOnClickListener(new SearchResultBackListener(this));
		listView.setOnItemClickListener(new SearchResultItemClickListener(this));
		listView.setOnRefreshListener(new SearchResultRefreshListener(this));
		// The first search passes no page, so no p parameter is added.
		search(keyword, null);
	}

	final void search(String keyword, Integer nextPage) {
		// Offline, a pending load-more is closed as failed and keeps the current list; a first
		// search instead switches the empty view to no data.
		if (!HttpUtil.isNetworkConnected(this)) {
			if (loadingMore) {
				listView.completeRefresh(false);
				loadingMore = false;
			} else {
				showNoGameType();
			}
		} else {
			String url = HttpUtil.baseUrl + HttpUtil.apiPath;
			try {
				url += "search_j.ss?s=" + URLEncoder.encode(keyword, "utf-8")
						+ "&ps=" + HttpUtil.pageSize + "&d=1&pl=1";
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// p is sent only when appending to a non-empty adapter with a page given; otherwise
			// the server's first page is requested.
			if (loadingMore && adapter != null && adapter.getCount() > 0
					&& nextPage != null) {
				url += "&p=" + nextPage;
			}
			HttpUtil.getAsync(url, handler, MSG_WHAT, 0);
		}
	}

	/** 停止加载动画，并将空视图换成无数据图片 */
	private void showNoGameType() {
		// This runs only while emptyDrawable is still an AnimationDrawable; after the swap it
		// holds the resource drawable, so later calls do nothing unless that resource is itself an
		// AnimationDrawable.
		if (emptyDrawable instanceof AnimationDrawable) {
			((AnimationDrawable) emptyDrawable).stop();
			emptyDrawable = getResources().getDrawable(
					R.drawable.img_game_emptyview);
			emptyText.setCompoundDrawablesWithIntrinsicBounds(null,
					emptyDrawable, null, null);
			emptyText.setText("还没有此类型的游戏");
		}
	}

	/**
	 * Parses into a new list and does nothing if parseGoods returns false. The first parsed page
	 * creates and binds the adapter; later pages are appended when loadingMore is set and replace
	 * the data otherwise.
	 */
	private void showResults(String responseBody, boolean useCache) {
		if (responseBody != null) {
			List<GameInfo> games = new ArrayList<GameInfo>();
			ResponseParser parser = new ResponseParser();
			if (parser.parseGoods(games, responseBody)) {
				if (adapter == null) {
					adapter = new GameAdapter(games, SearchResultActivity.this,
							1);
					listView.setAdapter(adapter);
				} else {
					if (loadingMore) {
						adapter.appendItems(games);
					} else {
						adapter.setData(games);
					}
				}
				// A page shorter than HttpUtil.pageSize is taken as the last one. For example, 7
				// items against a page size of 10 turns loading more off.
				if (games.size() < HttpUtil.pageSize) {
					listView.setMode(Mode.DISABLED);
				} else {
					listView.setMode(Mode.PULL_FROM_END);
				}
			}
		}
	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		if (msg.what == MSG_WHAT) {
			if (loadingMore) {
				listView.completeRefresh(msg.arg1 == HttpUtil.resultSuccess);
			}
			// This runs for every reply, success or failure, so a search that returns no games
			// leaves the no-data image in place of the spinner.
			showNoGameType();
			if (msg.arg1 == HttpUtil.resultSuccess) {
				showResults((String) msg.obj, true);
			} else if (msg.arg1 == HttpUtil.resultTimeout) {
				showToastRes(R.string.http_timeout);
			} else {
				showToastRes(R.string.http_error);
			}
			// Cleared only after showResults, which reads the flag to choose between appending and
			// replacing.
			loadingMore = false;
		}
	}
}
