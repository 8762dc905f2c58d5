/*
 * Wraps request data in an envelope with the send time in seconds and Constant.sendParam, then
 * sends it as the single form field "data".
 */
package com.eldero.kuwei.util;

import android.content.Context;

import com.eldero.kuwei.Constant;
import com.eldero.kuwei.util.http.model.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	/**
	 * 组装请求参数: data = {time, system, data}
	 */
	public static RequestParams zuZhuang(Context context, JSONObject object) {
		return new RequestParams("data", zuZhuang1(context, object));
	}

	public static String zuZhuang1(Context context, JSONObject object) {
		JSONObject sendData = new JSONObject();
		try {
			// Converts to seconds; for example, 12345678 ms becomes 12345 after integer division.
			sendData.put("time", System.currentTimeMillis() / 1000);
			sendData.put("system", Constant.sendParam);
			sendData.put("data", object);
		} catch (JSONException e) {
			// On an exception the partly filled envelope is still returned.
			e.printStackTrace();
		}
		return sendData.toString();
	}
}
