/*
 * Second registration step: it checks the nickname, password, confirmation and invitation code,
 * posts them with the phone number passed in the launching intent, and then logs the new user in
 * automatically. Control runs from onClick through the judge checks to requestData, which sends
 * the form through manager with handler as callback. When the server reports success, handler
 * stores the nickname and password on the application's user info and starts LoginManager.Login
 * with loginHandler. On a successful login, loginHandler saves the nickname and phone to
 * preferences, opens HomeActivity and finishes. Both handlers read the EditText fields bound in
 * initView, and manager is set in initData.
 */
package com.eldero.kuwei.activity.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.eldero.kuwei.KuWeiApplication;
import com.eldero.kuwei.R;
import com.eldero.kuwei.activity.BaseActivity;
import com.eldero.kuwei.activity.HomeActivity;
import com.eldero.kuwei.logic.LoginManager;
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
 * @Description: 注册页面2 提交信息
 * 
 */
public class RegisterActivity2 extends BaseActivity {

	Button sendB;
	EditText name, pwd1, pwd2, invite_code;
	/**
	 * Taken from the "phone" intent extra, and null if the extra is absent. It goes into the
	 * registration body, serves as the login account, and is saved to preferences.
	 */
	String phone;
	TopLifeManager manager;

	@Override
	protected void initView() {
		addContent(R.layout.activity_register_activity2);
		initTitleView();
		phone = getIntent().getStringExtra("phone");
		Log.i("RegisterActivity2", ">>>>>>>>>>>>" + phone);
		name = (EditText) findViewById(R.id.r_name);
		pwd1 = (EditText) findViewById(R.id.r_pwd1);
		pwd2 = (EditText) findViewById(R.id.r_pwd2);
		invite_code = (EditText) findViewById(R.id.invite_code);
		sendB = (Button) findViewById(R.id.r_next);
		sendB.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		manager = TopLifeManager.getInstance();
	}

	public void initTitleView() {
		setTitleText("注册");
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
		case R.id.r_next:
			// The checks short-circuit left to right, so only the first failing check shows its
			// toast. For example, with both the nickname and the password empty, only the nickname
			// toast appears and no request is sent.
			if (judgeName() && judgePwd1() && judgePwd2() && judgeCode()) {
				// All values are trimmed here, and both the password and its confirmation are sent
				// so the server receives both.
				requestData(name.getText().toString().trim(), pwd1.getText()
						.toString().trim(), pwd2.getText().toString().trim(),
						phone, invite_code.getText().toString().trim());
			}
			break;
		}
	}

	private boolean judgeName() {
		String nick = name.getText().toString().trim();
		if (nick == null || "".equals(nick)) {
			ToastUtil.showShotToast("昵称不能为空!");
			return false;
		}
		return true;
	}

	private boolean judgePwd1() {
		String pwd = pwd1.getText().toString().trim();
		if (pwd == null || "".equals(pwd)) {
			ToastUtil.showShotToast("密码不能为空!");
			return false;
		}
		return true;
	}

	private boolean judgePwd2() {
		String pwd1 = this.pwd1.getText().toString().trim();
		String pwd2 = this.pwd2.getText().toString().trim();
		if (pwd2 == null || "".equals(pwd2)) {
			ToastUtil.showShotToast("确认密码不能为空!");
			return false;
		}
		// The comparison runs on trimmed text, so "abc " and "abc" count as equal.
		if (pwd2.equals(pwd1))
			return true;
		else
			ToastUtil.showShotToast("密码和确认密码不相同");
		return false;
	}

	private boolean judgeCode() {
		String code = this.invite_code.getText().toString().trim();
		if (code == null || "".equals(code)) {
			ToastUtil.showShotToast("邀请码不能为空!");
			return false;
		}
		return true;
	}

	/**
	 * Builds the body with the keys nickname, password, confirm_password, invitation and phone. If
	 * a put throws, the request call is skipped and only the stack trace is printed. onClick
	 * ignores the returned object.
	 */
	private JSONObject requestData(String name, String pwd1, String pwd2,
			String phone, String code) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("nickname", name);
			jsonObject.put("password", pwd1);
			jsonObject.put("confirm_password", pwd2);
			jsonObject.put("invitation", code);
			jsonObject.put("phone", phone);
			Log.i("RegisterActivity2", ">>>>>>>>>>>>" + phone);

			manager.request(this, jsonObject, "User/registerTwo",
					"提交注册信息", handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Callback for the registration request. Every path except the JSONArray overload closes the
	 * manager's progress dialog.
	 */
	JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
		
		public void onSuccess(int statusCode, JSONObject response) {
			manager.closeDialog();
			ResultModel result = manager.getResult(response);
			if (KuWeiApplication.getInstance().isShowLog())
				Log.i("提交注册信息", response.toString());
			// A false result ends here with no message and no login.
			if (result.getResult()==true) {
				// 登录
				//注册成功后自动登录：昵称，密码以登录信息保存

				KuWeiApplication.getInstance().userInfo.setUserName(name.getText().toString());
				// The name and password are read again from the fields when the response arrives,
				// untrimmed, rather than taken from the values that were sent.
				KuWeiApplication.getInstance().userInfo.setPWD(pwd1.getText().toString());
				LoginManager  loginmanager=LoginManager.getInstance();
				// Logs in with the phone number as the account and the password from the first
				// field. The outcome arrives in loginHandler.
				loginmanager.Login(RegisterActivity2.this,phone, pwd1.getText().toString(), loginHandler);
			}
		}

		public void onFailure(Throwable error, String content) {
			manager.closeDialog();
			Log.e("提交注册信息", content);
		};
		public void onFailure(Throwable e, JSONObject errorResponse) {
			if (KuWeiApplication.getInstance().isShowLog())
				Log.e("提交注册信息", errorResponse.toString());
			manager.closeDialog();
			// Only a status.code of 403 shows a toast. Other codes, or a missing code, show
			// nothing apart from the closed dialog.
			if(errorResponse.has("status")){
				try {
					JSONObject jsonObject=errorResponse.getJSONObject("status");
					if(jsonObject.has("code")){
						switch (jsonObject.getInt("code")) {
						case 403:
							ToastUtil.showLongToast(R.string.login_err_psw);
							break;
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		};

		public void onFailure(Throwable e, JSONArray errorResponse) {
			if (KuWeiApplication.getInstance().isShowLog())
				Log.e("_loginHandler_onFailureJSONArray",
						errorResponse.toString());
		};
	};
	/**
	 * Callback for the automatic login. doLogin decides success from the response.
	 */
	JsonHttpResponseHandler loginHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			LoginManager.getInstance().closeDialog();
			boolean loginStatus = LoginManager.getInstance().doLogin(response,
					RegisterActivity2.this);

			if (KuWeiApplication.getInstance().isShowLog())
				Log.e("_loginHandler", response.toString());
			if (loginStatus) {
				saveLoginInfo(RegisterActivity2.this,name.getText().toString(),phone);
				ActivityUtil.startActivity(RegisterActivity2.this,
						HomeActivity.class);
				// finish removes this screen, so going back from HomeActivity does not return to
				// the registration form.
				finish();
			}else{
				ToastUtil.showLongToast(R.string.login_err_psw);
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {

			// A plain-text failure always shows the timeout toast, whatever the error.
			ToastUtil.showLongToast(R.string.login_tome_out_toast);
			LoginManager.getInstance().closeDialog();
		}

		public void onFailure(Throwable e, JSONObject errorResponse) {
			if (KuWeiApplication.getInstance().isShowLog())
				Log.e("_loginHandler_onFailureJSONObject",
						errorResponse.toString());
			LoginManager.getInstance().closeDialog();
			if(errorResponse.has("status")){
				try {
					JSONObject jsonObject=errorResponse.getJSONObject("status");
					if(jsonObject.has("code")){
						switch (jsonObject.getInt("code")) {
						case 403:
							ToastUtil.showLongToast(R.string.login_err_psw);
							break;
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}else{
				// An error object without a "status" key gets the generic login error toast
				// instead.
				ToastUtil.showLongToast(R.string.login_err_toast);
			}
		}

		public void onFailure(Throwable e, JSONArray errorResponse) {
			if (KuWeiApplication.getInstance().isShowLog())
				Log.e("_loginHandler_onFailureJSONArray",
						errorResponse.toString());

		};
	};

	/**
	 * Writes the nickname and phone into the private "userInfo" preferences file. commit writes
	 * synchronously before returning. Being static, it needs only a Context, not this activity.
	 */
	public static void saveLoginInfo(Context context, String username, String phone) {
		SharedPreferences sharedPre = context.getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putString("nickname", username);
		editor.putString("phone", phone);
		editor.commit();
	}

}
