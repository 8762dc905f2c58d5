// Stand-in for the shop's remote server: orders, payment notices, goods comments and after-sale requests.
package stubserver;

import static stubserver.ShopServer.*;

import java.util.Collections;
import java.util.List;
import java.util.Random;
import org.json.JSONArray;
import org.json.JSONObject;

/** Status: 1 待付款, 2 待发货, 3 待收货 (shipped by the shop, outside the app), 4 待评价, 5 已完成, 6 已取消. */
final class OrderRoutes {
	static final int UNPAID = 1, PAID = 2, SHIPPED = 3, RECEIVED = 4, DONE = 5, CANCELLED = 6;

	static void register() {
		route("Mall/createOrder", r -> {
			int userId = user(r).optInt("id"), id = store().nextId();
			JSONArray items = items(r);
			stock(items, -1);
			JSONObject address = MallRoutes.defaultAddress(userId);
			JSONObject o = json("id", id, "order_code", "KW" + now() + id, "user_id", userId, "created_time", now(),
					"price", money(sum(items, "price")), "score", (int) sum(items, "score"), "status", UNPAID,
					"pay_type", r.num("pay_type"), "post_type", r.num("post_type"),
					"type", r.num("type"), "goods", items, "address", address == null ? null : copy(address));
			store().orders.put(id, o);
			// the WeChat prepay values the app's WXPayUtil passes on, signed here as the shop's server signs them
			String prepay = "wx" + o.optString("order_code"), nonce = Integer.toHexString(new Random().nextInt());
			String time = now(), sign = "noncestr=" + nonce + "&package=Sign=WXPay&prepayid=" + prepay + "&timestamp=" + time;
			return ok(put(copy(o), "prepay_id", prepay, "nonce_str", nonce, "timestamp", time,
					"sign", Integer.toHexString(sign.hashCode()).toUpperCase()));
		});
		route("Mall/getGoodsPrice", r -> {
			user(r);
			JSONArray items = items(r);
			return ok(json("price", money(sum(items, "price")), "score", (int) sum(items, "score")));
		});
		route("Mall/myOrderList", r -> { // status 0: all; newest first
			int userId = user(r).optInt("id"), status = r.num("status");
			List<JSONObject> list = MallRoutes.select(store().orders.values(),
					o -> o.optInt("user_id") == userId && (status == 0 || o.optInt("status") == status));
			Collections.reverse(list);
			return ok(page(list, r.data));
		});
		route("Mall/doOrder", r -> { // sets how an unpaid order is to be paid, under the trade password
			JSONObject u = user(r), o = order(r, UNPAID, "订单不是待付款状态");
			need(!u.optString("tradepwd").isEmpty(), "请先设置交易密码");
			need(u.optString("tradepwd").equals(r.str("tradepwd")), "交易密码错误");
			return ok(put(o, "pay_type", r.num("pay_type")));
		});
		route("Mall/cancelOrder", r -> {
			JSONObject o = order(r, UNPAID, "只能取消待付款的订单");
			stock(o.getJSONArray("goods"), 1);
			return ok(put(o, "status", CANCELLED));
		});
		route("Mall/confirmGoodAction", r -> ok(put(order(r, SHIPPED, "订单还未发货"), "status", RECEIVED)));
		route("pay/orderStatus", r -> { // pays an unpaid order from the user's balance (price) and score
			JSONObject u = user(r);
			JSONObject o = need(Store.find(store().orders.values(), "order_code", r.str("order_code")), "订单不存在");
			need(o.optInt("user_id") == u.optInt("id") && o.optString("created_time").equals(r.str("created_time"))
					&& Math.abs(o.optDouble("price") - r.data.optDouble("price", -1)) < 0.005, "订单信息不符");
			need(o.optInt("status") == UNPAID, "订单不是待付款状态");
			need(u.optInt("score") >= o.optInt("score"), "积分不足");
			need(u.optDouble("price") + 0.005 >= o.optDouble("price"), "余额不足");
			put(u, "score", String.valueOf(u.optInt("score") - o.optInt("score")),
					"price", money(u.optDouble("price") - o.optDouble("price")));
			return ok(put(o, "status", PAID, "pay_time", now()));
		});
		route("Mall/comment", r -> { // one comment per goods of a received order; all commented: done
			JSONObject u = user(r), o = order(r, RECEIVED, "确认收货后才能评价");
			String content = r.str("content");
			need(!content.isEmpty(), "评价内容不能为空");
			JSONArray items = o.getJSONArray("goods");
			JSONObject item = null;
			int left = 0;
			for (int i = 0; i < items.length(); i++) {
				JSONObject it = items.getJSONObject(i);
				if (item == null && it.optInt("commented") == 0 && it.optString("goods_id").equals(r.str("goods_id"))) {
					item = put(it, "commented", 1);
				}
				left += 1 - it.optInt("commented");
			}
			need(item, "该商品已评价或不在订单中");
			store().comments.add(json("id", store().nextId(), "user_id", u.optInt("id"), "nickname", u.optString("nickname"),
					"goods_id", item.optString("goods_id"), "order_id", o.optInt("id"), "goods_attr", r.str("goods_attr"),
					"content", content, "score", r.num("score"), "created_time", now()));
			put(o, "status", left == 0 ? DONE : RECEIVED);
			return ok(null);
		});
		route("Mall/addSaleAction", r -> { // multipart: data {user_id, order_id, remark} and files img[0], img[1], …
			JSONObject o = order(r, 0, null);
			need(o.optInt("status") >= PAID && o.optInt("status") <= DONE, "该订单不能申请售后");
			String remark = r.str("remark");
			need(!remark.isEmpty(), "请填写您的说明");
			JSONArray imgs = new JSONArray();
			for (String part : r.files.keySet()) {
				if (part.startsWith("img")) {
					imgs.put(store().upload(r, part, "sale" + o.optInt("id")));
				}
			}
			store().afterSales.add(json("id", store().nextId(), "user_id", o.optInt("user_id"), "order_id", o.optInt("id"),
					"remark", remark, "imgs", imgs, "created_time", now()));
			return ok(null);
		});
	}

	/** Lines from goods_id_list, goods_num_list (and goods_attr_list), checked against the stock. */
	private static JSONArray items(Request r) {
		String[] ids = r.str("goods_id_list").split(","), nums = r.str("goods_num_list").split(",");
		String[] attrs = r.str("goods_attr_list").split(",", -1);
		need(ids.length == nums.length, "商品和数量不对应");
		JSONArray items = new JSONArray();
		for (int i = 0; i < ids.length; i++) {
			JSONObject g = need(store().goods.get(number(ids[i])), "商品不存在");
			int num = number(nums[i]);
			need(num > 0, "商品数量有误");
			need(num <= g.optInt("goods_num"), g.optString("name") + " 库存不足");
			items.put(put(Store.line(g, num, i < attrs.length ? attrs[i] : ""), "commented", 0));
		}
		return items;
	}

	private static double sum(JSONArray items, String field) {
		double total = 0;
		for (int i = 0; i < items.length(); i++) {
			total += items.optJSONObject(i).optDouble(field) * items.optJSONObject(i).optInt("goods_num");
		}
		return total;
	}

	/** Takes the lines' amounts from the goods' stock (sign -1) or gives them back (sign 1). */
	private static void stock(JSONArray items, int sign) {
		for (int i = 0; i < items.length(); i++) {
			JSONObject line = items.optJSONObject(i), g = store().goods.get(line.optInt("id"));
			put(g, "goods_num", g.optInt("goods_num") + sign * line.optInt("goods_num"));
		}
	}

	/** The user's order of order_id, in the given status (0: any). */
	private static JSONObject order(Request r, int status, String wrongStatus) {
		JSONObject o = store().orders.get(r.num("order_id"));
		need(o != null && o.optInt("user_id") == user(r).optInt("id"), "订单不存在");
		need(status == 0 || o.optInt("status") == status, wrongStatus);
		return o;
	}
}
