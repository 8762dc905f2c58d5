/*
 * Shared callback for shop requests: every reply first closes the loading dialogs, then the parsed
 * result decides between done and refused, and a network failure only shows a toast. Subclasses
 * must implement done and may override refused.
 */
package com.eldero.kuwei.activity.shop;

import com.eldero.kuwei.logic.AddressManager;
import com.eldero.kuwei.logic.OrderManager;
import com.eldero.kuwei.logic.ShopCarManager;
import com.eldero.kuwei.logic.ShopManager;
import com.eldero.kuwei.logic.TopLifeManager;
import com.eldero.kuwei.model.ResultModel;
import com.eldero.kuwei.util.ToastUtil;
import com.eldero.kuwei.util.http.model.JsonHttpResponseHandler;

import org.json.JSONObject;

/**
 * 商城界面的请求回调: 关闭加载框; 成功 (code 1000) 交给 done, 否则 refused 提示服务器的 msg, 请求失败提示"网络错误"
 */
public abstract class ShopReply extends JsonHttpResponseHandler {

	protected abstract void done(JSONObject json);

	protected void refused(String msg) {
		ToastUtil.showShotToast(msg);
	}

	@Override
	public void onSuccess(int statusCode, JSONObject json) {
		closeDialogs();
		// Parsed with TopLifeManager, whichever manager sent the request.
		ResultModel model = TopLifeManager.getInstance().getResult(json);
		if (model.getResult()) {
			done(json);
		} else {
			refused(model.msg);
		}
	}

	@Override
	public void onFailure(Throwable error) {
		closeDialogs();
		ToastUtil.showShotToast("网络错误");
	}

	/**
	 * Closes the dialogs of all five managers, because the reply does not know which manager
	 * opened one.
	 */
	private static void closeDialogs() {
		TopLifeManager.getInstance().closeDialog();
		ShopManager.getInstance().closeDialog();
		ShopCarManager.getInstance().closeDialog();
		OrderManager.getInstance().closeDialog();
		AddressManager.getInstance().closeDialog();
	}
}
