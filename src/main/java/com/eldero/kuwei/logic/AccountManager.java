/*
 * Sends account requests as asynchronous HTTP POSTs to one server and shows a loading dialog while
 * each is pending; the requests cover marking a user, reading and editing profile fields, saving
 * ID card images, fetching the head image and listing ads. Every request method builds the same
 * envelope: a JSON object with the current Unix time in seconds, Constant.sendParam under
 * "system", and the call's own fields nested under "data". That envelope is turned into a string
 * and posted as the single form parameter "data". The reply goes only to the caller's handler, and
 * getResult can turn a reply into a ResultModel. The singleton's one AsyncHttpClient and one
 * dialog field are shared by all calls, so each new request replaces the previous request's
 * dialog.
 */
package com.eldero.kuwei.logic;

import android.app.Activity;
import android.util.Log;

import com.eldero.kuwei.Constant;
import com.eldero.kuwei.KuWeiApplication;
import com.eldero.kuwei.R;
import com.eldero.kuwei.components.ElderoLoadingDialog;
import com.eldero.kuwei.model.ResultModel;
import com.eldero.kuwei.util.http.model.AsyncHttpClient;
import com.eldero.kuwei.util.http.model.JsonHttpResponseHandler;
import com.eldero.kuwei.util.http.model.RequestParams;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountManager {
	private static final String TAG = "AccountManager";
	private static AccountManager instance;
	/**
	 * Static and set only inside getInstance, together with the first instance; every request
	 * method posts through this one client.
	 */
	private static AsyncHttpClient client;
	
	// 性别
	public static String sex_key = "sex";
	// 城市
	public static String city_key = "city";
	// 邮箱
	public static String email_key = "email";
	// 个人简介
	public static String introduction_key = "introduction";
	// 生日
	public static String brith_key = "birthday";
	// 昵称
	public static String name_key = "nickname";
	// 新密码
	public static String newpwd_key = "passwd";
	
	/**
	 * Loading dialog of the most recent request; initLoadingDialog replaces it on each call, and
	 * nothing here hides it after a reply except closeDialog or the next request.
	 */
	private ElderoLoadingDialog dialog;
	
	public static AccountManager getInstance() {
		// Created lazily on the first call; later calls return the same object and keep the same
		// client.
		if(instance == null) {
			instance = new AccountManager();
			client = new AsyncHttpClient();
		}
		return instance;
	}
	
	// 标记
	public void mark(Activity act, int user_id, JsonHttpResponseHandler res) {
		// user_id goes inside the nested "data" object, not at the top level of the envelope.
		JSONObject postData = new JSONObject();
		StringBuffer url = new StringBuffer();
		url.append("http://www.service.example/index.php/").append("User/mark");
		
		JSONObject params = new JSONObject();
		try {
			// Whole seconds since the epoch: integer division drops the milliseconds, so 12,345 ms
			// becomes 12.
			long times = System.currentTimeMillis()/1000;
			params.put("time", times);
			params.put("system", Constant.sendParam);
			
			postData.put("user_id", user_id);
			
			params.put("data", postData);
		} catch (JSONException e) {
			// A failed put is only printed; the request is still posted with whatever fields were
			// added before it.
			e.printStackTrace();
		}
		// Logging depends on the application-wide flag and writes the whole envelope, including
		// user_id, at error level.
		if(KuWeiApplication.getInstance().isShowLog()) {
			Log.e(TAG+"getAddressList", url.toString()+"---------"+params.toString());
		}
		// post only starts the request; the reply arrives later through res, so the dialog below
		// appears after the request is already under way.
		client.post(act, url.toString(), new RequestParams("data", params.toString()), res);
		// Dismisses any dialog still showing from an earlier request and builds a new one on act
		// before it is shown.
		initLoadingDialog(act);
		dialog.show();
	}
	
	// 查询是否标记
	public void checkMark(Activity act, int user_id, JsonHttpResponseHandler res) {
		JSONObject postData = new JSONObject();
		StringBuffer url = new StringBuffer();
		url.append("http://www.service.example/index.php/").append("User/checkMark");
		
		JSONObject params = new JSONObject();
		try {
			long times = System.currentTimeMillis()/1000;
			params.put("time", times);
			params.put("system", Constant.sendParam);
			
			postData.put("user_id", user_id);
			
			params.put("data", postData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(KuWeiApplication.getInstance().isShowLog()) {
			Log.e(TAG+"getAddressList", url.toString()+"---------"+params.toString());
		}
		client.post(act, url.toString(), new RequestParams("data", params.toString()), res);
		initLoadingDialog(act);
		dialog.show();
	}
	
	// 显示个人信息
	public void showInfo(Activity act, int user_id, JsonHttpResponseHandler res) {
		JSONObject postData = new JSONObject();
		StringBuffer url = new StringBuffer();
		url.append("http://www.service.example/index.php/").append("UserInfo/showInfo");
		
		JSONObject params = new JSONObject();
		try {
			long times = System.currentTimeMillis()/1000;
			params.put("time", times);
			params.put("system", Constant.sendParam);
			postData.put("user_id", user_id);
			params.put("data", postData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(KuWeiApplication.getInstance().isShowLog()) {
			Log.e(TAG+"getAddressList", url.toString()+"---------"+params.toString());
		}
		client.post(act, url.toString(), new RequestParams("data", params.toString()), res);
		initLoadingDialog(act);
		dialog.show();
	}
	
	// 修改用户信息
	public void updateInfo(Activity act, int type, int user_id, String value, JsonHttpResponseHandler res) {
		// type is passed through unchecked beside the new value, which is sent under the key
		// "val".
		JSONObject postData = new JSONObject();
		StringBuffer url = new StringBuffer();
		url.append("http://www.service.example/index.php/").append("UserInfo/editorInfo");
		
		JSONObject params = new JSONObject();
		try {
			long times = System.currentTimeMillis()/1000;
			params.put("time", times);
			params.put("system", Constant.sendParam);
			postData.put("user_id", user_id);
			postData.put("type", type);
			postData.put("val", value);
			params.put("data", postData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(KuWeiApplication.getInstance().isShowLog()) {
			Log.e(TAG+"修改用户信息", url.toString()+"---------"+params.toString());
		}
		client.post(act, url.toString(), new RequestParams("data", params.toString()), res);
		initLoadingDialog(act);
		dialog.show();
	}
	
	// 修改个人信息
	public void update(Activity act, int uid, String npwd, String key, String value, JsonHttpResponseHandler res) {
		// uid and the new password npwd travel with a single key/value pair in the same request,
		// so one call changes one field.
		JSONObject postData = new JSONObject();
		StringBuffer url = new StringBuffer();
		url.append("http://www.service.example/index.php/").append("UserInfo/save_info");
		JSONObject params = new JSONObject();
		try {
			long times = System.currentTimeMillis()/1000;
			params.put("time", times);
			params.put("system", Constant.sendParam);
			postData.put("uid", uid);
			postData.put("npwd", npwd);
			postData.put("key", key);
			postData.put("value", value);
			params.put("data", postData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(KuWeiApplication.getInstance().isShowLog()) {
			// 请求中含有密码，只记录地址
			Log.e(TAG+"getAddressList", url.toString());
		}
		client.post(act, url.toString(), new RequestParams("data", params.toString()), res);
		initLoadingDialog(act);
		dialog.show();
	}
	
	// 保存身份证信息
	public void saveIdImg(Activity act, int user_id, int type, String idcard, JsonHttpResponseHandler handler) {
		JSONObject postData = new JSONObject();
		StringBuffer url = new StringBuffer();
		url.append("http://www.service.example/index.php/").append("UserInfo/saveIdImg");
		
		JSONObject params = new JSONObject();
		try {
			long times = System.currentTimeMillis()/1000;
			params.put("time", times);
			params.put("system", Constant.sendParam);
			postData.put("user_id", user_id);
			// type picks the field: 1 stores idcard as "cardimg", 2 as "cardimg2", and any other
			// value sends only user_id.
			if(type == 1) {
				postData.put("cardimg", idcard);
			} else if(type == 2) {
				postData.put("cardimg2", idcard);
			}
			params.put("data", postData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(KuWeiApplication.getInstance().isShowLog()) {
			Log.e(TAG+"saveIdImg", url.toString()+"---------"+params.toString());
		}
		client.post(act, url.toString(), new RequestParams("data", params.toString()), handler);
		initLoadingDialog(act);
		dialog.show();
	}
	
	// 查询头像
	public void getHead(Activity act, int user_id, JsonHttpResponseHandler handler) {
		JSONObject postData = new JSONObject();
		StringBuffer url = new StringBuffer();
		url.append("http://www.service.example/index.php/").append("UserInfo/show_headimg");
		
		JSONObject params = new JSONObject();
		try {
			long times = System.currentTimeMillis()/1000;
			params.put("time", times);
			params.put("system", Constant.sendParam);
			postData.put("user_id", user_id);
			params.put("data", postData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(KuWeiApplication.getInstance().isShowLog()) {
			Log.e(TAG+"getAddressList", url.toString()+"---------"+params.toString());
		}
		client.post(act, url.toString(), new RequestParams("data", params.toString()), handler);
		initLoadingDialog(act);
		dialog.show();
	}
	
	// 查询广告列表
	public void guanggao(Activity act, int ad_type, JsonHttpResponseHandler res) {
		// ad_type is the only data field; unlike the other requests, no user id is sent.
		JSONObject postData = new JSONObject();
		StringBuffer url = new StringBuffer();
		url.append("http://www.service.example/index.php/").append("Game/getAdList");
		JSONObject params = new JSONObject();
		try {
			long times = System.currentTimeMillis()/1000;
			params.put("time", times);
			params.put("system", Constant.sendParam);
			postData.put("ad_type", ad_type);
			params.put("data", postData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(KuWeiApplication.getInstance().isShowLog()) {
			Log.e(TAG+"getAddressList", url.toString()+"---------"+params.toString());
		}
		client.post(act, url.toString(), new RequestParams("data", params.toString()), res);
		initLoadingDialog(act);
		dialog.show();
	}
	
	/**
	 * Hides the previous dialog if it is still up, so two never stack. It then creates a new one
	 * bound to act without showing it, which leaves the show() call to the request methods.
	 */
	public void initLoadingDialog(Activity act) {
			if(dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = new ElderoLoadingDialog(act, R.style.CustomProgressDialog);
	}
	
	/**
	 * Does nothing when no request has created a dialog yet or the current one is already hidden.
	 */
	public void closeDialog() {
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	/**
	 * A default Gson maps the reply onto ResultModel. Any exception is printed and null is
	 * returned, including a null response or JSON that does not fit, so callers must check the
	 * result.
	 */
	public ResultModel getResult(JSONObject response) {
		Gson gson;
		ResultModel rst = null;
		try {
			GsonBuilder gsonb = new GsonBuilder();  
            gson = gsonb.create();
			rst = gson.fromJson(response.toString() , ResultModel.class);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return rst;
	}
}
