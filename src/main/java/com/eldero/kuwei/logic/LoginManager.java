/*
 * Builds and posts user requests (password login, three third-party logins and a generic login
 * call) through one shared asynchronous HTTP client, and turns the server's JSON replies into
 * application state. Each request wraps its fields in an envelope holding a time in seconds,
 * Constant.sendParam under "system" and a nested "data" object. Replies go to the caller's
 * JsonHttpResponseHandler. Most senders then replace the single loading dialog and show it, and it
 * stays up until closeDialog is called, typically from that handler. doLogin copies a successful
 * reply into KuWeiApplication's userInfo, doPeople checks the disabled flag, and pingServer
 * reports reachability through an Android Handler.
 */
package com.eldero.kuwei.logic;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.eldero.kuwei.Constant;
import com.eldero.kuwei.KuWeiApplication;
import com.eldero.kuwei.R;
import com.eldero.kuwei.components.ElderoLoadingDialog;
import com.eldero.kuwei.model.ResultModel;
import com.eldero.kuwei.util.JsonUtil;
import com.eldero.kuwei.util.http.model.AsyncHttpClient;
import com.eldero.kuwei.util.http.model.JsonHttpResponseHandler;
import com.eldero.kuwei.util.http.model.RequestParams;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户数据管理类
 */

public class LoginManager
{
	private static final String TAG = "LoginManager";
	private static LoginManager instance;
	/**
	 * Static, but assigned only inside getInstance, so every request method needs getInstance to
	 * have run first.
	 */
	private static AsyncHttpClient client;
	/**
	 * The one loading dialog for all requests: initLoadingDialog replaces it and closeDialog hides
	 * it.
	 */
	private ElderoLoadingDialog dialog;

	private LoginManager()
	{

	}

	/**
	 * Lazily creates the singleton together with its HTTP client, so every later caller gets the
	 * same instance and shares one client.
	 */
	public static LoginManager getInstance()
	{
		if (instance == null)
		{
			instance = new LoginManager();
			client = new AsyncHttpClient();
		}
		return instance;

	}

	/**
	 * 发送数据 登陆
	 * 
	 * @param act
	 *            上下文
	 * @param userName
	 *            账号
	 * @param pwd
	 *            密码
	 * @param handler
	 *            相应数据
	 */
	public void Login(Activity act, String userName, String pwd,
			JsonHttpResponseHandler handler)
	{
		JSONObject data = new JSONObject();
		JSONObject sendData = new JSONObject();

		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append("http://api.shop.example/index.php/").append("User/login");
		try
		{
			// Seconds since the epoch by integer division: 1234567 ms becomes 1234.
			sendData.put("time", System.currentTimeMillis() / 1000);
			sendData.put("system", Constant.sendParam);
			data.put("phone", userName);
			data.put("password", pwd);
			sendData.put("data", data);
		} catch (JSONException e)
		{
			// A failing put is only printed, and the request is still posted with whatever fields
			// were added before the failure.
			e.printStackTrace();
		}
		if (KuWeiApplication.getInstance().isShowLog())
		{
			// Logs the endpoint and account name but not the password, and only when the
			// application has logging switched on.
			Log.e("LoginManager_Login",
					urlBuffer.toString() + "---------" + userName);
		}

		// The post returns at once and the reply reaches handler later, so the dialog shown next
		// is still up when this method returns.
		client.post(act, urlBuffer.toString(),
				new RequestParams("data", sendData), handler);
		initLoadingDialog(act);
		dialog.show();

	}

	/**
	 * 发送数据 其它平台登陆 qq
	 * 
	 * @param act
	 *            上下文
	 * @param uid
	 *            授权登陆第三方用户ID
	 * @param token
	 *            第三方登陆返回的token
	 * @param type
	 *            登陆类型
	 * @param handler
	 *            相应数据
	 */
	public void OtherLogin(Activity act, HashMap<String, Object> res, String uid,
			String token, int type, JsonHttpResponseHandler handler)
	{
		JSONObject data = new JSONObject();
		JSONObject sendData = new JSONObject();

		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append("http://api.shop.example/index.php/").append("User/thirdPartyLogin");

		try
		{
			sendData.put("time", System.currentTimeMillis() / 1000);
			sendData.put("system", Constant.sendParam);
			data.put("token", token);
			data.put("type", type);
			data.put("open_id", uid);
			// res is read as a string-keyed profile map and its values are stored as they are;
			// org.json drops a key whose value is null, so a missing profile entry leaves that
			// field out.
			data.put("nickname", res.get("nickname"));
			data.put("head_img", res.get("figureurl_qq_2"));
			// String concatenation turns missing parts into the text "null": province "A" and city
			// "B" give "A B", while a missing province gives "null B".
			data.put("city", res.get("province") + " " + res.get("city"));
			// res must hold a String under "gender", because the cast and equals run before any
			// check. Only the value 女 maps to sex 2, and every other value becomes 1.
			if (((String) res.get("gender")).equals("女"))
			{
				data.put("sex", 2);
			} else
			{
				data.put("sex", 1);
			}
			sendData.put("data", data);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		if (KuWeiApplication.getInstance().isShowLog())
		{
			Log.e("LoginManager_OtherLogin",
					urlBuffer.toString() + "---------" + type);
		}

		client.post(act, urlBuffer.toString(),
				new RequestParams("data", sendData), handler);
		initLoadingDialog(act);
		dialog.show();
	}

	/**
	 * 发送数据 其它平台登陆 新浪
	 * 
	 * @param act
	 *            上下文
	 * @param token
	 *            第三方登陆返回的token
	 * @param type
	 *            登陆类型
	 * @param handler
	 *            相应数据
	 */
	public void OtherSinaLogin(Activity act, HashMap<String, Object> res,
			String token, int type, JsonHttpResponseHandler handler)
	{
		JSONObject data = new JSONObject();
		JSONObject sendData = new JSONObject();

		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append("http://api.shop.example/index.php/").append("User/thirdPartyLogin");

		try
		{
			sendData.put("time", System.currentTimeMillis() / 1000);
			sendData.put("system", Constant.sendParam);
			data.put("token", token);
			data.put("type", type);

			// The Sina profile uses different keys (id, name, avatar_hd, location), and location
			// is sent as the city without being combined with anything.
			data.put("open_id", res.get("id"));
			data.put("nickname", res.get("name"));
			data.put("head_img", res.get("avatar_hd"));
			data.put("city", res.get("location"));
			// The default is reversed from the QQ mapping: only "m" gives 1, and every other
			// gender value gives 2.
			if (((String) res.get("gender")).equals("m"))
			{
				data.put("sex", 1);
			} else
			{
				data.put("sex", 2);
			}
			sendData.put("data", data);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		if (KuWeiApplication.getInstance().isShowLog())
		{
			Log.e("LoginManager_OtherLogin",
					urlBuffer.toString() + "---------" + type);
		}

		client.post(act, urlBuffer.toString(),
				new RequestParams("data", sendData), handler);
		initLoadingDialog(act);
		dialog.show();
	}

	/**
	 * 发送数据 其它平台登陆 微信
	 * 
	 * @param act
	 *            上下文
	 * @param token
	 *            第三方登陆返回的token
	 * @param type
	 *            登陆类型
	 * @param handler
	 *            相应数据
	 */
	public void OtherWXLogin(Activity act, HashMap<String, Object> res,
			String token, int type, JsonHttpResponseHandler handler)
	{
		JSONObject data = new JSONObject();
		JSONObject sendData = new JSONObject();

		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append("http://api.shop.example/index.php/").append("User/thirdPartyLogin");

		try
		{
			sendData.put("time", System.currentTimeMillis() / 1000);
			sendData.put("system", Constant.sendParam);
			data.put("token", token);
			data.put("type", type);
			data.put("open_id", res.get("openid"));
			data.put("nickname", res.get("nickname"));
			data.put("head_img", res.get("headimgurl"));
			data.put("city", res.get("province") + " " + res.get("city"));
			// The sex value from res is passed through unchanged instead of being mapped to 1 or
			// 2.
			data.put("sex", res.get("sex"));
			sendData.put("data", data);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		if (KuWeiApplication.getInstance().isShowLog())
		{
			Log.e("LoginManager_OtherLogin",
					urlBuffer.toString() + "---------" + type);
		}

		// Unlike the other login senders, this one shows no loading dialog after posting.
		client.post(act, urlBuffer.toString(),
				new RequestParams("data", sendData), handler);
	}

	/**
	 * Dismisses a dialog that is still showing before dropping the reference, so a replaced dialog
	 * is never left on screen. A dialog that exists but is hidden is simply replaced. The Activity
	 * overload further down does the same, and calls whose argument is typed Activity bind to that
	 * one.
	 */
	public void initLoadingDialog(Context context)
	{
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
		dialog = new ElderoLoadingDialog(context, R.style.CustomProgressDialog);
	}

	/**
	 * Posts to any path under the API base. The body comes from JsonUtil.zuZhuang applied to
	 * object instead of the envelope the other senders build, and name only extends the log tag.
	 */
	public void getLogin(Context context, JSONObject object, String url,
			String name, JsonHttpResponseHandler handler)
	{

		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("http://api.shop.example/index.php/").append(url);
		
		if (KuWeiApplication.getInstance().isShowLog())
		{
			Log.i(TAG + name, stringBuffer.toString() + "\n");
		}
		client.post(context, stringBuffer.toString(), JsonUtil.zuZhuang(context,
				object), handler);
		initLoadingDialog(context);
		dialog.show();
	}

	/**
	 * 判断服务器是否连接，结果码通过 handler 发送
	 * 
	 * @param act
	 *            上下文
	 */
	public void pingServer(Activity act, final String serverUrl, final Handler handler)
	{

		// The ping runs on a worker thread because waitFor blocks for up to the ping timeout,
		// while the dialog below is shown at once on the calling thread.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Runtime run = Runtime.getRuntime();
				Process proc = null;
				try
				{

					String str = "ping -c 1 -W 5 " + serverUrl.substring(7);
					proc = run.exec(str);
					int result = proc.waitFor();
					if (KuWeiApplication.getInstance().isShowLog())
					{
						System.out.println(str + "---result=" + result);
					}
					// msg.what carries ping's exit code, which is 0 when a reply came back, and
					// the message is delivered on the handler's own thread.
					Message msg = new Message();
					msg.what = result;
					handler.sendMessage(msg);
				} catch (IOException e)
				{
					// On IOException or interruption no message is sent, so the handler never
					// hears a result; the finally block still destroys the process.
					e.printStackTrace();
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				} finally
				{
					if (proc != null)
					{
						proc.destroy();
					}
				}
			}
		}).start();

		initLoadingDialog(act);
		dialog.show();
	};

	/**
	 * Returns false only when object is a JSONObject whose "disabled" value is anything but "No".
	 * A missing key gives true, and so does a non-JSONObject argument, because the failed cast is
	 * caught.
	 */
	public Boolean doPeople(Object object, Context context)
	{

		Boolean isUsering = true;
		try
		{
			JSONObject json = (JSONObject) object;
			if (json.has("disabled"))
			{
				if (json.getString("disabled").equals("No"))
				{
					isUsering = true;
				} else
				{
					isUsering = false;
				}

			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return isUsering;
	}

	/**
	 * Copies every listed key present in the first element of the "data" array onto the
	 * application's userInfo, then decides success from "msg". Keys absent from the reply leave
	 * the existing userInfo values untouched.
	 */
	public Boolean doLogin(JSONObject json, Context context)
	{

		Boolean isLogin = true;
		try
		{
			if (json.has("data"))
			{
				// "data" must be an array holding at least one object; otherwise the exception
				// goes to the catch and the result is false with no fields copied.
				JSONObject data = json.getJSONArray("data").getJSONObject(0);
				if (data.has("birthday"))
				{
					KuWeiApplication.getInstance().userInfo.setBirthday(data
							.getString("birthday"));
				}
				if (data.has("tradecode"))
				{
					KuWeiApplication.getInstance().userInfo.setTradecode(data
							.getString("tradecode"));
				}
				if (data.has("sex"))
				{
					KuWeiApplication.getInstance().userInfo
							.setSex(data.getString("sex"));
				}
				if (data.has("phone"))
				{
					KuWeiApplication.getInstance().userInfo.setUserName(data
							.getString("phone"));
				}
				if (data.has("add_alipay"))
				{
					KuWeiApplication.getInstance().userInfo.setAdd_alipay(data
							.getString("add_alipay"));
				}
				if (data.has("role_id"))
				{
					KuWeiApplication.getInstance().userInfo.setRoleId(data
							.getString("role_id"));
				}
				if (data.has("status"))
				{
					KuWeiApplication.getInstance().userInfo.setStatus(data
							.getString("status"));
				}
				if (data.has("status_card"))
				{
					KuWeiApplication.getInstance().userInfo.setStatus_card(data
							.getString("status_card"));
				}
				if (data.has("user_type"))
				{
					KuWeiApplication.getInstance().userInfo.setUser_type(data
							.getString("user_type"));
				}
				if (data.has("last_login_time"))
				{
					KuWeiApplication.getInstance().userInfo.setLastlogintime(data
							.getString("last_login_time"));
				}
				if (data.has("nickname"))
				{
					KuWeiApplication.getInstance().userInfo.setNickname(data
							.getString("nickname"));
				}
				if (data.has("card_num"))
				{
					KuWeiApplication.getInstance().userInfo.setCard_num(data
							.getString("card_num"));
				}
				if (data.has("realname"))
				{
					KuWeiApplication.getInstance().userInfo.setRealname(data
							.getString("realname"));
				}
				if (data.has("reg_time"))
				{
					KuWeiApplication.getInstance().userInfo.setRegtime(data
							.getString("reg_time"));
				}
				if (data.has("score"))
				{
					KuWeiApplication.getInstance().userInfo.setScore(data
							.getString("score"));
				}
				if (data.has("price"))
				{
					KuWeiApplication.getInstance().userInfo.setPrice(data
							.getString("price"));
				}
				if (data.has("userpid"))
				{
					KuWeiApplication.getInstance().userInfo.setUserpid(data
							.getString("userpid"));
				}

				if (data.has("push"))
				{
					KuWeiApplication.getInstance().userInfo.setPush(data
							.getString("push"));
				}

				if (data.has("city"))
				{
					KuWeiApplication.getInstance().userInfo.setCity(data
							.getString("city"));
				}

				if (data.has("id"))
				{
					// "id" is parsed to an integer. A non-numeric value throws and makes the
					// result false; fields copied above it stay set and those below are skipped.
					KuWeiApplication.getInstance().userInfo.setUserId(Integer
							.valueOf(data.getString("id")));
				}

				if (data.has("email"))
				{
					KuWeiApplication.getInstance().userInfo.setEmail(data
							.getString("email"));
				}

				if (data.has("head_img"))
				{
					KuWeiApplication.getInstance().userInfo.setHeadImg(data
							.getString("head_img"));
				}
				if (data.has("cardimg"))
				{
					KuWeiApplication.getInstance().userInfo.setCardimg(data
							.getString("cardimg"));
				}
				if (data.has("cardimg2"))
				{
					KuWeiApplication.getInstance().userInfo.setCardimg2(data
							.getString("cardimg2"));
				}
				if (data.has("introduction"))
				{
					KuWeiApplication.getInstance().userInfo
							.setIntroduction(data.getString("introduction"));
				}
				if (data.has("circle_id"))
				{
					KuWeiApplication.getInstance().userInfo.circle_id = data
							.getString("circle_id");
				}

			}

			// Without a "msg" key the result stays true; with one, only the exact text "system ok"
			// counts as success.
			if (json.has("msg"))
			{
				String msg = json.getString("msg");
				if (msg != null && msg.equals("system ok"))
				{
					isLogin = true;
				} else
				{
					isLogin = false;
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			isLogin = false;
		}
		return isLogin;

	}

	/**
	 * Maps the whole reply onto ResultModel with a default Gson. Any parse error is printed and
	 * null is returned, so callers must check for null.
	 */
	public ResultModel getResult(JSONObject json)
	{
		ResultModel result = null;
		try
		{

			GsonBuilder builder = new GsonBuilder();
			Gson gson = builder.create();

			result = gson.fromJson(json.toString(), ResultModel.class);
		} catch (Exception e)
		{

			e.printStackTrace();
		}

		return result;

	}

	public void initLoadingDialog(Activity act)
	{
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
		dialog = new ElderoLoadingDialog(act, R.style.CustomProgressDialog);
	}

	/**
	 * Does nothing when no dialog was created or it is already hidden, so a handler may call it
	 * unconditionally.
	 */
	public void closeDialog()
	{
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
	}
}
