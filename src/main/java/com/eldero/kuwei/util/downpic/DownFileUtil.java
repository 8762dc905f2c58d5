/*
 * Downloads a url into a file named after the url's last path segment inside a given folder,
 * creating the folder first. A non-200 answer or any error deletes the file, so callers test
 * file.exists() to tell success from failure. A file already there under that name is overwritten
 * on success and deleted on failure.
 */
package com.eldero.kuwei.util.downpic;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownFileUtil
{
	/**
	 * Downloads url to dir + the url's last path segment and returns that file, which does not
	 * exist when the download failed.
	 */
	public static File downloadSoleFile(String url, String dir)
	{
		// mkdirs returns false when the folder already exists; that result is not needed.
		new File(dir).mkdirs();
		// For "a/b/c.mp4" the name is "c.mp4".
		File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// getResponseCode performs the request; anything but 200, such as a redirect or a 404,
			// becomes an IOException and reaches the delete below.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;)
			{
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
		} catch (Exception e)
		{
			Log.e("DownFileUtil", url, e);
			file.delete();
		}
		return file;
	}
}
