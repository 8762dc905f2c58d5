/*
 * Keeps decoded bitmaps in memory by url, with one cache per name shared across the whole process.
 * findOrCreateCache hands back the same instance for a repeated name, and each instance bounds its
 * bitmaps by their byte size.
 */
package com.eldero.kuwei.util.bitmapfun;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.HashMap;

/**
 * 图片内存缓存, 每个名字一个
 */
public class ImageCache
{
	private static final HashMap<String, ImageCache> caches = new HashMap<String, ImageCache>();
	private final LruCache<String, Bitmap> memory;

	private ImageCache()
	{
		// The limit is an eighth of the VM's maximum heap per cache, e.g. 32 MB when the maximum
		// is 256 MB; sizeOf in bytes makes it a byte count, not an entry count, and two names
		// together may hold twice that.
		memory = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8))
		{
			@Override
			protected int sizeOf(String key, Bitmap bitmap)
			{
				return bitmap.getByteCount();
			}
		};
	}

	/**
	 * synchronized keeps two threads asking for the same new name from creating two caches.
	 */
	public static synchronized ImageCache findOrCreateCache(Activity activity, String name)
	{
		ImageCache cache = caches.get(name);
		if (cache == null)
		{
			cache = new ImageCache();
			caches.put(name, cache);
		}
		return cache;
	}

	public Bitmap get(String url)
	{
		return memory.get(url);
	}

	public void put(String url, Bitmap bitmap)
	{
		memory.put(url, bitmap);
	}
}
