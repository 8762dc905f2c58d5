/*
 * Shows a pull-to-refresh grid of goods, either one category or keyword search results. The
 * intent's "type" chooses the title, the goodsType sent to the server, the search or list request,
 * and the adapter layout. initDatas loads the first page. Pull-down clears goodList and reloads
 * from offset 0. Pull-up asks for the next page from page*pageSize. shopHandler and searchHandler
 * both append parsed Goods to goodList, the list the adapter displays, and each callback ends the
 * refresh indicator.
 */
package com.eldero.kuwei.activity.shop;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.eldero.kuwei.KuWeiApplication;
import com.eldero.kuwei.R;
import com.eldero.kuwei.activity.BaseActivity;
import com.eldero.kuwei.adapter.GoodsListAdapter;
import com.eldero.kuwei.logic.ShopManager;
import com.eldero.kuwei.model.Goods;
import com.eldero.kuwei.util.LoginUtil;
import com.eldero.kuwei.util.http.model.JsonHttpResponseHandler;
import com.eldero.kuwei.view.fresh.ILoadingLayout;
import com.eldero.kuwei.view.fresh.PullToRefreshBase;
import com.eldero.kuwei.view.fresh.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsListActivity extends BaseActivity {
	private PullToRefreshGridView mPullRefreshGridView;
	private GoodsListAdapter mAdapter;
	/**
	 * Number of pages already requested; the next pull-up starts at page*pageSize.
	 */
	private int page = 1;
	private int pageSize = 10;

	private int boxLength = 0;
	private int type; // 1.达人定制，2.高级定制，3.积分商城,4.TOP生活/礼包 ,5.搜索
	private String keyword = "";
	private List<Goods> goodList = new ArrayList<Goods>();

	private int goodsType; // 0为达人定制 1为生活商品 2为高级定制 3为积分商品

	@Override
	protected void initView() {
		addContent(R.layout.activity_ptr_grid);
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		initIndicator();
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				Log.e("TAG", "onPullDownToRefresh");
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The label shows the current date and time as the last refresh time.
				new FreshDataTask().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				Log.e("TAG", "onPullUpToRefresh");
				new GetDataTask().execute();
			}

		});

	}

	@Override
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) { // 获取参数，区分是普通列表，还是定制列表
			type = getIntent().getExtras().getInt("type");
			if (type == 5) {
				keyword = bundle.getString("key");
			}
		}
		// Passes the screen width to the adapter so it can size each grid cell.
		boxLength = KuWeiApplication.screenWidth;
		if (type == 3) {
			// The points mall (type 3) uses adapter layout 1; every other type uses layout 2.
			mAdapter = new GoodsListAdapter(goodList, this, boxLength, 1);
		} else {
			mAdapter = new GoodsListAdapter(goodList, this, boxLength, 2);
		}
		mPullRefreshGridView.setAdapter(mAdapter);
		// Must run before initDatas, because initTitleView sets goodsType, which the list request
		// uses.
		initTitleView();
		initDatas();
		mPullRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Goods goods = goodList.get(position);
				if (type == 3) {
					Intent intent = new Intent();
					intent.setClass(GoodsListActivity.this, GoodsDetailActivity.class);
					// Only points-mall items pass their score to the detail page.
					intent.putExtra("score", goods.score);
					intent.putExtra("productId", goods.id);
					if (type == 4) {
						intent.putExtra("libao", 1);
					}
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.putExtra("productId", goods.id);
					intent.setClass(GoodsListActivity.this, GoodsDetailActivity.class);
					// Type 4 items are marked as a gift pack on the detail page.
					if (type == 4) {
						intent.putExtra("libao", 1);
					}
					startActivity(intent);
				}
			}
		});

	}

	@Override
	protected void saveTemp(Bundle bundle) {
	}

	@Override
	protected void resumeTemp(Bundle bundle) {
	}

	/**
	 * First page at offset 0; search uses keyword, and the other types use goodsType.
	 */
	private void initDatas() {
		if (type == 5) {
			ShopManager.getInstance().searchGoods(this, keyword, KuWeiApplication.getInstance().userInfo.getUserId(), 0,
					pageSize, searchHandler, true);
		} else {
			ShopManager
					.getInstance()
					.getGoodsList(this, goodsType, 0, pageSize, KuWeiApplication.getInstance().userInfo.getUserId(),
							shopHandler, true);
		}
	}

	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < goodList.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", goodList.get(i).name);
			list.add(map);
		}
		return list;
	}

	private void initIndicator() {
		// The (true, false) proxy sets the header labels for pull-down; (false, true) below sets
		// the footer labels for pull-up.
		ILoadingLayout startLabels = mPullRefreshGridView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新");
		startLabels.setRefreshingLabel("正在刷新...");
		startLabels.setReleaseLabel("松开刷新数据");

		ILoadingLayout endLabels = mPullRefreshGridView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载");
		endLabels.setRefreshingLabel("正在加载...");
		endLabels.setReleaseLabel("松开加载更多数据");
	}

	/**
	 * doInBackground does nothing; the work runs in onPostExecute on the UI thread, once the task
	 * has gone through the executor.
	 */
	private class FreshDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The list is cleared before the reload, because both handlers append instead of
			// replacing.
			goodList.clear();
			mAdapter.notifyDataSetChanged();
			if (type == 5) {
				ShopManager.getInstance().searchGoods(GoodsListActivity.this, keyword,
						KuWeiApplication.getInstance().userInfo.getUserId(), 0, pageSize, searchHandler, false);
			} else {
				ShopManager.getInstance().getGoodsList(GoodsListActivity.this, goodsType, 0, pageSize,
						KuWeiApplication.getInstance().userInfo.getUserId(), shopHandler, false);
			}
			// Resets paging so the next pull-up asks for offset pageSize, 10 by default.
			page = 1;
		}
	}

	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// With pageSize 10, the first pull-up asks from 10 and sets page to 2; the next asks
			// from 20.
			int begin = page * pageSize;
			page++;
			if (type == 5) {
				ShopManager.getInstance().searchGoods(GoodsListActivity.this, keyword,
						KuWeiApplication.getInstance().userInfo.getUserId(), begin, pageSize, searchHandler, false);
			} else {
				ShopManager.getInstance().getGoodsList(GoodsListActivity.this, goodsType, begin, pageSize,
						KuWeiApplication.getInstance().userInfo.getUserId(), shopHandler, false);
			}

		}
	}

	/**
	 * Maps type to goodsType: 1 to 0, 2 to 2, 3 to 3, 4 to 1; search (5) and unknown types leave
	 * goodsType at 0.
	 */
	public void initTitleView() {
		String title = "商品列表";
		if (type == 1) {
			title = "达人定制";
			goodsType = 0;
		} else if (type == 2) {
			title = "高级定制";
			goodsType = 2;
		} else if (type == 3) {
			title = "积分商城";
			goodsType = 3;
		} else if (type == 4) {
			title = "TOP生活";
			goodsType = 1;
		} else if (type == 5) {
			title = "商品搜索";
		}

		setTitleText(title);
		setTitleRightButton2("", R.drawable.shoppingcar); // 设置右边的第二个按钮

		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void setonRight2() {
		super.setonRight2();
		// A user id of 0 counts as not logged in, so the cart opens only for a known user.
		if (KuWeiApplication.getInstance().userInfo.getUserId() != 0) {
			Intent intent = new Intent();
			intent.setClass(GoodsListActivity.this, ShopCarActivity.class);
			startActivity(intent);
		} else {
			LoginUtil.notLogin(this);
		}
	}
	
	/**
	 * Handles list responses by appending the goods from data.list to goodList.
	 */
	JsonHttpResponseHandler shopHandler = new JsonHttpResponseHandler() {
		public void onSuccess(int statusCode, JSONObject json) {
			// The dialog and the refresh indicator are stopped first, so they end even if the body
			// fails to parse.
			ShopManager.getInstance().closeDialog();
			mPullRefreshGridView.onRefreshComplete();
			Log.i("商品列表", json.toString());
			try {
				if (json.has("data")) {
					JSONObject dataJson = json.getJSONObject("data");
					if (dataJson.has("list")) {
						JSONArray jsonList = dataJson.getJSONArray("list");
						for (int i = 0; i < jsonList.length(); i++) {
							JSONObject jo = (JSONObject) jsonList.get(i);
							Goods goods = Goods.convertJson(jo);
							// If parsing fails midway, the items added before the bad entry stay,
							// and the catch skips the notify.
							goodList.add(goods);
						}
					}
					// The adapter is refreshed only when the response has a "data" object.
					mAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onFailure(Throwable error, String content) {
			Toast.makeText(getApplicationContext(), "获取失败", Toast.LENGTH_SHORT).show();
			ShopManager.getInstance().closeDialog();
			mPullRefreshGridView.onRefreshComplete();
		}

		public void onFailure(Throwable e, org.json.JSONObject errorResponse) {
			Toast.makeText(getApplicationContext(), "获取失败", Toast.LENGTH_SHORT).show();
			ShopManager.getInstance().closeDialog();
			mPullRefreshGridView.onRefreshComplete();
		};

		public void onFailure(Throwable e, final org.json.JSONArray errorResponse) {
			Toast.makeText(getApplicationContext(), "获取失败", Toast.LENGTH_SHORT).show();
			ShopManager.getInstance().closeDialog();
			mPullRefreshGridView.onRefreshComplete();
		};
	};
	
	/**
	 * Same as shopHandler, but it also reports an empty result.
	 */
	JsonHttpResponseHandler searchHandler = new JsonHttpResponseHandler() {
		public void onSuccess(int statusCode, JSONObject json) {
			ShopManager.getInstance().closeDialog();
			mPullRefreshGridView.onRefreshComplete();
			try {
				if (json.has("data")) {
					JSONObject dataJson = json.getJSONObject("data");
					if (dataJson.has("list")) {
						JSONArray jsonList = dataJson.getJSONArray("list");
						for (int i = 0; i < jsonList.length(); i++) {
							JSONObject jo = (JSONObject) jsonList.get(i);
							Goods goods = Goods.convertJson(jo);
							goodList.add(goods);
						}
					}
					// The message shows only when the whole list is empty, so a later empty page
					// after earlier results stays silent.
					if (goodList.size() == 0) {
						Toast.makeText(getApplicationContext(), "没有满足条件的商品", Toast.LENGTH_SHORT).show();
					}
					mAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// All three failure overloads act the same, whether the error body is text, an object or
		// an array.
		public void onFailure(Throwable error, String content) {
			Toast.makeText(getApplicationContext(), "获取失败", Toast.LENGTH_SHORT).show();
			mPullRefreshGridView.onRefreshComplete();
			ShopManager.getInstance().closeDialog();
		}

		public void onFailure(Throwable e, org.json.JSONObject errorResponse) {
			Toast.makeText(getApplicationContext(), "获取失败", Toast.LENGTH_SHORT).show();
			mPullRefreshGridView.onRefreshComplete();
			ShopManager.getInstance().closeDialog();
		};

		public void onFailure(Throwable e, final org.json.JSONArray errorResponse) {
			Toast.makeText(getApplicationContext(), "获取失败", Toast.LENGTH_SHORT).show();
			mPullRefreshGridView.onRefreshComplete();
			ShopManager.getInstance().closeDialog();
		};
	};
}
