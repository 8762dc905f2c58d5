/*
 * Posts web-page requests to the server. getDetailData turns the page's data string into a JSON
 * object, wraps it with JsonUtil.zuZhuang and posts it with the caller's handler. One lazily made
 * instance shares a single AsyncHttpClient and holds the loading dialog last made by
 * initLoadingDialog, which closeDialog later dismisses.
 */
package com.eldero.kuwei.logic;

import android.app.Activity;
import android.util.Log;

import com.eldero.kuwei.KuWeiApplication;
import com.eldero.kuwei.R;
import com.eldero.kuwei.components.ElderoLoadingDialog;
import com.eldero.kuwei.util.JsonUtil;
import com.eldero.kuwei.util.http.model.AsyncHttpClient;
import com.eldero.kuwei.util.http.model.JsonHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页 (Html5Activity) 向服务器的请求
 */
public class Html5Manager {
	private static final String TAG = "Html5Manager";
	private static Html5Manager instance;
	private static AsyncHttpClient client;
	private ElderoLoadingDialog dialog;

	private Html5Manager() {
	}

	public static Html5Manager getInstance() {
		// The client is created together with the instance, so it exists for every call made
		// through getInstance.
		if (instance == null) {
			instance = new Html5Manager();
			client = new AsyncHttpClient();
		}
		return instance;
	}

	/**
	 * @param data 页面给出的数据, 如 "{'goods_id':'1','user_id':'2'}"
	 */
	public void getDetailData(Activity act, String url, String data, JsonHttpResponseHandler handler) {
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append("http://api.shop.example/index.php/").append(url);
		JSONObject object;
		try {
			// Text that is not a JSON object stops the method before any request is sent, and the
			// handler is never called.
			object = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		if (KuWeiApplication.getInstance().isShowLog()) {
			Log.i(TAG, urlBuffer.toString() + "---------" + data);
		}
		client.post(act, urlBuffer.toString(), JsonUtil.zuZhuang(act, object), handler);
		// 页面的回调成功时不关闭加载框, 所以这里不显示它
		initLoadingDialog(act);
	}

	public void initLoadingDialog(Activity act) {
		// A dialog still showing from an earlier request is dismissed before the reference is
		// replaced, because closeDialog can only reach the newest one.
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
