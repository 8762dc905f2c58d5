/*
 * Password reset screen: it reads the phone and a type from the launching intent, checks the new
 * password against its confirmation, and posts the password and phone to one of two endpoints. A
 * type equal to RegisterActivity1.TYP_ChangePwd, which is also the default, sends to
 * "User/validateCode" and opens LoginActivity on success. Any other type sends to
 * "User/validateCode2" and only finishes. One handler serves both requests and checks type again
 * when the response arrives.
 */
package com.eldero.kuwei.activity.login;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.eldero.kuwei.KuWeiApplication;
import com.eldero.kuwei.R;
import com.eldero.kuwei.activity.BaseActivity;
import com.eldero.kuwei.logic.TopLifeManager;
import com.eldero.kuwei.model.ResultModel;
import com.eldero.kuwei.util.ActivityUtil;
import com.eldero.kuwei.util.ToastUtil;
import com.eldero.kuwei.util.http.model.JsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description: 找回密码
 * 
 */
public class RetrieveActivity extends BaseActivity {
	Button sendB;
	EditText pwd1, pwd2;
	TopLifeManager manager;
	String phone;
	int type;

	@Override
	protected void initView() {
		addContent(R.layout.activity_retrieve);
		initTitleView();
		phone = getIntent().getStringExtra("phone");
		// Falls back to RegisterActivity1.TYP_ChangePwd when no "type" extra is given, so a bare
		// launch takes the validateCode path.
		type = getIntent().getIntExtra("type", RegisterActivity1.TYP_ChangePwd);
		Log.i("RetrieveActivity", ">>>>>>>>>>>" + phone);
		pwd1 = (EditText) findViewById(R.id.re_pwd1);
		pwd2 = (EditText) findViewById(R.id.re_pwd2);
		sendB = (Button) findViewById(R.id.re_send);
		sendB.setOnClickListener(this);

	}

	@Override
	protected void initData() {
		manager = TopLifeManager.getInstance();
	}

	public void initTitleView() {
		setTitleText("忘记密码");
		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void saveTemp(Bundle savedInstanceState) {
		
	}

	@Override
	protected void resumeTemp(Bundle savedInstanceState) {
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.re_send:
			// The two checks short-circuit, so an empty password shows only its own toast and
			// skips the confirmation check.
			if (judgePwd1() && judgePwd2()){
				if(type == RegisterActivity1.TYP_ChangePwd){
					resetPwd(pwd1.getText().toString().trim(), phone) ;
				}else{
					resetJYpwd(pwd1.getText().toString().trim(), phone) ;
				}
			}
		}
	}

	private boolean judgePwd1() {
		String pwd = pwd1.getText().toString().trim();
		if (pwd == null || "".equals(pwd)) {
			ToastUtil.showShotToast("密码不能为空！");
			return false;
		}
		return true;
	}

	private boolean judgePwd2() {
		String pwd1 = this.pwd1.getText().toString().trim();
		String pwd2 = this.pwd2.getText().toString().trim();
		if (pwd2 == null || "".equals(pwd2)) {
			ToastUtil.showShotToast("确认密码不能为空！");
			return false;
		}
		// The comparison runs on trimmed text, so surrounding spaces do not cause a mismatch.
		if (pwd2.equals(pwd1))
			return true;
		else
			ToastUtil.showShotToast("密码和确认密码不相同");

		return false;
	}
		/**
		 * The body holds only password and phone, and the caller ignores the returned object. If a
		 * put throws, no request is sent.
		 */
		private JSONObject resetPwd(String pwd1, String phone) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("password", pwd1);
				jsonObject.put("phone", phone);
				manager.request(this, jsonObject, "User/validateCode", "找回密码",
						handler);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		/**
		 * Same body as resetPwd, but posted to "User/validateCode2".
		 */
		private JSONObject resetJYpwd(String pwd1, String phone) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("password", pwd1);
				jsonObject.put("phone", phone);
				manager.request(this, jsonObject, "User/validateCode2", "找回密码",
						handler);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

	JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			manager.closeDialog();
			ResultModel result = manager.getResult(response);
			if (KuWeiApplication.getInstance().isShowLog())
				Log.i("找回密码", response.toString());
			// On success the LoginActivity step applies only to the TYP_ChangePwd type, while
			// finish runs for every type. A false result shows the failure toast and keeps the
			// screen open.
			if (result.getResult()==true) {
				if(type==RegisterActivity1.TYP_ChangePwd) ActivityUtil.startActivity(RetrieveActivity.this, LoginActivity.class);
				finish();
			}else ToastUtil.showLongToast("密码修改失败！");
		}

		public void onFailure(Throwable e, String content) {
			manager.closeDialog();
			ToastUtil.showLongToast("密码修改失败！");
		}

		public void onFailure(Throwable e, JSONObject errorResponse) {
			manager.closeDialog();
			// The null check guards the has call. Only code 403 produces a toast, and other codes
			// close the dialog silently.
			if(errorResponse != null && errorResponse.has("status")){
				try {
					JSONObject jsonObject=errorResponse.getJSONObject("status");
					if(jsonObject.has("code")){
						switch (jsonObject.getInt("code")) {
						case 403:
							ToastUtil.showLongToast(R.string.login_err_psw);
							break;
						default:
							break;
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}

		public void onFailure(Throwable e, JSONArray errorResponse) {
			// A JSONArray error only closes the dialog and, when logging is on, logs the array.
			manager.closeDialog();
			if (KuWeiApplication.getInstance().isShowLog())
				Log.e("_loginHandler_onFailureJSONArray",
						errorResponse.toString());

		};
	};

}
