/*
 * Hosts an HTML5 game in a WebView: onCreate builds a GameInfo from the launching Intent, locks
 * the orientation, wires the pay dialog, and then either loads the game page or first asks for
 * login when the game requires it. The page calls back through JsBridge, exposed as window.h5box.
 * Those calls are moved to the UI thread and routed into the payment, sharing, score and login
 * helpers. Network replies and pay-dialog actions all return as Handler messages to onMessage.
 * Page-load progress is drawn by one self-reposting runnable whose behaviour depends on
 * progressMode, and a static currentActivity keeps only one game screen alive at a time.
 */
package net.lorbetro.h5box.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.view.AsyncImageView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 游戏Activity
 */
public class GameActivity extends BaseActivity {

    /**
     * The one live game screen. A newer instance finishes the older one in onCreate, and onDestroy
     * clears this field only while it still points to itself, so a closing older screen cannot
     * wipe out the newer one's entry.
     */
    private static GameActivity currentActivity;

    /**
     * Handler what codes (MSG_*) and reply markers carried in arg2 (CODE_*), both read by
     * onMessage; in MSG_PAY an arg2 of CODE_PAY_ONLINE picks the real purchase endpoint and any
     * other value picks the test one.
     */
    public static final int MSG_OPEN_ACCOUNT = 102, MSG_PAY = 103,
            MSG_PAY_CANCEL = 104, CODE_PAY_ONLINE = 202, CODE_TEST_PAY = 203;
    /**
     * Request codes for startActivityForResult, matched again in onActivityResult.
     */
    public static final int REQUEST_ACCOUNT = 300, REQUEST_LOGIN = 301;

    /**
     * REQUEST_PAY is the Handler what for every HTTP reply this screen asks for, not an activity
     * request code; CODE_IN_GAME, CODE_PAY_ONLINE or CODE_TEST_PAY in arg2 tells those replies
     * apart.
     */
    private static final int REQUEST_PAY = 100, CODE_IN_GAME = 201, FLAG_ONE = 1;

    private static final int DEFAULT_INT = 0;

    /**
     * Fade delay for the floating menu button: the full value after a release, half of it while
     * the button is being dragged.
     */
    private static final long DELAY_MILLIS = 2000;

    private WebView gameWebView;

    private AsyncImageView headImage;

    /**
     * Loading overlay; initViews makes it clickable so it consumes the touches it receives while
     * shown.
     */
    protected LinearLayout progressLayout;

    protected net.lorbetro.h5box.model.GameInfo gameInfo;

    protected net.lorbetro.h5box.view.ShareMenu shareWindow;
    private net.lorbetro.h5box.model.Contact shareInfo;

    /**
     * loginDialog exists only when the login gate in onCreate fired; exitDialog is built on the
     * first back press and reused.
     */
    net.lorbetro.h5box.view.PromptDialog promptDialog, loginDialog, exitDialog;

    net.lorbetro.h5box.view.PayDialog payDialog;

    protected TextView loadingHint;

    protected ProgressBar progressBar;

    ImageView menuButton;

    RelativeLayout rootLayout;

    PopupWindow popupWindow;

    int displayMode = FLAG_ONE;

    /**
     * Value currently drawn on progressBar, moved forward a step at a time by progressRunnable.
     */
    protected int progressValue;

    /**
     * Selects how progressRunnable animates: 1 counts up to 100 and hides the overlay, 2 ramps up
     * on its own toward 95, 3 chases maxProgress. It starts at 1 in onCreate.
     */
    protected int progressMode;

    boolean fromShortcut = false;

    /**
     * Taken from the launchstart extra; when true, the guide screen is skipped and GameLauncher is
     * initialised.
     */
    private boolean launchStart = false;

    /**
     * Mirrors the overlay's visibility; mode 3 stops animating once this is false.
     */
    protected boolean progressVisible = true;

    /**
     * Highest progress reported for the current page load. It starts at -1 so that any first
     * report, even 0, is accepted, and onPageStarted resets it to -1.
     */
    int maxProgress = -1;

    /**
     * Raw screen coordinates of the last drag position, used to compute per-move deltas for the
     * floating button.
     */
    float lastTouchX, lastTouchY;

    int iconSizePx, borderPx, dividerPx;

    /**
     * Passed to ChatActivity.onGameClosed in onDestroy; it becomes false only when a newer game
     * screen replaces this one.
     */
    private boolean keepChat = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the display on for the whole time the game window is open.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Sets the layout and showBanner before super.onCreate, so both are already in place when
        // the base class's onCreate runs; subclasses change the layout by overriding
        // initContentView.
        initContentView();
        showBanner = true;

        super.onCreate(savedInstanceState);

        // Only one game screen is allowed: the previous one is finished with keepChat false before
        // this one takes its place.
        if (currentActivity != null && currentActivity != this) {
            currentActivity.setKeepChatAndFinish(false);
        }
        currentActivity = this;

        Intent intent = getIntent();// 获取Intent对象
        String url = null;
        String icon = null;
        String gamename = null;
        int orientation = DEFAULT_INT;
        int id = DEFAULT_INT;
        int free = FLAG_ONE;
        String intro = null;
        int coreType = DEFAULT_INT;
        if (intent != null) {
            gameInfo = (net.lorbetro.h5box.model.GameInfo) intent.getSerializableExtra("gameinfo");
            url = intent.getStringExtra("url");// 获取上一个activity传递过来的url
            icon = intent.getStringExtra("icon");// 获取上一个activity传递过来的图标
            gamename = intent.getStringExtra("gamename");// 获取上一个activity传递过来的游戏名
            orientation = intent.getIntExtra("orientation", DEFAULT_INT);// 获取上一个activity传递过来的屏幕方向
            fromShortcut = intent.getBooleanExtra("shortcut", false);
            id = intent.getIntExtra("gameid", DEFAULT_INT);
            free = intent.getIntExtra("free", 1);
            intro = intent.getStringExtra("intro");
            coreType = intent.getIntExtra("coretype", 0);
            launchStart = intent.getBooleanExtra("launchstart", false);
        }

        // A serialized GameInfo extra wins. Otherwise one is built from the separate extras, which
        // use the same keys createShortcut puts on its launch Intent, so a home-screen shortcut
        // rebuilds the game here.
        if (gameInfo == null) {
            gameInfo = new net.lorbetro.h5box.model.GameInfo();
            gameInfo.setUrl(url);
            gameInfo.setIcon(icon);
            gameInfo.setName(gamename);
            gameInfo.setOrientation(orientation);
            gameInfo.setId(id);
            gameInfo.setFree(free);
            gameInfo.setIntro(intro);
            gameInfo.setRuntime(coreType);
        }

        ChatActivity.bindGame(gameInfo, 2);

        // Orientation values other than these two leave the orientation unlocked.
        if (gameInfo.getOrientation() == net.lorbetro.h5box.model.GameInfo.ORIENTATION_LANDSCAPE) {// 横屏游戏, 强制横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (gameInfo.getOrientation() == net.lorbetro.h5box.model.GameInfo.ORIENTATION_PORTRAIT) {// 竖屏游戏, 强制竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        iconSizePx = helper.dpToPx(35.0f);
        borderPx = helper.dpToPx(1.0f);
        dividerPx = helper.dpToPx(1.0f);

        handler = new BaseActivityHandler(this);

        progressMode = 1;

        // The pay dialog is handed the handler so its actions arrive in onMessage, which is why
        // handler must be assigned first.
        payDialog = net.lorbetro.h5box.util.DialogFactory.createPayDialog(this, handler);
        payDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed on both the down and the up event, so the dialog is never
                // closed by the system alone; the MSG_PAY_CANCEL path dismisses it and tells the
                // page.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {// 按下和抬起各来一次, 只取消一次
                        handler.sendMessage(handler.obtainMessage(MSG_PAY_CANCEL));
                    }
                    return true;
                }
                return false;
            }
        });

        initViews();

        // Must run before loadGameUrl, which loads into the gameWebView assigned here.
        initWebView();

        if (gameInfo.getFree() == 2 && !net.lorbetro.h5box.util.UserSession.isLoggedIn()) {// 游戏必须登录, 而未登录
            // 点击登录, 打开登录界面
            loginDialog = net.lorbetro.h5box.util.DialogFactory.createConfirmDialog(this, "登录", "退出", "亲，请先登录再继续游戏哦！！！", new GameLoginClickListener(this));
            loginDialog.setNegativeListener(new GameDialogDismissClickListener(this));
            // Back on the login prompt closes the whole screen. A successful login returns through
            // onActivityResult with REQUEST_LOGIN, which dismisses this dialog and loads the game.
            loginDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        finish();
                        return true;
                    }
                    return false;
                }
            });
            loginDialog.show();
        } else {// 游戏不必须登录, 或者已经登录
            loadGameUrl();
        }

        com.umeng.a.f.b(this, "h5_events_gameing");

        showGameGuide();

        // Runs after the page load has been started, or after the login prompt has been shown.
        startLaunchFlow();
    }

    protected void initContentView() {
        setContentView(R.layout.activity_game);
    }

    /**
     * The guide is shown each time until the show_game_guide preference turns false; its default
     * is true, so a fresh install sees it.
     */
    private void showGameGuide() {
        if (launchStart) {
            return;
        }
        net.lorbetro.h5box.util.PrefsStore pref = new net.lorbetro.h5box.util.PrefsStore(this);
        boolean show = pref.getBoolean("show_game_guide", true);
        if (show) {
            Intent intent = new Intent(this, GameGuideActivity.class);
            startActivity(intent);
        }
    }

    private void initViews() {
        headImage = (AsyncImageView) findViewById(R.id.async_imageview_game_head);
        progressBar = (ProgressBar) findViewById(R.id.progressbar_game);
        menuButton = (ImageView) findViewById(R.id.imageview_game_menu);


        rootLayout = (RelativeLayout) findViewById(R.id.relativelayout_game);
        progressLayout = (LinearLayout) findViewById(R.id.linearlayout_game_progress);
        loadingHint = (TextView) findViewById(R.id.textview_loading_hint);
        TextView gameNameTextView = (TextView) findViewById(R.id.textview_name);
        // Both text views are scaled through helper before their text is set.
        helper.scaleText(loadingHint);
        helper.scaleText(gameNameTextView);

        headImage.setInDensity(432);


        loadingHint.setText("正在加载网页");

        headImage.setUrl(gameInfo.getIcon());
        gameNameTextView.setText(gameInfo.getName());

        menuButton.setAlpha(0.3f);
        // Touch drags the button and schedules its fade; the click opens the menu, through the
        // shared menuClickListener.
        menuButton.setOnTouchListener(new net.lorbetro.h5box.activity.FloatButtonTouchListener(this));
        menuButton.setOnClickListener(menuClickListener);

        progressLayout.setClickable(true);
    }

    /**
     * Turns on JavaScript, DOM storage, database storage, app cache and file access, which the
     * hosted game pages can rely on.
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void initWebView() {
        gameWebView = (WebView) findViewById(R.id.webview_game);
        WebSettings webSettings = gameWebView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);// 开启DOM storage API功能
        webSettings.setGeolocationEnabled(true);// 开启定位功能
        webSettings.setDatabaseEnabled(true);// 开启database storage API功能
        // The database store and the application cache share one directory, taken from
        // CacheManager.
        String databasePath = new net.lorbetro.h5box.util.CacheManager(this).getCachePath();
        webSettings.setDatabasePath(databasePath);
        webSettings.setAppCachePath(databasePath);// 设置Application caches缓存目录
        webSettings.setAppCacheEnabled(true);// 开启Application Caches功能
        webSettings.setAllowFileAccess(true);// 设置可以访问文件
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setUseWideViewPort(true);
        gameWebView.setVerticalScrollBarEnabled(false);
        gameWebView.setWebViewClient(new GameWebViewClient());
        gameWebView.setWebChromeClient(new GameWebChromeClient());
        // Exposes JsBridge to page script as window.h5box. Only its @JavascriptInterface methods
        // are callable, and they run on a WebView background thread rather than the UI thread.
        gameWebView.addJavascriptInterface(new JsBridge(), "h5box");
    }

    /**
     * Hides the overlay and clears progressVisible, which stops the mode-3 animation on its next
     * tick.
     */
    protected void hideProgress() {
        progressLayout.setVisibility(View.GONE);
        progressVisible = false;
    }

    protected void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
        progressVisible = true;
    }

    /**
     * Returns {token, expireSeconds} for the logged-in user and this game, and needs
     * UserSession.currentUser to be set. The stored expiry is a 4-day cache limit, and the token's
     * own expiry is 3 days past it. Example: with now = 1,000,000 s, the cache limit is 1,345,600
     * and the token expiry is 1,604,800, and that value is what goes into the hash. A later call
     * before 1,345,600 reads the cached limit back, adds 259,200, and gets 1,604,800 again, so the
     * returned expiry always matches the hashed one.
     */
    public Object[] getLoginToken() {
        net.lorbetro.h5box.util.PrefsStore pref = new net.lorbetro.h5box.util.PrefsStore(this, "68wan_h5box_user");
        String access_token = pref.getString("user_" + net.lorbetro.h5box.util.UserSession.currentUser.getId() + "_" + gameInfo.getId() + "_token", null);
        int expire_time = pref.getInt("user_" + net.lorbetro.h5box.util.UserSession.currentUser.getId() + "_" + gameInfo.getId() + "_token_expiretime", 0);
        // The stored limit is in seconds, so the current time is divided down to seconds before
        // comparing; a missing entry reads as 0 and always counts as expired.
        if (expire_time < System.currentTimeMillis() / 1000) {
            long time = System.currentTimeMillis() + 4 * 24 * 3600 * 1000;
            int cacheExpireTime = (int) (time / 1000);
            time += 3 * 24 * 3600 * 1000;
            expire_time = (int) (time / 1000);
            try {
                // Hash input is openId, then game id, "_" and the token expiry, with no separator
                // between openId and game id.
                access_token = net.lorbetro.h5box.util.HashUtil.hash(String.valueOf(net.lorbetro.h5box.util.UserSession.currentUser.getOpenId()) + gameInfo.getId() + "_" + expire_time);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            pref.putString("user_" + net.lorbetro.h5box.util.UserSession.currentUser.getId() + "_" + gameInfo.getId() + "_token", access_token);
            pref.putInt("user_" + net.lorbetro.h5box.util.UserSession.currentUser.getId() + "_" + gameInfo.getId() + "_token_expiretime", cacheExpireTime);
        } else {// 本地记录的是4天的缓存期限, 令牌的有效期还要再多3天
            // Recovers the token expiry from the cached limit; the 3-day offset must equal the one
            // added when the token was made.
            expire_time += 3 * 24 * 3600;
        }
        return new Object[]{access_token, expire_time};
    }

    /**
     * Loads the game page. For a login-required game with a logged-in user, it first appends
     * openid, access_token and expire_time, using the same token and cache rules as getLoginToken.
     * Does nothing when the game has no URL.
     */
    protected void loadGameUrl() {
        String gameUrl = gameInfo.getUrl();
        if (gameUrl != null) {
            // Any address without "http" in it is treated as relative and prefixed with
            // HttpUtil.baseUrl.
            if (!gameUrl.contains("http")) {
                gameUrl = net.lorbetro.h5box.util.HttpUtil.baseUrl + gameUrl;
            }
            // Only login-required games (free == 2) with a logged-in user get credentials in the
            // address.
            if (net.lorbetro.h5box.util.UserSession.isLoggedIn() && gameInfo.getFree() == 2) {
                net.lorbetro.h5box.util.PrefsStore pref = new net.lorbetro.h5box.util.PrefsStore(this, "68wan_h5box_user");
                String access_token = pref.getString("user_" + net.lorbetro.h5box.util.UserSession.currentUser.getId() + "_" + gameInfo.getId() + "_token", null);
                int expire_time = pref.getInt("user_" + net.lorbetro.h5box.util.UserSession.currentUser.getId() + "_" + gameInfo.getId() + "_token_expiretime", 0);
                if (expire_time < System.currentTimeMillis() / 1000) {
                    long time = System.currentTimeMillis() + 4 * 24 * 3600 * 1000;
                    int cacheExpireTime = (int) (time / 1000);
                    time += 3 * 24 * 3600 * 1000;
                    expire_time = (int) (time / 1000);
                    try {
                        access_token = net.lorbetro.h5box.util.HashUtil.hash(String.valueOf(net.lorbetro.h5box.util.UserSession.currentUser.getOpenId()) + gameInfo.getId() + "_" + expire_time);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    pref.putString("user_" + net.lorbetro.h5box.util.UserSession.currentUser.getId() + "_" + gameInfo.getId() + "_token", access_token);
                    pref.putInt("user_" + net.lorbetro.h5box.util.UserSession.currentUser.getId() + "_" + gameInfo.getId() + "_token_expiretime", cacheExpireTime);
                } else {// 本地记录的是4天的缓存期限, 令牌的有效期还要再多3天
                    expire_time += 3 * 24 * 3600;
                }
                String url = "";
                try {
                    // openid is the user's openId followed directly by the game id as text; for
                    // example, openId 42 and game 7 give "427", the same value submitScore sends.
                    url += "&openid=" + URLEncoder.encode(String.valueOf(net.lorbetro.h5box.util.UserSession.currentUser.getOpenId()) + gameInfo.getId(), "utf-8");
                    url += "&access_token=" + URLEncoder.encode(access_token, "utf-8");
                    url += "&expire_time=" + expire_time;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // The credential string is joined with "?" when the address has no query yet, and
                // with "&" when it does.
                if (gameUrl.contains("?")) {
                    gameUrl += "&" + url;
                } else {
                    gameUrl += "?" + url;
                }
            }

            loadPage(gameUrl);
            // 只记录游戏地址, 不记录登录令牌
            net.lorbetro.h5box.util.Logger.debug("result", gameInfo.getUrl());
        }
    }

    /**
     * Only a launch-start Intent initialises GameLauncher, and only once while
     * GameLauncher.initialized is still false.
     */
    private void startLaunchFlow() {
        if (launchStart) {
            if (!net.lorbetro.h5box.util.GameLauncher.initialized) {
                net.lorbetro.h5box.util.GameLauncher.init(this);
            }
        }
    }

    protected void loadPage(String url) {
        gameWebView.loadUrl(url);
    }

    protected void reloadPage() {
        gameWebView.reload();
    }

    /**
     * Back opens the exit dialog instead; super.onKeyDown is skipped for it, so the screen stays
     * open until the dialog's choice.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {// 监听back键
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showExitDialog();
                return false;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Used when a newer game screen replaces this one: keepChat decides what onDestroy reports to
     * ChatActivity.
     */
    public void setKeepChatAndFinish(boolean keep) {
        keepChat = keep;
        finish();
    }

    /**
     * Teardown order: stop validity tracking, release the single-instance slot, destroy the
     * WebView, drop pending runnables and the popup, clear cookies for login-required games, then
     * notify chat.
     */
    @Override
    protected void onDestroy() {
        net.lorbetro.h5box.util.ValidityTracker.onGameStop(this);

        if (currentActivity == this) {
            currentActivity = null;
        }

        releaseWebView();

        // Both runnables repost themselves and touch views, so they are removed here to keep them
        // from running after destroy.
        menuButton.removeCallbacks(menuRunnable);
        progressLayout.removeCallbacks(progressRunnable);

        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        // Only login-required games clear cookies, so a session a page keeps in cookies does not
        // outlive this screen.
        if (gameInfo != null && gameInfo.getFree() == 2) {
            clearCookies();
        }

        ChatActivity.onGameClosed(keepChat);

        super.onDestroy();
    }

    /**
     * Detaches the WebView from its parent before destroying it, since a WebView should not be
     * destroyed while still attached to a view tree.
     */
    protected void releaseWebView() {
        if (gameWebView != null) {
            ViewGroup parent = (ViewGroup) gameWebView.getParent();
            if (parent != null) {
                parent.removeView(gameWebView);
            }
            gameWebView.removeAllViews();
            // false keeps cached files on disk and clears only the in-memory cache.
            gameWebView.clearCache(false);// 清除缓存
            gameWebView.destroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {// 当回到此activity时被调用
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled; cancelled login, account or chat screens leave
        // everything as it is.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_LOGIN) {
                if (loginDialog != null) {
                    loginDialog.dismiss();
                }
                loadGameUrl();
            } else if (requestCode == GameActivity.REQUEST_ACCOUNT) {
                // Reopens the pay dialog after the account screen, as long as the user is still
                // logged in.
                if (payDialog != null && net.lorbetro.h5box.util.UserSession.isLoggedIn()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            payDialog.show();
                        }
                    });
                }
            } else if (requestCode == net.lorbetro.h5box.view.FloatChatHead.chatRequestCode) {
                net.lorbetro.h5box.util.Logger.debug("result", "REQUEST_CHAT");
            }
        }
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            case REQUEST_PAY:
                // A successful in-game report by a guest sets user_0_<gameId> to false, so
                // reportGameStart sends the guest report only until it first succeeds for that
                // game.
                if (msg.arg2 == CODE_IN_GAME) {
                    if (msg.arg1 == net.lorbetro.h5box.util.HttpUtil.resultSuccess) {
                        if (!net.lorbetro.h5box.util.UserSession.isLoggedIn()) {
                            net.lorbetro.h5box.util.PrefsStore pref = new net.lorbetro.h5box.util.PrefsStore(this,
                                    "68wan_h5box_user");
                            pref.putBoolean("user_0_" + gameInfo.getId(), false);
                        }
                    }
                } else if (msg.arg2 == CODE_PAY_ONLINE) {
                    if (msg.arg1 == net.lorbetro.h5box.util.HttpUtil.resultSuccess) {
                        // ResponseParser turns the body into "ok" or a message; the page always
                        // hears the result through notifyPayResult, and a failure also shows the
                        // message as a toast.
                        net.lorbetro.h5box.util.ResponseParser pay = new net.lorbetro.h5box.util.ResponseParser();
                        String code = pay.parse((String) msg.obj, this);
                        if ("ok".equals(code)) {
                            notifyPayResult(true, code);
                            // Only a real purchase sets pendingSave; a test purchase skips it.
                            net.lorbetro.h5box.util.UserSession.pendingSave = true;
                            showToast("购买成功");
                        } else {
                            notifyPayResult(false, code);
                            showToast(code);
                        }
                    } else {
                        notifyPayResult(false, "网络异常");
                    }
                } else if (msg.arg2 == CODE_TEST_PAY) {
                    if (msg.arg1 == net.lorbetro.h5box.util.HttpUtil.resultSuccess) {
                        net.lorbetro.h5box.util.ResponseParser pay = new net.lorbetro.h5box.util.ResponseParser();
                        String code = pay.parse((String) msg.obj, this);
                        if ("ok".equals(code)) {
                            notifyPayResult(true, code);
                            showToast("购买成功");
                        } else {
                            notifyPayResult(false, code);
                            showToast(code);
                        }
                    } else {
                        notifyPayResult(false, "网络异常");
                    }
                }
                break;
            case MSG_OPEN_ACCOUNT:
                // The amount from arg1 goes to the account screen as "money", and its result comes
                // back under REQUEST_ACCOUNT.
                Intent intent = new Intent(GameActivity.this, AccountActivity.class);
                intent.putExtra("money", msg.arg1);
                startActivityForResult(intent, REQUEST_ACCOUNT);
                break;
            case MSG_PAY: {
                // The purchase request is built from the product currently held by payDialog, plus
                // the session token and this game's id and name.
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("uv", net.lorbetro.h5box.util.UserSession.sessionToken));
                params.add(new BasicNameValuePair("gameid", gameInfo.getId() + ""));
                params.add(new BasicNameValuePair("gamename", gameInfo.getName()));
                params.add(new BasicNameValuePair("pid", payDialog.getProductId() + ""));
                params.add(new BasicNameValuePair("pnum", payDialog.getProductNum() + ""));
                params.add(new BasicNameValuePair("pprice", payDialog.getProductPrice() + ""));
                params.add(new BasicNameValuePair("pname", payDialog.getProductName()));
                params.add(new BasicNameValuePair("extra", payDialog.getExtra()));
                String uri = null;
                int code;
                if (msg.arg2 == CODE_PAY_ONLINE) {
                    uri = net.lorbetro.h5box.util.HttpUtil.baseUrl + net.lorbetro.h5box.util.HttpUtil.apiPath + "exchange_j.ss";
                    code = CODE_PAY_ONLINE;
                } else {
                    uri = net.lorbetro.h5box.util.HttpUtil.baseUrl + net.lorbetro.h5box.util.HttpUtil.apiPath + "exchange_test_j.ss";
                    code = CODE_TEST_PAY;
                }
                // The dialog is closed before the request is sent; the reply arrives later as
                // REQUEST_PAY with the chosen code in arg2.
                payDialog.dismiss();
                net.lorbetro.h5box.util.HttpUtil.postAsync(uri, params, handler, REQUEST_PAY, code);
                break;
            }
            // Sent by the pay dialog's back key: closes it and reports failure to the page.
            case MSG_PAY_CANCEL:
                payDialog.dismiss();
                notifyPayResult(false, "支付取消");
                showToast("支付取消");
                break;
        }
    }

    /**
     * Sends the score only when the device is online and a user is logged in; otherwise the score
     * is only logged.
     */
    private void submitScore(int score) {
        net.lorbetro.h5box.util.Logger.debug("result", "score:" + score);
        if (net.lorbetro.h5box.util.HttpUtil.isNetworkConnected(this)) {
            if (net.lorbetro.h5box.util.UserSession.isLoggedIn()) {
                String uri = net.lorbetro.h5box.util.HttpUtil.baseUrl + net.lorbetro.h5box.util.HttpUtil.apiPath + "api_j.ss";

                List<NameValuePair> params = new ArrayList<NameValuePair>();

                params.add(new BasicNameValuePair("openid", String.valueOf(net.lorbetro.h5box.util.UserSession.currentUser.getOpenId()) + gameInfo.getId()));
                params.add(new BasicNameValuePair("score", score + ""));

                // A null handler and zero codes mean no reply is delivered back to this screen.
                net.lorbetro.h5box.util.HttpUtil.postAsync(uri, params, null, DEFAULT_INT, DEFAULT_INT);

                // Marks this user's chart for the game as having new data, whether or not the post
                // succeeds.
                new net.lorbetro.h5box.util.PrefsStore(this, "68wan_h5box_user").putBoolean(
                        "user_" + net.lorbetro.h5box.util.UserSession.currentUser.getId() + "_" + gameInfo.getId() + "_chart_new", true);
            }
        }
    }

    /**
     * Starts validity tracking, which onDestroy stops, and, when online, reports the game start
     * for a logged-in user or for a guest whose user_0_<gameId> flag is still true.
     */
    protected void reportGameStart() {
        net.lorbetro.h5box.util.Logger.debug("result", "inGame");

        net.lorbetro.h5box.util.ValidityTracker.onGameStart(this, gameInfo);

        if (net.lorbetro.h5box.util.HttpUtil.isNetworkConnected(this)) {
            net.lorbetro.h5box.util.PrefsStore pref = new net.lorbetro.h5box.util.PrefsStore(this, "68wan_h5box_user");
            if (net.lorbetro.h5box.util.UserSession.isLoggedIn() || pref.getBoolean("user_0_" + gameInfo.getId(), true)) {
                String uri = net.lorbetro.h5box.util.HttpUtil.baseUrl + net.lorbetro.h5box.util.HttpUtil.apiPath + "ingame_j.ss";
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("uv", net.lorbetro.h5box.util.UserSession.sessionToken));
                params.add(new BasicNameValuePair("gameid", gameInfo.getId() + ""));
                params.add(new BasicNameValuePair("deviceid", net.lorbetro.h5box.push.PushManager.getToken(this)));
                // The reply comes back as REQUEST_PAY with CODE_IN_GAME, which onMessage uses to
                // clear the guest flag.
                net.lorbetro.h5box.util.HttpUtil.postAsync(uri, params, handler, REQUEST_PAY, CODE_IN_GAME);
            }
        }
    }

    private void showExitDialog() {
        if (exitDialog == null) {
            exitDialog = net.lorbetro.h5box.util.DialogFactory.createConfirmDialog(GameActivity.this, "退出", "继续", "现在就要退出游戏吗？", new GameExitDialogClickListener(this));// 点击退出游戏
        }
        exitDialog.show();
    }

    /**
     * Calls window.wanGame.paySuccess or payFail in the page by loading a javascript: URL into the
     * game WebView.
     */
    protected void notifyPayResult(boolean success, String msg) {
        if (success) {
            gameWebView.loadUrl("javascript:window.wanGame.paySuccess()");
        } else {
            gameWebView.loadUrl("javascript:window.wanGame.payFail()");
        }
    }

    /**
     * Asks the launcher, by broadcast, for a home-screen shortcut that reopens this game with the
     * same extras onCreate reads, plus shortcut = true, and with duplicates refused.
     */
    void createShortcut() {
        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutIntent.putExtra("duplicate", false);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, gameInfo.getName());

        int size = helper.getDisplayMetrics().widthPixels;
        Bitmap icon = headImage.getBitmap();
        Bitmap icon2 = null;
        // Icons wider than the screen are scaled down to a square of the screen width; smaller or
        // missing icons are passed as they are.
        if (icon != null && icon.getWidth() > size) {
            icon2 = Bitmap.createScaledBitmap(icon, size, size, true);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon2);
        } else {
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        }

        // The target activity class is chosen from the game's runtime type, so the shortcut opens
        // the matching game screen.
        Intent actionIntent = new Intent(getApplicationContext(), net.lorbetro.h5box.util.GameConfig.getActivityClass(gameInfo.getRuntime()));
        actionIntent.putExtra("orientation", gameInfo.getOrientation());
        actionIntent.putExtra("url", gameInfo.getUrl());
        actionIntent.putExtra("icon", gameInfo.getIcon());
        actionIntent.putExtra("gamename", gameInfo.getName());
        actionIntent.putExtra("intro", gameInfo.getIntro());
        actionIntent.putExtra("gameid", gameInfo.getId());
        actionIntent.putExtra("coretype", gameInfo.getRuntime());
        actionIntent.putExtra("shortcut", true);
        actionIntent.putExtra("free", gameInfo.getFree());
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, actionIntent);

        sendBroadcast(shortcutIntent);
        showToast("添加快捷方式成功");

        // Only the scaled copy is recycled after the broadcast; the head image's own bitmap stays
        // in use.
        if (icon2 != null) {
            icon2.recycle();
        }
    }

    /**
     * Empty fields fall back to the game's name with a suffix, its intro and its icon. The third
     * argument becomes the share image and the fourth becomes the target URL.
     */
    final void showShareDialog(String title, String content, String icon, String imageUrl) {
        if (shareInfo == null) {
            shareInfo = new net.lorbetro.h5box.model.Contact();
        }
        if (TextUtils.isEmpty(title)) {
            title = gameInfo.getName() + "(点开就玩)";
        }
        if (TextUtils.isEmpty(content)) {
            content = gameInfo.getIntro();
        }
        if (TextUtils.isEmpty(icon)) {
            icon = gameInfo.getIcon();
        }
        shareInfo.setTitle(title);
        shareInfo.setContent(content);
        shareInfo.setImageUrl(icon);
        shareInfo.setTargetUrl(imageUrl);
        // The share menu is built once around shareInfo; later calls update that same object in
        // place rather than building a new menu.
        if (shareWindow == null) {
            shareWindow = new net.lorbetro.h5box.view.ShareMenu(this, shareInfo, gameInfo, null);
        }

        showSharePopup();
    }

    protected void showSharePopup() {
        // 显示窗口
        shareWindow.showAtLocation(gameWebView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
    }

    protected void clearCookies() {
        CookieManager.getInstance().removeAllCookie();
    }

    /**
     * Called from the JavaScript thread, so the dialog work is sent to the UI thread; a payDialog
     * is created if none exists, and a guest only gets a toast.
     */
    protected void startPay(final String pid, final int pprice, final int pnum, final String pname, final String extra) {
        net.lorbetro.h5box.util.Logger.debug("result", "pay");
        if (net.lorbetro.h5box.util.UserSession.isLoggedIn()) {
            if (payDialog == null) {
                payDialog = new net.lorbetro.h5box.view.PayDialog(this, handler);
            }

            runOnUiThread(new GamePayRunnable(this, pname, pid, pnum, pprice, extra));
        } else {
            showToast("请先登陆");
        }
    }

    protected void startTestPay(final String pid, final int pprice, final int pnum, final String pname,
            final String extra) {
        net.lorbetro.h5box.util.Logger.debug("result", "testPay");
        if (net.lorbetro.h5box.util.UserSession.isLoggedIn()) {
            if (payDialog == null) {
                payDialog = new net.lorbetro.h5box.view.PayDialog(this, handler);
            }
            runOnUiThread(new GameTestPayRunnable(this, pname, pid, pnum, pprice, extra));
        } else {
            showToast("请先登陆");
        }
    }

    /**
     * Accepts only rising values. In mode 3 it follows the page while the overlay is visible; in
     * mode 2 it always restarts the animation at the new value; in mode 1 it only records the
     * maximum. removeCallbacks before post keeps a single runnable chain alive.
     */
    protected void updateProgress(int progress) {
        if (progress > maxProgress) {
            maxProgress = progress;

            if (progressMode == 3) {
                if (progressVisible) {
                    progressValue = maxProgress;
                    progressLayout.removeCallbacks(progressRunnable);
                    progressLayout.post(progressRunnable);
                }
            } else if (progressMode == 2) {
                progressValue = maxProgress;
                progressLayout.removeCallbacks(progressRunnable);
                progressLayout.post(progressRunnable);
            }
        }
    }

    /**
     * Moves the share request to the UI thread, since it arrives from the JavaScript bridge.
     */
    protected void showShareDialog(final String title, final String content, final String icon) {
        runOnUiThread(new GameShareRunnable(this, title, content, icon));
    }

    protected void onScoreReport(int score) {
        submitScore(score);
    }

    /**
     * A logged-in user gets a toast; otherwise login starts, and its result returns under
     * REQUEST_LOGIN.
     */
    protected void requestLogin() {
        if (net.lorbetro.h5box.util.UserSession.isLoggedIn()) {
            showToast("您已经登录了");
        } else {
            net.lorbetro.h5box.util.LoginLauncher.startLoginForResult(GameActivity.this, new Bundle(), REQUEST_LOGIN);
        }
    }

    /**
     * Methods page script can call on window.h5box; each forwards to a protected method of the
     * activity, so subclasses can change the behaviour.
     */
    protected class JsBridge {
        @JavascriptInterface
        public void pay(final int pid, final int pprice, final int pnum, final String pname, final String extra) {
            // The numeric product id from the page is turned into text for startPay.
            startPay(pid + "", pprice, pnum, pname, extra);
        }

        @JavascriptInterface
        public void testPay(final int pid, final int pprice, final int pnum, final String pname, final String extra) {
            startTestPay(pid + "", pprice, pnum, pname, extra);
        }

        @JavascriptInterface
        public void progressTo(final int progress) {
            runOnUiThread(new Runnable() {// 页面的调用来自JavaBridge线程, 进度只在UI线程改动
                @Override
                public void run() {
                    updateProgress(progress);
                }
            });
        }

        @JavascriptInterface
        public void progressComplete() {
        }

        @JavascriptInterface
        public void share(final String title, final String content, final String imageUrl) {// 因为被调用时调用此方法的对象名称是share
            // The three page arguments become showShareDialog's title, content and icon.
            showShareDialog(title, content, imageUrl);
        }

        @JavascriptInterface
        public void score(final int score) {
            onScoreReport(score);
        }

        @JavascriptInterface
        public void login() {
            requestLogin();
        }

    }

    /**
     * Toggles the game menu popup: a second tap closes it, and opening it cancels the button's
     * fade and shows it at full opacity.
     */
    protected class GameMenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (popupWindow != null) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    return;
                }
            }

            if (popupWindow == null) {
                initPopupWindow();
            }

            menuButton.animate().cancel();
            menuButton.setAlpha(1);
            popupWindow.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
        }

        @SuppressLint("InflateParams")
        private void initPopupWindow() {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.popup_game_menu, null);

            layout.findViewById(R.id.textview_shortcut).setOnClickListener(menuClickListener);
            layout.findViewById(R.id.textview_refresh).setOnClickListener(menuClickListener);
            layout.findViewById(R.id.textview_share).setOnClickListener(menuClickListener);

            // The quit item is shown only for shortcut launches or when there is no parent
            // activity.
            if (fromShortcut || getParent() == null) {// 如果Activity没有父类Activity,则无法直接finish返回
                layout.findViewById(R.id.textview_quit).setVisibility(View.VISIBLE);
                layout.findViewById(R.id.textview_quit).setOnClickListener(menuClickListener);
            } else {
                layout.findViewById(R.id.textview_quit).setVisibility(View.GONE);
            }

            // A focusable popup, 80 dp wide; with a background drawable set, touches outside it
            // close it.
            popupWindow = new PopupWindow(layout, helper.dpToPx(80.0f), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());// 点击非PopupWindow区域能使之消失
            popupWindow.update();
        }
    }

    /**
     * Drags the floating button within the screen and, on release, slides it to the nearer side
     * edge and schedules its fade.
     */
    private class FloatButtonTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    lastTouchX = event.getRawX();
                    lastTouchY = event.getRawY();

                    v.animate().cancel();
                    v.setAlpha(1);

                    v.clearAnimation();

                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    float dx = event.getRawX() - lastTouchX;
                    float dy = event.getRawY() - lastTouchY;
                    // Movement of 15 px or less on both axes is not treated as a drag.
                    if (Math.abs(dy) > 15 || Math.abs(dx) > 15) {
                        v.removeCallbacks(menuRunnable);
                        v.postDelayed(menuRunnable, DELAY_MILLIS / 2);

                        // Keeps the button fully on screen; for example, on a 1080 px wide screen
                        // a 100 px button stays between x 0 and 980.
                        float tempX = v.getX() + dx;
                        if (tempX < 0) {
                            tempX = 0;
                        } else if (tempX > helper.getDisplayMetrics().widthPixels - v.getWidth()) {
                            tempX = helper.getDisplayMetrics().widthPixels - v.getWidth();
                        }

                        float tempY = v.getY() + dy;
                        if (tempY < 0) {
                            tempY = 0;
                        } else if (tempY > helper.getDisplayMetrics().heightPixels - v.getHeight()) {
                            tempY = helper.getDisplayMetrics().heightPixels - v.getHeight();
                        }

                        v.setX(tempX);
                        v.setY(tempY);
                        lastTouchX = event.getRawX();
                        lastTouchY = event.getRawY();

                        // A handled drag move is consumed; every other event returns false so
                        // further handling still happens.
                        return true;
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);

                    v.removeCallbacks(menuRunnable);
                    // The fade is scheduled only while the menu popup is closed, so the button
                    // stays fully visible while the menu is up.
                    if (popupWindow == null || !popupWindow.isShowing()) {
                        v.postDelayed(menuRunnable, DELAY_MILLIS);
                    }

                    // The button's centre picks the edge. Slide time is distance × 500 / screen
                    // width ms, so a button at x 270 on a 1080 px screen takes 125 ms to reach 0.
                    if (location[0] + v.getWidth() / 2 <= helper.getDisplayMetrics().widthPixels / 2) {
                        v.clearAnimation();
                        int distance = location[0];
                        if (location[0] < 0) {
                            distance -= location[0];
                        }
                        v.animate().x(0).setDuration(distance * 500 / helper.getDisplayMetrics().widthPixels).start();
                    } else {
                        v.clearAnimation();
                        int distance = location[0] + v.getWidth();
                        if (distance > helper.getDisplayMetrics().widthPixels) {
                            distance -= helper.getDisplayMetrics().widthPixels;
                        }
                        v.animate().x(helper.getDisplayMetrics().widthPixels - v.getWidth()).setDuration(distance * 500 / helper.getDisplayMetrics().widthPixels)
                                .start();
                    }

                    // A button hanging below the screen bottom is moved back up over 500 ms.
                    if (location[1] + v.getHeight() > helper.getDisplayMetrics().heightPixels) {
                        v.animate().y(helper.getDisplayMetrics().heightPixels - v.getHeight()).setDuration(500).start();
                    }

                    break;
                }
                default:
                    break;
            }
            return false;
        }

    }

    /**
     * Drives the progress modes from page load events, on top of the shared GameWebViewClient
     * behaviour.
     */
    private class GameWebViewClient extends net.lorbetro.h5box.activity.GameWebViewClient {
        GameWebViewClient() {
            super(GameActivity.this);
        }

        @Override
        public void onPageFinished(WebView view, String url) {// 当加载网页结束时被调用
            super.onPageFinished(view, url);
            // Mode 1 lets progressRunnable count up by one every 50 ms to 100 and then hide the
            // overlay; for example, from 60 that takes 40 steps, about 2 seconds.
            progressMode = 1;
            updateProgress(100);
            progressLayout.removeCallbacks(progressRunnable);
            progressLayout.post(progressRunnable);

            net.lorbetro.h5box.util.Logger.debug("result", "finish");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {// 当加载网页开始时被调用
            // Resets the maximum and seeds progress at 5 in mode 2, then switches to mode 3 before
            // the posted runnable runs. That first tick goes 5 to 7 and stops, and later
            // onProgressChanged values take over.
            super.onPageStarted(view, url, favicon);

            showProgress();
            progressMode = 2;
            maxProgress = -1;
            updateProgress(5);
            progressMode = 3;

            net.lorbetro.h5box.util.Logger.debug("result", "start");
        }
    }

    /**
     * Passes the WebView's own load percentage into updateProgress.
     */
    private class GameWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {// 当加载进度改变时被调用
            super.onProgressChanged(view, newProgress);
            updateProgress(newProgress);
        }

    }

    /**
     * Self-reposting animation tied to progressLayout. In mode 3 it adds 2 every 30 ms until it
     * reaches maxProgress. In mode 2 it adds 1 every 20 ms below 80 and every 80 ms below 95, then
     * stops. In any other mode it adds 1 every 50 ms until 100.
     */
    protected Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressMode == 3) {
                if (progressVisible) {
                    progressValue += 2;
                    progressBar.setProgress(progressValue);

                    if (progressValue < maxProgress) {
                        progressLayout.postDelayed(progressRunnable, 30);
                    }
                }
            } else if (progressMode == 2) {
                if (progressValue < 80) {
                    progressValue++;
                    progressBar.setProgress(progressValue);
                    progressLayout.postDelayed(progressRunnable, 20);
                } else if (progressValue < 95) {
                    progressValue++;
                    progressBar.setProgress(progressValue);
                    progressLayout.postDelayed(progressRunnable, 80);
                }
            } else {
                progressValue++;
                progressBar.setProgress(progressValue);

                // Reaching 100 hides the overlay and ends the chain; otherwise it ticks again.
                if (progressValue >= 100) {// 达到100%
                    hideProgress();
                } else {
                    progressLayout.postDelayed(progressRunnable, 50);
                }

            }
        }
    };

    /**
     * Fades the menu button back to 30% opacity, its resting look set in initViews.
     */
    Runnable menuRunnable = new Runnable() {
        @Override
        public void run() {
            menuButton.animate().alpha(0.3f).start();
        }
    };

    /**
     * One listener shared by the menu button and the popup's items.
     */
    View.OnClickListener menuClickListener = new net.lorbetro.h5box.activity.GameMenuClickListener(this);
}
