/*
 * Binds a list of Goods to two-column grid tiles, each showing the goods image, its name and
 * either a score or a price. The constructor sizes one ImageFetcher to half of boxLength and, when
 * given an Activity, attaches an image cache to it. getView then hands every tile's image to that
 * single fetcher.
 */
package com.eldero.kuwei.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldero.kuwei.R;
import com.eldero.kuwei.model.Goods;
import com.eldero.kuwei.util.bitmapfun.ImageCache;
import com.eldero.kuwei.util.bitmapfun.ImageFetcher;

import java.util.List;

/**
 * 商品格子: layoutType 1 积分商城 (显示积分), 2 显示价格; boxLength 为屏宽, 两列
 */
public class GoodsListAdapter extends BaseAdapter
{
	private final List<Goods> list;
	private final Context context;
	private final int boxLength;
	private final int layoutType;
	private final ImageFetcher fetcher;

	public GoodsListAdapter(List<Goods> list, Context context, int boxLength, int layoutType)
	{
		this.list = list;
		this.context = context;
		this.boxLength = boxLength;
		this.layoutType = layoutType;
		// With a boxLength of 720 the fetcher targets 360 by 360 pixels, which is one column's
		// width.
		fetcher = new ImageFetcher(context, boxLength / 2, boxLength / 2);
		if (context instanceof Activity)
		{
			fetcher.setImageCache(ImageCache.findOrCreateCache((Activity) context, "goods"));
		}
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.item_goods, parent, false);
			// The height is set only when a tile is inflated, and recycled tiles keep it. A
			// boxLength of 0 or less leaves the layout's own height.
			if (boxLength > 0)
			{
				convertView.findViewById(R.id.item_goods_img).getLayoutParams().height = boxLength / 2;
			}
		}
		Goods goods = list.get(position);
		ImageView img = (ImageView) convertView.findViewById(R.id.item_goods_img);
		// Clearing the image first stops a recycled tile from showing the previous goods' picture
		// until the new one loads.
		img.setImageDrawable(null);
		fetcher.loadImage(goods.img, img);
		((TextView) convertView.findViewById(R.id.item_goods_name)).setText(goods.name);
		((TextView) convertView.findViewById(R.id.item_goods_price))
				.setText(layoutType == 1 ? goods.score + "积分" : "¥" + goods.price);
		return convertView;
	}
}
