/*
 * File helpers: deleting single files or a folder's contents through FileUtils, summing sizes
 * recursively, and saving a bitmap to a path.
 */
package com.eldero.kuwei.util;

import android.graphics.Bitmap;

import com.eldero.kuwei.util.downpic.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileHelper
{
	public static void deleteFile(String path)
	{
		FileUtils.deleteFile(new File(path));
	}

	/** Empties the folder, keeping the folder itself. */
	public static void delAllFile(String folder)
	{
		File[] files = new File(folder).listFiles();
		// A missing or unreadable folder gives null here, and then nothing is deleted.
		if (files != null)
		{
			for (File file : files)
			{
				FileUtils.deleteFile(file);
			}
		}
	}

	/** Bytes of all files under dir (or of dir itself when it is a file). */
	public static long getDirSize(File dir)
	{
		File[] files = dir.listFiles();
		// listFiles returns null for a plain file or a missing folder. length() then gives the
		// file's size, or 0 when it does not exist.
		if (files == null)
		{
			return dir.length();
		}
		long size = 0;
		for (File file : files)
		{
			size += getDirSize(file);
		}
		return size;
	}

	/** Writes the bitmap to path, PNG for a ".png" name and JPEG otherwise, making the folders. */
	public static void cpAssets(Bitmap bitmap, String path)
	{
		File file = new File(path);
		// path must have a parent folder, since getParentFile is used directly.
		file.getParentFile().mkdirs();
		try
		{
			FileOutputStream out = new FileOutputStream(file);
			boolean png = path.toLowerCase().endsWith(".png");
			// PNG ignores the quality value of 90; it only affects JPEG output.
			bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
