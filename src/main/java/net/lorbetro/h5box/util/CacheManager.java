/*
 * Manages the app's on-device cache: the constructor resolves three directories and creates the
 * general cache and dataCache ones, saveData and readData store and load named UTF-8 strings under
 * dataCache, and getCacheSize and getCacheSizeText add up the WebView-related and cache
 * directories for display. Writes go through FileWriteTask on the shared executor while reads run
 * synchronously, so a readData issued right after saveData may still see the old content or no
 * file. The static helpers build cache key strings from the current user session.
 */
package net.lorbetro.h5box.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import net.lorbetro.h5box.MyApplication;

public class CacheManager
{
	// 缓存目录
	private String cachePath;
	// webview 缓存目录
	private String webViewCachePath;
	// 数据缓存目录
	String dataCachePath;
	private Context context;

	public CacheManager(Context con)
	{
		context = con;
		cachePath = context.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		webViewCachePath = context.getApplicationContext().getDir("webview", Context.MODE_PRIVATE).getPath();
		// dataCache sits under the app files directory rather than a getDir directory;
		// FileWriteTask reads this field directly to build its output path.
		dataCachePath = context.getFilesDir().getAbsolutePath() + "/dataCache";
		File cacheFile = new File(cachePath);
		if (!cacheFile.exists())
		{
			cacheFile.mkdirs();
		}
		// This directory is built by hand, so it must exist before any write, or FileWriteTask's
		// FileOutputStream fails with FileNotFoundException.
		cacheFile = new File(dataCachePath);
		if (!cacheFile.exists())
		{
			cacheFile.mkdirs();
		}
	}

	/**
	 * 保存数据 不阻塞当前线程
	 */
	public void saveData(final String fileName, final String v)
	{
		// Returns at once; the write happens later on the executor, and a failure is only printed,
		// never reported to the caller.
		MyApplication.executor.execute(new FileWriteTask(this, fileName, v));
	}

	/**
	 * 读取数据
	 */
	public String readData(String fileName)
	{
		String result = null;
		FileInputStream fINputstream = null;
		BufferedReader br = null;
		try
		{
			// fileName is appended to dataCachePath as given, so a name containing '/' points into
			// a subdirectory.
			File cf = new File(dataCachePath + "/" + fileName);
			if (!cf.exists())
			{
				// A missing file yields null, the same value returned after an I/O error, so
				// callers cannot tell the two cases apart.
				return result;
			}
			fINputstream = new FileInputStream(cf);
			StringBuilder sb = new StringBuilder();
			br = new BufferedReader(new InputStreamReader(fINputstream,
					"utf-8"), 4096);
			String line = null;
			// readLine strips line terminators and nothing is appended back, so text saved as
			// "a\nb" reads back as "ab".
			while ((line = br.readLine()) != null)
			{
				sb.append(line);
			}
			return sb.toString();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (fINputstream != null)
			{
				try
				{
					fINputstream.close();
					br.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public String getCachePath()
	{
		return cachePath;
	}
	/**
	 * Sums bytes from three places: entries of the system cache directory whose path contains
	 * webviewCache, plus the whole cachePath and webViewCachePath trees, each filtered through
	 * getFileSize. The running total is an int and is widened to float on return.
	 */
	public float getCacheSize()
	{
		// getCacheDir()方法用于获取/data/data/<package name>/cache目录
		File cacheDir = context.getCacheDir();
		int tsize = 0;
		if (cacheDir.exists())
		{
			File f[] = cacheDir.listFiles();
			for (int i = 0; i < f.length; i++)
			{
				String absP = f[i].getAbsolutePath();
				if (absP.contains("webviewCache"))
				{
					tsize += getFileSize(f[i]);
				}
			}
		}
		File picDir = new File(cachePath);
		if (picDir.exists())
		{
			tsize += getFileSize(picDir);
		}
		
		cacheDir = new File(webViewCachePath);
		if (cacheDir.exists())
		{
			tsize += getFileSize(cacheDir);
		}
		return tsize;
	}

	@SuppressLint("DefaultLocale")
	public String getCacheSizeText()
	{
		float value = getCacheSize();
		// Picks the largest unit the value strictly exceeds: 1572864 bytes gives "1.50MB", 2048
		// gives "2.00KB", and exactly 1024 stays "1024.00B".
		if (value > 1024 * 1024)
		{
			value = value / 1024.0f / 1024.0f;
			return String.format("%.2fMB", value);
		}
		else
		{
			if (value > 1024)
			{
				return String.format("%.2fKB", value / 1024.0f);
			}
		}
		return String.format("%.2fB", value + 0f);
	}

	/**
	 * 清除webview cache
	 */
	public void clearWebViewCache(){
		// clearCache(true) also removes disk files, and the WebView cache is per application, so a
		// fresh instance is enough to clear what every WebView in the app stored.
		WebView wv=new WebView(this.context);
		wv.clearCache(true);
	}
	/**
	 * 获取文件大小
	 */
	private float getFileSize(File dir)
	{
		if (dir == null)
		{
			return 0;
		}
		String path = dir.getAbsolutePath();
		// Databases, cookies, web storage and index files count as zero; the test is a substring
		// match on the full path, so a matching directory drops its whole subtree from the total.
		if (path.contains(".db") || path.contains("data_") || path.contains("Web Data") || path.contains("Cookies") || path.contains("Local Storage") || path.contains("localstorage")
				|| path.contains("index"))
		{
			return 0;
		}

		long size = 0L;
		if (dir.isFile())
		{
			size = dir.length();
		}
		else
		{
			File[] files = dir.listFiles();
			// listFiles returns null for a directory it cannot read, which then counts as zero.
			if (files != null)
			{
				for (int i = 0; i < files.length; i++)
				{
					size += getFileSize(files[i]);
				}
			}
		}
		return size;
	}

	/**
	 * 递归清除
	 */
	private void deleteRecursive(File dir)
	{
		// Children are deleted before their directory because File.delete fails on a non-empty
		// directory; failed deletes are ignored.
		if (dir != null)
		{
			if (dir.isFile())
			{
				dir.delete();
			}
			else
			{

				File[] files = dir.listFiles();
				if (files != null)
				{
					for (int i = 0; i < files.length; i++)
					{
						deleteRecursive(files[i]);
					}
				}
				dir.delete();
			}
		}
	}
	
	public static String getHomeCacheKey() {
		// Per-user key, e.g. "home_42" for user id 42, or "home_0" when no session exists.
		return UserSession.isLoggedIn()?"home_"+UserSession.currentUser.getId():"home_0";
	}
	
	public static String getListCacheKey(int cat) {
		// The category index is shifted by one: cat 0 gives "list_1".
		return "list_"+(cat+1);
	}
	
	public static String getUserGameCacheKey() {
		return UserSession.isLoggedIn()?"user_game_"+UserSession.currentUser.getId():"user_game_0";
	}
}
