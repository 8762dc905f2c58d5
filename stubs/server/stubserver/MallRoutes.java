// Stand-in for the shop's remote server: goods, ads, the cart and delivery addresses.
package stubserver;

import static stubserver.ShopServer.*;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import org.json.JSONArray;
import org.json.JSONObject;

final class MallRoutes {
	static void register() {
		route("Mall/getGoodsList", r -> ok(page(goods(g -> g.optInt("type") == r.num("type")), r.data)));
		route("Mall/search", r -> {
			String key = r.str("keyword").toLowerCase(Locale.ROOT);
			return ok(page(goods(g -> !key.isEmpty() && g.optString("name").toLowerCase(Locale.ROOT).contains(key)), r.data));
		});
		route("Mall/goodsCat", r -> ok(new JSONArray(store().cats)));
		route("Mall/catGoodslist", r -> ok(page(goods(g -> g.optString("cat_id").equals(r.str("cat_id"))), r.data)));
		route("Mall/getGroupGoodsList", r -> ok(json("list", new JSONArray(store().groupGoods))));
		Route ads = r -> { // Index/getAllpic sends type, the others ad_type; getMallIndex pages them
			int type = r.data.optInt("type", r.num("ad_type"));
			List<JSONObject> list = select(store().ads, a -> a.optInt("type") == type);
			return ok(r.data.has("limit") ? page(list, r.data).opt("list") : new JSONArray(list));
		};
		route("Index/getAllpic", ads);
		route("Game/getAdList", ads);
		route("Mall/getMallIndex", ads);

		route("Mall/addGoodsToCart", r -> {
			Map<Integer, JSONObject> cart = store().cart(user(r).optInt("id"));
			JSONObject g = goods(r), line = cart.get(g.optInt("id"));
			int num = r.data.optInt("goods_num", 1), total = num + (line == null ? 0 : line.optInt("goods_num"));
			need(g.optInt("type") != 3, "积分商城的商品不能加入购物车");
			need(num > 0, "商品数量有误");
			need(total <= g.optInt("goods_num"), "库存不足");
			cart.put(g.optInt("id"), Store.line(g, total,
					r.data.optString("goods_attr", line == null ? "" : line.optString("goods_attr"))));
			return ok(null);
		});
		route("Mall/showCart", r -> ok(cart(user(r).optInt("id"))));
		route("Mall/editCart", r -> { // comma lists of goods ids and their new amounts; 0 takes the goods out
			int userId = user(r).optInt("id");
			String[] ids = r.str("goods_id_list").split(","), nums = r.str("goods_num_list").split(",");
			need(ids.length == nums.length, "商品和数量不对应");
			Map<Integer, JSONObject> cart = store().cart(userId);
			for (int i = 0; i < ids.length; i++) {
				int num = number(nums[i]);
				need(cart.get(number(ids[i])), "购物车中没有这个商品");
				need(num >= 0 && num <= store().goods.get(number(ids[i])).optInt("goods_num"), "商品数量有误或库存不足");
			}
			for (int i = 0; i < ids.length; i++) {
				int id = number(ids[i]), num = number(nums[i]);
				if (num == 0) {
					cart.remove(id);
				} else {
					put(cart.get(id), "goods_num", num);
				}
			}
			return ok(cart(userId));
		});

		route("Mall/getAddressList", r -> ok(new JSONArray(addresses(user(r).optInt("id")))));
		route("Mall/newAddress", r -> { // a user's first address is the default one
			int userId = user(r).optInt("id"), id = store().nextId();
			JSONObject a = fill(json("id", id, "user_id", userId, "is_default", addresses(userId).isEmpty() ? 1 : 0), r);
			store().addresses.put(id, a);
			return ok(a);
		});
		route("Mall/editAddress", r -> ok(fill(address(r), r)));
		route("Mall/deleteAddress", r -> {
			JSONObject a = address(r);
			store().addresses.remove(a.optInt("id"));
			List<JSONObject> left = addresses(a.optInt("user_id"));
			if (a.optInt("is_default") == 1 && !left.isEmpty()) {
				put(left.get(0), "is_default", 1);
			}
			return ok(null);
		});
		route("Mall/getDefaultAddress", r -> ok(need(defaultAddress(user(r).optInt("id")), "还没有收货地址")));
		route("Mall/setDefaultAddress", r -> {
			JSONObject chosen = address(r);
			for (JSONObject a : addresses(chosen.optInt("user_id"))) {
				put(a, "is_default", a == chosen ? 1 : 0);
			}
			return ok(chosen);
		});
	}

	static List<JSONObject> select(Collection<JSONObject> all, Predicate<JSONObject> which) {
		List<JSONObject> list = new ArrayList<>(all);
		list.removeIf(which.negate());
		return list;
	}

	private static List<JSONObject> goods(Predicate<JSONObject> which) {
		return select(store().goods.values(), which);
	}

	private static JSONObject goods(Request r) {
		return need(store().goods.get(r.num("goods_id")), "商品不存在");
	}

	/** {list: the cart's lines, total: their price}. */
	private static JSONObject cart(int userId) {
		double total = 0;
		for (JSONObject line : store().cart(userId).values()) {
			total += line.optDouble("price") * line.optInt("goods_num");
		}
		return json("list", new JSONArray(store().cart(userId).values()), "total", money(total));
	}

	static JSONObject defaultAddress(int userId) {
		List<JSONObject> list = select(addresses(userId), a -> a.optInt("is_default") == 1);
		return list.isEmpty() ? null : list.get(0);
	}

	private static List<JSONObject> addresses(int userId) {
		return select(store().addresses.values(), a -> a.optInt("user_id") == userId);
	}

	private static JSONObject address(Request r) {
		JSONObject a = store().addresses.get(r.num("address_id"));
		need(a != null && a.optInt("user_id") == user(r).optInt("id"), "收货地址不存在");
		return a;
	}

	private static JSONObject fill(JSONObject a, Request r) {
		need(!r.str("name").isEmpty() && !r.str("phone").isEmpty()
				&& !r.str("address").isEmpty(), "请填写收货人、电话和详细地址");
		for (String k : new String[] { "name", "phone", "province", "city", "area", "address", "postcode" }) {
			put(a, k, r.str(k));
		}
		return a;
	}
}
