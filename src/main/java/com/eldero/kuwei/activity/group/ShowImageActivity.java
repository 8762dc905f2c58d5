/*
 * Shows one image file from the "path" extra, scaled down through decode to fit the screen size
 * recorded at startup.
 */
package com.eldero.kuwei.activity.group;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.eldero.kuwei.KuWeiApplication;
import com.eldero.kuwei.R;
import com.eldero.kuwei.activity.BaseActivity;

/**
 * 查看一张图片 ("path"), 按屏幕大小缩小后全屏显示
 */
public class ShowImageActivity extends BaseActivity {
	private ImageView image;

	@Override
	protected void initView() {
		addContent(R.layout.activity_show_image);
		setTitleText("查看图片");
		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		image = (ImageView) findViewById(R.id.iv_show);
	}

	@Override
	protected void initData() {
		image.setImageBitmap(decode(getIntent().getStringExtra("path"), KuWeiApplication.screenWidth,
				KuWeiApplication.screenHeight));
	}

	/** 读取图片, 采样 (2 的幂) 到不大于 width x height; 读不出时为 null */
	public static Bitmap decode(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the image size and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = 1;
		// Doubles the sample size until both sides fit. For a 4000x3000 file on a 1080x1920
		// screen, 2 gives 2000 (too wide) and 4 gives 1000x750, which fits. If the file cannot be
		// read, outWidth and outHeight are -1, the loop does not run and the second decode returns
		// null.
		while (opts.outWidth / opts.inSampleSize > width || opts.outHeight / opts.inSampleSize > height) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	@Override
	protected void saveTemp(Bundle outState) {
	}

	@Override
	protected void resumeTemp(Bundle savedInstanceState) {
	}
}
