/*
 * Calls AccountManager and AddressManager against the stub server through ManagerTest's call,
 * which sends a request and blocks until its reply JSON arrives. Each test makes its own user, so
 * marks, passwords, ID images and addresses start empty. Tests check either the reply or the
 * user's JSON in the store, which reflects the server's changes.
 */
package com.eldero.kuwei.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldero.kuwei.model.ReceiveAddress;
import com.eldero.kuwei.model.ResultModel;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** AccountManager and AddressManager. */
public class AccountManagerTest extends ManagerTest {
	AccountManager m = AccountManager.getInstance();
	AddressManager a = AddressManager.getInstance();

	@Test
	public void markIsSetAndChecked() {
		int id = newUser().optInt("id");
		// mark reads 0 for a new user and 1 after mark has been called.
		assertEquals(0, call(m::closeDialog, h -> m.checkMark(act, id, h)).optJSONObject("data").optInt("mark"));
		assertTrue(m.getResult(call(m::closeDialog, h -> m.mark(act, id, h))).getResult());
		assertEquals(1, call(m::closeDialog, h -> m.checkMark(act, id, h)).optJSONObject("data").optInt("mark"));
	}

	@Test
	public void updateChangesThePasswordOnlyWithTheOldOne() {
		JSONObject u = newUser();
		int id = u.optInt("id");
		ResultModel wrong = m.getResult(call(m::closeDialog,
				h -> m.update(act, id, "000000", AccountManager.newpwd_key, "222222", h)));
		assertFalse(wrong.getResult());
		assertEquals("原密码错误", wrong.msg);
		assertTrue(m.getResult(call(m::closeDialog,
				h -> m.update(act, id, "111111", AccountManager.newpwd_key, "222222", h))).getResult());
		// u is the store's own user object, so the new password shows there without another
		// request.
		assertEquals("222222", u.optString("password"));
	}

	@Test
	public void saveIdImgKeepsTheFrontByType1AndTheBackByType2() {
		JSONObject u = newUser();
		int id = u.optInt("id");
		// Type 1 writes cardimg and type 2 writes cardimg2.
		call(m::closeDialog, h -> m.saveIdImg(act, id, 1, "http://www.shop.example/uploads/front.png", h));
		call(m::closeDialog, h -> m.saveIdImg(act, id, 2, "http://www.shop.example/uploads/back.png", h));
		assertEquals("http://www.shop.example/uploads/front.png", u.optString("cardimg"));
		assertEquals("http://www.shop.example/uploads/back.png", u.optString("cardimg2"));
	}

	@Test
	public void guanggaoListsTheAdsOfTheType() {
		JSONArray ads = call(m::closeDialog, h -> m.guanggao(act, 2, h)).optJSONArray("data");
		// The seeded ads of type 2 number two, and every entry carries that type.
		assertEquals(2, ads.length());
		assertEquals(2, ads.optJSONObject(1).optInt("type"));
	}

	ReceiveAddress address(String name) {
		ReceiveAddress r = new ReceiveAddress();
		r.name = name;
		r.phone = "13900000000";
		r.province = "浙江";
		r.city = "杭州";
		r.address = "文一路1号";
		return r;
	}

	ReceiveAddress[] list(int id) {
		// Gson turns the data array into ReceiveAddress objects, so the reply's keys must match
		// the model's fields.
		String data = call(a::closeDialog, h -> a.getAddressList(act, id, h)).optJSONArray("data").toString();
		return new Gson().fromJson(data, ReceiveAddress[].class);
	}

	@Test
	public void newEditAndDeleteAddress() {
		int id = newUser().optInt("id");
		call(a::closeDialog, h -> a.newAddress(act, address("张三"), id, h));
		// A new user has no addresses, so the one just added comes first.
		ReceiveAddress r = list(id)[0];
		assertEquals("13900000000", r.getTel());
		r.address = "文二路2号";
		call(a::closeDialog, h -> a.editAddress(act, r, id, h));
		assertEquals("文二路2号", list(id)[0].getAddress());
		call(a::closeDialog, h -> a.deleteAddress(act, r.getId(), id, h));
		assertEquals(0, list(id).length);
	}

	@Test
	public void setDefaultAddressLeavesExactlyOneDefault() {
		int id = newUser().optInt("id");
		call(a::closeDialog, h -> a.newAddress(act, address("张三"), id, h));
		call(a::closeDialog, h -> a.newAddress(act, address("李四"), id, h));
		// Addresses come back in creation order here, so index 1 is the second one added.
		int second = list(id)[1].getId();
		call(a::closeDialog, h -> a.setDefaultAddress(act, second, id, h));
		ReceiveAddress[] all = list(id);
		// Making the second address the default clears the first one's flag, leaving exactly one
		// 1.
		assertEquals(0, all[0].is_default);
		assertEquals(1, all[1].is_default);
		JSONObject d = call(a::closeDialog, h -> a.getDefaultAddress(act, id, h)).optJSONObject("data");
		assertEquals("李四", d.optString("name"));
	}
}
