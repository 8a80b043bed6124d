/*
 * Keeps the current game's id, details and launch counter in static fields and stores them in
 * shared preferences. load runs first: it restores a saved game, or, when no id is stored, looks
 * one up a single time from app meta-data or an APK entry name. save writes details back,
 * incrementLaunchCount bumps the counter, and isLaunchable checks both; getActivityClass maps a
 * runtime type code to the activity that hosts it.
 */
package net.lorbetro.h5box.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.lorbetro.h5box.activity.CocosGameActivity;
import net.lorbetro.h5box.activity.DefaultGameActivity;
import net.lorbetro.h5box.activity.EgretGameActivity;
import net.lorbetro.h5box.activity.GameActivity;
import net.lorbetro.h5box.activity.LayaGameActivity;
import net.lorbetro.h5box.model.GameInfo;

public class GameConfig {
	/**
	 * Without a user-set game, launching stops once launchCount reaches launchLimit.
	 */
	public static int gameId = 0, launchCount = 0, launchLimit = 3;//default
	public static GameInfo gameInfo;
	public static boolean userSet = false;//如果用户设置了游戏，则可以无限启动
	
	/**
	 * 读取游戏
	 * @param context
	 */
	public static void load(Context context){
		PrefsStore prefs = new PrefsStore(context, "68wan_h5box_game_main");
		gameId = prefs.getInt("gameid", 0);
		if(gameId > 0){
			String url = prefs.getString("url", null);
			// With a positive id but no stored url, gameInfo, userSet and launchCount keep their
			// current values.
			if(url != null){//已初始化的游戏信息
				userSet = prefs.getBoolean("userset", false);
				launchCount = prefs.getInt("game_launch_count",0);
				gameInfo = new GameInfo();
				gameInfo.setId(gameId);
				gameInfo.setName(prefs.getString("name", null));
				gameInfo.setIcon(prefs.getString("icon", null));
				gameInfo.setUrl(url);
				gameInfo.setOrientation(prefs.getInt("orientation", 0));
				gameInfo.setFree(prefs.getInt("free", 1));
				gameInfo.setIntro(prefs.getString("intro", null));
				gameInfo.setRuntime(prefs.getInt("coretype", 0));
			}
		}else{
			// The flag makes the lookup run at most once. A failed lookup stores 0 or -1, which is not
			// positive, so it is never retried.
			boolean has_get = prefs.getBoolean("have_get_launch_game_id", false);
			if(!has_get){
				fetchLaunchGameId(context);
			}
		}
		
	}
	
	private static void fetchLaunchGameId(Context context){
		int gameId = -1;
		try {
			PackageManager manager = context.getPackageManager();
			ApplicationInfo info = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// A missing meta-data key, or no meta-data at all, yields 0; then, as when the package
			// lookup threw and left -1, the APK is scanned.
			gameId = info.metaData == null ? 0 : info.metaData.getInt("LAUNCH_GAME_ID", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		//没有读到id才从apk中读取
		if(gameId <= 0){
			String sourceDir = context.getApplicationInfo().sourceDir;
			ZipFile zipfile = null;
			String zipPath = "";
			try {
				zipfile = new ZipFile(sourceDir);
				Enumeration<? extends ZipEntry> em = zipfile.entries();
				while (em.hasMoreElements()) {
					String entryName = em.nextElement().getName();
					if(entryName.contains("META-INF/game")){
						zipPath = entryName;
						break;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				zipPath = "";
			}finally{
				if(zipfile != null){
					try {
						zipfile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Takes everything after the first '_' as a base-10 id. For example,
			// "META-INF/game_123" gives 123. A parse failure leaves the id as it was (0 or -1).
			String[] arrs = zipPath.split("_");
			if(arrs != null && arrs.length >= 2){
				try {
					// A suffix that is not a whole number fails to parse and keeps the earlier
					// value; "META-INF/game_12_3" gives "12_3", which fails.
					gameId = Integer.parseInt(zipPath.substring(arrs[0].length() + 1), 10);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Qualified because the local gameId hides the static field.
		GameConfig.gameId = gameId;
		PrefsStore prefs = new PrefsStore(context, "68wan_h5box_game_main");
		prefs.putBoolean("have_get_launch_game_id", true);
		prefs.putInt("gameid", gameId);
	}
	/**
	 * 保存游戏
	 * 
	 * @param context
	 * @param init 为true时表示用户已设置游戏
	 */
	public static void save(Context context, boolean init){
		// Nothing is written while gameInfo is null. The launch counter is not written here, only
		// by incrementLaunchCount, and commit writes synchronously under the preference name the
		// PrefsStore calls use.
		if(gameInfo != null){
			SharedPreferences.Editor editor = context.getSharedPreferences("68wan_h5box_game_main",
					Context.MODE_PRIVATE).edit();
			editor.putBoolean("userset", init); //为true表示用户已设置游戏
			editor.putString("name", gameInfo.getName());
			editor.putString("icon", gameInfo.getIcon());
			editor.putString("url", gameInfo.getUrl());
			editor.putString("intro", gameInfo.getIntro());
			editor.putInt("gameid", gameInfo.getId());
			editor.putInt("orientation", gameInfo.getOrientation());
			editor.putInt("free", gameInfo.getFree());
			editor.putInt("coretype", gameInfo.getRuntime());
			editor.commit();
		}
	}
	
	public static boolean isLaunchable(){
		// With userSet false, counts 0 to 2 allow a launch and 3 does not.
		return gameId > 0 && (userSet || launchCount < launchLimit);
	}
	
	public static void incrementLaunchCount(Context context){
		PrefsStore prefs = new PrefsStore(context, "68wan_h5box_game_main");
		// The static counter and its stored copy move together, so a later load with a stored url
		// restores it.
		launchCount ++;
		prefs.putInt("game_launch_count", launchCount);
	}

	public static Class<?> getActivityClass(int type){
    	// Codes 0 and 1 share one activity, 2 and 3 share another, 4 and 5 each have their own,
    	// and every other value, negatives included, gets the default activity.
    	return type == 1 ? GameActivity.class : 
	        	  type == 2 ? EgretGameActivity.class :
	        	  type == 0 ? GameActivity.class : 
	        	  type == 3 ? EgretGameActivity.class :
	        	  type == 4 ? CocosGameActivity.class :
	        	  type == 5 ? LayaGameActivity.class : DefaultGameActivity.class;
	}
}
