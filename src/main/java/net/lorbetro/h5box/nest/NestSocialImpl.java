package net.lorbetro.h5box.nest;

import org.egret.egretruntimelauncher.utils.EgretReflectUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Egret Nest的social插件: 盒子不提供此功能, 询问时回答不支持
 */
public class NestSocialImpl {

	public void isSupport(Object proxy) {
		JSONObject result = new JSONObject();
		try {
			result.put("result", 0);
			result.put("isSupport", false);
			EgretReflectUtils.invokeNestProxyCallback(proxy, result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
