/*
 * Stand-in for the CocosPlay SDK's com.chukong.cocosplay.tiny.CocosPlayTiny (runtime that downloads and runs Cocos
 * games). It downloads and runs nothing: preparing the SDK reports success at once, and running a game reports the
 * game start, so the activity's own code runs. Callbacks arrive on the main looper, as the real ones do.
 * Test hooks exitGame, cancelDownload and failLoading do what the runtime does when the player leaves the game,
 * cancels its download, or the game fails to load: they call the listener the app set.
 */
package com.chukong.cocosplay.tiny;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.chukong.cocosplay.tiny.callback.CocosPlayAnalyseDownloadListener;
import com.chukong.cocosplay.tiny.callback.CocosPlayDownloadCancelListener;
import com.chukong.cocosplay.tiny.callback.CocosPlayDownloadInBackgroundListener;
import com.chukong.cocosplay.tiny.callback.CocosPlayGameExitListener;
import com.chukong.cocosplay.tiny.callback.CocosPlayGameStartListener;
import com.chukong.cocosplay.tiny.callback.CocosPlayLoadingGameFailedListener;
import com.chukong.cocosplay.tiny.callback.OnCocosPlaySDKDownloadListener;

public class CocosPlayTiny {
    private static final String TAG = "CocosPlayStandIn";
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static CocosPlayGameStartListener gameStartListener;
    private static CocosPlayGameExitListener gameExitListener;
    private static CocosPlayDownloadCancelListener downloadCancelListener;
    private static CocosPlayLoadingGameFailedListener loadingFailedListener;
    private static String runningGameKey;

    /** Registers the app with its CocosPlay id and the games' download directory. */
    public static void init(Context context, String appId, String gameDir) {
        Log.d(TAG, "init " + appId + " " + gameDir);
    }

    /** Prepares the runtime: nothing to download, so it reports success. */
    public static void prepareCocosPlaySDK(final OnCocosPlaySDKDownloadListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart("sdk");
                listener.onProgress(1, 1);
                listener.onSuccess("ready");
            }
        });
    }

    public static void initCocosPlaySDK(Activity activity) {
    }

    public static void setAutoAddShortcutEnabled(boolean enabled) {
    }

    public static void setAnalyseDownloadListener(CocosPlayAnalyseDownloadListener listener) {
    }

    public static void setOnGameStartListener(CocosPlayGameStartListener listener) {
        gameStartListener = listener;
    }

    public static void setOnDownloadInBackgroundListener(CocosPlayDownloadInBackgroundListener listener) {
    }

    public static void setOnGameExitListener(CocosPlayGameExitListener listener) {
        gameExitListener = listener;
    }

    public static void setOnDownloadCancelListener(CocosPlayDownloadCancelListener listener) {
        downloadCancelListener = listener;
    }

    public static void setOnLoadingGameFailedListener(CocosPlayLoadingGameFailedListener listener) {
        loadingFailedListener = listener;
    }

    public static void setLoadingMusicPlayEnabled(String gameKey, boolean enabled, String musicPath) {
    }

    public static void setLoadingBgShowEnabled(String gameKey, boolean enabled) {
    }

    /** Runs the game: nothing runs, the game start is reported. */
    public static void runGame(Activity activity, final String gameKey, Drawable loadingBackground) {
        final CocosPlayGameStartListener listener = gameStartListener;
        runningGameKey = gameKey;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGameStart(gameKey);
                }
            }
        });
    }

    public static void resume() {
    }

    public static void pause() {
    }

    public static void destroy() {
        gameStartListener = null;
    }

    /** Test hook: the player leaves the running game. */
    public static void exitGame() {
        gameExitListener.onGameExit(runningGameKey);
    }

    /** Test hook: the player cancels the game's download. */
    public static void cancelDownload() {
        downloadCancelListener.onCancel(runningGameKey);
    }

    /** Test hook: the game fails to load. */
    public static void failLoading() {
        loadingFailedListener.onFailed(runningGameKey);
    }
}
