/*
 * Runnable queued by CacheManager.saveData that writes one string as UTF-8 bytes to
 * dataCachePath/fileName, replacing earlier content because the stream is opened without append.
 */
package net.lorbetro.h5box.util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class FileWriteTask implements Runnable
{
	final CacheManager cacheManager;
	private final String fileName;
	private final String content;

	FileWriteTask(CacheManager cacheManager, String fileName, String content)
	{
		this.cacheManager = cacheManager;
		this.fileName = fileName;
		this.content = content;
	}
	
	

	@Override
	public void run()
	{

		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream
					(cacheManager.dataCachePath
					+ "/" + fileName);

			// Errors are only printed; saveData has already returned, so a failed write leaves the
			// old file or no file.
			out.write(content.getBytes("utf-8"));
			out.flush();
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
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException e1)
				{
					e1.printStackTrace();
				}
			}
		}

	}

}
