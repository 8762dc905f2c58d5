/*
 * Sends the cart requests: each method wraps its fields in a common envelope, posts it through one
 * shared asynchronous HTTP client, then replaces and shows the single loading dialog held by the
 * instance. Nothing here dismisses the dialog when a reply arrives, so the caller's handler is
 * expected to call closeDialog.
 */
package com.eldero.kuwei.logic;

import android.app.Activity;
import android.util.Log;

import com.eldero.kuwei.Constant;
import com.eldero.kuwei.KuWeiApplication;
import com.eldero.kuwei.R;
import com.eldero.kuwei.components.ElderoLoadingDialog;
import com.eldero.kuwei.util.http.model.AsyncHttpClient;
import com.eldero.kuwei.util.http.model.JsonHttpResponseHandler;
import com.eldero.kuwei.util.http.model.RequestParams;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopCarManager {

	private static ShopCarManager instance;
	private static final String TAG = "ShopCarManager";
	private static AsyncHttpClient client;
	private ElderoLoadingDialog dialog;

	/**
	 * Creates the instance and the static client together on the first call, so every later
	 * request reuses that client.
	 */
	public static ShopCarManager getInstance() {
		if (instance == null) {
			instance = new ShopCarManager();
			client = new AsyncHttpClient();
		}
		return instance;
	}

	/**
	 * Mall/showCart
	 */
	public void showCart(Activity act,int userId,
			JsonHttpResponseHandler handler) {
		JSONObject data = new JSONObject();
		StringBuffer urlBuffer = new StringBuffer();
	
		urlBuffer.append("http://www.shop.example/index.php/").append("Mall/showCart");
		JSONObject sendData = new JSONObject();
		try {
			// The envelope carries the time in whole seconds (12345678 ms becomes 12345), the
			// shared system value and the fields nested under "data"; a JSONException is only
			// printed, so the request is still sent with whatever was filled in.
			sendData.put("time", (System.currentTimeMillis()/1000));
			sendData.put("system", Constant.sendParam);
            //user_id
			data.put("user_id", userId);
			
			sendData.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (KuWeiApplication.getInstance().isShowLog()) {
			Log.e(TAG + "showCart", "" + urlBuffer.toString() + "---------"
					+ sendData.toString());
		}
		// The whole envelope travels as one form field named "data" holding its JSON text; post
		// returns at once and the handler is called later.
		client.post(act, urlBuffer.toString(), new RequestParams(
				"data", sendData.toString()), handler);
		initLoadingDialog(act);
		dialog.show();
	}



	/**
	 * 管理购物车的商品数量(Mall/editCart)
	 */
	public void editCart(Activity act,Map<Integer, Integer> map,
			int userId, JsonHttpResponseHandler handler) {

		JSONObject data = new JSONObject();
		StringBuffer urlBuffer = new StringBuffer();
	
		urlBuffer.append("http://www.shop.example/index.php/").append("Mall/editCart");
		JSONObject sendData = new JSONObject();
		StringBuffer ids = new StringBuffer();
		StringBuffer values = new StringBuffer();
		// The first flag keeps a comma off the front: for 3 mapped to 2 and 7 mapped to 1, visited
		// in that order, ids becomes "3,7" and values "2,1"; an empty map sends two empty strings.
		boolean first = true;
		// comma-separated goods ids and their quantities, in matching order
		for (Integer id : map.keySet()) {
			if (first) {
				first = false;
			} else {
				ids.append(",");
				values.append(",");	
			}
			ids.append(id);
			values.append(map.get(id));
		}
		try {
			sendData.put("time", (System.currentTimeMillis()/1000));
			sendData.put("system", Constant.sendParam);
            //user_id
			data.put("user_id", userId);
			data.put("goods_id_list", ids.toString());
			data.put("goods_num_list", values.toString());
			
			sendData.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (KuWeiApplication.getInstance().isShowLog()) {
			Log.e(TAG + "editCart", "" + urlBuffer.toString() + "---------"
					+ sendData.toString());
		}
		client.post(act, urlBuffer.toString(), new RequestParams(
				"data", sendData.toString()), handler);
		initLoadingDialog(act);
		dialog.show();
	
	}
	
	
	/**
	 * Dismisses a dialog still showing from an earlier request before replacing it, since the
	 * field holds only one dialog and the old one would stay on screen unreachable.
	 */
	public void initLoadingDialog(Activity act) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = new ElderoLoadingDialog(act, R.style.CustomProgressDialog);
	}
	
	public void closeDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
}
