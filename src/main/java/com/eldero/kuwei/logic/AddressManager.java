/*
 * Manages a user's shipping addresses on the server: listing them, adding, editing and deleting
 * one, and reading or setting the default. Each method wraps its fields in the same envelope: the
 * Unix time in seconds, Constant.sendParam under "system", and a nested "data" object. It posts
 * this as the form parameter "data" through the shared AsyncHttpClient and then shows a loading
 * dialog. Replies go only to the caller's handler, and the single dialog field is replaced by
 * every request.
 */
package com.eldero.kuwei.logic;

import android.app.Activity;
import android.util.Log;

import com.eldero.kuwei.Constant;
import com.eldero.kuwei.KuWeiApplication;
import com.eldero.kuwei.R;
import com.eldero.kuwei.components.ElderoLoadingDialog;
import com.eldero.kuwei.model.ReceiveAddress;
import com.eldero.kuwei.util.http.model.AsyncHttpClient;
import com.eldero.kuwei.util.http.model.JsonHttpResponseHandler;
import com.eldero.kuwei.util.http.model.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressManager {
	private static final String TAG = "AddressManager";
	private static AddressManager instance;
	/**
	 * Static and assigned only in getInstance, alongside the first instance, so all address
	 * requests share one client.
	 */
	private static AsyncHttpClient client;
	/**
	 * Dialog of the latest request; it stays visible until closeDialog runs or another request
	 * replaces it.
	 */
	private ElderoLoadingDialog dialog;
	
	public static AddressManager getInstance() {
		if(instance == null) {
			instance = new AddressManager();
			client = new AsyncHttpClient();
		}
		return instance;
	}
	
	// 查询收货地址列表
	public void getAddressList(Activity act, int user_id, JsonHttpResponseHandler res) {
		JSONObject postData = new JSONObject();
		StringBuffer url = new StringBuffer();
		url.append("http://www.service.example/index.php/").append("Mall/getAddressList");
		
		JSONObject params = new JSONObject();
		try {
			// Integer division keeps whole seconds, so 12,345 ms is sent as 12.
			long times = System.currentTimeMillis()/1000;
			params.put("time", times);
			params.put("system", Constant.sendParam);
			
			postData.put("user_id", user_id);
			
			params.put("data", postData);
		} catch (JSONException e) {
			// A failed put is only printed, and the request is still posted with the fields added
			// so far.
			e.printStackTrace();
		}
		if(KuWeiApplication.getInstance().isShowLog()) {
			Log.e(TAG+"getAddressList", url.toString()+"---------"+params.toString());
		}
		// The post returns at once and res receives the reply later; the dialog is created and
		// shown only after the request has been queued.
		client.post(act, url.toString(), new RequestParams("data", params.toString()), res);
		initLoadingDialog(act);
		dialog.show();
	}
	
	// 新增收货地址
	public void newAddress(Activity act, ReceiveAddress address, int user_id, JsonHttpResponseHandler res) {
		JSONObject postData = new JSONObject();
		StringBuffer url = new StringBuffer();
		url.append("http://www.service.example/index.php/").append("Mall/newAddress");
		
		JSONObject params = new JSONObject();
		try {
			long times = System.currentTimeMillis()/1000;
			params.put("time", times);
			params.put("system", Constant.sendParam);
			
			postData.put("user_id", user_id);
			// address must not be null, because a NullPointerException here is not caught by the
			// JSONException handler. The model's tel is sent as "phone" and its postalcode as
			// "postcode".
			postData.put("address", address.getAddress());
			postData.put("phone", address.getTel());
			postData.put("name", address.getName());
			postData.put("province", address.getProvince());
			postData.put("city", address.getCity());
			postData.put("area", address.getArea());
			postData.put("postcode", address.getPostalcode());
			
			params.put("data", postData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(KuWeiApplication.getInstance().isShowLog()) {
			Log.e(TAG+"newAddress", url.toString()+"---------"+params.toString());
		}
		client.post(act, url.toString(), new RequestParams("data", params.toString()), res);
		initLoadingDialog(act);
		dialog.show();
	}
	
	// 修改收货地址
	public void editAddress(Activity act, ReceiveAddress address, int user_id, JsonHttpResponseHandler res) {
		JSONObject postData = new JSONObject();
		StringBuffer url = new StringBuffer();
		url.append("http://www.service.example/index.php/").append("Mall/editAddress");
		
		JSONObject params = new JSONObject();
		try {
			long times = System.currentTimeMillis()/1000;
			params.put("time", times);
			params.put("system", Constant.sendParam);
			
			postData.put("user_id", user_id);
			postData.put("address", address.getAddress());
			postData.put("phone", address.getTel());
			postData.put("name", address.getName());
			postData.put("province", address.getProvince());
			postData.put("city", address.getCity());
			postData.put("area", address.getArea());
			postData.put("postcode", address.getPostalcode());
			// Same fields as newAddress plus "address_id", taken from address.getId().
			postData.put("address_id", address.getId());
			
			params.put("data", postData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(KuWeiApplication.getInstance().isShowLog()) {
			Log.e(TAG+"newAddress", url.toString()+"---------"+params.toString());
		}
		client.post(act, url.toString(), new RequestParams("data", params.toString()), res);
		initLoadingDialog(act);
		dialog.show();
	}
	
	// 删除收货地址
	public void deleteAddress(Activity act, int add_id, int user_id, JsonHttpResponseHandler res) {
		JSONObject postData = new JSONObject();
		StringBuffer url = new StringBuffer();
		url.append("http://www.service.example/index.php/").append("Mall/deleteAddress");
		
		JSONObject params = new JSONObject();
		try {
			long times = System.currentTimeMillis()/1000;
			params.put("time", times);
			params.put("system", Constant.sendParam);
			
			postData.put("user_id", user_id);
			// The add_id argument is sent under the key "address_id", the same key editAddress and
			// setDefaultAddress use.
			postData.put("address_id", add_id);
			
			params.put("data", postData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(KuWeiApplication.getInstance().isShowLog()) {
			Log.e(TAG+"newAddress", url.toString()+"---------"+params.toString());
		}
		client.post(act, url.toString(), new RequestParams("data", params.toString()), res);
		initLoadingDialog(act);
		dialog.show();
	}
	
	// 查询默认收货地址
	public void getDefaultAddress(Activity act, int user_id, JsonHttpResponseHandler res) {
		JSONObject postData = new JSONObject();
		StringBuffer url = new StringBuffer();
		// Only user_id is sent; the reply to res carries the default address.
		url.append("http://www.service.example/index.php/").append("Mall/getDefaultAddress");
		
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
			Log.e(TAG+"newAddress", url.toString()+"---------"+params.toString());
		}
		client.post(act, url.toString(), new RequestParams("data", params.toString()), res);
		initLoadingDialog(act);
		dialog.show();
	}
	
	// 设置默认收货地址
	public void setDefaultAddress(Activity act, int address_id, int user_id, JsonHttpResponseHandler res) {
		JSONObject postData = new JSONObject();
		StringBuffer url = new StringBuffer();
		url.append("http://www.service.example/index.php/").append("Mall/setDefaultAddress");
		
		JSONObject params = new JSONObject();
		try {
			long times = System.currentTimeMillis()/1000;
			params.put("time", times);
			params.put("system", Constant.sendParam);
			
			postData.put("user_id", user_id);
			// Both ids go in the nested data object, user_id first, then address_id.
			postData.put("address_id", address_id);
			
			params.put("data", postData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(KuWeiApplication.getInstance().isShowLog()) {
			Log.e(TAG+"newAddress", url.toString()+"---------"+params.toString());
		}
		client.post(act, url.toString(), new RequestParams("data", params.toString()), res);
		initLoadingDialog(act);
		dialog.show();
	}
	
	/**
	 * Dismisses a dialog still showing from an earlier request, then builds a new one bound to
	 * act; the request methods call show() right after.
	 */
	public void initLoadingDialog(Activity act) {
			if(dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = new ElderoLoadingDialog(act, R.style.CustomProgressDialog);
	}
	
	/**
	 * Hides the current dialog if there is one and it is showing; the object is kept until the
	 * next request replaces it.
	 */
	public void closeDialog() {
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
