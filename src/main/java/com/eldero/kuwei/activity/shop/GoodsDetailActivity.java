package com.eldero.kuwei.activity.shop;

import android.os.Bundle;

import com.eldero.kuwei.activity.BaseActivity;

public class GoodsDetailActivity extends BaseActivity {

	@Override
	protected void initView() {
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
}
