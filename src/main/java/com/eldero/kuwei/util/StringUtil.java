/*
 * Cuts a url back to its folder part, keeping the final slash.
 */
package com.eldero.kuwei.util;

public class StringUtil
{
	/** The url up to and with its last "/" ("" when it has none). */
	public static String qiege(String url)
	{
		// With no "/" lastIndexOf gives -1, so substring(0, 0) yields ""; for "a/b.png" the index
		// is 1, giving "a/".
		return url == null ? "" : url.substring(0, url.lastIndexOf('/') + 1);
	}
}
