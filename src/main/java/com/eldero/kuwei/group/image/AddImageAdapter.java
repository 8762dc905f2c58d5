/*
 * Feeds a grid of picked images that ends with one extra add tile while fewer than MAX images are
 * held. getAddPosition decides where that tile sits, and getCount, getItem and getView all test
 * the position against it. The images list is read live on every call, so changes to it show after
 * notifyDataSetChanged.
 */
package com.eldero.kuwei.group.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.eldero.kuwei.R;
import com.eldero.kuwei.model.ImageParam;

import java.util.List;

/**
 * 已选图片, 之后一个 "添加" 格子 (图片少于 MAX 张时)
 */
public class AddImageAdapter extends BaseAdapter
{
	/** 最多可添加的图片数 */
	public static final int MAX = 3;
	private final Context context;
	private final List<ImageParam> images;

	/** paths: the images' files, kept in the same order by the caller */
	public AddImageAdapter(Context context, List<ImageParam> images, List<String> paths)
	{
		this.context = context;
		this.images = images;
	}

	/** The add tile's position, or -1 when MAX images are there. */
	public int getAddPosition()
	{
		// With 2 images the add tile is at position 2 and getCount is 3. With 3 images there is no
		// add tile and getCount stays 3.
		return images.size() < MAX ? images.size() : -1;
	}

	public int getImaSize()
	{
		return images.size();
	}

	@Override
	public int getCount()
	{
		return getAddPosition() == -1 ? images.size() : images.size() + 1;
	}

	@Override
	public Object getItem(int position)
	{
		// Null marks the add tile.
		return position == getAddPosition() ? null : images.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The layout's root must be an ImageView, since the view is cast straight to it.
		ImageView view = (ImageView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.item_add_image, parent, false));
		if (position == getAddPosition())
		{
			view.setImageResource(android.R.drawable.ic_input_add);
		} else
		{
			view.setImageBitmap(images.get(position).bitmap);
		}
		return view;
	}
}
