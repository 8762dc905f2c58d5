/*
 * Signs in and shares without contacting any platform, unlike ShareSDK: showUser replays the
 * profile given to ShareSDK.setProfile, and share answers according to ShareSDK.shareSucceeds.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Stand-in for a ShareSDK platform (see ShareSDK). Results reach the listener later, on the main
 * looper.
 */
public class Platform
{
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;
	public static final int SHARE_TEXT = 1;
	public static final int SHARE_IMAGE = 2;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;
	/** What the last share call sent, for a test to read. */
	public ShareParams lastShare;

	protected Platform(Context context, String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public PlatformDb getDb()
	{
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Ignored here, whereas in ShareSDK true turns off sign-in through the platform's own app.
	 */
	public void SSOSetting(boolean disabled)
	{
	}

	public void removeAccount()
	{
		db.token = "";
		db.userId = "";
	}

	public void showUser(String account)
	{
		final Object[] profile;
		synchronized (ShareSDK.class)
		{
			profile = ShareSDK.profiles.get(name);
		}
		post(new Runnable()
		{
			@SuppressWarnings("unchecked")
			public void run()
			{
				if (profile == null)
				{
					listener.onCancel(Platform.this, ACTION_USER_INFOR);
					return;
				}
				db.userId = (String) profile[0];
				db.token = (String) profile[1];
				listener.onComplete(Platform.this, ACTION_USER_INFOR,
						new HashMap<String, Object>((HashMap<String, Object>) profile[2]));
			}
		});
	}

	public void share(ShareParams params)
	{
		lastShare = params;
		final boolean ok = ShareSDK.shareSucceeds;
		post(new Runnable()
		{
			public void run()
			{
				if (ok)
					listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				else
					listener.onError(Platform.this, ACTION_SHARE, new Exception("sharing service not available"));
			}
		});
	}

	private void post(final Runnable task)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				if (listener != null)
					task.run();
			}
		});
	}

	public static class ShareParams
	{
		public String title, text, imageUrl;
		public int shareType = SHARE_TEXT;

		public void setTitle(String title)
		{
			this.title = title;
		}

		public void setText(String text)
		{
			this.text = text;
		}

		public void setImageUrl(String imageUrl)
		{
			this.imageUrl = imageUrl;
		}

		public void setShareType(int shareType)
		{
			this.shareType = shareType;
		}
	}
}
