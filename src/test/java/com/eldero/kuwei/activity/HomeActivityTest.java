package com.eldero.kuwei.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.eldero.kuwei.AppTest;
import com.eldero.kuwei.R;
import com.eldero.kuwei.activity.account.PersonInfoActivity;
import com.eldero.kuwei.activity.html5.Html5Activity;
import com.eldero.kuwei.activity.login.LoginActivity;
import com.eldero.kuwei.activity.shop.GoodsListActivity;
import com.eldero.kuwei.activity.shop.ShopCarActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.ShopServer;

public class HomeActivityTest extends AppTest {

	@Test
	public void loginOpensHomeWhoseEntriesOpenTheShopScreens() {
		ShopServer.store().newUser("13900040001", "pw0401", "阿四", "1");
		Activity home = Robolectric.buildActivity(HomeActivity.class,
				next(login("13900040001", "pw0401"), HomeActivity.class)).setup().get();
		int[] goods = { R.id.home_goods1, R.id.home_goods2, R.id.home_goods3, R.id.home_goods4 };
		for (int i = 0; i < goods.length; i++) {
			home.findViewById(goods[i]).performClick();
			assertEquals(i + 1, next(home, GoodsListActivity.class).getIntExtra("type", 0));
		}
		home.findViewById(R.id.home_search).performClick();
		Intent search = next(home, Html5Activity.class);
		assertEquals("SEARCH", search.getStringExtra("page"));
		assertEquals("search", search.getStringExtra("searchFrom"));
		home.findViewById(R.id.home_car).performClick();
		next(home, ShopCarActivity.class);
		home.findViewById(R.id.home_info).performClick();
		next(home, PersonInfoActivity.class);
	}

	/** Logs in on the login screen; returns it once the answer has started a screen or shown a toast. */
	public static LoginActivity login(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText(phone);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		int toasts = ShadowToast.shownToastCount();
		login.findViewById(R.id.b_login).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts);
		return login;
	}
}
