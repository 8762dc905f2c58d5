/*
 * Sends form posts to one fixed host path and parses the replies with Gson. request1 logs, wraps
 * the JSON through JsonUtil.zuZhuang, posts it and then replaces the held loading dialog for act.
 * request does the same and also shows that dialog, while upload2 posts files as multipart parts
 * with its own result handler. closeDialog dismisses whichever dialog was made last, and the parse
 * methods read the reply's code, msg or data.
 */
package com.eldero.kuwei.logic;

import android.app.Activity;
import android.util.Log;

import com.eldero.kuwei.KuWeiApplication;
import com.eldero.kuwei.R;
import com.eldero.kuwei.components.ElderoLoadingDialog;
import com.eldero.kuwei.listener.ResponseI;
import com.eldero.kuwei.model.AdModel;
import com.eldero.kuwei.model.GoodsDetailModel;
import com.eldero.kuwei.model.ResultModel;
import com.eldero.kuwei.model.UrlModel;
import com.eldero.kuwei.util.JsonUtil;
import com.eldero.kuwei.util.http.model.AsyncHttpClient;
import com.eldero.kuwei.util.http.model.JsonHttpResponseHandler;
import com.eldero.kuwei.util.http.model.RequestParams;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通用请求: 注册, 找回密码, 广告, 商品详情, 上传图片
 */
public class TopLifeManager {
	private static final String TAG = "TopLifeManager";
	private static final String HOST = "http://api.shop.example/index.php/";
	private static TopLifeManager instance;
	private static AsyncHttpClient client;
	private ElderoLoadingDialog dialog;

	private TopLifeManager() {
	}

	public static TopLifeManager getInstance() {
		if (instance == null) {
			instance = new TopLifeManager();
			client = new AsyncHttpClient();
		}
		return instance;
	}

	/** 发送请求, 显示加载框 */
	public void request(Activity act, JSONObject object, String url, String name, JsonHttpResponseHandler handler) {
		// request1 must run first, because it creates the dialog for act that the next line shows.
		request1(act, object, url, name, handler);
		dialog.show();
	}

	/** 发送请求, 不显示加载框 */
	public void request1(Activity act, JSONObject object, String url, String name, JsonHttpResponseHandler handler) {
		if (KuWeiApplication.getInstance().isShowLog()) {
			Log.i(TAG + name, HOST + url + "---------" + object);
		}
		client.post(act, HOST + url, JsonUtil.zuZhuang(act, object), handler);
		initLoadingDialog(act);
	}

	/**
	 * 上传图片: map 的 "data" 为请求数据, "img" 为图片路径列表; 成功 (code 1000) 时交给 res.OnSuccess, 否则 res.onFailure
	 */
	@SuppressWarnings("unchecked")
	public void upload2(Activity act, String url, String name, Map<String, Object> map, final ResponseI res) {
		// map must hold "data" as a String and "img" as a List of paths; any other type there
		// fails the cast.
		RequestParams params = new RequestParams("data", (String) map.get("data"));
		List<String> paths = (List<String>) map.get("img");
		try {
			for (int i = 0; i < paths.size(); i++) {
				String path = paths.get(i);
				// Each file becomes part img[i], named by the text after its last slash. For
				// example, path /x/y/b.jpg at index 0 gives part img[0] with file name b.jpg.
				params.put("img[" + i + "]", new FileInputStream(path), path.substring(path.lastIndexOf("/") + 1),
						"image/*");
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A file that cannot be opened ends the call before anything is posted or any dialog
			// is made.
			res.onFailure();
			return;
		}
		if (KuWeiApplication.getInstance().isShowLog()) {
			Log.i(TAG + name, HOST + url + "---------" + paths);
		}
		client.post(act, HOST + url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				if (getResult(response).getResult()) {
					closeDialog();
					res.OnSuccess(response);
				} else {
					// A reply whose code is not 1000 takes the same failure path as a network
					// error.
					onFailure(null);
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				onFailure(e);
			}

			@Override
			public void onFailure(Throwable e, JSONArray errorResponse) {
				onFailure(e);
			}

			@Override
			public void onFailure(Throwable e, String content) {
				onFailure(e);
			}

			@Override
			public void onFailure(Throwable e) {
				// All failure overloads end here, so the dialog is closed before res.onFailure is
				// called.
				closeDialog();
				res.onFailure();
			}
		});
		initLoadingDialog(act);
		dialog.show();
	}

	public ResultModel getResult(JSONObject json) {
		// A reply without a code maps to 0, so getResult on it returns false.
		return new Gson().fromJson(json.toString(), ResultModel.class);
	}

	/** 返回数据中的链接 */
	public UrlModel parseUrl(JSONObject json) {
		// The reply must carry data as an object; otherwise optJSONObject gives null and toString
		// throws. parseAd needs an array there in the same way.
		return new Gson().fromJson(json.optJSONObject("data").toString(), UrlModel.class);
	}

	/** 返回数据中的广告列表 */
	public List<AdModel> parseAd(JSONObject json) {
		return new Gson().fromJson(json.optJSONArray("data").toString(), new TypeToken<ArrayList<AdModel>>() {
		}.getType());
	}

	/** 返回数据中的商品详情 */
	public GoodsDetailModel parseGoodsInfo(JSONObject json) {
		return new Gson().fromJson(json.optJSONObject("data").toString(), GoodsDetailModel.class);
	}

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
