/*
 * Drives OrderManager's order calls against the stub shop server and checks each reply along with
 * the records kept in ShopServer.store(). Tests build their users, goods and orders through the
 * ManagerTest helpers, place orders with create, and judge success or refusal with ok. Statuses
 * follow the server's numbering: 1 unpaid, 2 paid, 3 shipped, 4 received, 6 cancelled.
 */
package com.eldero.kuwei.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.ShopServer;

public class OrderManagerTest extends ManagerTest {
	OrderManager m = OrderManager.getInstance();

	JSONObject order(int id) {
		return ShopServer.store().orders.get(id);
	}

	/**
	 * Keeps only the reply's data, a copy of the new order, from which tests read its id,
	 * order_code and created_time.
	 */
	JSONObject create(int userId, int goods, int num) {
		return call(m::closeDialog, h -> m.creatOrder(act, userId, 1, "" + goods, "" + num, 1, 1, h)).optJSONObject("data");
	}

	boolean ok(JSONObject reply) {
		return ShopManager.getInstance().getResult(reply).getResult();
	}

	@Test
	public void creatOrderThenListAndCancel() throws Exception {
		int id = newUser().optInt("id"), g = newGoods("10.00", 0);
		// The goods start with 50 in stock, as the check after cancelling shows, so ordering 2
		// leaves 48.
		int o = create(id, g, 2).optInt("id");
		assertEquals(1, order(o).optInt("status"));
		assertEquals(48, ShopServer.store().goods.get(g).optInt("goods_num"));
		// The new order must come first, because the server lists a user's orders newest first.
		JSONObject r = call(m::closeDialog, h -> m.getOrderList(act, id, 0, 10, 1, true, h));
		assertEquals(o, r.optJSONObject("data").optJSONArray("list").optJSONObject(0).optInt("id"));
		assertTrue(ok(call(m::closeDialog, h -> m.CancleOrder(act, id, o, h))));
		assertEquals(6, order(o).optInt("status"));
		assertEquals(50, ShopServer.store().goods.get(g).optInt("goods_num"));
		// Only unpaid orders can be cancelled, so cancelling the same order again is refused.
		assertFalse(ok(call(m::closeDialog, h -> m.CancleOrder(act, id, o, h))));
	}

	@Test
	public void getVipPriceAddsTheLines() throws Exception {
		int id = newUser().optInt("id"), g1 = newGoods("10.00", 0), g2 = newGoods("2.50", 0);
		JSONObject r = call(m::closeDialog, h -> m.getVipPrice(act, id, g1 + "," + g2, "2,3", 1, "标准版,", h));
		// The price is 10.00 × 2 + 2.50 × 3 = 20.00 + 7.50 = 27.50.
		assertEquals("27.50", r.optJSONObject("data").optString("price"));
	}

	@Test
	public void sendOrderIsPayAndScorePayPayTheOrder() throws Exception {
		JSONObject u = newUser().put("price", "100.00");
		int id = u.optInt("id");
		JSONObject o = create(id, newGoods("30.00", 0), 1), s = create(id, newGoods("0.00", 40), 1);
		String code = o.optString("order_code"), time = o.optString("created_time");
		// The server pays only when the user, created time and price match the order, with the
		// price allowed to differ by up to 0.005.
		assertTrue(ok(call(m::closeDialog, h -> m.sendOrderIsPay(act, id, time, code, "30.00", h))));
		assertEquals(2, order(o.optInt("id")).optInt("status"));
		assertEquals("70.00", u.optString("price"));
		// The order is no longer unpaid, so paying it again is refused.
		assertFalse(ok(call(m::closeDialog, h -> m.sendOrderIsPay(act, id, time, code, "30.00", h))));
		call(m::closeDialog, h -> m.scorePay(act, id, s.optString("created_time"), s.optString("order_code"), "0.00", h));
		assertEquals(2, order(s.optInt("id")).optInt("status"));
		assertEquals(60, u.optInt("score"));
	}

	@Test
	public void updatePaytypeNeedsTheTradePassword() throws Exception {
		JSONObject u = newUser().put("tradepwd", "888888");
		int id = u.optInt("id"), o = create(id, newGoods("10.00", 0), 1).optInt("id");
		assertFalse(ok(call(m::closeDialog, h -> m.updatePaytype(act, id, "" + o, "10.00", "000000", 0, 1, 2, 1, h))));
		assertTrue(ok(call(m::closeDialog, h -> m.updatePaytype(act, id, "" + o, "10.00", "888888", 0, 1, 2, 1, h))));
		assertEquals(2, order(o).optInt("pay_type"));
	}

	@Test
	public void confirmGoodsOnlyOfAShippedOrder() throws Exception {
		int id = newUser().optInt("id"), g = newGoods("10.00", 0), shipped = newOrder(id, 3, g);
		int unpaid = create(id, g, 1).optInt("id");
		// Only a shipped order can be confirmed, and this new order is still unpaid.
		assertFalse(ok(call(m::closeDialog, h -> m.ConfirmGoods(act, id, unpaid, h))));
		assertTrue(ok(call(m::closeDialog, h -> m.ConfirmGoods(act, id, shipped, h))));
		assertEquals(4, order(shipped).optInt("status"));
	}
}
