/*
 * Checks ShopManager's and ShopCarManager's catalogue, group-buy, comment and cart calls against
 * the stub shop server, parsing each reply with the managers' own parse methods. Expected names,
 * prices and counts come from the server's fixed data, which a test reads back through
 * ShopServer.store() when it compares against it.
 */
package com.eldero.kuwei.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldero.kuwei.model.AdModel;
import com.eldero.kuwei.model.GoodsListLeftModel;
import com.eldero.kuwei.model.ResultModel;
import com.eldero.kuwei.model.SearchModel;
import com.eldero.kuwei.model.TuanGoodsListModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import stubserver.ShopServer;

public class ShopManagerTest extends ManagerTest {
	ShopManager m = ShopManager.getInstance();
	ShopCarManager c = ShopCarManager.getInstance();

	@Test
	public void guanggaoPagesTheAdsOfTheType() {
		JSONArray data = call(m::closeDialog, h -> m.guanggao(act, 1, 3, 1, 1, h)).optJSONArray("data");
		List<AdModel> ads = m.parseAddLists(data);
		assertEquals(1, ads.size());
		// The one ad on this page must be the sixth entry in the server's ad list.
		assertEquals(ShopServer.store().ads.get(5).optString("img"), ads.get(0).img);
	}

	@Test
	public void getGoodsCatThenItsGoods() {
		List<GoodsListLeftModel> cats = m.parseGoodsListLeft(call(m::closeDialog, h -> m.getGoodsCat(act, 1, h, true)));
		assertEquals("家居", cats.get(1).name);
		// The category id is taken from the parsed list, so the goods query follows whatever id
		// the server gives 家居.
		String cat = cats.get(1).cat_id;
		List<SearchModel> goods = m.parseCatGoodsList(call(m::closeDialog, h -> m.getCatGoodsList(act, 1, cat, 1, 2, h, true)));
		assertEquals(2, goods.size());
		assertEquals("TOP生活 保温杯", goods.get(0).name);
	}

	@Test
	public void getTuanGoodsListsTheGroupGoods() {
		List<TuanGoodsListModel> list = m.parseTuanGoods(call(m::closeDialog, h -> m.getTuanGoods(act, 1, h, true)));
		// The server returns its whole group-goods list, so 2 is all of it.
		assertEquals(2, list.size());
		assertEquals("102.40", list.get(0).group_price);
		assertEquals("TOP生活 绿茶礼盒", list.get(0).name);
	}

	@Test
	public void shopCommentOnlyOnAReceivedOrder() throws Exception {
		int id = newUser().optInt("id"), g = newGoods("10.00", 0), o = newOrder(id, 4, g), paid = newOrder(id, 2, g);
		ResultModel refused = m.getResult(call(m::closeDialog, h -> m.shopComment(act, id, "" + g, paid, "", "好", 5, h)));
		assertFalse(refused.getResult());
		// The paid order is refused with the server's exact message, because commenting needs a
		// received order.
		assertEquals("确认收货后才能评价", refused.msg);
		assertTrue(m.getResult(call(m::closeDialog, h -> m.shopComment(act, id, "" + g, o, "标准版", "很好", 5, h))).getResult());
		// The server sets status 5 only once every goods line of the order has been commented.
		assertEquals(5, ShopServer.store().orders.get(o).optInt("status"));
	}

	@Test
	public void showCartThenEditCartWithCount0RemovesTheLine() throws Exception {
		int id = newUser().optInt("id"), g1 = newGoods("10.00", 0), g2 = newGoods("5.00", 0);
		TopLifeManager t = TopLifeManager.getInstance();
		for (int g : new int[] { g1, g2 }) {
			JSONObject add = new JSONObject().put("user_id", id).put("goods_id", g).put("goods_num", 1);
			// Goods go into the cart by posting straight to Mall/addGoodsToCart, one of each.
			call(t::closeDialog, h -> t.request(act, add, "Mall/addGoodsToCart", "", h));
		}
		JSONObject cart = call(c::closeDialog, h -> c.showCart(act, id, h)).optJSONObject("data");
		assertEquals(2, cart.optJSONArray("list").length());
		Map<Integer, Integer> nums = new HashMap<Integer, Integer>();
		nums.put(g1, 0);
		nums.put(g2, 3);
		// An amount of 0 takes g1 out of the cart and 3 sets g2's amount, and the server checks
		// every entry before changing any.
		call(c::closeDialog, h -> c.editCart(act, nums, id, h));
		cart = call(c::closeDialog, h -> c.showCart(act, id, h)).optJSONObject("data");
		assertEquals(1, cart.optJSONArray("list").length());
		assertEquals(3, cart.optJSONArray("list").optJSONObject(0).optInt("goods_num"));
		// The total is 3 × 5.00 = 15.00, since g1 is gone.
		assertEquals("15.00", cart.optString("total"));
		// g1's line is removed from the stored cart, not kept with an amount of 0.
		assertNull(ShopServer.store().carts.get(id).get(g1));
	}
}
