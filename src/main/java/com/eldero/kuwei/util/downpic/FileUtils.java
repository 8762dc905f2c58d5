/*
 * Deletes a file or a whole folder tree, children first, since File.delete() fails on a folder
 * that is not empty.
 */
package com.eldero.kuwei.util.downpic;

import java.io.File;

public class FileUtils
{
	/** Deletes the file, or the folder and all it holds. */
	public static void deleteFile(File file)
	{
		File[] files = file.listFiles();
		// listFiles gives null for a plain file or an unreadable folder, which ends the recursion.
		if (files != null)
		{
			for (File child : files)
			{
				deleteFile(child);
			}
		}
		file.delete();
	}
}
