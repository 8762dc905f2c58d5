package com.eldero.kuwei.group.image;

import android.os.Bundle;

import com.eldero.kuwei.activity.BaseActivity;

public class ImageActivity extends BaseActivity {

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
