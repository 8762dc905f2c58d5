/*
 * Tests TopicManager and LoginManager. It logs in a fresh user through the stub server and parses
 * the reply with doLogin and doPeople. It also pings a host with the result arriving through a
 * Handler, and checks that only users whose disabled field is Yes are refused.
 */
package com.eldero.kuwei.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;
import org.junit.Test;

/** TopicManager and LoginManager: signing in, the server check and the disabled-user rule. */
public class LoginManagerTest extends ManagerTest {
	TopicManager t = TopicManager.getInstance();
	LoginManager l = LoginManager.getInstance();
	/**
	 * Holds the what of the last message a ping's handler received; -1 means none yet.
	 */
	int what;

	@Test
	public void topicLoginWithTheNameAndPassword() {
		JSONObject u = newUser();
		String phone = u.optString("phone");
		JSONObject r = call(t::closeDialog, h -> t.Login(act, phone, "111111", h));
		assertEquals(u.optInt("id"), r.optJSONArray("data").optJSONObject(0).optInt("id"));
		// doLogin accepts the reply that Login returned for the right password.
		assertTrue(t.doLogin(r, act));
		r = call(t::closeDialog, h -> t.Login(act, phone, "000000", h));
		assertEquals("手机号或密码错误", r.optString("msg"));
	}

	@Test
	public void getLoginPostsToTheUrl() throws Exception {
		JSONObject u = newUser(), q = new JSONObject().put("phone", u.optString("phone")).put("password", "111111");
		JSONObject r = call(l::closeDialog, h -> l.getLogin(act, q, "User/login", "login", h));
		assertEquals(u.optInt("id"), r.optJSONArray("data").optJSONObject(0).optInt("id"));
		assertTrue(l.doPeople(r.optJSONArray("data").optJSONObject(0), act));
	}

	@Test
	public void doLoginFailsOnAReplyItCannotRead() throws Exception {
		// Here data is an object, not the array the login replies above carry, and doLogin returns
		// false for it.
		assertFalse(l.doLogin(new JSONObject().put("msg", "system ok").put("data", new JSONObject().put("id", "7")), act));
	}

	@Test
	public void pingServerReportsThatTheHostAnswers() {
		for (Runnable ping : new Runnable[] { () -> t.pingServer(act, "http://localhost", handler(t::closeDialog)),
				() -> l.pingServer(act, "http://localhost", handler(l::closeDialog)) }) {
			// Reset before each ping so the wait cannot pass on the previous ping's message.
			what = -1;
			ping.run();
			waitFor(() -> what != -1);
			// A what of 0 is the report that the host answered.
			assertEquals(0, what);
		}
	}

	Handler handler(Runnable closeDialog) {
		return new Handler() {
			public void handleMessage(Message msg) {
				closeDialog.run();
				what = msg.what;
			}
		};
	}

	@Test
	public void doPeopleRefusesADisabledUserOnly() throws Exception {
		assertTrue(t.doPeople(new JSONObject().put("disabled", "No"), act));
		assertFalse(t.doPeople(new JSONObject().put("disabled", "Yes"), act));
		// A missing disabled field counts as not disabled.
		assertTrue(t.doPeople(new JSONObject(), act));
		assertTrue(l.doPeople(new JSONObject().put("disabled", "No"), act));
		assertFalse(l.doPeople(new JSONObject().put("disabled", "Yes"), act));
	}
}
