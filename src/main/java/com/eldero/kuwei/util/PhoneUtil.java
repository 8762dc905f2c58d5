/*
 * Phone helpers: a format check for mobile numbers, and a confirm dialog before opening the
 * dialer.
 */
package com.eldero.kuwei.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class PhoneUtil
{
	/** 11 位大陆手机号, 以 13-19 开头 */
	public static boolean isMobileNO(String number)
	{
		// matches needs the whole string to fit, so 13912345678 passes while a leading +86 or
		// space fails.
		return number != null && number.matches("1[3-9]\\d{9}");
	}

	/** 询问后打开拨号界面 */
	public static void call(final Activity act, final String number, String question)
	{
		new AlertDialog.Builder(act).setMessage(question)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// ACTION_DIAL only fills in the dialer; the user still places the call.
						act.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
					}
				}).setNegativeButton("取消", null).show();
	}
}
