/*
 * Home menu: every tile is wired to this activity's onClick, which builds one Intent, sets its
 * target and extras from the clicked id and starts it. The four goods tiles share the default
 * branch, where a tile's position in GOODS becomes the type passed to GoodsListActivity.
 */
package com.eldero.kuwei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.eldero.kuwei.R;
import com.eldero.kuwei.activity.account.PersonInfoActivity;
import com.eldero.kuwei.activity.html5.Html5Activity;
import com.eldero.kuwei.activity.login.RegisterActivity1;
import com.eldero.kuwei.activity.login.UserAgreementActivity;
import com.eldero.kuwei.activity.shop.GoodsListActivity;
import com.eldero.kuwei.activity.shop.ShopCarActivity;

/**
 * 首页: 商品列表, 搜索, 购物车, 个人信息, 小游戏, 忘记交易密码, 用户协议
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
		// All four goods tiles use the same listener. Their ids are told apart later, in the
		// default branch.
		for (int id : GOODS) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.home_search).setOnClickListener(this);
		findViewById(R.id.home_car).setOnClickListener(this);
		findViewById(R.id.home_info).setOnClickListener(this);
		findViewById(R.id.home_mall_search).setOnClickListener(this);
		findViewById(R.id.home_mouse_hit).setOnClickListener(this);
		findViewById(R.id.home_smearing).setOnClickListener(this);
		findViewById(R.id.home_trade_pwd).setOnClickListener(this);
		findViewById(R.id.home_agreement).setOnClickListener(this);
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
			// Both search entries open the same page and differ only in searchFrom.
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
		case R.id.home_mall_search: // 搜索结果在商品列表 (type 5) 中打开
			intent.setClass(this, Html5Activity.class);
			intent.putExtra("page", "SEARCH");
			intent.putExtra("searchFrom", "mall");
			break;
		case R.id.home_mouse_hit:
			intent.setClass(this, Html5Activity.class);
			intent.putExtra("page", "MOUSEHIT");
			break;
		case R.id.home_smearing:
			intent.setClass(this, Html5Activity.class);
			intent.putExtra("page", "SMEARING");
			break;
		case R.id.home_trade_pwd:
			intent.setClass(this, RegisterActivity1.class);
			intent.putExtra("type", RegisterActivity1.TYP_ChangeJYPwd);
			break;
		case R.id.home_agreement:
			intent.setClass(this, UserAgreementActivity.class);
			break;
		default:
			// Any id not matched above lands here. For a goods tile the type is its index plus
			// one, e.g. home_goods3 at index 2 gives type 3. An id not in GOODS would open the
			// list with no type extra.
			intent.setClass(this, GoodsListActivity.class);
			for (int i = 0; i < GOODS.length; i++) {
				if (GOODS[i] == v.getId()) {
					intent.putExtra("type", i + 1);
				}
			}
		}
		// Reached from every branch, so each case must set a target class before its break.
		startActivity(intent);
	}
}
