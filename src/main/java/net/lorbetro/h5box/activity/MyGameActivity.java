/*
 * Shows one of three game lists from the server, chosen by the gametype extra, and loads further
 * pages when the user pulls from the end. Type 2 is test games, type 3 is games others are
 * playing, and 1 or any other value is the user's own games. loadMyApps builds the request URL and
 * sends it through the handler. onMessage receives the reply, ends any pull refresh, and hands the
 * JSON to handleGameList, which fills or extends the adapter and turns paging on or off. The
 * shared loadingMore flag decides whether a reply is appended or replaces the list.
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
import net.lorbetro.h5box.util.UserSession;
import net.lorbetro.h5box.view.refresh.PullMode.Mode;
import net.lorbetro.h5box.view.refresh.PullToRefreshListView;

/**
 *
 * 显示游戏列表（我的游戏、测试游戏、大家在玩）
 */
public class MyGameActivity extends BaseActivity {

	private PullToRefreshListView gameListView;
	private TextView backButton;
	private Drawable emptyIcon;
	private TextView emptyText;

	/**
	 * Handler code for a game list reply.
	 */
	private static int MSG_LOAD_GAMES = 100;

	/**
	 * Chooses the endpoint, title and paging key; only 3 and 2 are special, and every other value
	 * behaves as 1.
	 */
	int gameType = 1;
	/**
	 * True while a next-page load is in progress; loadMyApps, onMessage and handleGameList read
	 * it, and it is cleared after each reply.
	 */
	boolean loadingMore;

	GameAdapter gameAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_game);

		Intent intent = getIntent();
		if (null != intent) {
			gameType = intent.getIntExtra("gametype", 1);
		}

		handler = new BaseActivityHandler(this);

		initViews();
	}

	private void initViews() {
		gameListView = (PullToRefreshListView) findViewById(R.id.listview_game);
		backButton = (TextView) findViewById(R.id.textview_back);
		TextView forwardButton = (TextView) findViewById(R.id.textview_forward);
		TextView titleLabel = (TextView) findViewById(R.id.textview_title);

		helper.scaleText(backButton);
		helper.scaleText(titleLabel);

		if (gameType == 3) {
			titleLabel.setText("大家在玩");
		} else if (gameType == 2) {
			titleLabel.setText("测试游戏");
		} else {
			titleLabel.setText("我的游戏");
		}
		forwardButton.setVisibility(View.GONE);

		View emptyView = getLayoutInflater().inflate(
				R.layout.listview_game_emptyview, null);
		emptyText = (TextView) emptyView.findViewById(R.id.textview_empty);
		emptyText.setText("努力加载中...");
		// 启动动画
		emptyIcon = emptyText.getCompoundDrawables()[1];
		if (emptyIcon instanceof AnimationDrawable)
			((AnimationDrawable) emptyIcon).start();

		helper.scaleText(emptyText);
		gameListView.setEmptyView(emptyView);

		// Paging stays off until a reply fills a whole page.
		gameListView.setMode(Mode.DISABLED);

		backButton.setOnClickListener(new MyGameBackClickListener(this));
		gameListView
				.setOnItemClickListener(new MyGameItemClickListener(this));
		gameListView.setOnRefreshListener(new MyGameRefreshListener(this));

		// This is the first load: loadingMore is false, so no paging parameter is added.
		loadMyApps(null);
	}

	final void loadMyApps(Integer pageIndex) {
		if (!HttpUtil.isNetworkConnected(this)) {
			if (loadingMore) {
				gameListView.completeRefresh(false);
				loadingMore = false;
			} else {
				showEmptyState();
			}
		} else {
			try {
				String url = HttpUtil.baseUrl + HttpUtil.apiPath;
				if (gameType == 3) {
					url += "games_play_j.ss?pagesize=" + HttpUtil.pageSize;
				} else if (gameType == 2) {
					url += "testgames_j.ss?uv=";
					url += URLEncoder.encode(UserSession.sessionToken, "utf-8");
					url += "&pagesize=" + HttpUtil.pageSize;
				} else {
					url += "mygames_j.ss?uv=";
					url += URLEncoder.encode(UserSession.sessionToken, "utf-8");
					url += "&pagesize=" + HttpUtil.pageSize;
				}
				// A next-page request continues from the current list: type 3 by page number, type
				// 2 by the last item's id, and type 1 by the last item's lastLogin value. With no
				// adapter or an empty one, the first page is requested again.
				if (loadingMore && gameAdapter != null
						&& gameAdapter.getCount() > 0) {
					if (gameType == 3) {
						if (pageIndex != null) {
							url += "&pageindex=" + pageIndex;
						}
					} else if (gameType == 2) {
						url += "&id="
								+ gameAdapter.getItem(
										gameAdapter.getCount() - 1).getId();
					} else {
						url += "&lastlogin="
								+ gameAdapter.getItem(
										gameAdapter.getCount() - 1).getLastLogin();
					}
				}
				url += "&platform=1";
				HttpUtil.getAsync(url, handler, MSG_LOAD_GAMES, 0);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Replaces the loading animation with a static image and a no-games message. It only acts
	 * while the icon is still an animation, so after the first call further calls do nothing.
	 */
	private void showEmptyState() {
		if (emptyIcon instanceof AnimationDrawable) {
			((AnimationDrawable) emptyIcon).stop();
			emptyIcon = getResources()
					.getDrawable(R.drawable.img_game_emptyview);
			emptyText.setCompoundDrawablesWithIntrinsicBounds(null, emptyIcon,
					null, null);
			emptyText.setText("还没有此类型的游戏");
		}
	}

	private void handleGameList(String json, boolean cover) {
		if (json == null)
			return;

		List<GameInfo> list = new ArrayList<GameInfo>();
		int code = (new ResponseParser()).parseGames(list, json);
		// A code of -1 or lower counts as a failed parse and leaves both the list and the paging
		// mode untouched.
		if (code > -1) {
			if (gameAdapter == null) {
				gameAdapter = new GameAdapter(list, this, gameType);
				gameListView.setAdapter(gameAdapter);
			} else {
				// Appends on a next-page load, and otherwise replaces the data.
				if (loadingMore) {
					gameAdapter.appendItems(list);
				} else {
					gameAdapter.setData(list);
				}
			}
			// A short page means the end of the list was reached. For example, with a page size of
			// 10, a reply of 7 games disables pulling, while exactly 10 keeps PULL_FROM_END on.
			if (list.size() < HttpUtil.pageSize) {
				gameListView.setMode(Mode.DISABLED);
			} else {
				gameListView.setMode(Mode.PULL_FROM_END);
			}
		}
	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);

		if (msg.what == MSG_LOAD_GAMES) {
			// The pull indicator is told whether the load succeeded.
			if (loadingMore) {
				gameListView
						.completeRefresh(msg.arg1 == HttpUtil.resultSuccess);
			}
			// This runs on every reply, so the loading animation stops whatever the outcome.
			showEmptyState();
			if (msg.arg1 == HttpUtil.resultSuccess) {
				handleGameList((String) msg.obj, true);
			} else {
				if (msg.arg1 == HttpUtil.resultTimeout) {
					showToastRes(R.string.http_timeout);
				} else {
					showToastRes(R.string.http_error);
				}
			}
			// Cleared only after handleGameList, which reads it to choose between appending and
			// replacing.
			loadingMore = false;
		}
	}
	
}
