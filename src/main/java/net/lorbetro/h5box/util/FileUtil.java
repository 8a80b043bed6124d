/*
 * Static file and storage helpers with no shared state: size labels in 1024-based units, text
 * reading and writing, recursive size and delete over directory trees, copying, cache file paths
 * on external storage, and the emoji asset reader that EmojiManager.loadEmojis uses. Several of
 * them print I/O failures and return null or false instead of throwing, while readFile, readStream
 * and writeFile pass IOException on.
 */
package net.lorbetro.h5box.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

	public static final long BYTE_UNIT = 1l;
	public static final long KB_UNIT = 1024l;
	public static final long MB_UNIT = 1024l * 1024l;
	public static final long GB_UNIT = 1024l * 1024l * 1024l;
	private static final String TAG = "FileUtil";
	private static final int BUFFER_SIZE = 8 * 1024;//8k

	/**
	 * 格式化文件大小
	 * @param fileSize
	 * @return
	 */
	public static String formatFileSize(long fileSize){
		// Thresholds are binary: 1536 bytes gives "1.50KB", and 1023 stays whole as "1023B".
		StringBuilder sb = new StringBuilder();
		if(fileSize < KB_UNIT){
			sb.append(fileSize).append("B");
		}else if (fileSize < MB_UNIT){
			double file = divide(fileSize, KB_UNIT);
			sb.append(formatDecimal(file)).append("KB");//四舍五入
		}else if (fileSize < GB_UNIT) {
			double file = divide(fileSize, MB_UNIT);
			sb.append(formatDecimal(file)).append("MB");
		}else {
			double file = divide(fileSize, GB_UNIT);
			sb.append(formatDecimal(file)).append("GB");
		}
		return sb.toString();
	}
	/**
	 * double转换为String
	 * @param obj
	 * @return
	 */
	public static String formatDecimal(double obj){
		// String.format uses the default locale, so the decimal separator may not be a dot.
		return String.format("%.2f", obj);//保留两位小数
	}
	/**
	 * 除法，结果为double
	 * @param dividend
	 * @param divisor
	 * @return
	 */
	public static double divide(long dividend, long divisor){
		return (double)dividend/divisor;
	}
	
	/** 
     * check if the sdcard is mounted 
     * @return 
     */  
    public static boolean isSdCardMounted() { 
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); 
    }

    /** 
     * create the dirs by the name 
     * @param folderName 
     */  
    public static void createDirs(String folderName) { 
        // Nothing is created when external storage is not mounted, and a false result from mkdirs
        // is not reported.
        if (isSdCardMounted()) { 
            File folder = new File(folderName); 
            if (!folder.exists()) { 
                try { 
                    folder.mkdirs(); 
                } catch (Exception e) { 
                    Log.e("FileUtil", "error on creat dirs:" + e.getStackTrace()); 
                } 
            } 
        } 
    }
    
    public static String readFile(File file)
    		throws IOException {

    	InputStream in = null;
    	try {
    		in = new FileInputStream(file);
    		return readStream(in);
    	} finally {
    		if (in != null)
    			in.close();
    	}
    }

    public static String readStream(InputStream in)
    		throws IOException {
    	BufferedReader reader = null;
    	StringBuffer sb = new StringBuffer();
    	try {
    		// The reader uses the platform default charset, and every line, the last included, is
    		// followed by "\r\n", so original line endings are replaced; an empty stream gives an
    		// empty string.
    		reader = new BufferedReader(new InputStreamReader(in));
    		String line;
    		while ((line = reader.readLine()) != null) {
    			sb.append(line).append("\r\n");
    		}
    	} finally {
    		if (reader != null)
    			reader.close();
    	}
    	return sb.toString();
    }

    @SuppressWarnings("resource")
    public static void writeFile(File file, String string)
			throws IOException {
		DataOutputStream out = null;
		try {
			out = new DataOutputStream(new FileOutputStream(file));
			// Bytes come from the platform default charset, and an existing file is overwritten,
			// not appended to.
			out.write(string.getBytes());
		} finally {
			if (out != null)
				out.close();
		}
	}
    /**
	 * 递归求取目录大小
	 * 
	 * @param file
	 * @return
	 */
	public static long getFolderSize(File file) {
		long size = 0;
		// Expects a directory: listFiles returns null for a plain file or on an I/O error, and the
		// loop would then throw. Sizes of nested files are summed depth-first.
		File[] fileList = file.listFiles();
		for (int i = 0; i < fileList.length; i++) {
			// 如果下面还有文件
			if (fileList[i].isDirectory()) {
				size = size + getFolderSize(fileList[i]);
			} else {
				size = size + fileList[i].length();
			}
		}
		return size;
	}
	
	/**
	 * 递归删除文件和文件夹
	 * 
	 * @param file
	 *            要删除的根目录
	 */
	public static void deleteRecursive(File file) {
		// Children go before their directory because File.delete removes only empty directories;
		// the results of delete are ignored.
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteRecursive(files[i]);
				}
			}
			file.delete();
		}
	}
	
	public static List<String> readEmojiList(Context context){
		try {
			List<String> list = new ArrayList<String>();
			// Reads the asset named emoji as UTF-8, one entry per line; an IOException gives null,
			// which registerEmojis treats as nothing to register.
			InputStream in = context.getResources().getAssets().open("emoji");
			InputStreamReader inputReader = new InputStreamReader(in, "UTF-8");
			BufferedReader reader = new BufferedReader(inputReader);
			String tempString = null;
			while ((tempString = reader.readLine()) != null) {
				list.add(tempString);
			}
			reader.close();
			return list;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 获取缓存文件
	 * @param imageUrl
	 *            文件url
	 * @return
	 */
	public static File getCacheFile(String imageUrl) {
		// Only builds the path and creates the img_cache directory; the file itself is not
		// created. Gives null when external storage is not mounted or the canonical path fails,
		// and URLs ending in the same name share one cache file.
		File cacheFile = null;
		// 判断内存卡是否存在
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		try {
			if (sdCardExist) {
				File sdDir = android.os.Environment.getExternalStorageDirectory();
				String tempName = getFileName(imageUrl);
				File cacheDir = new File(sdDir.getCanonicalPath() + File.separator + "img_cache");
				if (!cacheDir.exists()) {
					cacheDir.mkdirs();
				}
				cacheFile = new File(cacheDir, tempName);
				Log.i(TAG, "exists:" + cacheFile.exists() + ",dir:" + cacheDir + ",file:" + tempName);
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "getCacheFileError:" + e.getMessage());
		}
		return cacheFile;
	}

	/**
	 * 获取文件名字
	 * 
	 * @param url
	 *            文件url
	 * @return
	 */
	public static String getFileName(String url) {
		// Text after the last '/', or the whole string when there is none: "a/b/c.png" gives
		// "c.png".
		String name = url.substring(url.lastIndexOf("/") + 1);
		return name;
	}
	
	/**
     * 复制单个文件
     * @param oldPath String 原文件路径
     * @param newPath String 复制后路径
     * @return boolean
     */
   public static boolean copyFile(String oldPath, String newPath) {
       // Gives true only after the whole source is written out; a missing, non-file or unreadable
       // source, or any exception, gives false. An existing destination is overwritten, and the
       // running byte total is printed after each chunk of up to 1444 bytes.
       try {
           int bytesum = 0;
           int byteread = 0;
           File f_old = new File(oldPath);
           if (f_old.exists() && f_old.isFile() && f_old.canRead()) { //文件存在时
               try (InputStream inStream = new FileInputStream(oldPath); //读入原文件
                       FileOutputStream fs = new FileOutputStream(newPath)) {
                   byte[] buffer = new byte[1444];
                   while ( (byteread = inStream.read(buffer)) != -1) {
                       bytesum += byteread; //字节数 文件大小
                       System.out.println(bytesum);
                       fs.write(buffer, 0, byteread);
                   }
               }
               return true;
           }
       }
       catch (Exception e) {
           System.out.println("复制单个文件操作出错");
           e.printStackTrace();
       }
       return false;
   }
}
