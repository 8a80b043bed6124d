/*
 * Both Nest login entry points, checkLogin and login, make the same requestLogin call, so a status
 * check is handled like a full login request.
 */
package net.lorbetro.h5box.nest;

import net.lorbetro.h5box.activity.EgretGameActivity;

/**
 * Egret Nest的user插件: 游戏的登录请求交给EgretGameActivity
 */
public class NestLoginImpl {

	private final EgretGameActivity activity;

	public NestLoginImpl(EgretGameActivity activity) {
		this.activity = activity;
	}

	public void checkLogin(Object proxy) {
		activity.requestLogin(proxy);
	}

	public void login(Object proxy) {
		activity.requestLogin(proxy);
	}
}
