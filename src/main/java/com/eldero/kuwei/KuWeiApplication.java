/*
 * Process-wide state set up once at startup: onCreate records the singleton, the screen size,
 * whether external storage is mounted and the storage paths, and later screens read the logged-in
 * user and flags from that instance. getInstance returns null until onCreate has run.
 */
package com.eldero.kuwei;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.eldero.kuwei.logic.model.LoginInfo;

import java.io.File;

public class KuWeiApplication extends Application {
	private static KuWeiApplication instance;
	public static int screenWidth;
	public static int screenHeight;
	/** 当前登录用户 */
	public LoginInfo userInfo = new LoginInfo();
	/** 是否第三方登录 */
	public boolean disanfang;
	/** 是否设置了交易密码 */
	public boolean IsSetTeadePwd;
	public boolean sdCardIsExist;
	public String SD_PATH;
	/** 闪屏是否已显示 */
	private boolean hasInit;

	public static KuWeiApplication getInstance() {
		return instance;
	}

	/**
	 * Order matters: instance is set before anything can call getInstance, and Constant's app
	 * paths are filled here so getImagePath can fall back to them when no card is mounted.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		sdCardIsExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		SD_PATH = Environment.getExternalStorageDirectory().getPath();
		Constant.MP4_APP_PATH = getFilesDir().getPath() + "/mp4/";
		Constant.IMG_APP_PATH = getFilesDir().getPath() + "/img/";
	}

	public boolean isShowLog() {
		// True only when the installed build is marked debuggable.
		return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/** 图片目录, 以 "/" 结尾 */
	public String getImagePath() {
		// With a mounted card and SD_PATH "/sd" this gives "/sd/kuwei/img/". mkdirs runs on every
		// call, and its result is ignored.
		String path = sdCardIsExist ? SD_PATH + Constant.IMG_PATH : Constant.IMG_APP_PATH;
		new File(path).mkdirs();
		return path;
	}

	public void changehasInit(boolean hasInit) {
		this.hasInit = hasInit;
	}
}
