/*
 * Product page: initData loads the product and, once it arrives, builds the spec popup. Both
 * buttons open that popup after a login check, and the popup calls back getGuige, which either
 * adds to the cart or builds the order extras for CountActivity. clickFlag carries which button
 * was pressed from onClick to getGuige. A non-zero score extra hides add-to-cart and shows the
 * price in points.
 */
package com.eldero.kuwei.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.eldero.kuwei.KuWeiApplication;
import com.eldero.kuwei.R;
import com.eldero.kuwei.activity.BaseActivity;
import com.eldero.kuwei.listener.GoodsPopLisen;
import com.eldero.kuwei.logic.TopLifeManager;
import com.eldero.kuwei.model.Goods;
import com.eldero.kuwei.model.GoodsDetailModel;
import com.eldero.kuwei.util.LoginUtil;
import com.eldero.kuwei.util.ToastUtil;
import com.eldero.kuwei.view.SelectGoodsPopupWindow;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情 (productId; score: 积分商城的商品, 只能购买): 加入购物车和立即购买都经 SelectGoodsPopupWindow 选数量和规格
 */
public class GoodsDetailActivity extends BaseActivity implements GoodsPopLisen {
	private TextView nameView, priceView, contentView;
	private int productId, score;
	private int clickFlag; // 1 加入购物车, 2 购买
	/**
	 * Null until the detail request succeeds. getGuige reads its price, id and name.
	 */
	private GoodsDetailModel goodsModel;
	/**
	 * Also null until the detail arrives, so button taps before then do nothing.
	 */
	private SelectGoodsPopupWindow goodsWindow;
	private TopLifeManager manager;

	@Override
	protected void initView() {
		addContent(R.layout.activity_goods_detail);
		setTitleText("商品详情");
		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTitleRightButton2("", R.drawable.shoppingcar);
		nameView = (TextView) findViewById(R.id.detail_name);
		priceView = (TextView) findViewById(R.id.detail_price);
		contentView = (TextView) findViewById(R.id.detail_content);
		findViewById(R.id.detail_add_cart).setOnClickListener(this);
		findViewById(R.id.detail_buy).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		manager = TopLifeManager.getInstance();
		// Both default to 0 when the extra is missing. A score of 0 means an ordinary product.
		productId = getIntent().getIntExtra("productId", 0);
		score = getIntent().getIntExtra("score", 0);
		if (score != 0) {
			findViewById(R.id.detail_add_cart).setVisibility(View.GONE);
		}
		manager.request(this, goodsData(), "Mall/getGoodsInfo", "商品详情", new ShopReply() {
			@Override
			protected void done(JSONObject json) {
				// The popup is built from the loaded model, so it exists only after this reply.
				goodsModel = manager.parseGoodsInfo(json);
				nameView.setText(goodsModel.name);
				priceView.setText(score != 0 ? score + "积分" : "¥" + goodsModel.price);
				contentView.setText(goodsModel.content);
				goodsWindow = new SelectGoodsPopupWindow(GoodsDetailActivity.this, goodsModel, GoodsDetailActivity.this);
			}
		});
	}

	/**
	 * Builds a new object on each call, so getGuige can add fields without affecting other
	 * requests.
	 */
	private JSONObject goodsData() {
		JSONObject object = new JSONObject();
		try {
			object.put("goods_id", productId);
			object.put("user_id", KuWeiApplication.getInstance().userInfo.getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	@Override
	public void onClick(View v) {
		// A user id of 0 counts as not logged in.
		if (KuWeiApplication.getInstance().userInfo.getUserId() == 0) {
			LoginUtil.notLogin(this);
		} else if (goodsWindow != null) {
			// Any click other than add-to-cart counts as buy.
			clickFlag = v.getId() == R.id.detail_add_cart ? 1 : 2;
			goodsWindow.showAtLocation(findViewById(R.id.detail_main), Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	/**
	 * Title cart button: the same login check as the buy buttons runs before the cart opens.
	 */
	@Override
	public void setonRight2() {
		super.setonRight2();
		if (KuWeiApplication.getInstance().userInfo.getUserId() == 0) {
			LoginUtil.notLogin(this);
		} else {
			startActivity(new Intent(this, ShopCarActivity.class));
		}
	}

	@Override
	public void getNum(String num) {
	}

	@Override
	public void getGuige(String num, String guige) {
		goodsWindow.dismiss();
		// Add-to-cart sends the chosen quantity and spec along with the product and user ids, and
		// stays on this page.
		if (clickFlag == 1) {
			JSONObject object = goodsData();
			try {
				object.put("goods_num", num);
				object.put("goods_attr", guige);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			manager.request(this, object, "Mall/addGoodsToCart", "加入购物车", new ShopReply() {
				@Override
				protected void done(JSONObject json) {
					ToastUtil.showLongToast("加入购物车成功");
				}
			});
			return;
		}
		// 与 Html5Activity.getGuige 相同的订单参数
		Goods goods = new Goods();
		goods.price = goodsModel.price;
		goods.goods_id = goodsModel.id;
		goods.goods_num = num;
		goods.goods_attr = guige;
		goods.name = goodsModel.name;
		ArrayList<Goods> list = new ArrayList<Goods>();
		list.add(goods);
		Intent intent = new Intent(this, CountActivity.class);
		intent.putExtra("goods_num_list", num);
		intent.putExtra("goods_attr_list", guige);
		// The total is sent as text, e.g. price "20.5" and num "2" give "41.0". A non-numeric num
		// throws here.
		intent.putExtra("price", String.valueOf(Double.valueOf(goodsModel.price) * Integer.valueOf(num)));
		intent.putExtra("goodsList", list);
		// 1 marks an order from the detail page; the cart uses 2.
		intent.putExtra("from", 1);
		// Set only for points products, so CountActivity's default of 0 means a money order.
		if (score != 0) {
			intent.putExtra("score", score);
		}
		// Uses productId from the extra, while the Goods line uses goodsModel.id.
		intent.putExtra("goods_id_list", String.valueOf(productId));
		startActivity(intent);
	}

	@Override
	protected void saveTemp(Bundle outState) {
	}

	@Override
	protected void resumeTemp(Bundle savedInstanceState) {
	}
}
