/*
 * Binds the user to a referrer: the send button checks the trimmed invitation code and posts it
 * with the user id through TopLifeManager. The handler closes the loading dialog, then either logs
 * in again from the reply and returns result 100 to the caller, or shows the server's message.
 */
package com.eldero.kuwei.activity.account;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.eldero.kuwei.KuWeiApplication;
import com.eldero.kuwei.R;
import com.eldero.kuwei.activity.BaseActivity;
import com.eldero.kuwei.logic.LoginManager;
import com.eldero.kuwei.logic.TopLifeManager;
import com.eldero.kuwei.model.ResultModel;
import com.eldero.kuwei.util.ToastUtil;
import com.eldero.kuwei.util.http.model.JsonHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定推荐人: 输入推荐人的邀请码, 成功时 setResult(100)
 */
public class BindDealerActivity extends BaseActivity {
	private EditText invitation;
	private TopLifeManager manager;

	@Override
	protected void initView() {
		addContent(R.layout.activity_bind_dealer);
		setTitleText("绑定推荐人");
		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		invitation = (EditText) findViewById(R.id.bd_invitation);
		findViewById(R.id.bd_send).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		manager = TopLifeManager.getInstance();
	}

	@Override
	protected void saveTemp(Bundle outState) {
	}

	@Override
	protected void resumeTemp(Bundle savedInstanceState) {
	}

	@Override
	public void onClick(View v) {
		// Trimmed first, so a code of only spaces counts as empty and no request is sent.
		String code = invitation.getText().toString().trim();
		if (code.equals("")) {
			ToastUtil.showShotToast("邀请码不能为空！");
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", KuWeiApplication.getInstance().userInfo.getUserId());
			json.put("invitation", code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		manager.request(this, json, "User/bindDealer", "绑定推荐人", handler);
	}

	JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			manager.closeDialog();
			ResultModel result = manager.getResult(response);
			if (result.getResult()) {
				// 返回的是登录信息, 其中有新的 userpid
				LoginManager.getInstance().doLogin(response, BindDealerActivity.this);
				// Result 100 tells the calling screen the binding succeeded. finish follows, so
				// the caller gets the result at once.
				setResult(100);
				finish();
			} else {
				ToastUtil.showShotToast(result.msg);
			}
		}

		@Override
		public void onFailure(Throwable e) {
			// The loading dialog is closed on both paths, so it does not stay up after the request
			// ends.
			manager.closeDialog();
			ToastUtil.showShotToast("网络连接失败");
		}
	};
}
