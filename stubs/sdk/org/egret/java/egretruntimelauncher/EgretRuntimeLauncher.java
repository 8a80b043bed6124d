/*
 * Stand-in for the Egret runtime launcher org.egret.java.egretruntimelauncher.EgretRuntimeLauncher, which
 * downloads the Egret runtime into the given root and hands over its runtime class. Nothing is downloaded: run
 * reports full progress and then success with the stand-in runtime class, on the main looper.
 */
package org.egret.java.egretruntimelauncher;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.egret.egretframeworknative.engine.EgretRuntime;

public class EgretRuntimeLauncher {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean stopped;

    /**
     * Root, game id, game key and mode are all ignored in this stub, though the launcher proper
     * downloads the runtime into root.
     */
    public EgretRuntimeLauncher(Activity activity, String root, String gameId, String gameKey, int mode) {
    }

    public void run(final EgretRuntimeDownloadListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!stopped) {
                    listener.onProgressTotal(1, 1);
                    listener.onSuccess(EgretRuntime.class);
                }
            }
        });
    }

    public void stop() {
        stopped = true;
    }

    public interface EgretRuntimeDownloadListener {
        void onSuccess(Class<?> runtimeClass);

        void onProgress(String fileName, int index, int count);

        void onError(String message);

        void onProgressTotal(int progress, int maxProgress);
    }
}
