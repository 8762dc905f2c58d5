/*
 * Appends crash text to a log file. The method is synchronized, so concurrent callers write whole
 * lines one at a time.
 */
package com.eldero.kuwei.util;

import com.eldero.kuwei.KuWeiApplication;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashHandler
{
	/** Appends the text, time-stamped, to crash.log in the app's image folder. */
	public static synchronized void saveCrashInfoToFile(String info)
	{
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		try
		{
			// The file name is joined to getImagePath() with no separator added. The true argument
			// opens the file in append mode, keeping earlier entries.
			FileWriter writer = new FileWriter(KuWeiApplication.getInstance().getImagePath() + "crash.log", true);
			writer.write(time + " " + info + "\n");
			writer.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
