/*
 * Static helpers that delete directory trees, report free space on a storage partition, and locate
 * or create directories under app or external storage. delAllFile and delFolder recurse into each
 * other: delAllFile empties a directory, deleting plain files and passing each subdirectory to
 * delFolder, which empties it and then removes it. Free space comes from StatFs. Failures are
 * logged or swallowed rather than thrown.
 */
package com.minovan.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;

public class FileUtils {

	/**
	 * 删除文件夹下所有文件
	 * @param path
	 */
	public static void delAllFile(String path) {
	   File file = new File(path);
	   if (!file.exists()) { return; }
	   // list() is null for a plain file, so only read it for directories; read once, since deleting changes it
	   String[] names = file.isDirectory() ? file.list() : new String[0];
	   for (int i = 0, ii = names.length; i < ii; i++) {
	       File fi;
	       if (path.endsWith(File.separator)) {
	           fi = new File(path + names[i]);
	       }
	       else {
	           fi = new File(path + File.separator + names[i]);
	       }
	       try {
	           // A child that is neither a file nor a directory, or one removed in the meantime,
	           // is skipped.
	           if (fi.isFile()) {
	               fi.delete();
	           }
	           if (fi.isDirectory()) {
	               // Children are emptied depth first, so delFolder can remove the directory once
	               // it has no entries.
	               delAllFile(path + "/" + names[i]);
	               delFolder(path + "/" + names[i]);
	           }
	       }
	       catch (Exception e) {
	           // A failure is logged and the loop moves on to the next child.
	           Log.d("", "删除资源文件出错！！");
	       }
	   }
	}

	public static void delFolder(String strPath) {
	   try {
	       delAllFile(strPath);
	       File file = new File(strPath.toString());
	       // The result of delete is ignored, so a folder that could not be emptied is left in
	       // place without an error.
	       file.delete();

	   }
	   catch (Exception e) {
		   Log.d("", "删除资源文件出错！！");
	   }

	}

	/**
	 * 得到SdCard目录
	 */
	public static File getSDcardDir() {
		return Environment.getExternalStorageDirectory();
	}

	/**
	 * SDCard可用空间大小
	 *
	 * @return 返回大小 (byte)
	 */
	public static long getSdcardFreeSpace() {
		return FileUtils.getSdcardFreeSpace(FileUtils.getSDcardDir().getAbsolutePath());
	}

	/**
	 * 指定分区可用空间大小
	 *
	 * @param filePath
	 * @return 返回大小 (byte)
	 */
	public static long getSdcardFreeSpace(String filePath) {
		long sdCardFreeSpace = 0;
		try {
			StatFs stat = new StatFs(filePath);
			// restat reloads the figures for the same path before reading them.
			stat.restat(filePath);
			long blocks = stat.getBlockSize();
			long bsize = stat.getAvailableBlocks();
			// The product is the free space in bytes: 4096-byte blocks with 1000 available gives
			// 4,096,000. An invalid path makes StatFs throw, and the method returns 0.
			sdCardFreeSpace = blocks * bsize;
		} catch (IllegalArgumentException e) {
		}
		return sdCardFreeSpace;
	}


	public static File getFilesDir(Context context) {
		Context ctxt = context.getApplicationContext();
		return ctxt.getFilesDir();
	}

	//创建目录
	public static File createDir(File parentDir, String path) {
		File dir = null;
		// A null parent or a null or empty name gives null and creates nothing.
		if (parentDir != null && path != null && path.length()!=0)
		{
			dir = new File(parentDir+File.separator+path+File.separator);
			if (!dir.exists())
			{
				dir.mkdirs();
			}
		}
		return dir;
	}

	public static String getPluginDir(Context con, String name)
    {
		// The result ends with a separator, so a file name can be appended directly.
		return con.getFilesDir().getAbsolutePath() + "/plugins/" + name + File.separator;
    }
}
