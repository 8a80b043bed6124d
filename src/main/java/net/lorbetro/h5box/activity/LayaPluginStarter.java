/*
 * Runnable that sets up the plugin on the Laya game activity first, and only then starts the
 * plugin manager with the activity's engine type.
 */
package net.lorbetro.h5box.activity;

import com.minovan.plugin.LayaPluginManager;

class LayaPluginStarter implements Runnable {

	final LayaGameActivity activity;
	
	LayaPluginStarter(LayaGameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.setupPlugin();
		LayaPluginManager.getInstance().start(activity.engineType);
	}
}
