/*
 * Offers sign-in through Sina Weibo, QQ or WeChat via ShareSDK, or a hand-off to the phone-number
 * LoginActivity, and meanwhile refreshes cached ad images. A click calls authorize, which clears
 * the platform account and asks for user info. The ShareSDK callbacks post toast messages through
 * UIHandler to handleMessage, and onComplete sends the platform token to the matching LoginManager
 * call. loginHandler then routes to BindDealerActivity or HomeActivity, onActivityResult handles
 * the results of the phone login and the referrer binding, and adHandler downloads the ads on a
 * worker thread.
 */
package com.eldero.kuwei.activity.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.eldero.kuwei.KuWeiApplication;
import com.eldero.kuwei.R;
import com.eldero.kuwei.activity.BaseActivity;
import com.eldero.kuwei.activity.HomeActivity;
import com.eldero.kuwei.activity.account.BindDealerActivity;
import com.eldero.kuwei.logic.LoginManager;
import com.eldero.kuwei.logic.TopLifeManager;
import com.eldero.kuwei.logic.model.LoginInfo;
import com.eldero.kuwei.model.AdModel;
import com.eldero.kuwei.model.ResultModel;
import com.eldero.kuwei.util.ActivityUtil;
import com.eldero.kuwei.util.ToastUtil;
import com.eldero.kuwei.util.Util;
import com.eldero.kuwei.util.downpic.DownFileUtil;
import com.eldero.kuwei.util.downpic.FileUtils;
import com.eldero.kuwei.util.http.model.JsonHttpResponseHandler;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方登入界面
 */
public class OtherLoginActivity extends BaseActivity implements View.OnClickListener,
		PlatformActionListener, Handler.Callback {

	/**
	 * What-codes for UIHandler messages, each mapped to one toast in handleMessage.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;

	private TextView sinabu, qqbu, weixinbu, phonebu;

	TopLifeManager manager;

	private Boolean isautologin;
	/**
	 * Platform chosen by the last click: 1 is Sina Weibo, 2 is QQ and 3 is WeChat. onComplete
	 * reads it to pick the LoginManager call, and at 0 it calls none.
	 */
	private int type;
	private String AutoLogin;

	SpannableString msp = null;
	AlertDialog alertDialog = null;

	@Override
	protected void initView() {
		setTitleText(null);
		addContent(R.layout.activity_welcome);
		// ShareSDK is started before any click can reach authorize, and it is stopped in
		// onDestroy.
		ShareSDK.initSDK(this);
		sinabu = (TextView) findViewById(R.id.tvsina);
		qqbu = (TextView) findViewById(R.id.tvqq);
		weixinbu = (TextView) findViewById(R.id.tvweixin);
		phonebu = (TextView) findViewById(R.id.tvphone);

	}

	@Override
	protected void initData() {
		// Listeners are set in initData, so initView must already have bound the views.
		sinabu.setOnClickListener(this);
		qqbu.setOnClickListener(this);
		weixinbu.setOnClickListener(this);
		phonebu.setOnClickListener(this);
		manager = TopLifeManager.getInstance();
		getAdData();
		// A stored loginSelf of exactly "1" sends the user straight to LoginActivity with request
		// code 61, the same path as the phone button; its result arrives in onActivityResult.
		AutoLogin = Util.readXML(KuWeiApplication.getInstance().getApplicationContext(),
				"loginSelf");
		if (AutoLogin != null && !AutoLogin.equals("")) {
			if (AutoLogin.equals("1")) {
				isautologin = true;
			} else {
				isautologin = false;
			}
		} else {
			isautologin = false;
		}
		if (isautologin) {
			Intent t = new Intent();
			t.setClass(OtherLoginActivity.this, LoginActivity.class);
			t.putExtra("isautologin", isautologin);
			startActivityForResult(t, 61);
		} else {
			isautologin = false;
		}

	}

	/**
	 * Requests the type 3 pictures from Index/getAllpic, and the reply goes to adHandler. On a
	 * JSONException the trace is printed and no request is sent.
	 */
	private JSONObject getAdData() {
		JSONObject params = new JSONObject();
		try {
			params.put("type", "3");
			manager.request1(this, params, "Index/getAllpic", "广告", adHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tvsina:
				// 新浪微博登入
				authorize(ShareSDK.getPlatform(this, SinaWeibo.NAME));
				type = 1;
				break;
			case R.id.tvqq:
				// QQ登入
				authorize(ShareSDK.getPlatform(this, QQ.NAME));
				type = 2;
				break;
			case R.id.tvweixin:
				// 微信登入
				authorize(ShareSDK.getPlatform(this, Wechat.NAME));
				type = 3;
				break;
			case R.id.tvphone:
				// 手机号登入
				Intent t = new Intent();
				t.setClass(OtherLoginActivity.this, LoginActivity.class);
				t.putExtra("isautologin", isautologin);
				startActivityForResult(t, 61);
				break;

		}

	}

	// 执行授权,获取用户信息
	private void authorize(Platform plat) {
		// A null platform ends the attempt quietly, with no message.
		if (plat == null) {
			return;
		}

		plat.setPlatformActionListener(this);
		// 关闭SSO授权
		plat.SSOSetting(false);
		// 把平台客户端cookie清除，为了验证不同账户登入
		ShareSDK.removeCookieOnAuthorize(true);
		// removeAccount drops any saved authorization so each attempt asks again. showUser(null)
		// then starts authorization, which reports through onComplete, onError or onCancel.
		plat.removeAccount();
		plat.showUser(null);
	}

	// 登入成功
	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		// Token and user id come from the platform's stored session. Only QQ also receives the
		// openId, while Sina and WeChat get the token and the raw user map.
		String token = plat.getDb().getToken();
		String openId = plat.getDb().getUserId();
		// The toast goes through UIHandler so that handleMessage shows it on the main thread,
		// because SDK callbacks may arrive on another thread.
		UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
		switch (type) {
			case 1:
				// 新浪登入
				LoginManager.getInstance().OtherSinaLogin(this, res, token, 1, loginHandler);
				break;
			case 2:
				// QQ登入
				LoginManager.getInstance().OtherLogin(this, res, openId, token, 2, loginHandler);
				break;
			case 3:
				// 微信登入
				LoginManager.getInstance().OtherWXLogin(this, res, token, 3, loginHandler);
				break;
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();
		UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// A cancel is reported only for ACTION_USER_INFOR, the action started by showUser; other
		// cancelled actions are ignored.
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
	}

	//回调方法

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_USERID_FOUND: {
				Toast.makeText(this, R.string.userid_found, Toast.LENGTH_SHORT).show();
			}
				break;
			case MSG_LOGIN: {
				String text = getString(R.string.logining, msg.obj);
				Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			}
				break;
			case MSG_AUTH_CANCEL: {
				Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
			}
				break;
			case MSG_AUTH_ERROR: {
				Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT).show();
			}
				break;
			case MSG_AUTH_COMPLETE: {
				Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
			}
				break;
		}
		// Returning false leaves the message open to any further handling after the toast.
		return false;
	}

	@Override
	protected void saveTemp(Bundle outState) {

	}

	@Override
	protected void resumeTemp(Bundle savedInstanceState) {

	}

	// 关于广告处理
	JsonHttpResponseHandler adHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			manager.closeDialog();
			// getResult decides success. On failure the server message is shown as a toast and no
			// images are touched.
			ResultModel resultModel = manager.getResult(response);

			if (KuWeiApplication.getInstance().isShowLog()) {
				Log.i("获取首页广告", response.toString());
			}

			if (resultModel.getResult()) {
				// Parsing and downloads run on a new thread, keeping network and file work off the
				// main thread; nothing waits for it.
				new Thread(new Runnable() {

					@Override
					public void run() {

						List<AdModel> tempLists = manager.parseAd(response);

						File adDir = new File(KuWeiApplication.getInstance().getImagePath()
								+ "dimg");
						// There are three cases: a missing directory is created and filled with
						// every ad, an empty directory gets every ad, and a filled directory is
						// checked image by image below.
						if (!adDir.exists()) {
							adDir.mkdirs();
							for (int j = 0; j < tempLists.size(); j++) {

								DownFileUtil
										.downloadSoleFile(
												tempLists.get(j).img,
												KuWeiApplication.getInstance().getImagePath()
														+ "dimg/").getPath();
								// The navigate flag is set true once per downloaded ad, so an
								// empty ad list leaves it unchanged.
								share.setBoolean("navigate", true);
							}
						} else {
							File files[] = adDir.listFiles();
							if (files.length == 0) {
								for (int j = 0; j < tempLists.size(); j++) {

									DownFileUtil
											.downloadSoleFile(
													tempLists.get(j).img,
													KuWeiApplication.getInstance().getImagePath()
															+ "dimg/").getPath();
									share.setBoolean("navigate", true);
								}
							} else {
								// 本地缺少任一广告图时清空目录并重新下载全部
								for (int j = 0; j < tempLists.size(); j++) {
									AdModel dmodel = tempLists.get(j);
									// An ad's file name is the text after the last slash of its
									// URL. If no stored file has that name, the whole directory is
									// deleted, every ad is downloaded again and the thread
									// returns. For example, with ads a.jpg and b.jpg and only
									// a.jpg stored, b.jpg misses, so both are fetched again.
									// Stored files with no matching ad are kept when nothing
									// misses.
									int index = dmodel.img.lastIndexOf("/");
									String imgname = dmodel.img.substring(index + 1);
									boolean flag = false;
									for (int i = 0; i < files.length; i++) {
										Log.d("zhi", files[i].getName());
										if (imgname.equals(files[i].getName())) {
											flag = true;
											break;
										}
									}
									if (!flag) {
										Log.d("zhi", "break");
										FileUtils.deleteFile(new File(KuWeiApplication
												.getInstance().getImagePath() + "dimg/"));
										for (int k = 0; k < tempLists.size(); k++) {
											DownFileUtil
													.downloadSoleFile(
															tempLists.get(k).img,
															KuWeiApplication.getInstance()
																	.getImagePath() + "dimg/");
										}
										share.setBoolean("navigate", true);
										return;
									}

								}
							}

						}

					}

				}).start();
			} else {
				ToastUtil.showLongToast(resultModel.msg);
			}
		}

		@Override
		public void onFailure(Throwable e, JSONArray errorResponse) {
			manager.closeDialog();
			Log.d("zhi", errorResponse.toString());
		}

		@Override
		public void onFailure(Throwable e, String errorResponse) {
			manager.closeDialog();
			Log.d("zhi", errorResponse);

		}

		@Override
		public void onFailure(Throwable error, JSONObject errorResponse) {
			manager.closeDialog();
			Log.d("zhi", String.valueOf(errorResponse));
		}

		@Override
		public void onFailure(Throwable e) {
			manager.closeDialog();
			e.printStackTrace();
		}
	};

	// 登入成功之后的处理
	JsonHttpResponseHandler loginHandler = new JsonHttpResponseHandler() {
		// Holds the shared userInfo after a successful login so the checks and the log line below
		// can read it.
		LoginInfo userinfo;

		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			LoginManager.getInstance().closeDialog();
			boolean resultLogin = LoginManager.getInstance().doLogin(response,
					OtherLoginActivity.this);
			if (KuWeiApplication.getInstance().isShowLog()) {
				Log.i("_loginHandler", response.toString());
			}
			if (resultLogin) {
				// 第三方登入重置登入的用户名
				KuWeiApplication.getInstance().userInfo.setUserName("");
				userinfo = KuWeiApplication.getInstance().userInfo;
				// 判断推荐人是否填写
				if (userinfo.getUserpid().equals("0") || userinfo.getUserpid().equals("")) {
					Intent intent = new Intent();
					intent.setClass(OtherLoginActivity.this, BindDealerActivity.class);
					startActivityForResult(intent, 200);
				} else {
					//跳转代码
					ActivityUtil.startActivity(OtherLoginActivity.this, HomeActivity.class);
					KuWeiApplication.getInstance().disanfang = true;
					Log.i("userinfo", "userName     " + userinfo.getUserName());
					OtherLoginActivity.this.finish();

				}

			} else {
				ToastUtil.showLongToast(R.string.login_err_psw);
			}
		}

		@Override
		public void onFailure(Throwable e, String errorResponse) {
			LoginManager.getInstance().closeDialog();
			// Any string failure reply shows the wrong-password toast.
			ToastUtil.showLongToast(R.string.login_err_psw);
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			if (KuWeiApplication.getInstance().isShowLog()) {
				Log.e("_loginHandler_onFailureJSONObject", String.valueOf(errorResponse));
			}
			LoginManager.getInstance().closeDialog();
			// Only status code 403 gives a toast here. Other codes show nothing, and a reply
			// without a status shows the generic login error.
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
	protected void onDestroy() {
		// Stops the SDK started in initView before the activity is torn down.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the init flag through changehasInit(false) before the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//还原闪屏
			KuWeiApplication.getInstance().changehasInit(false);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 100 is handled. Request 200 (referrer bound) opens HomeActivity as a
		// third-party login. Request 61 (phone login) checks the shared userInfo's userpid and
		// either asks for a referrer or opens HomeActivity without setting disanfang.
		if (resultCode == 100) {
			switch (requestCode) {
				case 200:// 绑定推荐人返回
					ActivityUtil.startActivity(OtherLoginActivity.this, HomeActivity.class);
					KuWeiApplication.getInstance().disanfang = true;
					Log.i("userinfo",
							"userName     " + KuWeiApplication.getInstance().userInfo.getUserName());
					finish();
					break;
				case 61: //手机号登入
					if (KuWeiApplication.getInstance().userInfo.getUserpid().equals("0")
							|| KuWeiApplication.getInstance().userInfo.getUserpid().equals("")) {
						Intent intent = new Intent();
						intent.setClass(OtherLoginActivity.this, BindDealerActivity.class);
						startActivityForResult(intent, 200);
					} else {
						ActivityUtil.startActivity(OtherLoginActivity.this, HomeActivity.class);
						finish();
					}
					break;
				default:
					break;
			}
		}
	}
}
