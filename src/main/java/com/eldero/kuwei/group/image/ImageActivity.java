/*
 * Lets the user tick images from the device's media store and returns their file paths to the
 * caller. initData reads the remaining allowance from the "size" extra and loads every image path,
 * newest first, into images. Taps on the grid toggle paths in selected, and ImageAdapter redraws
 * each cell's checkbox from that list. The right title button sends selected back and finishes.
 */
package com.eldero.kuwei.group.image;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.eldero.kuwei.KuWeiApplication;
import com.eldero.kuwei.R;
import com.eldero.kuwei.activity.BaseActivity;
import com.eldero.kuwei.activity.group.ShowImageActivity;
import com.eldero.kuwei.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 从相册选择图片: 设备上的图片 (最新的在前), 最多再选 MAX - "size" 张; "完成" 以 resultCode 20 返回路径 "imageIds"
 */
public class ImageActivity extends BaseActivity {
	private GridView gridView;
	private List<String> images = new ArrayList<String>();
	private ArrayList<String> selected = new ArrayList<String>();
	private int max;
	private ImageAdapter adapter = new ImageAdapter();

	@Override
	protected void initView() {
		addContent(R.layout.activity_image);
		setTitleText("选择图片");
		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTitleRightButton2("完成", 0);
		gridView = (GridView) findViewById(R.id.grid_image);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = images.get(position);
				// A tap on a ticked image always unticks it, even at the limit. A new tick is
				// refused with a toast once selected holds max paths.
				if (selected.contains(path)) {
					selected.remove(path);
				} else if (selected.size() >= max) {
					ToastUtil.showShotToast("最多只能选择" + max + "张图片");
				} else {
					selected.add(path);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void initData() {
		// With a "size" of 1 already chosen, max is 3 - 1 = 2. A size above MAX makes max
		// negative, so every new tick is refused.
		max = AddImageAdapter.MAX - getIntent().getIntExtra("size", 0);
		// Only the DATA column, the file path, is read. A null cursor leaves images empty and the
		// grid blank.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				images.add(cursor.getString(0));
			}
			cursor.close();
		}
		// The adapter is attached only after images is filled, so the first layout already has
		// every path.
		gridView.setAdapter(adapter);
	}

	/** 完成: 返回已选的图片 */
	@Override
	public void setonRight2() {
		Intent data = new Intent();
		data.putExtra("imageIds", selected);
		setResult(20, data);
		finish();
	}

	class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.item_image, parent, false);
			// Each cell decodes its picture afresh at one third of the screen width per side, for
			// example 240 pixels on a 720-pixel screen.
			int side = KuWeiApplication.screenWidth / 3;
			((ImageView) view.findViewById(R.id.iv_image))
					.setImageBitmap(ShowImageActivity.decode(images.get(position), side, side));
			((CheckBox) view.findViewById(R.id.cb_image)).setChecked(selected.contains(images.get(position)));
			return view;
		}
	}

	@Override
	protected void saveTemp(Bundle outState) {
	}

	@Override
	protected void resumeTemp(Bundle savedInstanceState) {
	}
}
