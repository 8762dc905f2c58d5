/*
 * Handles login, a reachability check by ping, and reading an account flag from reply JSON,
 * sharing one asynchronous client and one loading dialog per instance. Login posts a raw JSON body
 * rather than the envelope the mall requests use.
 */
package com.eldero.kuwei.logic;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.eldero.kuwei.KuWeiApplication;
import com.eldero.kuwei.R;
import com.eldero.kuwei.components.ElderoLoadingDialog;
import com.eldero.kuwei.util.http.model.AsyncHttpClient;
import com.eldero.kuwei.util.http.model.JsonHttpResponseHandler;

import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicManager {

	private static TopicManager instance;
	private static final String TAG = "TopicManager";
	private static AsyncHttpClient client;
	private ElderoLoadingDialog dialog;

	/**
	 * Private, so getInstance is the only way in, and it also creates the shared client.
	 */
	private TopicManager() {
	}

	public static TopicManager getInstance() {
		if (instance == null) {
			instance = new TopicManager();
			client = new AsyncHttpClient();
		}
		return instance;
	}

	/**
	 * User/login
	 */
	public void Login(Activity act,String userId, String pwd,
			JsonHttpResponseHandler handler) {

		JSONObject data = new JSONObject();
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append("http://www.shop.example/index.php/").append("User/login");
		try {
			data.put("name", userId);
			data.put("password", pwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity stringEntity = null;
		try {
			// Name and password go as a UTF-8 JSON body with content type application/json; the
			// log line below prints the user id only.
			stringEntity = new StringEntity(data.toString(), "UTF-8");
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		if (KuWeiApplication.getInstance().isShowLog()) {
			Log.e(TAG + "_Login", "" + urlBuffer.toString() + "---------"
					+ userId);
		}
		client.post(act, urlBuffer.toString(), stringEntity,
				"application/json", handler);
		initLoadingDialog(act);
		dialog.show();
	}

	/**
	 * 检查服务器是否联通
	 */
	public void pingServer(Activity act,final String serverUrl,final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				Runtime run = Runtime.getRuntime();
				Process proc = null;
				try {
					// strip the "http://" prefix to get the host
					String host = serverUrl.substring(7);
					String str = "ping -c 1 -W 5 "+host;
					// Sends one echo request and waits at most 5 seconds; waitFor blocks this
					// worker thread, not the caller.
					proc = run.exec(new String[] { "ping", "-c", "1", "-W", "5", host });
					int result = proc.waitFor();
					if (KuWeiApplication.getInstance().isShowLog()) {
						System.out.println(str+"---result=" + result);
					}
					Message msg = new Message();
					// The ping exit status becomes msg.what, 0 meaning a reply came back; after an
					// IOException or interruption no message is sent.
					msg.what = result;
					handler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					if (proc != null) {
						proc.destroy();
					}
				}
			}
		}).start();
		initLoadingDialog(act);
		dialog.show();
	}

	/**
	 * Returns false only for a "disabled" value other than "No": {"disabled":"Yes"} gives false,
	 * while a missing key or a non-JSONObject argument gives true.
	 */
	public Boolean doPeople(Object object, Context context) {
		Boolean isUsering = true;
		try {
			JSONObject json = (JSONObject) object;
			if (json.has("disabled")) {
				if (json.getString("disabled").equals("No")) {
					isUsering = true;
				} else {

					isUsering = false;
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return isUsering;
	}

	/**
	 * Returns true for any input; neither argument is read.
	 */
	public Boolean doLogin(JSONObject json, Context context) {
		Boolean isLogin = true;
		return isLogin;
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
