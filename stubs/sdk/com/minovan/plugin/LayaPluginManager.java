/*
 * Stand-in for the Laya plug-in host com.minovan.plugin.LayaPluginManager, which downloads the Laya engine plug-in
 * and runs the game at option "url" in it. It runs nothing: start tells the loading view that loading started, is at
 * 100 and finished, on the main looper, so the activity's own code runs. The settings it is given are kept, and
 * tests read them (getOption, getScreenOrientation, getStartedEngine, getStarts).
 */
package com.minovan.plugin;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.game.plugin.PluginProxy;
import com.minovan.iexternalinterface.ILoadingView;

import java.util.HashMap;
import java.util.Map;

public class LayaPluginManager {
    private static LayaPluginManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ILoadingView loadingView;
    private final Map<String, String> options = new HashMap<String, String>();
    private String screenOrientation;
    private String startedEngine;
    private int starts;

    public static synchronized LayaPluginManager getInstance() {
        if (instance == null) {
            instance = new LayaPluginManager();
        }
        return instance;
    }

    public void initialize(Activity activity, ILoadingView loadingView, PluginProxy pluginProxy) {
        this.loadingView = loadingView;
    }

    /** Engine settings (game url, orientation): kept, though the stand-in engine loads no game. */
    public void setOption(String key, String value) {
        options.put(key, value);
    }

    public String getOption(String key) {
        return options.get(key);
    }

    public void setScreenOrientation(String orientation) {
        screenOrientation = orientation;
    }

    public String getScreenOrientation() {
        return screenOrientation;
    }

    public void setFullScreen(boolean fullScreen) {
    }

    /** The engine type last started, or null. */
    public String getStartedEngine() {
        return startedEngine;
    }

    /** How many times an engine was started. */
    public int getStarts() {
        return starts;
    }

    /** Starts the engine of the given type (may be called off the main thread). */
    public void start(String engineType) {
        startedEngine = engineType;
        starts++;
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
