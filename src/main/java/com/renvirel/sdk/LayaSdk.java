/*
 * Process-wide singleton that passes login and payment requests by reflection to static methods of
 * a class looked up by name. It holds the caller's listener until a result comes back through
 * onCallback or onPayback. Each request stores its listener before the call and clears it if the
 * lookup or the call throws. Delivering a result clears the slot, so each listener fires at most
 * once. A new request replaces any listener still pending.
 */
package com.renvirel.sdk;

import java.lang.reflect.Method;

public class LayaSdk {
	private static LayaSdk instance;
	private LayaCallback mCallback;
	private LayaPayback mPayback;
	
	private LayaSdk(){}
	
	public static synchronized LayaSdk getInstance(){
		if (instance == null){
			instance = new LayaSdk();
		}
		return instance;
	}
	
	public String checkLogin(){
		// Returned unchanged if the class or method is missing or the call throws.
		String uid= "{state:0}";
		try {
			Class<?> layautil = Class.forName("net.lorbetro.h5box.util.LayaUtil");
			Method method = layautil.getMethod("checkLogin");
			uid=(String) method.invoke(null);
		}catch (Exception e){
		}
		return uid;
	}
	
	public void login(LayaCallback callback){
		// Stored before invoking, so a result reported during the call still reaches it.
		mCallback = callback;
		try{
			Class<?> layautil = Class.forName("net.lorbetro.h5box.util.LayaUtil");
			Method method = layautil.getMethod("login");
			method.invoke(null);
		}catch (Exception e){
			mCallback = null;
		}
	}
	
	public void pay(String token,int num,int id,String unit,String price,LayaPayback payback){
		mPayback = payback;
		try{
			Class<?> layautil = Class.forName("net.lorbetro.h5box.util.LayaUtil");
			// The parameter types must match exactly, including primitive int, or the lookup
			// throws.
			Method method = layautil.getMethod("pay", new Class[]{String.class,int.class,int.class,String.class,String.class});
			method.invoke(null, token,num,id,unit,price);
		}catch (Exception e){
			mPayback = null;
		}
	}
	
	public void testPay(String token,int num,int id,String unit,String price,LayaPayback payback){
		mPayback = payback;
		try{
			Class<?> layautil = Class.forName("net.lorbetro.h5box.util.LayaUtil");
			Method method = layautil.getMethod("testPay", new Class[]{String.class,int.class,int.class,String.class,String.class});
			method.invoke(null, token,num,id,unit,price);
		}catch (Exception e) {
			mPayback = null;
		}
	}

	public void onCallback(String info){
		if (mCallback != null){
			mCallback.onCallback(info);
		}
		// Cleared even when no listener was set, so a late or duplicate result is dropped.
		mCallback = null;
	}
	
	public void onPayback(boolean suc){
		if (mPayback != null){
			mPayback.onPayback(suc);
		}
		mPayback = null;
	}
	
	public static interface LayaCallback{
		public void onCallback(String info);
	}
	
	public static interface LayaPayback{
		public void onPayback(boolean suc);
	}
}
