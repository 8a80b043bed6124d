/*
 * Stand-in for the Egret launcher's org.egret.egretruntimelauncher.utils.EgretReflectUtils, which drives the
 * runtime object by reflection. Here the runtime is the stand-in EgretRuntime; every call accepts null (no runtime
 * yet) and then does nothing.
 */
package org.egret.egretruntimelauncher.utils;

import android.content.Context;
import android.view.View;

import org.egret.egretframeworknative.engine.EgretRuntime;
import org.json.JSONObject;

import java.util.HashMap;

public class EgretReflectUtils {

    /** A native callback the runtime may call into the host with. */
    public interface IRuntimeCallback {
    }

    public static void setOptions(Object runtime, HashMap<String, Object> options) {
        if (runtime instanceof EgretRuntime) {
            ((EgretRuntime) runtime).setOptions(options);
        }
    }

    public static void setLoadingView(Object runtime, View loadingView) {
        if (runtime instanceof EgretRuntime) {
            ((EgretRuntime) runtime).setLoadingView(loadingView);
        }
    }

    public static void initRuntime(Object runtime, Context context) {
        if (runtime instanceof EgretRuntime) {
            ((EgretRuntime) runtime).init(context);
        }
    }

    public static View getRuntimeView(Object runtime) {
        return runtime instanceof EgretRuntime ? ((EgretRuntime) runtime).getView() : null;
    }

    /** Opens the runtime's native interface to the host: the stand-in has none to open. */
    public static void enableEgretRuntimeInterface(Object runtime) {
    }

    public static void setRuntimeInterfaceSet(Object runtime, HashMap<String, IRuntimeCallback> callbacks) {
    }

    public static void registerPlugin(Object runtime, String name, Object plugin) {
        if (runtime instanceof EgretRuntime) {
            ((EgretRuntime) runtime).registerPlugin(name, plugin);
        }
    }

    /** The parameters of a Nest call, or null. */
    public static JSONObject getNestProxyParam(Object proxy) {
        return proxy instanceof EgretRuntime.NestProxy ? ((EgretRuntime.NestProxy) proxy).getParam() : null;
    }

    /** Gives a Nest call its result. */
    public static void invokeNestProxyCallback(Object proxy, JSONObject result) {
        if (proxy instanceof EgretRuntime.NestProxy) {
            ((EgretRuntime.NestProxy) proxy).callback(result);
        }
    }

    public static void onPause(Object runtime) {
    }

    public static void onResume(Object runtime) {
    }

    public static void onStop(Object runtime) {
        if (runtime instanceof EgretRuntime) {
            ((EgretRuntime) runtime).stop();
        }
    }
}
