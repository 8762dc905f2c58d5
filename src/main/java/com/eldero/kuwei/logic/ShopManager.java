/*
 * Sends the mall requests for goods lists, categories, search, group-buy goods, index advertising
 * and comments, and turns reply JSON into model lists with Gson. Every request method builds the
 * same envelope of time, system value and a nested "data" object, posts it as one form field
 * through the shared asynchronous client, then recreates the single loading dialog, showing it
 * only when asked. Replies reach the caller's handler, which can pass the JSON to the matching
 * parse method and call closeDialog; the parse methods keep no state and need no prior request.
 */
package com.eldero.kuwei.logic;

import android.app.Activity;
import android.util.Log;

import com.eldero.kuwei.Constant;
import com.eldero.kuwei.KuWeiApplication;
import com.eldero.kuwei.R;
import com.eldero.kuwei.components.ElderoLoadingDialog;
import com.eldero.kuwei.model.AdModel;
import com.eldero.kuwei.model.GoodsListLeftModel;
import com.eldero.kuwei.model.ResultModel;
import com.eldero.kuwei.model.SearchModel;
import com.eldero.kuwei.model.TuanGoodsListModel;
import com.eldero.kuwei.util.http.model.AsyncHttpClient;
import com.eldero.kuwei.util.http.model.JsonHttpResponseHandler;
import com.eldero.kuwei.util.http.model.RequestParams;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopManager {

	private static ShopManager instance;
	private static final String TAG = "ShopManager";
	private static AsyncHttpClient client;
	private ElderoLoadingDialog dialog;

	/**
	 * Creates the instance and the static client together on the first call, so all requests share
	 * one client.
	 */
	public static ShopManager getInstance() {
		if (instance == null) {
			instance = new ShopManager();
			client = new AsyncHttpClient();
		}
		return instance;
	}

	/**
	 *  Mall/getGoodsList
	 */
	public void getGoodsList(Activity act,int type,int start,int limit,
			int userId, JsonHttpResponseHandler handler,boolean show) {
		
		JSONObject data = new JSONObject();
		StringBuffer urlBuffer = new StringBuffer();
	
		urlBuffer.append("http://www.shop.example/index.php/").append("Mall/getGoodsList");
		JSONObject sendData = new JSONObject();
		try {
			// Time is sent in whole seconds (12345678 ms becomes 12345); a JSONException is only
			// printed, so the request still goes out with whatever fields were set before it.
			sendData.put("time", (System.currentTimeMillis()/1000));
			sendData.put("system", Constant.sendParam);
            //type 
			data.put("type", type);
			// start limit
			data.put("start", start);
			// start and limit are passed on unchanged; nothing here checks their range.
			data.put("limit", limit);
			//user_id
			data.put("user_id", userId);
			
			sendData.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (KuWeiApplication.getInstance().isShowLog()) {
			Log.e(TAG + "_getGoodsList", "" + urlBuffer.toString() + "---------"
					+ sendData.toString());
		}
		// Returns at once; the reply reaches the handler after the dialog below has been created.
		client.post(act, urlBuffer.toString(), new RequestParams(
				"data", sendData.toString()), handler);
		// The dialog is recreated even when show is false, so a dialog left showing from an
		// earlier request is dismissed either way.
		initLoadingDialog(act);
		if (show) {
			dialog.show();
		}
		
	}
	// 广告 
	/**
	 * Mall/getMallIndex
	 */
	public void guanggao(Activity act,int user_id,int ad_type,int start,int limit,JsonHttpResponseHandler handler) {
		
		JSONObject data = new JSONObject();
		StringBuffer urlBuffer = new StringBuffer();
		
		urlBuffer.append("http://www.shop.example/index.php/").append("Mall/getMallIndex");
		JSONObject sendData = new JSONObject();
		try {
			sendData.put("time", (System.currentTimeMillis()/1000));
			sendData.put("system", Constant.sendParam);
			//user_id
			data.put("user_id", user_id);
			// ad_type
			
			data.put("ad_type", ad_type);
			
			
			// start
			data.put("start", start);
			// limit
			data.put("limit", limit);
			sendData.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (KuWeiApplication.getInstance().isShowLog()) {
			Log.e(TAG + "getAddressList", "" + urlBuffer.toString() + "---------"
					+ sendData.toString());
		}
		client.post(act, urlBuffer.toString(), new RequestParams(
				"data", sendData.toString()), handler);
		// Here the dialog is only created, never shown, so this request runs with no visible
		// loading indicator while still dismissing one left from an earlier call.
		initLoadingDialog(act);
	}
	

	
	/**
	 * Gson reads the array's JSON text into AdModel objects through a TypeToken so the element
	 * type survives erasure; any exception is printed and the fresh list comes back empty rather
	 * than null.
	 */
	public List<AdModel> parseAddLists(JSONArray object) {
		List<AdModel> lists = new ArrayList<AdModel>();
		try {
			GsonBuilder gsonb = new GsonBuilder();  
	        Gson gson = gsonb.create();   
	        
	        lists.addAll(gson.fromJson(
	        		object.toString(),
	                new TypeToken<ArrayList<AdModel>>() {
	                }.getType()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lists;
	}
	
	/**
	 *  Mall/search 搜索商品 
	 */
	public void searchGoods(Activity act,
			String keyword,int userId,int first,int last,
			JsonHttpResponseHandler handler,boolean show) {

		JSONObject data = new JSONObject();
		StringBuffer urlBuffer = new StringBuffer();
	
		urlBuffer.append("http://www.shop.example/index.php/").append("Mall/search");
		JSONObject sendData = new JSONObject();
		try {
			sendData.put("time", (System.currentTimeMillis()/1000));
			sendData.put("system", Constant.sendParam);
            //keyword
			data.put("keyword", keyword);
			//user_id
			data.put("user_id", userId);
			// start limit
			data.put("start", first);
			// The first and last arguments are sent as start and limit respectively, unchanged.
			data.put("limit", last);
			
			sendData.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (KuWeiApplication.getInstance().isShowLog()) {
			Log.e(TAG + "getAddressList", "" + urlBuffer.toString() + "---------"
					+ sendData.toString());
		}
		client.post(act, urlBuffer.toString(), new RequestParams(
				"data", sendData.toString()), handler);
		initLoadingDialog(act);
		if (show) {
			dialog.show();
		}
		
	}
	
	/**
	 * Mall/comment 发表评论
	 */
	public void shopComment(Activity act,int user_id,
			String goods_id, int order_id, String attr, 
			String content, int score, JsonHttpResponseHandler handler) {

		JSONObject data = new JSONObject();
		StringBuffer urlBuffer = new StringBuffer();
	
		urlBuffer.append("http://www.shop.example/index.php/").append("Mall/comment");
		JSONObject sendData = new JSONObject();
		try {
			sendData.put("time", (System.currentTimeMillis()/1000));
			sendData.put("system", Constant.sendParam);
			//user_id
			data.put("user_id", user_id);
            //goods_id
			data.put("goods_id", goods_id);
			//content
			data.put("content", content);
			// order_id
			data.put("order_id", order_id);
			//goods_attr
			data.put("goods_attr", attr);
			//score
			data.put("score", score);
			
			sendData.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (KuWeiApplication.getInstance().isShowLog()) {
			Log.e(TAG + "getAddressList", "" + urlBuffer.toString() + "---------"
					+ sendData.toString());
		}
		client.post(act, urlBuffer.toString(), new RequestParams(
				"data", sendData.toString()), handler);
		// As in guanggao, the dialog is created but not shown; goods_id and goods_attr go as
		// strings, order_id and score as numbers.
		initLoadingDialog(act);
	}

	
	
	/**
	 * Dismisses a dialog still showing before replacing it, because the single field would
	 * otherwise lose the only reference to it and leave it on screen.
	 */
	public void initLoadingDialog(Activity act) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = new ElderoLoadingDialog(act, R.style.CustomProgressDialog);
	}
	
	/**
	 * Does nothing when no dialog exists or it is already hidden, so handlers can call it on every
	 * reply.
	 */
	public void closeDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	/**
	 * Mall/goodsCat
	 * */
	public void getGoodsCat(Activity act,
			int userId, JsonHttpResponseHandler handler,boolean show) {
		JSONObject data = new JSONObject();
		StringBuffer urlBuffer = new StringBuffer();
	
		urlBuffer.append("http://www.shop.example/index.php/").append("Mall/goodsCat");
		JSONObject sendData = new JSONObject();
		try {
			sendData.put("time", (System.currentTimeMillis()/1000));
			sendData.put("system", Constant.sendParam);
			//user_id
			data.put("user_id", userId);
			sendData.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (KuWeiApplication.getInstance().isShowLog()) {
			Log.e(TAG + "_getGoodsList", "" + urlBuffer.toString() + "---------"
					+ sendData.toString());
		}
		client.post(act, urlBuffer.toString(), new RequestParams(
				"data", sendData.toString()), handler);
		initLoadingDialog(act);
		if (show) {
			dialog.show();
		}
		
	}
	
	
	/**
	 * Expects the reply's top-level "data" to be an array; if it is missing or not an array the
	 * JSONException is printed and the empty list made at the start is returned. Gson's own parse
	 * exceptions are not caught here.
	 */
	public List<GoodsListLeftModel> parseGoodsListLeft(JSONObject object) {
		List<GoodsListLeftModel> lists = new ArrayList<GoodsListLeftModel>();
		try {
			GsonBuilder gsonb = new GsonBuilder();  
			Gson gson = gsonb.create();
			lists = gson.fromJson(
					object.getJSONArray("data").toString(),
	                new TypeToken<ArrayList<GoodsListLeftModel>>() {
	                }.getType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lists;
	}
	
	/**
	 * 商品分类列表
	 * Mall/catGoodslist
	 * */
	public void getCatGoodsList(Activity act,
			int userId,String cat_id, int first, int last, 
			JsonHttpResponseHandler handler,boolean show) {
		JSONObject data = new JSONObject();
		StringBuffer urlBuffer = new StringBuffer();
	
		urlBuffer.append("http://www.shop.example/index.php/").append("Mall/catGoodslist");
		JSONObject sendData = new JSONObject();
		try {
			sendData.put("time", (System.currentTimeMillis()/1000));
			sendData.put("system", Constant.sendParam);
			//user_id
			data.put("user_id", userId);
			// cat_id is sent as a string; a null cat_id leaves the key out, because JSONObject.put
			// drops a name given a null value.
			data.put("cat_id", cat_id);
			data.put("start", first);
			data.put("limit", last);
			sendData.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (KuWeiApplication.getInstance().isShowLog()) {
			Log.e(TAG + "_getGoodsList", "" + urlBuffer.toString() + "---------"
					+ sendData.toString());
		}
		client.post(act, urlBuffer.toString(), new RequestParams(
				"data", sendData.toString()), handler);
		initLoadingDialog(act);
		if (show) {
			dialog.show();
		}
		
	}
	
	/**
	 * Reads one level deeper than parseGoodsListLeft, the array under "list" inside the "data"
	 * object, as in {"data":{"list":[...]}}; a missing level gives the empty list.
	 */
	public List<SearchModel> parseCatGoodsList(JSONObject object) {
		List<SearchModel> lists = new ArrayList<SearchModel>();
		try {
			GsonBuilder gsonb = new GsonBuilder();  
			Gson gson = gsonb.create();
			lists = gson.fromJson(
					object.getJSONObject("data")
					.getJSONArray("list").toString(),
	                new TypeToken<ArrayList<SearchModel>>() {
	                }.getType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lists;
	}
	
	/**
	 * 获取团购活动 
	 * Mall/getGroupGoodsList
	 * 
	 * */
	public void getTuanGoods(Activity act,
			int userId, JsonHttpResponseHandler handler,boolean show) {
		JSONObject data = new JSONObject();
		StringBuffer urlBuffer = new StringBuffer();
	
		urlBuffer.append("http://www.shop.example/index.php/").append("Mall/getGroupGoodsList");
		JSONObject sendData = new JSONObject();
		try {
			sendData.put("time", (System.currentTimeMillis()/1000));
			sendData.put("system", Constant.sendParam);
			//user_id
			data.put("user_id", userId);
			sendData.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (KuWeiApplication.getInstance().isShowLog()) {
			Log.e(TAG + "_getTuanGoodsList", "" + urlBuffer.toString() + "---------"
					+ sendData.toString());
		}
		client.post(act, urlBuffer.toString(), new RequestParams(
				"data", sendData.toString()), handler);
		initLoadingDialog(act);
		if (show) {
			dialog.show();
		}
		
	}
	
	/**
	 * Same reply shape as parseCatGoodsList, mapped to group-buy models.
	 */
	public List<TuanGoodsListModel> parseTuanGoods(JSONObject object) {
		List<TuanGoodsListModel> lists = new ArrayList<TuanGoodsListModel>();
		try {
			GsonBuilder gsonb = new GsonBuilder();  
			Gson gson = gsonb.create();
			lists = gson.fromJson(
					object.getJSONObject("data")
					.getJSONArray("list").toString(),
	                new TypeToken<ArrayList<TuanGoodsListModel>>() {
	                }.getType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lists;
	}

	/**
	 * Maps the whole reply onto ResultModel; returns null when Gson throws, so callers must check
	 * before use.
	 */
	public ResultModel getResult(JSONObject json){
		ResultModel model = null;
		try {
			GsonBuilder gsonb = new GsonBuilder();  
			Gson gson = gsonb.create();
			model = gson.fromJson(json.toString(), ResultModel.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}
	
}
