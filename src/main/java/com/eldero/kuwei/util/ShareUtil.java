/*
 * Shares through ShareSDK's Wechat platform and reports the outcome to a Handler. shareWeb sets up
 * the share parameters and listener, and every listener callback goes through report, which posts
 * one message. share is the text-only form with no image.
 */
package com.eldero.kuwei.util;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

/**
 * 分享到微信; 结果以 what 3、Bundle "isSuccess" 发给 handler
 */
public class ShareUtil
{
	public static final int MSG_SHARE = 3;

	public static void share(Activity act, String title, String text, Handler handler)
	{
		shareWeb(act, Platform.SHARE_TEXT, title, text, null, handler);
	}

	/** shareType: Platform.SHARE_TEXT (1) or SHARE_IMAGE (2, with imageUrl) */
	public static void shareWeb(Activity act, int shareType, String title, String text, String imageUrl,
			final Handler handler)
	{
		// The SDK is initialised on every call, before the platform is looked up.
		ShareSDK.initSDK(act);
		Platform plat = ShareSDK.getPlatform(act, Wechat.NAME);
		Platform.ShareParams params = new Platform.ShareParams();
		params.setShareType(shareType);
		params.setTitle(title);
		params.setText(text);
		params.setImageUrl(imageUrl);
		plat.setPlatformActionListener(new PlatformActionListener()
		{
			public void onComplete(Platform platform, int action, HashMap<String, Object> res)
			{
				report(handler, true);
			}

			public void onError(Platform platform, int action, Throwable t)
			{
				// Errors and cancels both report false, so the receiver cannot tell them apart.
				report(handler, false);
			}

			public void onCancel(Platform platform, int action)
			{
				report(handler, false);
			}
		});
		plat.share(params);
	}

	private static void report(Handler handler, boolean success)
	{
		// handler must not be null, and the message is processed on the handler's own thread.
		Message msg = handler.obtainMessage(MSG_SHARE);
		Bundle bundle = new Bundle();
		bundle.putBoolean("isSuccess", success);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
}
