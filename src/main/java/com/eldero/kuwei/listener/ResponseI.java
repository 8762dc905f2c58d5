/*
 * TopLifeManager.upload2 calls OnSuccess with the reply on code 1000, and calls onFailure on any
 * other outcome.
 */
package com.eldero.kuwei.listener;

import org.json.JSONObject;

/**
 * 上传结果的回调
 */
public interface ResponseI {
	void OnSuccess(JSONObject json);

	void onFailure();
}
