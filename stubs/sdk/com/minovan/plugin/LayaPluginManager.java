/*
 * Stand-in for the Laya plug-in host com.minovan.plugin.LayaPluginManager, which downloads the Laya engine plug-in
 * and runs the game at option "url" in it. It runs nothing: start tells the loading view that loading started, is at
 * 100 and finished, on the main looper, so the activity's own code runs.
 */
package com.minovan.plugin;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.game.plugin.PluginProxy;
import com.minovan.iexternalinterface.ILoadingView;

public class LayaPluginManager {
    private static LayaPluginManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ILoadingView loadingView;

    public static synchronized LayaPluginManager getInstance() {
        if (instance == null) {
            instance = new LayaPluginManager();
        }
        return instance;
    }

    public void initialize(Activity activity, ILoadingView loadingView, PluginProxy pluginProxy) {
        this.loadingView = loadingView;
    }

    /** Engine settings (game url, orientation, full screen): the stand-in engine loads no game, so it keeps none. */
    public void setOption(String key, String value) {
    }

    public void setScreenOrientation(String orientation) {
    }

    public void setFullScreen(boolean fullScreen) {
    }

    /** Starts the engine of the given type (may be called off the main thread). */
    public void start(String engineType) {
        final ILoadingView view = loadingView;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.LoadingStart();
                    view.LoadingProgress(100);
                    view.LoadingFinish();
                }
            }
        });
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        loadingView = null;
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }
}
