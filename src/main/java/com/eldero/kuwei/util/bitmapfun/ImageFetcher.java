/*
 * Loads images from urls into ImageViews, checking an optional ImageCache first and otherwise
 * downloading on a new thread, scaling down by powers of two while decoding, and setting the
 * result on the main thread. The pending map ties each view to the url it last asked for, so a
 * late download for an older url is dropped instead of drawn over the newer image. setImageCache
 * must be called before loadImage for anything to be cached; with no cache every load downloads.
 */
package com.eldero.kuwei.util.bitmapfun;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 下载图片 (缩小到 width x height 以内) 并显示, 经 ImageCache 缓存
 */
public class ImageFetcher
{
	private final int width, height;
	private ImageCache cache;
	/**
	 * Results are posted to the main looper, since views may only be touched there.
	 */
	private final Handler main = new Handler(Looper.getMainLooper());
	/** The url each view is waiting for; a later load on the same view replaces it. */
	private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();

	public ImageFetcher(Context context, int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	public void setImageCache(ImageCache cache)
	{
		this.cache = cache;
	}

	public void loadImage(final String url, final ImageView view)
	{
		// A null or empty url returns at once and leaves the view and its pending url untouched,
		// so an earlier load for that view can still land.
		if (url == null || url.length() == 0)
		{
			return;
		}
		Bitmap cached = cache == null ? null : cache.get(url);
		// Recorded before the cache hit returns, so a download still running for an older url on
		// this view sees the mismatch and is dropped.
		pending.put(view, url);
		if (cached != null)
		{
			view.setImageBitmap(cached);
			return;
		}
		new Thread(new Runnable()
		{
			public void run()
			{
				final Bitmap bitmap = download(url);
				main.post(new Runnable()
				{
					public void run()
					{
						// A failed download gives null and leaves the view as it is; the bitmap is
						// cached only when the view still wants this url.
						if (bitmap != null && url.equals(pending.get(view)))
						{
							if (cache != null)
							{
								cache.put(url, bitmap);
							}
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		}).start();
	}

	private Bitmap download(String url)
	{
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// 10 s to connect and 20 s for each read.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;)
			{
				out.write(buf, 0, n);
			}
			in.close();
			byte[] data = out.toByteArray();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the image size into outWidth and outHeight, without
			// allocating pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			opts.inSampleSize = 1;
			// Doubles inSampleSize while the next size would still be at least width x height;
			// 1600x1200 into 300x300 goes 1, 2, 4 and stops, since 200x150 would be too small,
			// decoding 400x300. Width or height of 0 or less skips scaling.
			while (width > 0 && height > 0 && opts.outWidth / (opts.inSampleSize * 2) >= width
					&& opts.outHeight / (opts.inSampleSize * 2) >= height)
			{
				opts.inSampleSize *= 2;
			}
			opts.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		} catch (Exception e)
		{
			// Any exception from the connection, the read or the decode is logged with the url and
			// becomes null.
			Log.e("ImageFetcher", url, e);
			return null;
		}
	}
}
