/*
 * Runs an Egret game inside this activity. A WebView first loads the game page, and the page
 * reaches the activity through two JavaScript interfaces. When start is called as the IGameEngine
 * entry point with runtime options, EgretRuntimeLauncher downloads and starts the Egret runtime.
 * initGame, given the runtime class, creates an instance by reflection, applies the options and a
 * loading view, replaces the page with the runtime's own view, and registers the Nest plugins.
 * requestLogin and requestPay take a Nest proxy object and answer through EgretReflectUtils
 * callbacks. Lifecycle events are forwarded to the runtime, and finish stops both the launcher and
 * the runtime.
 */
package net.lorbetro.h5box.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.File;
import java.util.HashMap;

import net.lorbetro.h5box.R;
import net.lorbetro.h5box.nest.NestAppImpl;
import net.lorbetro.h5box.nest.NestLoginImpl;
import net.lorbetro.h5box.nest.NestPayImpl;
import net.lorbetro.h5box.nest.NestShareImpl;
import net.lorbetro.h5box.nest.NestSocialImpl;
import net.lorbetro.h5box.util.CacheManager;
import net.lorbetro.h5box.util.Logger;
import net.lorbetro.h5box.util.UserSession;

import org.egret.egretframeworknative.engine.IGameZipUpdateListener;
import org.egret.egretruntimelauncher.utils.EgretReflectUtils;
import org.egret.egretruntimelauncher.webview.GameEngineJavaScriptDelegate;
import org.egret.egretruntimelauncher.webview.IGameEngine;
import org.egret.java.egretruntimelauncher.EgretRuntimeLauncher;
import org.json.JSONException;
import org.json.JSONObject;

public class EgretGameActivity extends GameActivity implements IGameEngine {

    public static final String EXTRA_GAME_URL = "org.egret.egretruntimelauncher.GAME_URL";
    public static final String EXTRA_GAME_ROOT = "org.egret.egretruntimelauncher.GAME_ROOT";
    public static final String EXTRA_LANDSCAPE = "org.egret.egretruntimelauncher.LANDSCAPE";
    private static final String TAG = "EgretGameActivity";

    /**
     * Passed with gameKey to EgretRuntimeLauncher in launchRuntime.
     */
    private static String gameId = "YOUR_EGRET_GAME_ID";
    private static String gameKey = "YOUR_EGRET_GAME_KEY";
    private FrameLayout gameContainer;
    /**
     * True from startEgretRuntime until initGame receives a non-null runtime class.
     */
    boolean launching;
    private String egretRoot;
    private EgretRuntimeLauncher launcher;
    private WebView webView;
    private Class<?> gameClass;
    /**
     * Runtime instance created by reflection in initGame, and every EgretReflectUtils call
     * receives it. It is null before that and again after finish.
     */
    private Object runtime;
    /**
     * Supplied through start; if it is still null, applyOptions fails and the game is not
     * initialised.
     */
    private HashMap<String, Object> options;
    private View runtimeView = null;
    /**
     * Set only by requestPay and read by notifyPayResult, so a pay result always goes to the proxy
     * of the most recent pay request.
     */
    private Object nestProxy; // 回调

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Resolved before super.onCreate so egretRoot is already set for any code the base
        // onCreate runs.
        egretRoot = new File(getFilesDir(), "egret").getAbsolutePath();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_egret_game);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initWebView() {
        webView = (WebView) findViewById(R.id.webview_game);
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setDatabaseEnabled(true);
        // The WebView database and app cache share one directory from CacheManager.
        String cacheDir = new CacheManager(this).getCachePath();
        settings.setDatabasePath(cacheDir);
        settings.setAppCachePath(cacheDir);
        settings.setAppCacheEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setVerticalScrollBarEnabled(false);

        webView.setWebViewClient(new EgretWebViewClient(this));
        webView.setWebChromeClient(new EgretWebChromeClient(this));
        webView.addJavascriptInterface(new JsBridge(), "h5box");
        // The delegate gets this activity both as its context and as the IGameEngine whose start
        // it can call.
        webView.addJavascriptInterface(new GameEngineJavaScriptDelegate(this, this), "GameEngine");

        // Later holds the runtime view and anchors the share popup.
        gameContainer = (FrameLayout) findViewById(R.id.framelayout_game);
    }

    @Override
    protected void loadPage(String url) {
        webView.loadUrl(url);
    }

    @Override
    protected void reloadPage() {
        webView.reload();
    }

    protected void startEgretRuntime() {
        launching = true;
        // Removes any pending progressRunnable so it cannot overwrite the runtime-loading hint and
        // the zeroed progress bar set below.
        progressLayout.removeCallbacks(progressRunnable);
        progressMode = 1;
        loadingHint.setText("正在加载Egret Runtime");
        progressBar.setProgress(0);
        launchRuntime();
    }

    @Override
    protected void showSharePopup() {
        shareWindow.showAtLocation(gameContainer, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    protected void clearCookies() {
        CookieManager.getInstance().removeAllCookie();
    }

    @Override
    protected void releaseWebView() {
        // Detaches the WebView from its parent before destroying it. A null webView is skipped.
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.clearCache(false);
            webView.destroy();
        }
    }

    protected void releaseGame() {

    }

    @Override
    protected void notifyPayResult(boolean success, String errorMessage) {
        Logger.log("result", "payCallback");
        JSONObject result = new JSONObject();
        try {
            // Result codes: success gives 0, an errorMessage exactly equal to "支付取消" gives -1, and
            // anything else gives -2. For example, "参数错误" from requestPay gives -2.
            if (success) {
                result.put("result", 0);
            } else if ("支付取消".equals(errorMessage)) {
                result.put("result", -1);
            } else {
                result.put("result", -2);
            }
            result.put("errorMessage", errorMessage);
            EgretReflectUtils.invokeNestProxyCallback(nestProxy, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void requestLogin(Object proxy) {
        // With no logged-in user, no callback is sent at all.
        if (UserSession.isLoggedIn()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("result", 0);
                // The leading "" forces string concatenation of the user's open id and the game
                // id. For example, "u1" and 7 give "u17".
                jsonObject.put("openid", "" + UserSession.currentUser.getOpenId() + gameInfo.getId());
                // Index 0 holds the access token and index 1 the expiry time.
                Object[] result = getLoginToken();
                jsonObject.put("access_token", result[0]);
                jsonObject.put("expire_time", result[1]);
                EgretReflectUtils.invokeNestProxyCallback(proxy, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void requestPay(Object proxy) {
        // The proxy is stored before validation so that parameter errors are also reported back to
        // it.
        this.nestProxy = proxy;
        JSONObject param = EgretReflectUtils.getNestProxyParam(proxy);
        if (param == null) {
            notifyPayResult(false, "参数错误");
        } else {
            Logger.log("result", param.toString());
            try {
                // The keys goodsid, goodsprice, goodscount, goodsname and extra must all be
                // present, with price and count as ints. A missing key or a wrong type throws
                // JSONException, which is reported as "参数错误", result -2.
                startPay(param.getString("goodsid"), param.getInt("goodsprice"), param.getInt("goodscount"),
                        param.getString("goodsname"), param.getString("extra"));
            } catch (JSONException e) {
                e.printStackTrace();
                notifyPayResult(false, "参数错误");
            }
        }
    }

    private void launchRuntime() {
        launcher = new EgretRuntimeLauncher(this, egretRoot, gameId, gameKey, 0);
        launcher.run(new EgretDownloadListener(this));
    }

    /**
     * A null class is ignored. If newInstance throws, the method returns with runtime unset.
     * Otherwise setup runs in a fixed order: options, loading view, runtime init, view attach,
     * runtime interface, plugins.
     */
    void initGame(Class<?> clsLauncher) {
        if (clsLauncher != null) {
            onRuntimeLoaded();
            gameClass = clsLauncher;
            try {
                runtime = gameClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            boolean isValid = applyOptions();
            if (isValid) {
                setupLoadingView();
                initRuntime();
                attachRuntimeView();
                enableRuntimeInterface();
                registerPlugins();
            } else {
                showToast("游戏配置错误");
            }
        }
    }

    private void onRuntimeLoaded() {
        launching = false;
    }

    private void registerPlugins() {
        EgretReflectUtils.registerPlugin(runtime, "user", new NestLoginImpl(this));
        EgretReflectUtils.registerPlugin(runtime, "iap", new NestPayImpl(this));
        EgretReflectUtils.registerPlugin(runtime, "app", new NestAppImpl());
        EgretReflectUtils.registerPlugin(runtime, "share", new NestShareImpl());
        EgretReflectUtils.registerPlugin(runtime, "social", new NestSocialImpl());
    }

    private void enableRuntimeInterface() {
        EgretReflectUtils.enableEgretRuntimeInterface(runtime);
        registerRuntimeCallbacks();
    }

    private void registerRuntimeCallbacks() {
        // Registers an empty callback map, so no runtime callbacks are handled.
        HashMap<String, EgretReflectUtils.IRuntimeCallback> callbackSet = new HashMap<String, EgretReflectUtils.IRuntimeCallback>();
        EgretReflectUtils.setRuntimeInterfaceSet(runtime, callbackSet);
    }

    private void attachRuntimeView() {
        runtimeView = EgretReflectUtils.getRuntimeView(runtime);
        // Blanks the page once the runtime view is taken, so the WebView game stops running behind
        // the runtime.
        webView.loadUrl("about:blank");
        // If the runtime returns no view, nothing is added to the container.
        if (runtimeView != null) {
            gameContainer.addView(runtimeView);
        }
    }

    private void initRuntime() {
        EgretReflectUtils.initRuntime(runtime, this);
    }

    private void setupLoadingView() {
        LoadingView loadingView = new LoadingView(this);
        EgretReflectUtils.setLoadingView(runtime, loadingView);
    }

    /**
     * Adds the egret root path and "egret.runtime.nest" = 2 to the map passed to start, changing
     * it in place. Returns false only when start never supplied options.
     */
    private boolean applyOptions() {
        boolean optionResult = false;
        if (options != null) {
            File root = new File(getFilesDir(), "egret");
            options.put("egret.runtime.egretRoot", root.getAbsolutePath());
            options.put("egret.runtime.nest", 2);
            EgretReflectUtils.setOptions(runtime, options);
            optionResult = true;
        }
        return optionResult;
    }

    @Override
    protected void onPause() {
        super.onPause();
        EgretReflectUtils.onPause(runtime);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EgretReflectUtils.onResume(runtime);
        // Forces the progress display to complete whenever the activity resumes.
        updateProgress(100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
        Logger.log(TAG, "onDestroy");
    }

    @Override
    public void finish() {
        // Both fields are nulled after stopping, so a second finish does not stop them again.
        if (launcher != null) {
            launcher.stop();
            launcher = null;
        }
        if (runtime != null) {
            EgretReflectUtils.onStop(runtime);
            runtime = null;
        }
        super.finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void start(HashMap<String, Object> options) {
        // Options are stored before launching because initGame reads them after the runtime loads.
        this.options = options;
        startEgretRuntime();
    }

    /**
     * Given to the runtime as its loading view; it turns game-zip update events into the
     * activity's progress display.
     */
    private class LoadingView extends FrameLayout implements IGameZipUpdateListener {

        public LoadingView(Context context) {
            super(context);
        }

        @Override
        public void onGameZipUpdateProgress(float progress) {
            // The cast truncates the progress value, so 45.7 shows as 45.
            updateProgress((int) progress);
            Logger.log(TAG, "onGameZipUpdateProgress:" + progress);
        }

        @Override
        public void onGameZipUpdateError() {
            // An error also jumps to 100, the same as success.
            updateProgress(100);
        }

        @Override
        public void onGameZipUpdateSuccess() {
            Logger.log(TAG, "onGameZipUpdateSuccess");
            updateProgress(100);
        }
    }

}
