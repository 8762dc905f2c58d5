package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

/**
 * Stand-in for the ShareSDK sign-in and sharing service (not served here). A sign-in completes only
 * for a platform given a profile by setProfile, and sharing succeeds only after setShareSucceeds(true);
 * both are called by a test or a run itself.
 */
public class ShareSDK
{
	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();
	static final HashMap<String, Object[]> profiles = new HashMap<String, Object[]>();
	static boolean shareSucceeds;

	/**
	 * Does nothing here, whereas ShareSDK's initSDK sets the SDK up before its platforms are used.
	 */
	public static void initSDK(Context context)
	{
	}

	public static void stopSDK(Context context)
	{
	}

	public static void removeCookieOnAuthorize(boolean remove)
	{
	}

	/** The same Platform object for a name on every call; null for an unknown name. */
	public static synchronized Platform getPlatform(Context context, String name)
	{
		Platform plat = platforms.get(name);
		if (plat == null)
		{
			if (SinaWeibo.NAME.equals(name))
				plat = new SinaWeibo(context);
			else if (QQ.NAME.equals(name))
				plat = new QQ(context);
			else if (Wechat.NAME.equals(name))
				plat = new Wechat(context);
			else
				return null;
			platforms.put(name, plat);
		}
		return plat;
	}

	/** The account that the next showUser on this platform signs in; a null profile makes it cancel. */
	public static synchronized void setProfile(String platformName, String userId, String token,
			HashMap<String, Object> profile)
	{
		if (profile == null)
			profiles.remove(platformName);
		else
			profiles.put(platformName, new Object[] { userId, token, profile });
	}

	public static void setShareSucceeds(boolean succeeds)
	{
		shareSucceeds = succeeds;
	}
}
