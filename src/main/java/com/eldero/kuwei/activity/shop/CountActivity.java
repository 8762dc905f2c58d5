/*
 * Order confirmation: initData shows the goods lines and total from the extras and loads the
 * default address. onClick creates the order through OrderManager, and pay then either starts a
 * WeChat payment or asks the server to pay with points. A non-zero score extra marks a points
 * order and switches both the total and the payment type. GoodsDetailActivity and ShopCarActivity
 * must send the same keys and comma-separated formats.
 */
package com.eldero.kuwei.activity.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.eldero.kuwei.KuWeiApplication;
import com.eldero.kuwei.R;
import com.eldero.kuwei.activity.BaseActivity;
import com.eldero.kuwei.logic.AddressManager;
import com.eldero.kuwei.logic.OrderManager;
import com.eldero.kuwei.model.Goods;
import com.eldero.kuwei.model.ReceiveAddress;
import com.eldero.kuwei.util.ToastUtil;
import com.eldero.kuwei.wxapi.WXPayUtil;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

/**
 * 确认订单: 商品和合计来自 extras (goodsList, goods_num_list, goods_attr_list, goods_id_list, price, from, score),
 * 收货地址为默认地址; 提交后积分商品 (score) 用积分支付, 其他商品发起微信支付
 */
public class CountActivity extends BaseActivity {
	/**
	 * PAY_WEIXIN and POST_EXPRESS share the value 1 but fill different order parameters.
	 */
	private static final int PAY_WEIXIN = 1, PAY_SCORE = 2, POST_EXPRESS = 1;
	private TextView addressView, stateView;
	private Bundle extras;
	private int userId, score;

	@Override
	protected void initView() {
		addContent(R.layout.activity_count);
		setTitleText("确认订单");
		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addressView = (TextView) findViewById(R.id.count_address);
		stateView = (TextView) findViewById(R.id.count_state);
		findViewById(R.id.count_submit).setOnClickListener(this);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void initData() {
		extras = getIntent().getExtras();
		userId = KuWeiApplication.getInstance().userInfo.getUserId();
		// getInt gives 0 when the extra is absent, which is how money orders arrive. For points
		// orders the total is score times quantity, e.g. 500 points × 2 = 1000积分.
		score = extras.getInt("score");
		// Limit -1 keeps trailing empty entries, so "red,," gives three attributes. Lines past the
		// end of the array get an empty attribute.
		String[] attrs = extras.getString("goods_attr_list", "").split(",", -1);
		StringBuilder text = new StringBuilder();
		List<Goods> list = (List<Goods>) extras.getSerializable("goodsList");
		for (int i = 0; i < list.size(); i++) {
			Goods goods = list.get(i);
			text.append(goods.name).append(" ").append(i < attrs.length ? attrs[i] : "").append(" ×")
					.append(goods.goods_num).append("  ¥").append(goods.price).append("\n");
		}
		((TextView) findViewById(R.id.count_goods)).setText(text.toString().trim());
		((TextView) findViewById(R.id.count_total)).setText("合计：" + (score != 0
				? score * Integer.parseInt(extras.getString("goods_num_list")) + "积分" : "¥" + extras.getString("price")));
		AddressManager.getInstance().getDefaultAddress(this, userId, new ShopReply() {
			@Override
			protected void done(JSONObject json) {
				// Name and phone go on one line, and province, city, area and street are joined on
				// the next.
				ReceiveAddress a = new Gson().fromJson(json.optJSONObject("data").toString(), ReceiveAddress.class);
				addressView.setText(a.getName() + " " + a.getTel() + "\n" + a.getProvince() + a.getCity() + a.getArea()
						+ a.getAddress());
			}

			@Override
			protected void refused(String msg) {
				// Overrides the default toast, so the server's message appears in place of the
				// address.
				addressView.setText(msg);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// from is 1 from the detail page and 2 from the cart. The id and quantity lists are passed
		// on exactly as received.
		OrderManager.getInstance().creatOrder(this, userId, extras.getInt("from"), extras.getString("goods_id_list"),
				extras.getString("goods_num_list"), score != 0 ? PAY_SCORE : PAY_WEIXIN, POST_EXPRESS, new ShopReply() {
					@Override
					protected void done(JSONObject json) {
						// The submit button is disabled only after the server has created the
						// order.
						findViewById(R.id.count_submit).setEnabled(false);
						pay(json.optJSONObject("data"));
					}
				});
	}

	/** 积分商品由服务器扣积分; 其他订单用服务器返回的预支付参数发起微信支付, 支付结果不在这里, 订单仍待付款 */
	private void pay(final JSONObject order) {
		stateView.setText("订单 " + order.optString("order_code") + " 待付款");
		// score 0 means a money order: the prepay fields from the order reply start WeChat Pay,
		// and the screen still reports the order as awaiting payment.
		if (score == 0) {
			new WXPayUtil(this, order.optString("prepay_id"), order.optString("sign"), order.optString("nonce_str"),
					order.optString("timestamp")).startPay();
			ToastUtil.showShotToast("微信支付未完成，订单待付款");
			return;
		}
		// The server settles points orders from the order's creation time, code and price. The
		// state line changes only on success.
		OrderManager.getInstance().scorePay(this, userId, order.optString("created_time"),
				order.optString("order_code"), order.optString("price"), new ShopReply() {
					@Override
					protected void done(JSONObject json) {
						stateView.setText("订单 " + order.optString("order_code") + " 已用积分支付");
						ToastUtil.showShotToast("支付成功");
					}
				});
	}

	@Override
	protected void saveTemp(Bundle outState) {
	}

	@Override
	protected void resumeTemp(Bundle savedInstanceState) {
	}
}
