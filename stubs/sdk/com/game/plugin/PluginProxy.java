/*
 * Stand-in for the Laya plug-in's com.game.plugin.PluginProxy: the listener through which the plug-in reaches the
 * host activity. The stand-in engine runs no game, so it never calls it.
 */
package com.game.plugin;

import android.app.Activity;

public class PluginProxy {
    public PluginProxy(Activity activity) {
    }
}
