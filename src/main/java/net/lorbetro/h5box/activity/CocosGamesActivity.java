/*
 * Lists Cocos games fetched from the server and opens the chosen one in CocosGameActivity.
 * onCreate binds the views and calls loadGames, which sends an asynchronous GET whose reply comes
 * back through the handler to onMessage. onMessage hides the loading animation, parseGames turns
 * the JSON into CocosPlayGameInfo objects, and showGames filters them and binds them through
 * CocosGamesAdapter. The games field holds the list shown, and launchGame reads it by position, so
 * row positions must match that list.
 */
package net.lorbetro.h5box.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.chukong.cocosplay.gamehall.utils.CKLog;
import com.chukong.cocosplay.tiny.CocosPlayGameInfo;
import com.chukong.cocosplay.tiny.CocosPlayGameModeEnum;

import java.util.ArrayList;
import java.util.List;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.adapter.CocosGamesAdapter;
import net.lorbetro.h5box.model.GameInfo;
import net.lorbetro.h5box.util.HttpUtil;
import net.lorbetro.h5box.view.refresh.PullMode.Mode;
import net.lorbetro.h5box.view.refresh.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * cocos游戏列表界面
 */
public class CocosGamesActivity extends BaseActivity
{

	public static final String LOG_TAG = "CocosGameActivity";

	/** 状态栏返回按钮 */
	private TextView backView;
	/** 空列表提示标签 */
	private TextView emptyHint;
	/** 空列表提示图标 */
	private Drawable emptyIcon;
	/** 列表控件 */
	private PullToRefreshListView gameList;

	/** 查询用get请求的code */
	private static int REQUEST_GAMES = 100;

	/**
	 * When either flag is true, showGames keeps only games whose mode matches a set flag; with
	 * both false the whole parsed list is shown.
	 */
	private boolean tryMode = false;
	private boolean fullMode = false;

	/**
	 * Null until the first reply is parsed; launchGame checks for that.
	 */
	private List<CocosPlayGameInfo> games = null;

	/**
	 * One listener instance is handed to the adapter for the per-row process buttons, which call
	 * back into onProcessBtnClick.
	 */
	private View.OnClickListener processClickListener = new CocosGamesProcessClickListener(this);

	boolean loadingMore;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_game);

		handler = new BaseActivityHandler(this);

		initViews();
		loadGames();
	}

	/**
	 * 初始化界面控件及点击监听设置
	 */
	private void initViews()
	{
		gameList = (PullToRefreshListView) findViewById(R.id.listview_game);
		backView = (TextView) findViewById(R.id.textview_back);
		TextView forwardView = (TextView) findViewById(R.id.textview_forward);
		TextView titleView = (TextView) findViewById(R.id.textview_title);

		helper.scaleText(backView);
		helper.scaleText(titleView);

		titleView.setText("cocos游戏");
		forwardView.setVisibility(View.GONE);

		// 游戏列表为空时显示的视图
		View emptyView = getLayoutInflater().inflate(R.layout.listview_game_emptyview, null);
		emptyHint = (TextView) emptyView.findViewById(R.id.textview_empty);
		emptyHint.setText("努力加载中...");
		// Index 1 is the top compound drawable; if it is an AnimationDrawable it plays until
		// hideLoadingIcon replaces it.
		emptyIcon = emptyHint.getCompoundDrawables()[1];
		if (emptyIcon instanceof AnimationDrawable)
		{
			((AnimationDrawable) emptyIcon).start();
		}
		helper.scaleText(emptyHint);
		gameList.setEmptyView(emptyView);

		gameList.setMode(Mode.DISABLED);

		backView.setOnClickListener(new CocosGamesCloseClickListener(this));
		gameList.setOnItemClickListener(new CocosGamesItemClickListener(this));
		gameList.setOnRefreshListener(new CocosGamesRefreshListener(this));
	}

	final void loadGames()
	{
		if (HttpUtil.isOnline())
		{
			// The reply arrives in onMessage with what equal to REQUEST_GAMES; when offline no
			// request is sent and the empty view keeps its loading text.
			HttpUtil.getAsync(HttpUtil.baseUrl + HttpUtil.apiPath + "games_cocos_j.ss?action=test", handler, REQUEST_GAMES, 0);
		}
		else
		{
			showToastRes(R.string.http_no_connect);
		}
	}

	/** 隐藏加载中动画图标（操作结束后） */
	private void hideLoadingIcon()
	{
		// Runs on every reply, success or not, switching the empty view from the loading text to
		// the no-games text; once replaced, the swap repeats only if the new drawable is also an
		// AnimationDrawable.
		if (emptyIcon instanceof AnimationDrawable)
		{
			((AnimationDrawable) emptyIcon).stop();
			emptyIcon = getResources().getDrawable(R.drawable.img_game_emptyview);

			emptyHint.setCompoundDrawablesWithIntrinsicBounds(null, emptyIcon, null, null);
			emptyHint.setText("还没有此类型的游戏");
		}
	}

	private void parseGames(String result, boolean reload)
	{
		// A null result does nothing, leaving any earlier list in place.
		if (result != null)
		{
			List<CocosPlayGameInfo> gameInfos = new ArrayList<CocosPlayGameInfo>();
			JSONObject json = null;
			try
			{
				json = new JSONObject(result);
				if (json != null)
				{
					String msg = json.optString("msg");
					// When msg is not "ok" or the games array is missing, the empty list still
					// reaches showGames and clears the list.
					if ("ok".equals(msg))
					{
						JSONArray array = json.optJSONArray("games");
						if (array != null)
						{
							for (int i = 0; i < array.length(); ++i)
							{
								CocosPlayGameInfo gameInfo = new CocosPlayGameInfo();
								JSONObject gameJson = array.optJSONObject(i);
								gameInfo.mGameKey = gameJson.optString("gamekey");
								gameInfo.mPackageName = gameJson.optString("package_name");
								gameInfo.mGameName = gameJson.optString("game_name");
								gameInfo.mDownloadUrl = gameJson.optString("download_url");
								// Missing numeric keys read as 0 through optInt, and missing
								// strings as empty strings through optString.
								gameInfo.mGameMode = CocosPlayGameModeEnum.from(gameJson.optInt("game_mode"));
								gameInfo.mGameVersion = gameJson.optString("game_version");
								gameInfo.mGameVersionCode = gameJson.optInt("versioncode");
								gameInfo.mIconLink = gameJson.optString("icon_link");
								gameInfo.mDescription = gameJson.optString("description");
								gameInfo.mOrientation = gameJson.optInt("orientation");
								gameInfo.mEngineVersion = gameJson.optString("engine_version");
								gameInfo.mStar = gameJson.optInt("star");
								gameInfo.mDuration = gameJson.optInt("duration");
								gameInfos.add(gameInfo);
							}
						}
					}
				}

				showGames(gameInfos);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onMessage(Message msg)
	{
		super.onMessage(msg);

		if (msg.what == REQUEST_GAMES)
		{
			hideLoadingIcon();
			if (msg.arg1 == HttpUtil.resultSuccess)
			{
				String result = (String) msg.obj;
				parseGames(result, true);
			}
			else if (msg.arg1 == HttpUtil.resultTimeout)
			{
				showToastRes(R.string.http_timeout);
			}
			else
			{
				showToastRes(R.string.http_error);
			}
		}
	}

	public void showGames(List<CocosPlayGameInfo> games)
	{
		this.games = games;
		// Example: with tryMode true and fullMode false, a list of one TRY_FOR_2X and one
		// FULL_FOR_2X game shrinks to the TRY_FOR_2X one.
		if (tryMode || fullMode)
		{
			this.games = new ArrayList<CocosPlayGameInfo>();

			for (int i = 0; i < games.size(); i++)
			{
				CocosPlayGameInfo gameInfo = games.get(i);
				if (gameInfo.mGameMode == CocosPlayGameModeEnum.TRY_FOR_2X && tryMode)
				{
					this.games.add(gameInfo);
				}

				if (gameInfo.mGameMode == CocosPlayGameModeEnum.FULL_FOR_2X && fullMode)
				{
					this.games.add(gameInfo);
				}
			}
		}

		// A new adapter is built from this.games on each call, so the adapter and launchGame index
		// the same list.
		CocosGamesAdapter adapter = new CocosGamesAdapter(this.games, this, processClickListener);
		this.gameList.setAdapter(adapter);
	}

	public void onProcessBtnClick(View v)
	{
		// The tag must be an Integer row position; a null tag throws NullPointerException on
		// unboxing.
		int position = (Integer) v.getTag();
		launchGame(position);
	}

	public void launchGame(int position)
	{
		if (games == null)
		{
			CKLog.e(LOG_TAG, "Game list is empty!");
		}
		else if (position >= games.size())
		{
			CKLog.e(LOG_TAG, "Position out of range!");
		}
		else
		{
			GameInfo gameInfo = new GameInfo();

			// Example: orientation 0 stores ORIENTATION_LANDSCAPE, the landscape background in
			// CocosGameActivity; any other value stores ORIENTATION_PORTRAIT.
			if (games.get(position).mOrientation == 0)
			{
				gameInfo.setOrientation(GameInfo.ORIENTATION_LANDSCAPE);
			}
			else
			{
				gameInfo.setOrientation(GameInfo.ORIENTATION_PORTRAIT);
			}

			// The game key goes into the url field, which CocosGameActivity hands to runGame; no
			// other game details are passed.
			gameInfo.setUrl(games.get(position).mGameKey);
			Intent intent = new Intent(CocosGamesActivity.this, CocosGameActivity.class);
			intent.putExtra("gameinfo", gameInfo);
			startActivity(intent);
		}
	}
}
