/*
 * Changes the login password: onClick checks the three trimmed fields in order. Only when all are
 * filled and the two new entries match does it call AccountManager.update. The handler closes the
 * dialog, then finishes on success or shows the server's message.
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
 * 修改登录密码: 原密码, 新密码, 确认密码
 */
public class ChangePwdActivity extends BaseActivity {
	private EditText oldPwd, pwd1, pwd2;
	private AccountManager manager;

	@Override
	protected void initView() {
		addContent(R.layout.activity_change_pwd);
		setTitleText("修改密码");
		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		oldPwd = (EditText) findViewById(R.id.cp_old);
		pwd1 = (EditText) findViewById(R.id.cp_pwd1);
		pwd2 = (EditText) findViewById(R.id.cp_pwd2);
		findViewById(R.id.cp_send).setOnClickListener(this);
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
		String old = oldPwd.getText().toString().trim();
		String pwd = pwd1.getText().toString().trim();
		String again = pwd2.getText().toString().trim();
		// Only the first failing check is shown; for example, an empty old password hides any
		// mismatch between the new ones.
		if (old.equals("")) {
			ToastUtil.showShotToast("原密码不能为空！");
		} else if (pwd.equals("")) {
			ToastUtil.showShotToast("密码不能为空！");
		} else if (again.equals("")) {
			ToastUtil.showShotToast("确认密码不能为空！");
		} else if (!again.equals(pwd)) {
			ToastUtil.showShotToast("密码和确认密码不相同");
		} else {
			// npwd 为原密码, value 为新密码
			manager.update(this, KuWeiApplication.getInstance().userInfo.getUserId(), old, AccountManager.newpwd_key,
					pwd, handler);
		}
	}

	JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject json) {
			manager.closeDialog();
			ResultModel result = manager.getResult(json);
			if (result.getResult()) {
				// Finishing returns to the previous screen. The stored userInfo is not changed
				// here.
				ToastUtil.showShotToast("修改成功");
				finish();
			} else {
				ToastUtil.showShotToast(result.msg);
			}
		}

		@Override
		public void onFailure(Throwable e) {
			manager.closeDialog();
			ToastUtil.showShotToast("修改密码失败");
		}
	};
}
