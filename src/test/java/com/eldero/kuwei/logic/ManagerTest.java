/*
 * Base for the manager tests. Before each test a HomeActivity is set up as act, the context the
 * managers are called with. call wraps a request in a JsonHttpResponseHandler that stores the
 * reply in a shared field and blocks until one arrives. newUser, newGoods and newOrder put fresh
 * rows into the stub server's Store so tests do not share state.
 */
package com.eldero.kuwei.logic;

import android.app.Activity;

import com.eldero.kuwei.AppTest;
import com.eldero.kuwei.activity.HomeActivity;
import com.eldero.kuwei.util.http.model.JsonHttpResponseHandler;

import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;

import stubserver.ShopServer;

/** Calls the managers from a screen, as the screens do, and waits for the server's reply. */
public abstract class ManagerTest extends AppTest {
	/**
	 * Static and only ever incremented, so phone numbers stay unique across tests; the first is
	 * 14700000001.
	 */
	static int phones;
	Activity act;
	JSONObject reply;

	@Before
	public void openScreen() {
		act = Robolectric.setupActivity(HomeActivity.class);
	}

	/** A user of this test's own (password 111111, referred by user 1). */
	static JSONObject newUser() {
		return ShopServer.store().newUser(String.format("1470%07d", ++phones), "111111", "测试", "1");
	}

	/** Goods of this test's own, in no list (type 9), 50 in stock. */
	static int newGoods(String price, int score) {
		return ShopServer.store().newGoods(9, 9, "夹具", Double.parseDouble(price), score).optInt("id");
	}

	/** An order of the user's own in the status, holding one of the goods. */
	static int newOrder(int userId, int status, int goodsId) throws JSONException {
		int id = ShopServer.store().nextId();
		ShopServer.store().orders.put(id, new JSONObject().put("id", id).put("user_id", userId).put("status", status)
				.put("goods", new JSONArray().put(new JSONObject().put("id", goodsId).put("goods_id", "" + goodsId))));
		return id;
	}

	/** Sends the request with a handler as the screens write it (closing the manager's dialog); the reply. */
	JSONObject call(Runnable closeDialog, Consumer<JsonHttpResponseHandler> request) {
		// Cleared first so the wait below sees only this request's reply.
		reply = null;
		request.accept(new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, JSONObject json) {
				closeDialog.run();
				reply = json;
			}

			public void onFailure(Throwable e, JSONObject errorResponse) {
				closeDialog.run();
				reply = errorResponse;
			}

			public void onFailure(Throwable error, String content) {
				closeDialog.run();
				// A failure that carries only text still stores an empty object, so the wait ends
				// and the caller finds no data.
				reply = new JSONObject();
			}
		});
		// Blocks until one of the callbacks has stored a reply.
		AppTest.waitFor(() -> reply != null);
		return reply;
	}
}
