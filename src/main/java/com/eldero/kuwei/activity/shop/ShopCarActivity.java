/*
 * Shopping cart: showCart loads the server cart into goodsList, and the +/- buttons change
 * quantities only locally. Save sends every line's quantity through editCart, and settle passes
 * the non-zero lines to CountActivity. cartReply serves both load and save: it replaces goodsList
 * with the server's list and redraws the rows and total. Row buttons carry their list position as
 * a tag, which the activity's onClick reads.
 */
package com.eldero.kuwei.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.kuwei.KuWeiApplication;
import com.eldero.kuwei.R;
import com.eldero.kuwei.activity.BaseActivity;
import com.eldero.kuwei.logic.ShopCarManager;
import com.eldero.kuwei.model.Goods;
import com.eldero.kuwei.util.ToastUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 购物车: 改数量后"保存"经 ShopCarManager.editCart 存到服务器 (数量 0 移出购物车); "结算"把数量不为 0 的商品交给 CountActivity
 */
public class ShopCarActivity extends BaseActivity {
	/**
	 * Shared by the adapter, the total and settle. Its contents are replaced only when a cart
	 * reply arrives.
	 */
	private final ArrayList<Goods> goodsList = new ArrayList<Goods>();
	private final CarAdapter adapter = new CarAdapter();
	private TextView totalView;
	private int userId;

	/** showCart 和 editCart 都返回购物车 {list, total} */
	private final ShopReply cartReply = new ShopReply() {
		@Override
		protected void done(JSONObject json) {
			// Cleared first, so each reply replaces the list instead of adding to it.
			goodsList.clear();
			JSONArray list = json.optJSONObject("data").optJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				goodsList.add(Goods.convertJson(list.optJSONObject(i)));
			}
			showTotal();
		}
	};

	@Override
	protected void initView() {
		addContent(R.layout.activity_shop_car);
		setTitleText("购物车");
		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((ListView) findViewById(R.id.car_list)).setAdapter(adapter);
		totalView = (TextView) findViewById(R.id.car_total);
		findViewById(R.id.car_save).setOnClickListener(this);
		findViewById(R.id.car_settle).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		userId = KuWeiApplication.getInstance().userInfo.getUserId();
		ShopCarManager.getInstance().showCart(this, userId, cartReply);
	}

	/**
	 * Quantities are stored as strings on Goods, so a non-numeric value throws
	 * NumberFormatException.
	 */
	private static int num(Goods goods) {
		return Integer.parseInt(goods.goods_num);
	}

	private static String money(double value) {
		// Locale.ROOT always gives a dot as the decimal separator, e.g. 37.5 becomes "37.50".
		return String.format(Locale.ROOT, "%.2f", value);
	}

	private double total() {
		double total = 0;
		for (Goods goods : goodsList) {
			// Lines at 0 add nothing, so this matches the total of the lines settle sends.
			total += Double.parseDouble(goods.price) * num(goods);
		}
		return total;
	}

	private void showTotal() {
		adapter.notifyDataSetChanged();
		totalView.setText("合计：¥" + money(total()));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.car_minus || id == R.id.car_plus) {
			// The tag is the row position set in getView.
			Goods goods = goodsList.get((Integer) v.getTag());
			// Clamped at 0: from 1, minus gives 0, and pressing minus again still gives 0.
			goods.goods_num = String.valueOf(Math.max(0, num(goods) + (id == R.id.car_plus ? 1 : -1)));
			showTotal();
		} else if (id == R.id.car_save && !goodsList.isEmpty()) {
			Map<Integer, Integer> map = new LinkedHashMap<Integer, Integer>();
			for (Goods goods : goodsList) {
				// Keyed by cart line id in list order. Lines at 0 are included.
				map.put(goods.id, num(goods));
			}
			ShopCarManager.getInstance().editCart(this, map, userId, cartReply);
		} else if (id == R.id.car_settle) {
			settle();
		}
	}

	/** 订单参数与 Html5Activity.getGuige 相同, 多件商品以逗号分隔 */
	private void settle() {
		ArrayList<Goods> list = new ArrayList<Goods>();
		StringBuilder ids = new StringBuilder(), nums = new StringBuilder(), attrs = new StringBuilder();
		for (Goods goods : goodsList) {
			if (num(goods) > 0) {
				String comma = list.isEmpty() ? "" : ",";
				ids.append(comma).append(goods.id);
				nums.append(comma).append(goods.goods_num);
				attrs.append(comma).append(goods.goods_attr);
				list.add(goods);
			}
		}
		if (list.isEmpty()) {
			ToastUtil.showShotToast("购物车里没有商品");
			return;
		}
		Intent intent = new Intent(this, CountActivity.class);
		intent.putExtra("goods_num_list", nums.toString());
		intent.putExtra("goods_attr_list", attrs.toString());
		intent.putExtra("price", money(total()));
		intent.putExtra("goodsList", list);
		// 2 marks an order from the cart; the detail page uses 1.
		intent.putExtra("from", 2);
		intent.putExtra("goods_id_list", ids.toString());
		startActivity(intent);
	}

	@Override
	protected void saveTemp(Bundle outState) {
	}

	@Override
	protected void resumeTemp(Bundle savedInstanceState) {
	}

	/** 一行: 名称, 单价, - 数量 +, 小计 */
	private class CarAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return goodsList.size();
		}

		@Override
		public Object getItem(int position) {
			return goodsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.item_shop_car, parent, false);
				// Listeners are set only when a row is first inflated, and recycled rows keep
				// them.
				view.findViewById(R.id.car_minus).setOnClickListener(ShopCarActivity.this);
				view.findViewById(R.id.car_plus).setOnClickListener(ShopCarActivity.this);
			}
			Goods goods = goodsList.get(position);
			// Tags are reset on every bind, because a recycled row may now show a different
			// position.
			view.findViewById(R.id.car_minus).setTag(position);
			view.findViewById(R.id.car_plus).setTag(position);
			((TextView) view.findViewById(R.id.car_name)).setText(goods.name + " " + goods.goods_attr);
			((TextView) view.findViewById(R.id.car_price)).setText("¥" + goods.price);
			((TextView) view.findViewById(R.id.car_num)).setText(goods.goods_num);
			((TextView) view.findViewById(R.id.car_line_total))
					.setText("小计：¥" + money(Double.parseDouble(goods.price) * num(goods)));
			return view;
		}
	}
}
