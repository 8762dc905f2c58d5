/*
 * Shows short or long toasts from either a string resource id or plain text, always using the
 * object KuWeiApplication.getInstance() returns as the Context, so callers need no Context of
 * their own.
 */
package com.eldero.kuwei.util;

import android.widget.Toast;

import com.eldero.kuwei.KuWeiApplication;

public class ToastUtil {

	public static void showShotToast(int resId) {
		Toast.makeText(KuWeiApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
	}

	public static void showShotToast(String text) {
		Toast.makeText(KuWeiApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(int resId) {
		Toast.makeText(KuWeiApplication.getInstance(), resId, Toast.LENGTH_LONG).show();
	}

	public static void showLongToast(String text) {
		Toast.makeText(KuWeiApplication.getInstance(), text, Toast.LENGTH_LONG).show();
	}
}
