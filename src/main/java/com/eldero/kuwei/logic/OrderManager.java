/*
 * Sends order requests (listing, creating, pricing, paying, changing the payment method,
 * cancelling and confirming receipt) to the shop API through one shared asynchronous HTTP client.
 * Each method builds the same envelope as the login calls: a time in seconds, Constant.sendParam
 * under "system" and the arguments nested under "data". The envelope is handed to RequestParams as
 * its JSON text. Replies go to the caller's JsonHttpResponseHandler, and most methods then replace
 * and show the single loading dialog, which stays up until closeDialog runs.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单管理
 */

public class OrderManager
{
	private static final String TAG = "OrderManager";
	private static OrderManager instance;
	/**
	 * Assigned only inside getInstance, so an OrderManager created directly has no client until
	 * getInstance has run.
	 */
	private static AsyncHttpClient client;
	/**
	 * Shared by every request method; each new request replaces it, so closeDialog hides only the
	 * dialog from the latest request.
	 */
	private ElderoLoadingDialog dialog;

	/**
	 * Builds the singleton and its client on the first call, and later calls return the same pair.
	 */
	public static OrderManager getInstance()
	{
		if (instance == null)
		{
			instance = new OrderManager();
			client = new AsyncHttpClient();
		}
		return instance;
	}

	/**
	 * 获取订单列表
	 * 
	 * @param act
	 *            上下文
	 * @param userId
	 *            用户userId
	 * @param start
	 *            起点
	 * @param limit
	 *            数量
	 * @param status
	 *            订单分类
	 * @param show
	 *            是否显示对话框
	 * @param handler
	 *            返回数据
	 */
	public void getOrderList(Activity act, int userId, int start, int limit,
			int status, Boolean show, JsonHttpResponseHandler handler)
	{
		JSONObject data = new JSONObject();
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append("http://api.shop.example/index.php/").append("Mall/myOrderList");

		JSONObject sendData = new JSONObject();
		try
		{
			// Seconds since the epoch by integer division, as in the login calls: 1234567 ms
			// becomes 1234.
			sendData.put("time", System.currentTimeMillis() / 1000);
			sendData.put("system", Constant.sendParam);
			data.put("user_id", userId);
			data.put("start", start);
			data.put("limit", limit);
			data.put("status", status);
			sendData.put("data", data);
		} catch (JSONException e)
		{
			// A failing put is only printed and the request still goes out; since "data" is added
			// last, a failure inside data leaves the envelope without it.
			e.printStackTrace();
		}
		if (KuWeiApplication.getInstance().isShowLog())
		{
			Log.e("OrderManagergetAddressList",
					urlBuffer.toString() + "---------" + sendData.toString());
		}
		// The envelope is converted to its JSON text first, so the server receives one "data"
		// parameter holding the whole string.
		client.post(act, urlBuffer.toString(), new RequestParams("data",
				sendData.toString()), handler);
		// show is a Boolean and is unboxed here, so it must not be null; false posts the request
		// without showing any dialog.
		if(show) {
			initLoadingDialog(act);
			dialog.show();
		}
	}

	/**
	 * 支付结果通知服务器
	 * 
	 * @param act
	 *            上下文
	 * @param userId
	 *            用户ID
	 * @param created_time
	 *            创建时间
	 * @param order_code
	 *            订单号
	 * @param price
	 *            订单价格
	 * @param handler
	 *            数据回调
	 */
	public void sendOrderIsPay(Activity act, int userId, String created_time,
			String order_code, String price, JsonHttpResponseHandler handler)
	{
		JSONObject data = new JSONObject();
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append("http://api.shop.example/index.php/").append("pay/orderStatus");

		JSONObject sendData = new JSONObject();
		try
		{
			// created_time, order_code and price are forwarded exactly as the caller's strings,
			// without parsing.
			sendData.put("time", System.currentTimeMillis() / 1000);
			sendData.put("system", Constant.sendParam);
			data.put("user_id", userId);
			data.put("created_time", created_time);
			data.put("order_code", order_code);
			data.put("price", price);
			sendData.put("data", data);
			// This log runs whatever the logging switch says and prints the whole envelope,
			// including user id, order code and price.
			Log.i("制服结果通知服务器", urlBuffer.toString() + "\n"
					+ sendData.toString());
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		if (KuWeiApplication.getInstance().isShowLog())
		{
			Log.e("OrderManagersendOrderIsPay",
					urlBuffer.toString() + "---------" + sendData.toString());
		}
		// As in the other senders, the post only queues the request, and the dialog shown next
		// stays until closeDialog or the next request replaces it.
		client.post(act, urlBuffer.toString(), new RequestParams("data",
				sendData.toString()), handler);
		initLoadingDialog(act);
		dialog.show();
	}

	/**
	 * 创建订单
	 * 
	 * @param act
	 * @param userId
	 * @param type
	 * @param goods_id_list
	 * @param goods_num_list
	 * @param pay_type
	 * @param post_type
	 * @param handler
	 */
	public void creatOrder(Activity act, int userId, int type,
			String goods_id_list, String goods_num_list, int pay_type,
			int post_type, JsonHttpResponseHandler handler)
	{

		JSONObject data = new JSONObject();
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append("http://api.shop.example/index.php/").append("Mall/createOrder");
		// Logged unconditionally, before the envelope is built.
		Log.d("创建订单", urlBuffer.toString());
		JSONObject sendData = new JSONObject();
		try
		{
			sendData.put("time", System.currentTimeMillis() / 1000);
			sendData.put("system", Constant.sendParam);
			data.put("user_id", userId);
			data.put("pay_type", pay_type);
			data.put("post_type", post_type);
			// goods_id_list and goods_num_list are sent as single strings, in whatever format the
			// caller assembled.
			data.put("goods_id_list", goods_id_list);
			data.put("type", type);
			data.put("goods_num_list", goods_num_list);
			sendData.put("data", data);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		if (KuWeiApplication.getInstance().isShowLog())
		{
			Log.i("创建订单", urlBuffer.toString() + "---------" + sendData.toString());
		}
		client.post(act, urlBuffer.toString(), new RequestParams("data",
				sendData.toString()), handler);
		initLoadingDialog(act);
		dialog.show();
	}

	/**
	 * 获取vip价格
	 * 
	 * @param act
	 * @param userId
	 * @param goods_id_list
	 * @param goods_num_list
	 * @param pay_type
	 * @param attrs
	 * @param handler
	 */
	public void getVipPrice(Activity act, int userId, String goods_id_list,
			String goods_num_list, int pay_type, String attrs,
			JsonHttpResponseHandler handler)
	{

		JSONObject data = new JSONObject();
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append("http://api.shop.example/index.php/").append("Mall/getGoodsPrice");
		Log.d("获取vip价格", urlBuffer.toString());
		JSONObject sendData = new JSONObject();
		try
		{
			sendData.put("time", System.currentTimeMillis() / 1000);
			sendData.put("system", Constant.sendParam);
			data.put("user_id", userId);
			data.put("goods_id_list", goods_id_list);
			// The pay_type argument is sent under the key "type", and attrs is sent under
			// "goods_attr_list".
			data.put("type", pay_type);
			data.put("goods_attr_list", attrs);
			data.put("goods_num_list", goods_num_list);
			sendData.put("data", data);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		if (KuWeiApplication.getInstance().isShowLog())
		{
			Log.e("OrderManagergetAddressList", urlBuffer.toString() + "---------"
					+ sendData.toString());
		}
		client.post(act, urlBuffer.toString(), new RequestParams("data",
				sendData.toString()), handler);
		initLoadingDialog(act);
		dialog.show();

	}

	/**
	 * @param act
	 * @param user_id
	 * @param created_time
	 * @param order_code
	 * @param price
	 * @param handler
	 */
	public void scorePay(Activity act, int user_id, String created_time,
			String order_code, String price, JsonHttpResponseHandler handler)
	{
		JSONObject data = new JSONObject();
		StringBuffer urlBuffer = new StringBuffer();
		// Same endpoint and the same fields as sendOrderIsPay; only the log tag differs.
		urlBuffer.append("http://api.shop.example/index.php/").append("pay/orderStatus");

		JSONObject sendData = new JSONObject();
		try
		{
			sendData.put("time", System.currentTimeMillis() / 1000);
			sendData.put("system", Constant.sendParam);
			data.put("user_id", user_id);
			data.put("created_time", created_time);
			data.put("order_code", order_code);
			data.put("price", price);
			sendData.put("data", data);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		if (KuWeiApplication.getInstance().isShowLog())
		{
			Log.e("OrderManagergetAddressList",
					urlBuffer.toString() + "---------" + sendData.toString());
		}
		client.post(act, urlBuffer.toString(), new RequestParams("data",
				sendData.toString()), handler);
		initLoadingDialog(act);
		dialog.show();

	}

	/**
	 * Dismisses a still-showing dialog before replacing it, so a new request never leaves the
	 * previous dialog on screen.
	 */
	public void initLoadingDialog(Activity act)
	{
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
		dialog = new ElderoLoadingDialog(act, R.style.CustomProgressDialog);
	}

	/**
	 * Does nothing when no dialog exists or it is already hidden, so it can be called after every
	 * reply.
	 */
	public void closeDialog()
	{
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
	}

	/**
	 * 更改订单支付方式
	 * 
	 * @param act
	 * @param userId
	 *            当前用户ID
	 * @param order_id
	 *            订单ID
	 * @param price
	 *            订单金额
	 * @param tradepwd
	 *            交易密码
	 * @param score
	 *            积分
	 * @param type
	 *            操作类型
	 * @param p_type
	 *            发起支付方
	 * @param handler
	 */
	public void updatePaytype(Activity act, int userId, String order_id, String price,
			String tradepwd, int score, int type, int pay_type, int p_type,
			JsonHttpResponseHandler handler)
	{
		JSONObject data = new JSONObject();
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append("http://api.shop.example/index.php/").append("Mall/doOrder");

		JSONObject sendData = new JSONObject();
		try
		{
			sendData.put("time", System.currentTimeMillis() / 1000);
			sendData.put("system", Constant.sendParam);
			data.put("user_id", userId);
			data.put("order_id", order_id);
			data.put("price", price);
			// The log below prints only the URL and order_id, not tradepwd or the other fields.
			data.put("tradepwd", tradepwd);
			data.put("score", score);
			data.put("type", type);
			data.put("pay_type", pay_type);
			data.put("p_type", p_type);
			sendData.put("data", data);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		if (KuWeiApplication.getInstance().isShowLog())
		{
			Log.e("OrderManager更新订单支付方式",
					urlBuffer.toString() + "---------" + order_id);
		}
		client.post(act, urlBuffer.toString(), new RequestParams("data",
				sendData.toString()), handler);
		initLoadingDialog(act);
		dialog.show();
	}

	/**
	 * 取消订单
	 * 
	 * @param act
	 * @param userId
	 * @param order_id
	 *            订单id
	 * @param handler
	 */
	public void CancleOrder(Activity act, int userId, int order_id,
			JsonHttpResponseHandler handler)
	{
		JSONObject data = new JSONObject();
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append("http://api.shop.example/index.php/").append("Mall/cancelOrder");

		JSONObject sendData = new JSONObject();
		try
		{
			sendData.put("time", System.currentTimeMillis() / 1000);
			sendData.put("system", Constant.sendParam);
			data.put("user_id", userId);
			// order_id is an int here, while updatePaytype takes it as a String; both end up in
			// the same "order_id" field.
			data.put("order_id", order_id);
			sendData.put("data", data);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		if (KuWeiApplication.getInstance().isShowLog())
		{
			Log.e("OrderManagergetAddressList",
					urlBuffer.toString() + "---------" + sendData.toString());
		}
		client.post(act, urlBuffer.toString(), new RequestParams("data",
				sendData.toString()), handler);
		initLoadingDialog(act);
		dialog.show();
	}

	/**
	 * 确认商品到达
	 * 
	 * @param act
	 * @param userId
	 * @param order_id
	 *            订单id
	 * @param handler
	 */
	public void ConfirmGoods(Activity act, int userId, int order_id,
			JsonHttpResponseHandler handler)
	{
		JSONObject data = new JSONObject();
		StringBuffer urlBuffer = new StringBuffer();
		// Sends the same user_id and order_id body as CancleOrder, to a different endpoint.
		urlBuffer.append("http://api.shop.example/index.php/").append("Mall/confirmGoodAction");
		JSONObject sendData = new JSONObject();
		try
		{
			sendData.put("time", System.currentTimeMillis() / 1000);
			sendData.put("system", Constant.sendParam);
			data.put("user_id", userId);
			data.put("order_id", order_id);
			sendData.put("data", data);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		if (KuWeiApplication.getInstance().isShowLog())
		{
			Log.e("OrderManagergetAddressList",
					urlBuffer.toString() + "---------" + sendData.toString());
		}
		client.post(act, urlBuffer.toString(), new RequestParams("data",
				sendData.toString()), handler);
		initLoadingDialog(act);
		dialog.show();

	}
}
