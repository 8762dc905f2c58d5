/*
 * Keeps string settings in the private shared preferences file named "config" and picks the video
 * download folder by whether an SD card is present. readXML and writeXML share that one file, so a
 * value written under a key is read back under the same key.
 */
package com.eldero.kuwei.util;

import android.content.Context;

import com.eldero.kuwei.Constant;
import com.eldero.kuwei.KuWeiApplication;

public class Util {
	private static final String XML_NAME = "config";

	/** 读取保存的设置, 没有时为 "" */
	public static String readXML(Context context, String key) {
		return context.getSharedPreferences(XML_NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void writeXML(Context context, String key, String value) {
		// commit() writes to disk before returning, blocking the calling thread until it is done.
		context.getSharedPreferences(XML_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/** 视频下载目录, 以 "/" 结尾 */
	public static String getMP4Dir() {
		KuWeiApplication app = KuWeiApplication.getInstance();
		return app.sdCardIsExist ? app.SD_PATH + Constant.MP4_PATH : Constant.MP4_APP_PATH;
	}
}
