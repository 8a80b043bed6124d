package net.lorbetro.h5box.view.cache;

import net.lorbetro.h5box.MyApplication;

/**
 * View helper held by MyApplication (getViewHelper), created once per process.
 */
public class ResourceCache {

	private final MyApplication app;

	public ResourceCache(MyApplication app) {
		this.app = app;
	}
}
