/*
 * Builds a WeChat Pay request from a prepay id, nonce, timestamp and signature that the caller
 * supplies, then hands it to the WeChat app. The constructor stores these values, creates the
 * IWXAPI and registers the app id. startPay calls genPayReq, which fills the shared req and then
 * calls sendPayReq. No signature is computed here.
 */
package com.eldero.kuwei.wxapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WXPayUtil {

	/**
	 * 微信支付的逻辑
	 */

	private Context context;
	private String prepay_id;
	private String sign;
	private String timeStamp;
	private String nonceStr;
	final IWXAPI msgApi;
	PayReq req;
	Map<String, String> resultunifiedorder;

	private static final String TAG = "WXPayUtil----";

	public WXPayUtil(Context context, String prepay_id, String sign,
			String nonceStr, String timeStamp) {
		this.context = context;
		this.prepay_id = prepay_id;
		this.sign = sign;
		this.nonceStr = nonceStr;
		this.timeStamp = timeStamp;

		// The app id is passed as null here and set by registerApp on the next line.
		msgApi = WXAPIFactory.createWXAPI(context, null);
		req = new PayReq();
		msgApi.registerApp("YOUR_WX_APP_ID");
	}

	/**
	 * Each call refills the same req object and sends it again.
	 */
	public void startPay() {

		genPayReq();
	}

	/**
	 * 生成支付请求，使用服务端返回的签名
	 */
	private void genPayReq() {

		req.appId = "YOUR_WX_APP_ID";
		req.partnerId = "YOUR_WX_PARTNER_ID";
		req.prepayId = prepay_id;
		req.packageValue = "Sign=WXPay"; // 固定等于Sign=WXPay
		req.nonceStr = nonceStr;
		req.timeStamp = timeStamp;

		Log.i(">>>>", "appId=" + req.appId + "\n partnerId=" + req.partnerId
				+ "\n prepayId=" + req.prepayId + "\n packageValue="
				+ req.packageValue + "\n nonceStr=" + req.nonceStr
				+ "\n timeStamp=" + req.timeStamp + "\n sign=" + sign);

		// This list names the fields a signature would cover, but it is only written to the log.
		// req.sign takes the caller's value unchanged.
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", req.appId));
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
		req.sign = sign;

		Log.e("orion111", signParams.toString());
		sendPayReq();
	}

	/**
	 * 通过openapi接口将一些参数发送给微信
	 */
	private void sendPayReq() {
		Log.i(">>>>", "req=" + req);
		// Registers the same app id again, as the constructor already did.
		msgApi.registerApp("YOUR_WX_APP_ID");
		// The boolean that sendReq returns is not checked.
		msgApi.sendReq(req);
	}
}
