/*
 * Stand-in for the Egret launcher's org.egret.egretruntimelauncher.webview.GameEngineJavaScriptDelegate: the
 * JavaScript interface ("GameEngine") through which the game page starts the runtime. start takes the options as a
 * JSON object text and hands them to the engine on the main looper.
 */
package org.egret.egretruntimelauncher.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

public class GameEngineJavaScriptDelegate {
    private final IGameEngine engine;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The context argument is ignored in this stub; only the engine is kept for start.
     */
    public GameEngineJavaScriptDelegate(Context context, IGameEngine engine) {
        this.engine = engine;
    }

    @JavascriptInterface
    public void start(String optionsJson) throws JSONException {
        JSONObject json = new JSONObject(optionsJson);
        final HashMap<String, Object> options = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            options.put(key, json.get(key));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                engine.start(options);
            }
        });
    }
}
