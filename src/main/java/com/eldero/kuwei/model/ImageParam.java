/*
 * Pairs one picked image's bitmap, drawn by AddImageAdapter, with its file path and a key string.
 */
package com.eldero.kuwei.model;

import android.graphics.Bitmap;

/**
 * 待上传的图片
 */
public class ImageParam {
	public static final String imgKey = "img";
	public String key;
	public Bitmap bitmap;
	public String path;

	public ImageParam(String key, Bitmap bitmap, String path) {
		this.key = key;
		this.bitmap = bitmap;
		this.path = path;
	}
}
