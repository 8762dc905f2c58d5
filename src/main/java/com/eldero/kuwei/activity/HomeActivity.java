package com.eldero.kuwei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.eldero.kuwei.R;
import com.eldero.kuwei.activity.account.PersonInfoActivity;
import com.eldero.kuwei.activity.html5.Html5Activity;
import com.eldero.kuwei.activity.shop.GoodsListActivity;
import com.eldero.kuwei.activity.shop.ShopCarActivity;

/**
 * 首页: 商品列表, 搜索, 购物车, 个人信息
 */
public class HomeActivity extends BaseActivity {
	// 商品列表的 type: 1 达人定制, 2 高级定制, 3 积分商城, 4 TOP生活
	private static final int[] GOODS = { R.id.home_goods1, R.id.home_goods2, R.id.home_goods3, R.id.home_goods4 };

	@Override
	protected void initView() {
		addContent(R.layout.activity_home);
		setTitleText("首页");
		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		for (int id : GOODS) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.home_search).setOnClickListener(this);
		findViewById(R.id.home_car).setOnClickListener(this);
		findViewById(R.id.home_info).setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void saveTemp(Bundle outState) {
	}

	@Override
	protected void resumeTemp(Bundle savedInstanceState) {
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.home_search:
			intent.setClass(this, Html5Activity.class);
			intent.putExtra("page", "SEARCH");
			intent.putExtra("searchFrom", "search");
			break;
		case R.id.home_car:
			intent.setClass(this, ShopCarActivity.class);
			break;
		case R.id.home_info:
			intent.setClass(this, PersonInfoActivity.class);
			break;
		default:
			intent.setClass(this, GoodsListActivity.class);
			for (int i = 0; i < GOODS.length; i++) {
				if (GOODS[i] == v.getId()) {
					intent.putExtra("type", i + 1);
				}
			}
		}
		startActivity(intent);
	}
}
