/*
 * Hosts one Cocos game at a time. onCreate reads the game's details from the launching intent,
 * shows its icon and name with a loading hint, and asks the Cocos SDK to prepare through a
 * download listener. startGame then initializes the SDK, registers the listener objects and runs
 * the game by its url. reportInGame posts an in-game report, and onMessage handles the reply. The
 * static gameRunning flag and activeCount counter are shared by all instances, so a second launch
 * closes itself while a game is running. Pause, resume and destroy reach the SDK only while
 * cocosInitialized is true.
 */
package net.lorbetro.h5box.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chukong.cocosplay.tiny.CocosPlayTiny;

import java.util.ArrayList;
import java.util.List;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.model.GameInfo;
import net.lorbetro.h5box.push.PushManager;
import net.lorbetro.h5box.util.HttpUtil;
import net.lorbetro.h5box.util.Logger;
import net.lorbetro.h5box.util.PrefsStore;
import net.lorbetro.h5box.util.UserSession;
import net.lorbetro.h5box.util.ValidityTracker;
import net.lorbetro.h5box.view.AsyncImageView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * cocos游戏界面
 */
public class CocosGameActivity extends BaseActivity
{
	/**
	 * Shared by every instance; set true in startGame and cleared in onDestroy only when
	 * activeCount drops below 1.
	 */
	static boolean gameRunning = false;
	/**
	 * Counts instances created but not yet destroyed, including ones that close at once in
	 * onCreate. Example: a running game makes it 1, a second launch makes it 2 and finishes, and
	 * its onDestroy brings it back to 1, so gameRunning stays true.
	 */
	private static int activeCount = 0;

	/**
	 * onMessage expects the report reply with what equal to MSG_USER_CHECK and arg2 equal to
	 * MSG_ARG_OK, the two values reportInGame hands to postAsync.
	 */
	private final static int MSG_ARG_OK = 201;
	private final static int MSG_USER_CHECK = 100;

	private GameInfo gameInfo;
	/** 当前游戏头像图片控件 */
	private AsyncImageView headImage;
	/** 加载中进度条 */
	ProgressBar loadingProgress;
	/** 加载提示文本控件 */
	TextView loadingHint;
	/**
	 * Guards the SDK pause, resume and destroy calls in the lifecycle methods; while false those
	 * calls are skipped.
	 */
	boolean cocosInitialized = false;

	private boolean shortcutEnabled = false;
	private boolean launchStart = false;
	/**
	 * Set in onPause and cleared in onResume, so startGame resumes the SDK only while the activity
	 * is in the foreground.
	 */
	private boolean paused = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Counted before the gameRunning check, so an instance that finishes at once still gets
		// the matching decrement in onDestroy.
		activeCount++;

		if (gameRunning)
		{
			// On this path no views are bound and the SDK is not prepared, and cocosInitialized
			// stays false, so onDestroy makes no SDK call.
			finish();
		}
		else
		{
			setContentView(R.layout.activity_cocos_game);
			handler = new BaseActivityHandler(this);

			String url = null;
			String gamename = null;
			String icon = null;
			String intro = null;
			int coreType = 0;
			int id = 0;
			int free = 1;
			int orientation = 0;

			Intent intent = getIntent();
			if (intent != null)
			{
				// A serialized GameInfo extra takes priority; the separate extras are only turned
				// into a GameInfo when it is absent.
				gameInfo = (GameInfo) intent.getSerializableExtra("gameinfo");
				url = intent.getStringExtra("url");
				icon = intent.getStringExtra("icon");
				gamename = intent.getStringExtra("gamename");
				// startGame picks the landscape background when the "orientation" extra is 2.
				orientation = intent.getIntExtra("orientation", 0);
				shortcutEnabled = intent.getBooleanExtra("shortcut", false);
				id = intent.getIntExtra("gameid", 0);
				// When the "free" extra is missing, free defaults to 1, not 0.
				free = intent.getIntExtra("free", 1);
				intro = intent.getStringExtra("intro");
				coreType = intent.getIntExtra("coretype", 0);
				launchStart = intent.getBooleanExtra("launchstart", false);
			}

			if (gameInfo == null)
			{
				gameInfo = new GameInfo();
				// The launch url is kept in the url field; startGame passes it to the SDK as
				// the game key.
				gameInfo.setUrl(url);
				gameInfo.setIcon(icon);
				gameInfo.setName(gamename);
				gameInfo.setOrientation(orientation);
				gameInfo.setId(id);
				gameInfo.setFree(free);
				gameInfo.setIntro(intro);
				gameInfo.setRuntime(coreType);
			}

			initViews();
			// The game is not run here; runGame is only called from startGame.
			CocosPlayTiny.prepareCocosPlaySDK(new CocosDownloadListener(this));
		}
	}

	private void initViews()
	{
		headImage = (AsyncImageView) findViewById(R.id.async_imageview_game_head);
		loadingProgress = (ProgressBar) findViewById(R.id.progressbar_game);
		loadingHint = (TextView) findViewById(R.id.textview_loading_hint);

		TextView tGameName = (TextView) findViewById(R.id.textview_name);

		helper.scaleText(loadingHint);
		helper.scaleText(tGameName);

		headImage.setUrl(gameInfo.getIcon());
		loadingHint.setText("正在加载cocospaysdk,请稍后。");
		tGameName.setText(gameInfo.getName());
	}

	final void startGame()
	{

		if (!paused)
		{
			CocosPlayTiny.resume();
		}

		// Set before the SDK starts, so any instance created from now on finishes itself in
		// onCreate.
		gameRunning = true;
		CocosPlayTiny.initCocosPlaySDK(this);
		// SDK shortcut creation is turned off regardless of the shortcut extra read in onCreate.
		CocosPlayTiny.setAutoAddShortcutEnabled(false);
		CocosPlayTiny.setAnalyseDownloadListener(new CocosAnalyseDownloadListener(this));

		CocosPlayTiny.setOnGameStartListener(new CocosGameStartListener(this));
		CocosPlayTiny.setOnDownloadInBackgroundListener(new CocosBackgroundDownloadListener(this));
		CocosPlayTiny.setOnGameExitListener(new CocosGameExitListener(this));
		CocosPlayTiny.setOnDownloadCancelListener(new CocosDownloadCancelListener(this));
		CocosPlayTiny.setOnLoadingGameFailedListener(new CocosLoadFailedListener(this));

		if (gameInfo != null)
		{
			// Example: orientation 2 gives the landscape background; 1, 0 or any other value
			// gives the portrait one.
			int imgRes = gameInfo.getOrientation() == GameInfo.ORIENTATION_LANDSCAPE ? R.drawable.bg_default_landscape
					: R.drawable.bg_default_portrait;

			// Both loading options are keyed by the same url that runGame receives.
			CocosPlayTiny.setLoadingMusicPlayEnabled(gameInfo.getUrl(), true, null);
			CocosPlayTiny.setLoadingBgShowEnabled(gameInfo.getUrl(), true);

			Drawable loadingBg = this.getResources().getDrawable(imgRes);
			CocosPlayTiny.runGame(this, gameInfo.getUrl(), loadingBg);
		}

	}

	final void reportInGame()
	{
		Logger.log("result", "inGame");
		
		ValidityTracker.onGameStart(this, gameInfo);
		
		if (HttpUtil.isNetworkConnected(this))
		{
			PrefsStore store = new PrefsStore(this, "68wan_h5box_user");
			// Logged-in users report whenever online. Anonymous users report only while the flag
			// "user_0_" plus the game id is true, which defaults to true and is cleared in
			// onMessage after a successful report. Example: game 42 reports once anonymously, then
			// user_0_42 becomes false.
			if (UserSession.isLoggedIn() || store.getBoolean("user_0_" + gameInfo.getId(), true))
			{
				String url = HttpUtil.baseUrl + HttpUtil.apiPath + "ingame_j.ss";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("uv", UserSession.sessionToken));
				params.add(new BasicNameValuePair("gameid", gameInfo.getId() + ""));
				params.add(new BasicNameValuePair("deviceid", PushManager.getToken(this)));
	
				HttpUtil.postAsync(url, params, handler, MSG_USER_CHECK, MSG_ARG_OK);
			}
		}
	}

	@Override
	public void finish()
	{
		Logger.log("result", "finish");
		super.finish();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		paused = false;
		if (cocosInitialized)
		{
			CocosPlayTiny.resume();
		}

		Logger.log("result", "onResume cocos");

	}

	@Override
	protected void onPause()
	{
		super.onPause();

		paused = true;
		if (cocosInitialized)
		{
			CocosPlayTiny.pause();
		}

		Logger.log("result", "onResume cocos");
	}

	@Override
	protected void onDestroy()
	{
		activeCount--;
		if (activeCount < 1)
		{
			gameRunning = false;
		}

		if (cocosInitialized)
		{
			CocosPlayTiny.destroy();
		}

		super.onDestroy();
	}

	@Override
	protected void onMessage(Message msg)
	{
		super.onMessage(msg);

		switch (msg.what)
		{
			case MSG_USER_CHECK: // 进入游戏上报后的回调
			{
				switch (msg.arg2)
				{
					case MSG_ARG_OK:
					{
						// Only a successful reply for an anonymous user clears the flag; after a
						// failure the flag stays true, so the report is sent again on the next
						// start.
						if (msg.arg1 == HttpUtil.resultSuccess)
						{
							if (!UserSession.isLoggedIn())
							{
								PrefsStore store = new PrefsStore(this, "68wan_h5box_user");
								store.putBoolean("user_0_" + gameInfo.getId(), false);
							}
						}
						break;
					}
				}
				break;
			}
		}
	}
}
