/*
 * Forwards every Nest pay request, with its proxy unchanged, to the EgretGameActivity this object
 * holds for its whole life.
 */
package net.lorbetro.h5box.nest;

import net.lorbetro.h5box.activity.EgretGameActivity;

/**
 * Egret Nest的iap插件: 游戏的支付请求交给EgretGameActivity
 */
public class NestPayImpl {

	private final EgretGameActivity activity;

	public NestPayImpl(EgretGameActivity activity) {
		this.activity = activity;
	}

	public void pay(Object proxy) {
		activity.requestPay(proxy);
	}
}
