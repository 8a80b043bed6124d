/*
 * Stand-in for the Egret runtime object (the class the Egret runtime launcher hands over, which the app drives
 * through EgretReflectUtils). It runs no game: its view is empty, and after init it tells its loading view that the
 * game package is ready. Nest plugins registered on it are called only through the test hook callPlugin, which does
 * what a game's Nest call does.
 */
package org.egret.egretframeworknative.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class EgretRuntime {
    private static EgretRuntime running;
    HashMap<String, Object> options;
    View view;
    View loadingView;
    final Map<String, Object> plugins = new HashMap<String, Object>();

    public EgretRuntime() {
    }

    public void setOptions(HashMap<String, Object> options) {
        this.options = options;
    }

    public View getView() {
        return view;
    }

    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    /** Test hook: the runtime last initialised (the one a game would be running in), or null. */
    public static EgretRuntime getRunning() {
        return running;
    }

    public void init(Context context) {
        running = this;
        view = new FrameLayout(context);
        final View loading = loadingView;
        if (loading instanceof IGameZipUpdateListener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ((IGameZipUpdateListener) loading).onGameZipUpdateSuccess();
                }
            });
        }
    }

    public void stop() {
        if (running == this) {
            running = null;
        }
    }

    public void registerPlugin(String name, Object plugin) {
        plugins.put(name, plugin);
    }

    /**
     * Test hook: calls `public void method(Object proxy)` of the plugin registered under name, as a game's Nest call
     * does. The returned proxy holds the result the app gives back through EgretReflectUtils.invokeNestProxyCallback.
     */
    public NestProxy callPlugin(String name, String method, JSONObject param) throws Exception {
        NestProxy proxy = new NestProxy(param);
        Object plugin = plugins.get(name);
        plugin.getClass().getMethod(method, Object.class).invoke(plugin, proxy);
        return proxy;
    }

    /** The proxy object of one Nest call: the game's parameters and the app's result. */
    public static class NestProxy {
        final JSONObject param;
        JSONObject result;

        NestProxy(JSONObject param) {
            this.param = param;
        }

        public JSONObject getParam() {
            return param;
        }

        public JSONObject getResult() {
            return result;
        }

        public void callback(JSONObject result) {
            this.result = result;
        }
    }
}
