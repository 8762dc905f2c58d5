/*
 * Checks LoginActivity against the stub server, covering three flows. Refusals show toasts and
 * leave no user id set. A successful login fills the shared LoginInfo and goes either to
 * BindDealerActivity or to HomeActivity, depending on the account. The remember-password and
 * auto-login options store values with Util that a later launch reads to fill the form and log in
 * without a tap.
 */
package com.eldero.kuwei.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.eldero.kuwei.KuWeiApplication;
import com.eldero.kuwei.AppTest;
import com.eldero.kuwei.R;
import com.eldero.kuwei.activity.HomeActivity;
import com.eldero.kuwei.activity.account.BindDealerActivity;
import com.eldero.kuwei.logic.model.LoginInfo;
import com.eldero.kuwei.util.Util;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.ShopServer;

public class LoginActivityTest extends AppTest {

	@Test
	public void emptyFieldsAndAWrongPasswordAreRefused() {
		LoginActivity a = login("", "");
		toast("请输入用户名");
		type(a, R.id.et_username, "13800000001");
		click(a, R.id.b_login);
		toast("请输入密码");
		type(a, R.id.et_password, "bad");
		click(a, R.id.b_login);
		toast("用户名或密码错误");
		// A user id of 0 means no login happened.
		assertEquals(0, KuWeiApplication.getInstance().userInfo.getUserId());
	}

	@Test
	public void loginFillsUserInfoThenBindsAReferrerOrGoesHome() {
		String phone = phone();
		// An account created with "0" as the last argument is sent to bind a referrer. The seeded
		// account 13800000002 goes straight home.
		JSONObject u = ShopServer.store().newUser(phone, "pw1", "阿强", "0");
		next(login(phone, "pw1"), BindDealerActivity.class);
		LoginInfo info = KuWeiApplication.getInstance().userInfo;
		assertEquals(u.optInt("id"), info.getUserId());
		assertEquals(phone, info.getUserName());
		assertEquals("阿强", info.getNickname());
		// A new account has no trade code, and it comes through as an empty string.
		assertEquals("", info.getTradecode());
		LoginActivity a = login("13800000002", "654321");
		next(a, HomeActivity.class);
		assertEquals(2, info.getUserId());
		// The seeded account logs in with the trade-password flag set.
		assertTrue(KuWeiApplication.getInstance().IsSetTeadePwd);
		assertTrue(a.isFinishing());
	}

	@Test
	public void rememberedPasswordFillsTheFormAndAutoLoginNeedsNoTap() {
		LoginActivity a = open(LoginActivity.class, null);
		type(a, R.id.et_username, "13800000002");
		type(a, R.id.et_password, "654321");
		// The two options are ticked before logging in, so their values are saved on success.
		click(a, R.id.l_check);
		click(a, R.id.l_autologin);
		click(a, R.id.b_login);
		next(a, HomeActivity.class);
		assertEquals("654321", Util.readXML(a, "password"));
		// "1" is the stored marker for auto-login.
		assertEquals("1", Util.readXML(a, "loginSelf"));
		// Replacing userInfo drops the first login, so the id checked at the end must come from
		// the automatic one.
		KuWeiApplication.getInstance().userInfo = new LoginInfo();
		// the launcher opens the login screen itself, which fills the fields and logs in
		OtherLoginActivity welcome = Robolectric.setupActivity(OtherLoginActivity.class);
		// The launcher opens the login screen because of the saved options; the test then builds
		// that screen from the intent it started.
		Intent i = next(welcome, LoginActivity.class);
		LoginActivity second = open(LoginActivity.class, i);
		assertEquals("13800000002", ((android.widget.TextView) second.findViewById(R.id.et_username)).getText().toString());
		assertEquals("654321", ((android.widget.TextView) second.findViewById(R.id.et_password)).getText().toString());
		next(second, HomeActivity.class);
		assertEquals(2, KuWeiApplication.getInstance().userInfo.getUserId());
	}
}
