/*
 * Signs a user in with a user name and password, and keeps the remember-password and auto-login
 * choices in stored key-value settings. initView reads the stored values through readUser, may
 * start a login at once, then binds the fields and checkboxes. The checkbox listeners change only
 * in-memory flags, and saveUser writes them back only after the server accepts a login. login
 * hands the credentials to LoginManager, and loginHandler parses the reply, then opens
 * BindDealerActivity when no referrer is set or HomeActivity otherwise.
 */
package com.eldero.kuwei.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.eldero.kuwei.KuWeiApplication;
import com.eldero.kuwei.R;
import com.eldero.kuwei.activity.BaseActivity;
import com.eldero.kuwei.activity.HomeActivity;
import com.eldero.kuwei.activity.account.BindDealerActivity;
import com.eldero.kuwei.logic.LoginManager;
import com.eldero.kuwei.logic.model.LoginInfo;
import com.eldero.kuwei.util.ActivityUtil;
import com.eldero.kuwei.util.ToastUtil;
import com.eldero.kuwei.util.Util;
import com.eldero.kuwei.util.http.model.JsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private Button b_login;
	private CheckBox rememberBox;
	private String userName;
	private String password;
	private String isChecked;
	private String AutoLogin;
	private EditText et_username, et_password;
	/**
	 * These Boolean flags are unboxed in initView, so readUser must have assigned them before the
	 * first read.
	 */
	private Boolean isRemember;
	private Boolean isautologin;
	private CheckBox isLoginAuto;
	private LoginInfo userInfo;

	@Override
	protected void initView() {
		setTitleText("登录");
		addContent(R.layout.login);
		// readUser must run first, because the auto-login check and the field prefill below read
		// the isRemember, isautologin, userName and password values it sets.
		readUser();
		// Auto-login needs both flags. It runs before the edit texts are bound, so login() uses
		// the stored userName and password, not anything typed.
		if (isautologin && isRemember) {
			// 自动登录
			login();
		}
		setTitleLeftButton(null, 0, null);
		b_login = (Button) findViewById(R.id.b_login);
		b_login.setOnClickListener(this);

		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);

		rememberBox = (CheckBox) findViewById(R.id.l_check);

		isLoginAuto = (CheckBox) findViewById(R.id.l_autologin);

		// Only a remembered account prefills both fields; otherwise the boxes stay empty even if a
		// user name is stored.
		if (isRemember) {
			rememberBox.setChecked(true);
			et_username.setText(userName);
			et_password.setText(password);
		} else {
			rememberBox.setChecked(false);
		}

		if (isautologin) {
			isLoginAuto.setChecked(true);
		} else {
			isLoginAuto.setChecked(false);
		}
		//记住密码
		rememberBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				LoginActivity.this.isRemember = isChecked;
			}
		});

		//自动登录
		isLoginAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isAuto) {
				LoginActivity.this.isautologin = isAuto;
			}
		});

		TextView creat_user = (TextView) findViewById(R.id.creat_user);
		creat_user.setOnClickListener(this);
		TextView retrieve_psw = (TextView) findViewById(R.id.retrieve_psw);
		retrieve_psw.setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	// 读取用户和密码
	private void readUser() {
		// Each flag is true only when its stored value is exactly "1". A missing value, an empty
		// one or any other value such as "0" gives false, so with nothing stored both boxes start
		// unchecked.
		userName = Util.readXML(KuWeiApplication.getInstance().getApplicationContext(),
				"userId");
		password = Util.readXML(KuWeiApplication.getInstance().getApplicationContext(),
				"password");
		isChecked = Util.readXML(KuWeiApplication.getInstance().getApplicationContext(),
				"ischecked");//记住密码
		AutoLogin = Util.readXML(KuWeiApplication.getInstance().getApplicationContext(),
				"loginSelf");
		if (isChecked != null && !isChecked.equals("")) {
			if (isChecked.equals("1")) {
				isRemember = true;
			} else {
				isRemember = false;
			}
		} else {
			isRemember = false;
		}
		if (AutoLogin != null && !AutoLogin.equals("")) {
			if (AutoLogin.equals("1")) {
				isautologin = true;
			} else {
				isautologin = false;
			}
		} else {
			isautologin = false;
		}

	}

	// 保存用户和密码
	private void saveUser() {

		// The user name is written in both branches. Unchecking remember blanks the stored
		// password, stores "0" for ischecked and also sets isFirst to "1". For example, remember
		// on and auto off stores userId, password, ischecked=1 and loginSelf=0.
		if (isRemember) {
			Util.writeXML(KuWeiApplication.getInstance().getApplicationContext(),
					"userId", userName);
			Util.writeXML(KuWeiApplication.getInstance().getApplicationContext(),
					"password", password);
			Util.writeXML(KuWeiApplication.getInstance().getApplicationContext(),
					"ischecked", String.valueOf(1));

		} else {
			Util.writeXML(KuWeiApplication.getInstance().getApplicationContext(),
					"userId", userName);
			Util.writeXML(KuWeiApplication.getInstance().getApplicationContext(),
					"password", "");
			Util.writeXML(KuWeiApplication.getInstance().getApplicationContext(),
					"ischecked", String.valueOf(0));
			Util.writeXML(KuWeiApplication.getInstance().getApplicationContext(),
					"isFirst", String.valueOf(1));
		}

		if (isautologin) {
			Util.writeXML(KuWeiApplication.getInstance().getApplicationContext(),
					"loginSelf", String.valueOf(1));
		} else {
			Util.writeXML(KuWeiApplication.getInstance().getApplicationContext(),
					"loginSelf", String.valueOf(0));
		}
	}

	// 获取登录数据
	private void getParameters() {
		// Both values are trimmed, so input made only of spaces counts as empty and is rejected by
		// the checks in onClick.
		userName = et_username.getText().toString().trim();
		password = et_password.getText().toString().trim();
	}

	//点击事件处理

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.l_check:
				if (isRemember) {
					isRemember = false;

					Util.writeXML(KuWeiApplication.getInstance().getApplicationContext(),
							"ischecked", String.valueOf(0));
				} else {
					isRemember = true;
					Util.writeXML(KuWeiApplication.getInstance().getApplicationContext(),
							"ischecked", String.valueOf(1));
				}
				break;
			case R.id.l_autologin:
				if (isautologin) {
					isautologin = false;

					Util.writeXML(KuWeiApplication.getInstance().getApplicationContext(),
							"loginSelf", String.valueOf(0));
				} else {
					isautologin = true;
					Util.writeXML(KuWeiApplication.getInstance().getApplicationContext(),
							"loginSelf", String.valueOf(1));
				}
				break;
			case R.id.b_login: {
				// The fields are copied into userName and password first, because login() and
				// saveUser read those fields, not the views.
				getParameters();
				if (userName.equals("")) {
					ToastUtil.showLongToast(R.string.login_no_uername_toast);
				} else if (password.equals("")) {
					ToastUtil.showLongToast(R.string.login_no_passwork_toast);
				} else {
					login();
				}
			}
				break;
			case R.id.retrieve_psw: {
				// Forgot-password and register open the same RegisterActivity1, told apart only by
				// the type extra.
				Intent forgetpsw = new Intent(this, RegisterActivity1.class);
				forgetpsw.putExtra("type", RegisterActivity1.TYP_ChangePwd);
				startActivity(forgetpsw);
			}
				break;
			case R.id.creat_user: {
				Intent creatuser = new Intent(this, RegisterActivity1.class);
				creatuser.putExtra("type", RegisterActivity1.TYP_Reg);
				startActivity(creatuser);
			}
				break;
		}
	}

	//登陆
	private void login() {
		// The emptiness checks are repeated here because the auto-login path calls login() without
		// going through onClick.
		if (userName.equals("")) {
			ToastUtil.showLongToast(R.string.login_no_uername_toast);
		} else if (password.equals("")) {
			ToastUtil.showLongToast(R.string.login_no_passwork_toast);
		} else {
			// 登录
			// 保存用户登录的基本信息
			KuWeiApplication.getInstance().userInfo.setUserName(userName);
			// The shared userInfo gets the credentials before the request, so they are already set
			// when loginHandler runs.
			KuWeiApplication.getInstance().userInfo.setPWD(password);
			LoginManager.getInstance().Login(this, userName, password, loginHandler);
		}
	}

	//登陆处理
	JsonHttpResponseHandler loginHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			// The progress dialog is closed first on every outcome. doLogin then decides success
			// from the response and fills the shared userInfo that the checks below read.
			LoginManager.getInstance().closeDialog();
			boolean resultLogin = LoginManager.getInstance().doLogin(response, LoginActivity.this);
			if (KuWeiApplication.getInstance().isShowLog()) {
				Log.e("_loginHandler", response.toString());
			}
			if (resultLogin) {
				// Settings are saved only on success, so a failed attempt never changes the stored
				// password or auto-login choice.
				LoginActivity.this.saveUser();
				userInfo = KuWeiApplication.getInstance().userInfo;
				// disanfang false marks a password login, and a non-empty trade code sets
				// IsSetTeadePwd.
				KuWeiApplication.getInstance().disanfang = false;
				if (!userInfo.getTradecode().equals("")) {
					KuWeiApplication.getInstance().IsSetTeadePwd = true;
				}
				// 判断推荐人是否填写
				if (userInfo.getUserpid().equals("0") || userInfo.getUserpid().equals("")) {
					// A userpid of "0" or empty means no referrer. BindDealerActivity is then
					// opened with request code 200, and this screen stays until onActivityResult
					// sees result 100.
					Intent intent = new Intent();
					intent.setClass(LoginActivity.this, BindDealerActivity.class);
					startActivityForResult(intent, 200);
				} else {
					//跳转代码
					ActivityUtil.startActivity(LoginActivity.this, HomeActivity.class);
					LoginActivity.this.finish();
				}
			} else {
				ToastUtil.showLongToast(R.string.login_err_psw);
			}
		}

		//超时
		@Override
		public void onFailure(Throwable e, String errorResponse) {
			ToastUtil.showLongToast(R.string.login_tome_out_toast);
			LoginManager.getInstance().closeDialog();
		}

		//登陆错误
		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			if (KuWeiApplication.getInstance().isShowLog()) {
				Log.e("_loginHandler_onFailureJSONObject", String.valueOf(errorResponse));
			}
			LoginManager.getInstance().closeDialog();
			// Only a status object with code 403 shows the wrong-password toast. Any other code
			// shows nothing, and a reply without a status shows the generic error.
			if (errorResponse != null && errorResponse.has("status")) {
				try {
					JSONObject json = errorResponse.getJSONObject("status");
					if (json.has("code")) {
						int code = json.getInt("code");
						// TODO:根据code显示不同的错误信息
						if (code == 403) {
							ToastUtil.showLongToast(R.string.login_err_psw);
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else {
				ToastUtil.showLongToast(R.string.login_err_toast);
			}
		}

		@Override
		public void onFailure(Throwable e, JSONArray errorResponse) {
			LoginManager.getInstance().closeDialog();
			if (KuWeiApplication.getInstance().isShowLog()) {
				Log.e("_loginHandler_onFailureJSONArray", errorResponse.toString());
			}
		}
	};

	@Override
	protected void saveTemp(Bundle outState) {

	}

	@Override
	protected void resumeTemp(Bundle savedInstanceState) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 100 for request 200 moves on to HomeActivity; any other result leaves the
		// login form on screen.
		if (resultCode == 100) {
			switch (requestCode) {
				case 200:// 绑定推荐人返回
					ActivityUtil.startActivity(LoginActivity.this, HomeActivity.class);
					finish();
					break;
				default:
					break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the init flag through changehasInit(false) before the default handling
		// closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//还原闪屏
			KuWeiApplication.getInstance().changehasInit(false);
		}
		return super.onKeyDown(keyCode, event);
	}
}
