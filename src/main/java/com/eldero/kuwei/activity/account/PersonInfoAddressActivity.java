/*
 * Edits the user's region: the field starts with the city held in userInfo, and saving sends the
 * trimmed value through AccountManager.updateInfo with type 2. The handler closes the dialog, then
 * finishes on success or shows the server's message.
 */
package com.eldero.kuwei.activity.account;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.eldero.kuwei.KuWeiApplication;
import com.eldero.kuwei.R;
import com.eldero.kuwei.activity.BaseActivity;
import com.eldero.kuwei.logic.AccountManager;
import com.eldero.kuwei.model.ResultModel;
import com.eldero.kuwei.util.ToastUtil;
import com.eldero.kuwei.util.http.model.JsonHttpResponseHandler;

import org.json.JSONObject;

/**
 * 修改地区 (updateInfo 的 type 2)
 */
public class PersonInfoAddressActivity extends BaseActivity {
	private EditText city;
	private AccountManager manager;

	@Override
	protected void initView() {
		addContent(R.layout.activity_personinfo_address);
		setTitleText("地区");
		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		city = (EditText) findViewById(R.id.ad_city);
		// Prefilled so the user edits the current value instead of typing it again.
		city.setText(KuWeiApplication.getInstance().userInfo.getCity());
		findViewById(R.id.ad_send).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		manager = AccountManager.getInstance();
	}

	@Override
	protected void saveTemp(Bundle outState) {
	}

	@Override
	protected void resumeTemp(Bundle savedInstanceState) {
	}

	@Override
	public void onClick(View v) {
		String value = city.getText().toString().trim();
		// An empty or all-space entry is rejected here and never sent.
		if (value.equals("")) {
			ToastUtil.showShotToast("地区不能为空");
		} else {
			manager.updateInfo(this, 2, KuWeiApplication.getInstance().userInfo.getUserId(), value, handler);
		}
	}

	JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject json) {
			manager.closeDialog();
			ResultModel result = manager.getResult(json);
			if (result.getResult()) {
				// Only the server copy changes here. This screen does not update the city in
				// userInfo.
				ToastUtil.showShotToast("修改成功");
				finish();
			} else {
				ToastUtil.showShotToast(result.msg);
			}
		}

		@Override
		public void onFailure(Throwable e) {
			manager.closeDialog();
			ToastUtil.showShotToast("修改个人信息失败");
		}
	};
}
