/*
 * Drives Html5Activity the way its local pages do, without running any JavaScript. js() calls the
 * "androidJs" interface object by reflection, and only methods with @JavascriptInterface can be
 * called, as on a real page. post() sends a request through getPostDataInfo and waits for one of
 * three outcomes: a new loaded url, a new toast, or the activity finishing. back() parses the last
 * "javascript: fn(...)" url back into the JSON the page would read. The checks then compare that
 * JSON and the stub store's state. The fields a and web always refer to the latest opened
 * activity, and every helper reads them.
 */
package com.eldero.kuwei.activity.html5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.PopupWindow;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.eldero.kuwei.AppTest;
import com.eldero.kuwei.KuWeiApplication;
import com.eldero.kuwei.R;
import com.eldero.kuwei.activity.shop.CountActivity;
import com.eldero.kuwei.activity.shop.GoodsDetailActivity;
import com.eldero.kuwei.activity.shop.GoodsListActivity;
import com.eldero.kuwei.activity.top.SearchActivity;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.ShopServer;
import stubserver.Store;

/** Html5Activity's Java side as its local pages drive it: androidJs calls, then the javascript: callbacks. */
public class Html5ActivityTest extends AppTest {
	/**
	 * The latest activity opened by open(); js(), post() and url() all act on it.
	 */
	private Html5Activity a;
	private WebView web;

	private static Store store() {
		return ShopServer.store();
	}

	/** A fresh user, logged in; returns the id. */
	private static int login(String nickname) {
		// The phone is derived from the user count, so it is new for each user. For example, with
		// 3 users it is "177" + 70000003, which gives "17770000003".
		int id = store().newUser("177" + (70000000 + store().users.size()), "123456", nickname, "1").optInt("id");
		KuWeiApplication.getInstance().userInfo.setUserId(id);
		return id;
	}

	private void open(String page, String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Html5Activity.class).putExtra("page", page);
		// Extras come as name, value pairs, so their count must be even.
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		open(i);
	}

	private void open(Intent i) {
		a = Robolectric.buildActivity(Html5Activity.class, i).setup().get();
		web = (WebView) a.findViewById(R.id.myWebView);
	}

	/** Calls the androidJs method as the page does; a page reaches only annotated methods. */
	private Object js(String method, Object... args) throws Exception {
		// The interface is looked up under the name the page uses. The first declared method with
		// a matching name is called, so overloads are not told apart.
		Object o = shadowOf(web).getJavascriptInterface("androidJs");
		for (Method m : o.getClass().getDeclaredMethods()) {
			if (m.getName().equals(method)) {
				// A method without the annotation would be out of a real page's reach, so calling
				// it here fails the test.
				assertNotNull(method, m.getAnnotation(JavascriptInterface.class));
				m.setAccessible(true);
				return m.invoke(o, args);
			}
		}
		// No method with that name exists on the interface object.
		throw new AssertionError(method);
	}

	/** The page's JSON.stringify of name, value pairs. */
	private static String d(Object... kv) throws Exception {
		JSONObject o = new JSONObject();
		for (int k = 0; k < kv.length; k += 2) {
			// Values keep their Java type: a score of 9000 becomes a JSON number and an id string
			// stays a string, matching what the page would send.
			o.put((String) kv[k], kv[k + 1]);
		}
		return o.toString();
	}

	/** getPostDataInfo as the page posts, then waits for the reply's callback, toast or finish. */
	private void post(String type, String route, String data) throws Exception {
		String before = url();
		int toasts = ShadowToast.shownToastCount();
		js("getPostDataInfo", data, route, type);
		// Any one of the three outcomes ends the wait, because replies to different routes answer
		// in different ways.
		waitFor(() -> url() != before || ShadowToast.shownToastCount() > toasts || a.isFinishing());
	}

	private String url() {
		return shadowOf(web).getLastLoadedUrl();
	}

	/** The data of the last javascript: callback fn(…): one string literal, whose text the page's JSON.parse reads. */
	private JSONObject back(String fn) throws Exception {
		String u = url(), prefix = "javascript: " + fn + "(";
		assertTrue(u, u.startsWith(prefix) && u.endsWith(")"));
		// Everything between the prefix and the last ")" must be one JSON string literal. For
		// example, getData("{\"a\":1}") gives the text {"a":1}, which is then parsed as an object.
		JSONTokener literal = new JSONTokener(u.substring(prefix.length(), u.length() - 1));
		String s = (String) literal.nextValue();
		// Nothing may follow the literal, so a callback carrying extra arguments fails here.
		assertFalse(u, literal.more());
		return new JSONObject(s);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** 立即购买, then the spec popup's confirm; returns the order screen's intent. */
	private Intent buy() {
		// Opens the spec popup; its confirm button starts the order screen whose intent is
		// returned.
		click(a, R.id.btn_buy);
		((PopupWindow) shadowOf(a.getApplication()).getLatestPopupWindow()).getContentView().findViewById(R.id.pop_confirm)
				.performClick();
		return next(a, CountActivity.class);
	}

	@Test
	public void skipPageOrdersTheGoodsItShows() throws Exception {
		int user = login("介绍");
		open(new Intent(RuntimeEnvironment.getApplication(), Html5Activity.class).putExtra("page", "SKIP")
				.putExtra("url", "http://www.shop.example/goods/16.html").putExtra("id", 16));
		// The goods model arrives asynchronously, and the buy popup needs it.
		waitFor(() -> a.goodsModel != null);
		click(open(CountActivity.class, buy()), R.id.count_submit);
		toast("微信支付未完成，订单待付款");
		// The order is found by its user, since the store may also hold orders from other tests.
		JSONObject order = store().orders.values().stream().filter(o -> o.optInt("user_id") == user).findFirst().get();
		assertEquals(16, order.getJSONArray("goods").getJSONObject(0).getInt("id"));
	}

	@Test
	public void productDetailCartsAndOrdersItsProduct() throws Exception {
		int user = login("加购");
		open("PRODUCTDETAIL", "productId", "5");
		click(a, R.id.btn_addCart);
		toast("添加到购物车成功！");
		assertEquals(1, store().carts.get(user).get(5).getInt("goods_num"));
		// The detail reply is fetched before buying, so the spec popup has the goods to order.
		post("DETAIL", "Mall/getGoodsInfo", d("goods_id", js("getProductId"), "user_id", js("getUserId")));
		assertEquals("5", buy().getStringExtra("goods_id_list"));
	}

	@Test
	public void productDetailPraisesCancelsSharesAndOpensAllComments() throws Exception {
		login("详情");
		open("PRODUCTDETAIL", "productId", "5");
		// The same request body serves the detail, praise and cancel routes, which all take
		// goods_id and user_id.
		String data = d("goods_id", js("getProductId"), "user_id", js("getUserId"));
		post("DETAIL", "Mall/getGoodsInfo", data);
		JSONObject g = back("getData");
		assertEquals("达人定制款 No.3", g.getString("name"));
		assertEquals(0, g.getInt("is_praise"));
		post("DETAILPRAISE", "Mall/praiseGoods", data);
		assertEquals("点赞成功！", toast());
		// A second praise by the same user is refused, and the count goes up only once.
		post("DETAILPRAISE", "Mall/praiseGoods", data);
		assertEquals("您已经赞过了", toast());
		post("DETAIL", "Mall/getGoodsInfo", data);
		assertEquals(1, back("getData").getInt("is_praise"));
		assertEquals(g.getInt("praise_num") + 1, back("getData").getInt("praise_num"));
		post("DETAILPRAISECANCEL", "Mall/cancelPraiseGoods", data);
		assertEquals("取消点赞成功！", toast());
		assertTrue(store().goodsPraises.get(5).isEmpty());

		js("shareProduct", "达人定制款", "好看");
		// Sharing runs through work posted to the main looper, which must be idled before the
		// platform's last share can be read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("达人定制款", ShareSDK.getPlatform(a, Wechat.NAME).lastShare.title);
		// The fake platform does not report success, so the success toast must not appear.
		assertNotEquals("分享成功", toast());
		js("moreComment", "5");
		assertEquals("file:///android_asset/websrc/moreComments.html", url());
		assertEquals("5", js("getMoreCommentsId"));
	}

	@Test
	public void productDetailStaysThroughARecreationAndKeysOtherThanBack() throws Exception {
		ActivityController<Html5Activity> c = Robolectric.buildActivity(Html5Activity.class,
				new Intent(RuntimeEnvironment.getApplication(), Html5Activity.class).putExtra("page", "PRODUCTDETAIL")
						.putExtra("productId", "5")).setup();
		// A recreated activity keeps its intent but has a new WebView, so web must be looked up
		// again before js() is used.
		a = c.recreate().get();
		web = (WebView) a.findViewById(R.id.myWebView);
		assertEquals("5", js("getProductId"));
		// Keys other than Back must leave the page open; Back closes it.
		a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	@Test
	public void searchOffersTheMostPraisedGoodsAndOpensTheResults() throws Exception {
		login("搜索");
		open("PRODUCTDETAIL", "productId", "23");
		// Praising goods 23 makes it the most praised, which the hot-search list then puts first.
		post("DETAILPRAISE", "Mall/praiseGoods", d("goods_id", "23", "user_id", js("getUserId")));
		open("SEARCH", "searchFrom", "");
		post("HOTSEARCH", "Mall/getHotSearch", "{}");
		String key = back("getHotSearch").getJSONArray("list").getString(0);
		assertEquals("积分兑换 笔记本", key);
		// With an empty searchFrom, the search opens the goods list as type 5 with the key. With
		// "search" it opens SearchActivity instead.
		js("seachProduct", key);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(GoodsListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(5, next.getIntExtra("type", 0));
		assertEquals(key, next.getStringExtra("key"));
		open("SEARCH", "searchFrom", "search");
		js("seachProduct", key);
		assertEquals(SearchActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void topListShowsItsGoodsAndOpensOne() throws Exception {
		open("RECOMMENDTOPLIST", "toplistId", "2", "title", "家居榜");
		// The top-list id comes from the page's own getter, which returns the toplistId extra.
		post("RECOMMENDTOPLIST", "TopLife/getTopList", d("toplist_id", js("getTopLifeListId")));
		JSONArray list = back("getTopList").getJSONArray("list");
		assertEquals(5, list.length());
		int id = list.getJSONObject(0).getInt("goods_id");
		js("goToDetail", String.valueOf(id));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(id, next.getIntExtra("productId", 0));
		// An unknown list id gets a toast instead of a callback.
		post("RECOMMENDTOPLIST", "TopLife/getTopList", d("toplist_id", "9"));
		assertEquals("榜单不存在", toast());
	}

	@Test
	public void topLifeShowsTheGoodsCartsTheChosenCountAndListsComments() throws Exception {
		int user = login("生活");
		// The comment holds a double quote, a single quote, a backslash and a newline. The check
		// at the end shows all of them survive being put inside the callback's string literal.
		store().comments.add(new JSONObject().put("goods_id", "16").put("nickname", "老\"顾客").put("content", "好喝'\\\n")
				.put("created_time", "1700000000"));
		open("TOPLIFE", "proGiftId", "16");
		post("TOPLIFEDETAIL", "TopLife/getGoodsInfo", d("goods_id", js("getGiftId"), "user_id", js("getUserId")));
		assertEquals("TOP生活 绿茶礼盒", back("showTopLifeDetail").getString("name"));
		assertEquals("16", buy().getStringExtra("goods_id_list"));
		// The count set from the page decides how many goods go into the cart: 3 here, and 0 is
		// refused.
		js("setTopLifeCount", "3");
		click(a, R.id.btn_addCart);
		toast("添加到购物车成功！");
		assertEquals(3, store().carts.get(user).get(16).getInt("goods_num"));
		js("setTopLifeCount", "0");
		click(a, R.id.btn_addCart);
		assertEquals("数量为0,请选择数量", toast());
		post("TOPLIFEMORECOMMENTS", "Mall/getGoodsComments", d("goods_id", "16"));
		JSONObject comment = back("getMoreComments").getJSONArray("list").getJSONObject(0);
		assertEquals("老\"顾客", comment.getString("nickname"));
		assertEquals("好喝'\\\n", comment.getString("content"));
	}

	@Test
	public void gamesKeepEachPlayersBestScoreAndListTheBestFirst() throws Exception {
		// The apostrophe in the nickname checks that the score list's callback quotes names
		// correctly.
		int slow = login("慢'手");
		open("MOUSEHIT");
		post("MOUSEHITHIGHSCORE", "Game/uploadScore", d("user_id", js("getUserId"), "game_id", js("getGameId"), "score", 9000));
		// A lower later score must not replace the player's best. Scores are kept under game id
		// "1", which MOUSEHIT reports.
		post("MOUSEHITHIGHSCORE", "Game/uploadScore", d("user_id", js("getUserId"), "game_id", js("getGameId"), "score", 10));
		assertEquals(9000, store().highScores.get("1").get(slow).intValue());
		login("快手");
		// A second player scores 9001, one above the first player, so the list puts them first.
		post("MOUSEHITHIGHSCORE", "Game/uploadScore", d("user_id", js("getUserId"), "game_id", js("getGameId"), "score", 9001));
		JSONArray list = back("getMHhighscore").getJSONArray("list");
		assertEquals("快手", list.getJSONObject(0).getString("nickname"));
		assertEquals("慢'手", list.getJSONObject(1).getString("nickname"));
		// SMEARING reports another game id, so its score of 40 leads its own list and never enters
		// game "1"'s scores.
		open("SMEARING");
		post("SMEARINGHIGHSCORE", "Game/uploadScore", d("user_id", js("getUserId"), "game_id", js("getGameId"), "score", 40));
		assertEquals(40, back("getHighscore").getJSONArray("list").getJSONObject(0).getInt("score"));
		assertFalse(store().highScores.get("1").containsValue(40));
	}

	@Test
	public void prizePagesGiveEachPrizeOnce() throws Exception {
		int user = login("中奖");
		String[] pages = { "GUAGUALE", "GUAGUALERESULT", "GRABREDENVELOPE", "REDENVELOPERESULT", "SMASHGOLDENEGG",
				"SMASHGOLDENEGGRESULT", "GUAGUALE", "GUAGUALERESULT" };
		// Pages come as pairs: the page to open and the reply type for claiming its prize. k runs
		// 0, 2, 4, 6. The last pair repeats GUAGUALE with the same lottery id "LGUAGUALE", so at k
		// = 6 the claim is refused and the page stays open.
		for (int k = 0; k < pages.length; k += 2) {
			open(pages[k], "lotteryId", "L" + pages[k]);
			post(pages[k + 1], "Game/receivePrize", d("user_id", js("getUserId"), "lottery_id", js("getLotteryId")));
			assertTrue(store().prizes.get("L" + pages[k]).contains(user));
			assertEquals(k < 6 ? "领取奖品成功！" : "您已经领取过该奖品", toast());
			assertEquals(k < 6, a.isFinishing());
		}
	}

	@Test
	public void videoPageGetsItsUrls() throws Exception {
		open("VIDEO", "videoUrl", "http://www.shop.example/v.mp4", "vPicUrl", "http://www.shop.example/v.png");
		// getVideoInfo returns a JSON string built from the two extras.
		JSONObject v = new JSONObject((String) js("getVideoInfo"));
		assertEquals("http://www.shop.example/v.mp4", v.getString("videoUrl"));
		assertEquals("http://www.shop.example/v.png", v.getString("vPicUrl"));
	}

	@Test
	public void topLifeArticleIsPraisedOnceAndUnpraised() throws Exception {
		int user = login("读者");
		// The article id includes the user id, so its praise set holds only this test's praises.
		String id = "A" + user, url = "http://www.shop.example/toplife/article.html?c=1&id=" + id;
		open("LISTTOPLIFE", "url", url);
		waitFor(() -> (url + "&praiseType=0").equals(url()));
		// The article routes take the bare id as their data, not a JSON object.
		post("ARTICLEPRAISE", "TopLife/praise", id);
		// A successful praise is answered with the CSS callback, not a toast.
		assertEquals("javascript: setPraiseCSS()", url());
		assertTrue(store().articlePraises.get(id).contains(user));
		post("ARTICLEPRAISE", "TopLife/praise", id);
		assertEquals("您已经赞过了", toast());
		open("LISTTOPLIFE", "url", url);
		waitFor(() -> (url + "&praiseType=1").equals(url()));
		post("ARTICLECANCELPRAISE", "TopLife/cancelPraise", id);
		assertEquals("javascript: setCancelCSS()", url());
		assertTrue(store().articlePraises.get(id).isEmpty());
	}
}
