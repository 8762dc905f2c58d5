/*
 * Walks whole shopping flows across screens against the stub shop server. login creates a user in
 * the shared Store and makes it the app's user. openProduct goes from a goods list to a loaded
 * detail screen, and choose drives the quantity popup. nextScreen follows each started intent into
 * a real activity of the expected class. Tests then read the Store's carts, orders and user score
 * to check what each step wrote, waiting on visible text or store state because server replies
 * arrive asynchronously.
 */
package com.eldero.kuwei.activity.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldero.kuwei.AppTest;
import com.eldero.kuwei.KuWeiApplication;
import com.eldero.kuwei.R;
import com.eldero.kuwei.activity.login.LoginActivity;
import com.eldero.kuwei.view.fresh.PullToRefreshGridView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.ShopServer;
import stubserver.Store;

public class ShopFlowTest extends AppTest {
	/**
	 * Counts the users made here so each gets a distinct phone number: 13955501001 first, then
	 * 13955501002.
	 */
	private static int phones;

	/** A new user with 100 points (and a default address), logged in here. */
	private static int login(boolean address) throws Exception {
		Store store = ShopServer.store();
		int user = store.newUser("1395550" + (1000 + ++phones), "123456", "买家", "1").getInt("id"), id = store.nextId();
		if (address) {
			// The address is put straight into the store with is_default 1, so the count screen
			// can show it without creating it through a screen.
			store.addresses.put(id, new JSONObject().put("id", id).put("user_id", user).put("is_default", 1)
					.put("name", "张三").put("phone", "13900000000").put("province", "浙江").put("city", "杭州")
					.put("area", "西湖区").put("address", "文三路1号").put("postcode", "310000"));
		}
		KuWeiApplication.getInstance().userInfo.setUserId(user);
		return user;
	}

	/** Opens the screen that from started, which must be a cls. */
	private static <T extends Activity> T nextScreen(Activity from, Class<T> cls) {
		// The intent returned by next is opened as a real activity of cls.
		return open(cls, next(from, cls));
	}

	/** Opens the goods list of the type and taps its goods at position. */
	private static GoodsDetailActivity openProduct(int type, int position) {
		GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class, new Intent().putExtra("type", type))
				.setup().get();
		GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		// The list loads asynchronously, so the tap waits until the adapter holds more than
		// position goods.
		waitFor(() -> grid.getAdapter().getCount() > position);
		grid.performItemClick(null, position, position);
		GoodsDetailActivity detail = nextScreen(list, GoodsDetailActivity.class);
		TextView name = (TextView) detail.findViewById(R.id.detail_name);
		// The detail name fills in only after its request answers, so a non-empty name marks the
		// screen as loaded.
		waitFor(() -> name.length() > 0);
		return detail;
	}

	/** Clicks the view, then in the goods popup "+" (plus times) and confirm. */
	private static void choose(Activity act, int button, int plus) {
		act.findViewById(button).performClick();
		// The goods popup is the latest PopupWindow the application has shown, and its content
		// view holds the plus and confirm buttons.
		View pop = ((PopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()).getContentView();
		for (int i = 0; i < plus; i++) {
			pop.findViewById(R.id.pop_plus).performClick();
		}
		pop.findViewById(R.id.pop_confirm).performClick();
	}

	private static JSONObject lastOrder(int user) {
		JSONObject last = null;
		for (JSONObject o : ShopServer.store().orders.values()) {
			// Keeps the last of the user's orders in the map's iteration order, which the tests
			// take as the newest.
			last = o.optInt("user_id") == user ? o : last;
		}
		return last;
	}

	private static void waitForToast(String text) {
		// Polls the latest toast text, because the toast appears only after the server replies.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void productToCartToSettledOrderLeftUnpaidByWeChat() throws Exception {
		int user = login(true);
		GoodsDetailActivity detail = openProduct(1, 0);
		choose(detail, R.id.detail_add_cart, 1);
		waitForToast("加入购物车成功");
		Map<Integer, JSONObject> cart = ShopServer.store().carts.get(user);
		// Goods 3 comes first in type 1. One plus on a popup starting at 1 stores a count of 2.
		assertEquals(2, cart.get(3).getInt("goods_num"));

		detail.findViewById(R.id.title_right2).performClick();
		ShopCarActivity car = nextScreen(detail, ShopCarActivity.class);
		ListView lines = (ListView) car.findViewById(R.id.car_list);
		waitFor(() -> lines.getCount() == 1);
		lines.getAdapter().getView(0, null, lines).findViewById(R.id.car_minus).performClick();
		// One minus takes the line from 2 to 1, so the total is a single unit's 69.00.
		assertEquals("合计：¥69.00", ((TextView) car.findViewById(R.id.car_total)).getText().toString());
		car.findViewById(R.id.car_save).performClick();
		// Saving sends the new count, and the store's line reads 1 once the request has answered.
		waitFor(() -> cart.get(3).optInt("goods_num") == 1);

		car.findViewById(R.id.car_settle).performClick();
		CountActivity count = nextScreen(car, CountActivity.class);
		TextView address = (TextView) count.findViewById(R.id.count_address);
		// The default address made by login(true) ends the count screen's address text.
		waitFor(() -> address.getText().toString().endsWith("文三路1号"));
		count.findViewById(R.id.count_submit).performClick();
		waitForToast("微信支付未完成，订单待付款");
		JSONObject order = lastOrder(user);
		assertEquals(1, order.getInt("status"));
		assertEquals("69.00", order.getString("price"));
		// The order stays in status 1 because the WeChat payment is not completed. The pay
		// request's prepayId is "wx" followed by the order code.
		assertEquals("wx" + order.getString("order_code"), ((PayReq) WXAPIFactory.lastReq).prepayId);

		// a count of 0 takes the goods out of the cart
		lines.getAdapter().getView(0, null, lines).findViewById(R.id.car_minus).performClick();
		car.findViewById(R.id.car_save).performClick();
		waitFor(() -> cart.isEmpty() && lines.getCount() == 0);
	}

	@Test
	public void pointsItemIsOnlyBoughtAndPaidWithPointsWhileTheyLast() throws Exception {
		int user = login(false);
		GoodsDetailActivity detail = openProduct(3, 2); // 积分兑换 笔记本, 100 points
		// Points goods hide the add-to-cart button and can only be bought directly.
		assertFalse(detail.findViewById(R.id.detail_add_cart).isShown());
		// Two purchases of 100 points each: the first succeeds with the user's 100 points, and the
		// second is refused for lack of points.
		for (String reply : new String[] { "支付成功", "积分不足" }) {
			choose(detail, R.id.detail_buy, 0);
			CountActivity count = nextScreen(detail, CountActivity.class);
			assertEquals("合计：100积分", ((TextView) count.findViewById(R.id.count_total)).getText().toString());
			count.findViewById(R.id.count_submit).performClick();
			waitForToast(reply);
		}
		// The refused order is left in status 1 and exactly one order reaches status 2, while the
		// score has gone from 100 to 0.
		assertEquals(1, lastOrder(user).getInt("status"));
		assertEquals(0, ShopServer.store().user(user).getInt("score"));
		assertEquals(1, ShopServer.store().orders.values().stream()
				.filter(o -> o.optInt("user_id") == user && o.optInt("status") == 2).count());
	}

	@Test
	public void loggedOutUserIsSentToLogIn() {
		GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class,
				new Intent().putExtra("productId", 3)).setup().get();
		detail.findViewById(R.id.detail_buy).performClick();
		// With no user set, buy toasts and starts the login screen. The toast is read at once,
		// without waiting.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		next(detail, LoginActivity.class);
	}
}
