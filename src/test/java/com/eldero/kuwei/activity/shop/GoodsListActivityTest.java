/*
 * Exercises the goods list screen against the stub shop server. list opens the screen and waits
 * until the grid shows the expected count. grid and item reach into the pull-to-refresh wrapper's
 * inner GridView and its adapter. drag feeds a synthetic touch gesture to trigger pull-up paging
 * or pull-down refresh. The tests cover per-type titles and server types, paging by ten, a failed
 * refresh, the cart button's login check and search.
 */
package com.eldero.kuwei.activity.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.eldero.kuwei.KuWeiApplication;
import com.eldero.kuwei.R;
import com.eldero.kuwei.activity.login.LoginActivity;
import com.eldero.kuwei.AppTest;
import com.eldero.kuwei.model.Goods;
import com.eldero.kuwei.view.fresh.PullToRefreshGridView;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.ShopServer;

public class GoodsListActivityTest extends AppTest {

	private static GoodsListActivity list(Intent i, int count) {
		GoodsListActivity a = open(GoodsListActivity.class, i);
		waitFor(() -> grid(a).getCount() == count);
		return a;
	}

	private static GridView grid(GoodsListActivity a) {
		return ((PullToRefreshGridView) a.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
	}

	private static Goods item(GoodsListActivity a, int pos) {
		return (Goods) grid(a).getAdapter().getItem(pos);
	}

	/** A finger drag over the list from y0 to y1. */
	private static void drag(GoodsListActivity a, int y0, int y1) {
		PullToRefreshGridView v = (PullToRefreshGridView) a.findViewById(R.id.pull_refresh_grid);
		long t = SystemClock.uptimeMillis();
		// Four points: down at y0, a move halfway, a move at y1, and up at y1. For example, 300 to
		// 100 gives 300, 200, 100, 100, an upward drag that pulls past the list's end.
		int[] ys = { y0, (y0 + y1) / 2, y1, y1 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int k = 0; k < 4; k++) {
			// Events are spaced 50 ms apart from a single down time, all at x=100.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 50, actions[k], 100, ys[k], 0));
		}
	}

	@Test
	public void eachTypeShowsItsTitleAndItsServerGoods() {
		String[] titles = { "达人定制", "高级定制", "积分商城", "TOP生活" };
		// Maps the screen's types 1 to 4 to server types, so screen type 1 lists server type 0
		// goods and screen type 4 lists server type 1 goods.
		int[] serverTypes = { 0, 2, 3, 1 };
		for (int type = 1; type <= 4; type++) {
			int st = serverTypes[type - 1];
			long all = ShopServer.store().goods.values().stream().filter(g -> g.optInt("type") == st).count();
			// A page holds at most ten goods, so the expected count is the server's count for that
			// type capped at 10.
			GoodsListActivity a = list(new Intent().putExtra("type", type), (int) Math.min(all, 10));
			assertEquals(titles[type - 1], ((TextView) a.findViewById(R.id.title_text)).getText().toString());
			for (int i = 0; i < grid(a).getCount(); i++) {
				assertEquals(st, ShopServer.store().goods.get(item(a, i).id).optInt("type"));
			}
			// a tap opens the detail: points goods with their score, TOP life goods as a gift pack
			grid(a).performItemClick(null, 0, 0);
			Intent d = next(a, GoodsDetailActivity.class);
			assertEquals(item(a, 0).id, d.getIntExtra("productId", 0));
			// Only type 3 passes a score and only type 4 passes libao=1. A missing extra reads
			// back as the -1 default.
			assertEquals(type == 3 ? item(a, 0).score : -1, d.getIntExtra("score", -1));
			assertEquals(type == 4 ? 1 : -1, d.getIntExtra("libao", -1));
		}
	}

	@Test
	public void pullUpLoadsTheNextPageAndPullDownReloadsTheFirst() {
		GoodsListActivity a = list(new Intent().putExtra("type", 1), 10);
		grid(a).setSelection(9);
		// Idling the main looper lets the selection scroll take effect before the drag, so the
		// pull starts from the list's end.
		shadowOf(Looper.getMainLooper()).idle();
		drag(a, 300, 100);
		// Ten goods plus a second page of two: type 1 has twelve goods on the server, and the
		// eleventh is named No.11.
		waitFor(() -> grid(a).getCount() == 12);
		assertEquals("达人定制款 No.11", item(a, 10).name);
		grid(a).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		drag(a, 100, 300);
		// Pulling down replaces both pages with the first ten again, and the refresh indicator
		// must have stopped afterwards.
		waitFor(() -> grid(a).getCount() == 10);
		assertEquals("达人定制款 No.1", item(a, 0).name);
		assertFalse(((PullToRefreshGridView) a.findViewById(R.id.pull_refresh_grid)).isRefreshing());
	}

	@Test
	public void aPullDownThatFailsLeavesNoStaleGoodsToTap() {
		GoodsListActivity a = list(new Intent().putExtra("type", 1), 10);
		// The goods list request is made to fail only while this block runs.
		failing("Mall/getGoodsList", () -> {
			drag(a, 100, 300);
			waitFor(() -> grid(a).getAdapter().getCount() == 0); // the refresh cleared the list
			assertEquals(0, grid(a).getCount());
			toast("获取失败");
		});
	}

	@Test
	public void cartButtonAsksToLogInUnlessLoggedIn() {
		// Screen type 2 has three goods on the server, so the grid settles at three.
		GoodsListActivity a = list(new Intent().putExtra("type", 2), 3);
		click(a, R.id.title_right2);
		toast("请先登录");
		next(a, LoginActivity.class);
		// Once a user id is set, the same button opens the cart instead of the login screen.
		KuWeiApplication.getInstance().userInfo.setUserId(1);
		click(a, R.id.title_right2);
		next(a, ShopCarActivity.class);
	}

	@Test
	public void searchShowsMatchesOrSaysThereAreNone() {
		// Type 5 is search. The key's three matches, all server type 1, are listed under the
		// search title, while an unmatched key only gives a toast.
		GoodsListActivity a = list(new Intent().putExtra("type", 5).putExtra("key", "TOP生活"), 3);
		assertEquals("商品搜索", ((TextView) a.findViewById(R.id.title_text)).getText().toString());
		for (int i = 0; i < 3; i++) {
			JSONObject g = ShopServer.store().goods.get(item(a, i).id);
			assertEquals(1, g.optInt("type"));
		}
		open(GoodsListActivity.class, new Intent().putExtra("type", 5).putExtra("key", "没有这种"));
		toast("没有满足条件的商品");
	}
}
