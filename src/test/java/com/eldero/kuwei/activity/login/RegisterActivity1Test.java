/*
 * Checks RegisterActivity1 in each mode its "type" extra selects, as the tests use them: 1
 * registers, 2 resets the password, 3 changes the phone, and 4 sets the trade password. code()
 * asks for a verification code and types the one the stub store kept for that phone. retrieve()
 * continues into RetrieveActivity and sets a new password. Registration goes on to
 * RegisterActivity2 and ends logged in at HomeActivity. Each test checks the store's user record
 * or a later login.
 */
package com.eldero.kuwei.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.eldero.kuwei.KuWeiApplication;
import com.eldero.kuwei.AppTest;
import com.eldero.kuwei.R;
import com.eldero.kuwei.activity.HomeActivity;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.ShopServer;

public class RegisterActivity1Test extends AppTest {

	/** Opens step one in the mode, asks a code for the phone and types the code the server sent. */
	private static RegisterActivity1 code(int type, String phone) {
		RegisterActivity1 a = open(RegisterActivity1.class, new Intent().putExtra("type", type));
		type(a, R.id.r_phone, phone);
		click(a, R.id.r_send);
		// The hint text appears once the code request succeeds, so the code exists in the store
		// only after this wait.
		waitFor(() -> a.findViewById(R.id.showtext).isShown());
		type(a, R.id.r_code, ShopServer.store().codes.get(phone));
		return a;
	}

	/** Sets a new password on the RetrieveActivity that step one opened. */
	private static RetrieveActivity retrieve(RegisterActivity1 a, int type, String pwd) {
		click(a, R.id.r_next);
		Intent i = next(a, RetrieveActivity.class);
		// The mode is passed on, so RetrieveActivity knows which password it sets.
		assertEquals(type, i.getIntExtra("type", 0));
		RetrieveActivity r = open(RetrieveActivity.class, i);
		type(r, R.id.re_pwd1, pwd);
		type(r, R.id.re_pwd2, pwd);
		click(r, R.id.re_send);
		// Finishing is the success signal; the stored password is read only after it.
		waitFor(r::isFinishing);
		return r;
	}

	@Test
	public void registerInTwoStepsThenLoggedIn() {
		String phone = phone();
		RegisterActivity1 a = code(1, phone);
		click(a, R.id.r_next);
		// The agreement box must be ticked before step two opens.
		toast("请先同意用户隐私协议");
		click(a, R.id.checkbox_s);
		click(a, R.id.r_next);
		RegisterActivity2 b = open(RegisterActivity2.class, next(a, RegisterActivity2.class));
		type(b, R.id.r_name, "新人");
		type(b, R.id.r_pwd1, "abc123");
		type(b, R.id.r_pwd2, "abc123");
		// The invite code "KW0001" makes the new user's userpid "1".
		type(b, R.id.invite_code, "KW0001");
		click(b, R.id.r_next);
		next(b, HomeActivity.class);
		JSONObject u = ShopServer.store().userByPhone(phone);
		assertEquals("1", u.optString("userpid"));
		assertEquals(u.optInt("id"), KuWeiApplication.getInstance().userInfo.getUserId());
	}

	@Test
	public void codesForATakenPhoneOrAWrongCodeAreRefused() {
		RegisterActivity1 a = open(RegisterActivity1.class, new Intent().putExtra("type", 1));
		// Registering asks a code only for an unused phone, so the seeded account is refused here.
		type(a, R.id.r_phone, "13800000001");
		click(a, R.id.r_send);
		toast("获取验证码失败，请检查手机号");
		// The same phone is accepted in password-reset mode, which needs an existing account.
		a = code(2, "13800000001");
		type(a, R.id.r_code, "x");
		click(a, R.id.r_next);
		toast("验证码错误");
		// A wrong code opens no further screen.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void forgotPasswordSetsANewOneForTheNextLogin() {
		String phone = phone();
		ShopServer.store().newUser(phone, "old", "忘了", "1");
		RetrieveActivity r = retrieve(code(2, phone), 2, "new1");
		next(r, LoginActivity.class);
		// Logging in with the new password shows the reset reached the server.
		next(login(phone, "new1"), HomeActivity.class);
	}

	@Test
	public void aFailedPasswordResetSaysSoAndClosesItsDialog() {
		// Only the validateCode route fails, which RetrieveActivity calls to save the password.
		failing("User/validateCode", () -> {
			// Opened directly with phone and mode, skipping step one, since only the failure path
			// is checked.
			RetrieveActivity r = open(RetrieveActivity.class, new Intent().putExtra("phone", phone()).putExtra("type", 2));
			type(r, R.id.re_pwd1, "new2");
			type(r, R.id.re_pwd2, "new2");
			click(r, R.id.re_send);
			toast("密码修改失败！");
			assertFalse(loading());
		});
	}

	@Test
	public void forgotTradePasswordSetsIt() {
		String phone = phone();
		JSONObject u = ShopServer.store().newUser(phone, "pw", "交易", "1");
		RetrieveActivity r = retrieve(code(4, phone), 4, "246810");
		// The trade password changes while the login password stays "pw". No next screen is
		// opened.
		assertEquals("246810", u.optString("tradepwd"));
		assertEquals("pw", u.optString("password"));
		assertNull(shadowOf(r).getNextStartedActivity());
	}

	@Test
	public void changePhoneMovesTheUserAndAsksToLogIn() {
		String old = phone(), phone = phone();
		JSONObject u = ShopServer.store().newUser(old, "pw", "换号", "1");
		// The signed-in account is set to the old phone, and that is the account the change moves.
		KuWeiApplication.getInstance().userInfo.setUserId(u.optInt("id"));
		KuWeiApplication.getInstance().userInfo.setUserName(old);
		RegisterActivity1 a = code(3, phone);
		click(a, R.id.r_next);
		next(a, LoginActivity.class);
		// The record keeps its id but now holds the new phone, and the user is sent back to log
		// in.
		assertEquals(phone, u.optString("phone"));
		assertTrue(a.isFinishing());
	}
}
