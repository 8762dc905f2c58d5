/*
 * Shows a short toast and then opens LoginActivity from act, without finishing act.
 */
package com.eldero.kuwei.util;

import android.app.Activity;

import com.eldero.kuwei.activity.login.LoginActivity;

public class LoginUtil
{
	/** 提示登录并打开登录界面 */
	public static void notLogin(Activity act)
	{
		ToastUtil.showShotToast("请先登录");
		ActivityUtil.startActivity(act, LoginActivity.class);
	}
}
