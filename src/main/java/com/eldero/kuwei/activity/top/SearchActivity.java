/*
 * Search results: initData runs one search for the key extra and appends each returned item to
 * goodList. Tapping an item opens GoodsDetailActivity for it. The grid adapter holds this same
 * list, so the results appear only after notifyDataSetChanged.
 */
package com.eldero.kuwei.activity.top;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.eldero.kuwei.KuWeiApplication;
import com.eldero.kuwei.R;
import com.eldero.kuwei.activity.BaseActivity;
import com.eldero.kuwei.activity.shop.GoodsDetailActivity;
import com.eldero.kuwei.activity.shop.ShopReply;
import com.eldero.kuwei.adapter.GoodsListAdapter;
import com.eldero.kuwei.logic.ShopManager;
import com.eldero.kuwei.model.Goods;
import com.eldero.kuwei.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索结果 (key): 点击商品打开商品详情
 */
public class SearchActivity extends BaseActivity {
	/**
	 * Shared with the adapter and filled only by the search reply.
	 */
	private final List<Goods> goodList = new ArrayList<Goods>();
	private GoodsListAdapter mAdapter;

	@Override
	protected void initView() {
		addContent(R.layout.activity_search);
		setTitleText("搜索结果");
		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		GridView grid = (GridView) findViewById(R.id.search_grid);
		mAdapter = new GoodsListAdapter(goodList, this, KuWeiApplication.screenWidth, 2);
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Goods goods = goodList.get(position);
				Intent intent = new Intent(SearchActivity.this, GoodsDetailActivity.class);
				// Only a non-zero score is passed, so GoodsDetailActivity's default of 0 stands
				// for an ordinary product.
				intent.putExtra("productId", goods.id);
				if (goods.score != 0) { // 积分商城的商品, 同 GoodsListActivity
					intent.putExtra("score", goods.score);
				}
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initData() {
		// Sends the key extra and the current user id. Results are appended and never cleared.
		ShopManager.getInstance().searchGoods(this, getIntent().getStringExtra("key"),
				KuWeiApplication.getInstance().userInfo.getUserId(), 0, 20, new ShopReply() {
					@Override
					protected void done(JSONObject json) {
						JSONArray list = json.optJSONObject("data").optJSONArray("list");
						for (int i = 0; i < list.length(); i++) {
							goodList.add(Goods.convertJson(list.optJSONObject(i)));
						}
						// An empty reply leaves the grid empty and only shows a toast.
						if (goodList.isEmpty()) {
							ToastUtil.showShotToast("没有满足条件的商品");
						}
						mAdapter.notifyDataSetChanged();
					}
				}, true);
	}

	@Override
	protected void saveTemp(Bundle outState) {
	}

	@Override
	protected void resumeTemp(Bundle savedInstanceState) {
	}
}
