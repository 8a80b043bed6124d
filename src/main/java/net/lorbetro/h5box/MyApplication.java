/*
 * Application object that sets up process-wide state in onCreate: a static instance, a crash
 * handler that saves the session, user, emoji and game-config loading, the channel id, and the
 * CocosPlay runtime. It also holds state that screens share through it: low-memory listeners kept
 * as weak references, a soft-reference object cache, unread and resume counters, an exit flag,
 * window layout params, a lazily built resource cache and fixed thread pool, and a static
 * unbounded executor. None of this state is synchronized, so callers are expected to use it from
 * the main thread.
 */
package net.lorbetro.h5box;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Environment;
import android.view.WindowManager;

import com.chukong.cocosplay.tiny.CocosPlayTiny;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.lorbetro.h5box.util.AppAccessor;
import net.lorbetro.h5box.util.EmojiManager;
import net.lorbetro.h5box.util.GameConfig;
import net.lorbetro.h5box.util.PrefsStore;
import net.lorbetro.h5box.util.UserSession;

public class MyApplication extends Application {

    /**
     * Callback run by onLowMemory for each registered listener that has not been garbage
     * collected.
     */
    public static interface LowMemoryListener {
        public void release();
    }

    /**
     * Null until onCreate runs, so getAppContext must not be called before then.
     */
    private static MyApplication instance;

    /**
     * Weak references, so registering does not keep a listener alive; cleared entries are removed
     * only when removeListener runs.
     */
    private ArrayList<WeakReference<LowMemoryListener>> listeners;

    /**
     * Values are soft references, so a key can still be present after the system has cleared its
     * value under memory pressure.
     */
    private HashMap<String, SoftReference<Object>> softCache;

    private net.lorbetro.h5box.view.cache.ResourceCache viewHelper;

    private int unreadCount;

    private int resumeCount;

    /**
     * Thread count for the pool built by getFixedPool.
     */
    private final int maxThreads = 5;

    /**
     * Core size 0 and a SynchronousQueue mean each task goes straight to an idle thread or to a
     * new one, with no upper limit; threads idle for 60 seconds are ended.
     */
    public static ThreadPoolExecutor executor = new ThreadPoolExecutor(0,
            Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>());

    private ExecutorService fixedPool;

    /**
     * Handler that was the default before onCreate replaced it; CrashHandler delegates to it.
     */
    Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Only read and written through its getter and setter here.
     */
    private boolean exitPending = false;

    /**
     * Names the threads of the fixed pool.
     */
    private final ThreadFactory threadFactory = new NamedThreadFactory(this);

    public WindowManager.LayoutParams getWindowParams() {
        return windowParams;
    }

    /**
     * Built once at construction; getWindowParams returns this same mutable object to every
     * caller.
     */
    private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        listeners = new ArrayList<WeakReference<LowMemoryListener>>();
        softCache = new HashMap<String, SoftReference<Object>>();
        // The previous handler must be read before the new one is set; in the reverse order
        // CrashHandler would capture itself and call itself forever.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        UserSession.loadUser(this);
        EmojiManager.getInstance().loadEmojis(this);
        initChannelId();
        GameConfig.load(this);
        CocosPlayTiny.init(this, "YOUR_COCOSPLAY_ID",
                Environment.getExternalStorageDirectory() + File.separator + "68wan_cocosplay");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onLowMemory() {
        // Entries whose listener has been collected are skipped but left in the list.
        Iterator<WeakReference<LowMemoryListener>> ite = listeners.iterator();
        while (ite.hasNext()) {
            WeakReference<LowMemoryListener> next = ite.next();
            LowMemoryListener m = next.get();
            if (m != null)
                m.release();
        }
        super.onLowMemory();
    }

    @Override
    public Context getApplicationContext() {
        return super.getApplicationContext();
    }

    public static Context getAppContext() {
        // Reads the static instance, so it only works once onCreate has run.
        return instance.getApplicationContext();
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * Takes a signed delta and returns the new total, e.g. 3 plus -1 returns 2.
     */
    public int addUnreadCount(int i) {
        unreadCount += i;
        return unreadCount;
    }

    /**
     * Moves the count by exactly one either way and returns the new value; nothing stops it from
     * going below zero.
     */
    public int updateResumeCount(boolean increase) {
        if (increase) {
            resumeCount += 1;
        } else {
            resumeCount -= 1;
        }
        return resumeCount;
    }

    public int getResumeCount() {
        return resumeCount;
    }

    public boolean isExitPending() {
        return exitPending;
    }

    public void setExitPending(boolean exitPending) {
        this.exitPending = exitPending;
    }

    /**
     * Returns null both for a missing key and for a value already cleared by the collector, and
     * the caller cannot tell which.
     */
    public Object getCachedObject(String key) {
        SoftReference<Object> object = softCache.get(key);
        return object == null ? null : object.get();
    }

    public void putCachedObject(String key, Object object) {
        // Replaces any entry already stored under the same key.
        softCache.put(key, new SoftReference<Object>(object));
    }

    public void removeCachedObject(String key) {
        softCache.remove(key);
    }

    public void clearCache() {
        softCache.clear();
    }

    /**
     * Created on first call with this application and reused afterwards.
     */
    public net.lorbetro.h5box.view.cache.ResourceCache getViewHelper() {
        if (viewHelper == null) {
            viewHelper = new net.lorbetro.h5box.view.cache.ResourceCache(this);
        }
        return viewHelper;
    }

    /**
     * Created on first call with five threads named by the thread factory, then reused.
     */
    public ExecutorService getFixedPool() {
        if (fixedPool == null) {
            fixedPool = Executors.newFixedThreadPool(maxThreads, threadFactory);
        }
        return fixedPool;
    }

    public void addListener(LowMemoryListener listener) {
        // Null is ignored, but duplicates are not checked: a listener added twice is released
        // twice, and removeListener drops every copy.
        if (listener != null)
            listeners.add(new WeakReference<LowMemoryListener>(listener));
    }

    public void removeListener(LowMemoryListener listener) {
        if (listener == null) {
            return;
        }
        // Drops the given listener along with any already collected ones
        for (int i = 0; i < listeners.size();) {
            WeakReference<LowMemoryListener> l = listeners.get(i);
            LowMemoryListener info = l.get();
            if (info == null || info == listener) {
                listeners.remove(i);
            } else {
                i++;
            }
        }
    }

    /**
     * Resolution order is the stored preference, then CHANNEL_ID manifest meta-data, then an APK
     * entry name. Any value that is not positive becomes 1. The result is persisted and copied to
     * AppAccessor.channelId.
     */
    private void initChannelId() {
        PrefsStore store = new PrefsStore(this, "68wan_h5box_main");
        // 0 means no channel stored yet.
        int channel = store.getInt("channel_id", 0);
        if (channel == 0) {
            ApplicationInfo appInfo = null;
            try {
                PackageManager packageManager = getPackageManager();
                appInfo = packageManager.getApplicationInfo(getPackageName(),
                        PackageManager.GET_META_DATA);
                Bundle metaData = appInfo.metaData;
                // Bundle.getInt returns 0 when the key is absent, which sends control on to the
                // APK scan.
                channel = metaData.getInt("CHANNEL_ID");
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (channel == 0) {
            // Fall back to an APK entry named like "<prefix>_<channel>" containing "channel"
            String apkName = getApplicationInfo().sourceDir;
            ZipFile zipFile = null;
            // Stays empty when no entry matches or the APK cannot be read; "".split("_") has
            // length 1, so the parse below is skipped.
            String channelString = "";
            try {
                zipFile = new ZipFile(apkName);
                Enumeration entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    // The first entry, in archive order, whose path contains "channel" anywhere is
                    // used.
                    ZipEntry entry = ((ZipEntry) entries.nextElement());
                    String entryName = entry.getName();
                    if (entryName.contains("channel")) {
                        channelString = entryName;
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The number is everything after the first underscore. "META-INF/xchannel_12" gives
            // 12, while "META-INF/a_channel_7" leaves "channel_7", which fails to parse, so the
            // channel stays 0 and later becomes 1.
            String[] split = channelString.split("_");
            if (split != null && split.length >= 2) {
                try {
                    channel = Integer.parseInt(channelString
                            .substring(split[0].length() + 1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (channel <= 0) {
            channel = 1;
        }
        // Saving even the fallback 1 means later launches stop at the stored preference and never
        // read the manifest or the APK again.
        store.putInt("channel_id", channel);
        AppAccessor.channelId = channel;
    }
}
