/*
 * Logs in a new user on the login screen, builds the home screen from the intent the login
 * started, then taps each home entry and checks the screen it starts and its extras. The four
 * goods entries give types 1 to 4, both search entries open Html5Activity with page SEARCH but
 * differ in searchFrom, the two game entries open pages MOUSEHIT and SMEARING, and the trade
 * password entry opens RegisterActivity1 with type 4.
 */
package com.eldero.kuwei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.Intent;

import com.eldero.kuwei.AppTest;
import com.eldero.kuwei.R;
import com.eldero.kuwei.activity.account.PersonInfoActivity;
import com.eldero.kuwei.activity.html5.Html5Activity;
import com.eldero.kuwei.activity.login.RegisterActivity1;
import com.eldero.kuwei.activity.login.UserAgreementActivity;
import com.eldero.kuwei.activity.shop.GoodsListActivity;
import com.eldero.kuwei.activity.shop.ShopCarActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.ShopServer;

public class HomeActivityTest extends AppTest {

	@Test
	public void loginOpensHomeWhoseEntriesOpenTheShopScreens() {
		// Unlike the "0" user in BindDealerActivityTest, who is sent to the bind screen, this "1"
		// user lands on HomeActivity, as next checks.
		ShopServer.store().newUser("13900040001", "pw0401", "阿四", "1");
		// The login's started intent is reused, so the home screen gets the same extras the login
		// gave it.
		Activity home = Robolectric.buildActivity(HomeActivity.class,
				next(login("13900040001", "pw0401"), HomeActivity.class)).setup().get();
		int[] goods = { R.id.home_goods1, R.id.home_goods2, R.id.home_goods3, R.id.home_goods4 };
		// Entry i opens GoodsListActivity with type i + 1, so home_goods3 gives 3.
		for (int i = 0; i < goods.length; i++) {
			home.findViewById(goods[i]).performClick();
			// next takes each started intent off the queue, so the following tap's check sees only
			// its own.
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
		home.findViewById(R.id.home_mall_search).performClick();
		Intent mallSearch = next(home, Html5Activity.class);
		assertEquals("SEARCH", mallSearch.getStringExtra("page"));
		// The mall search differs from the top search only by searchFrom, which here must not be
		// "search".
		assertNotEquals("search", mallSearch.getStringExtra("searchFrom"));
		home.findViewById(R.id.home_mouse_hit).performClick();
		assertEquals("MOUSEHIT", next(home, Html5Activity.class).getStringExtra("page"));
		home.findViewById(R.id.home_smearing).performClick();
		assertEquals("SMEARING", next(home, Html5Activity.class).getStringExtra("page"));
		home.findViewById(R.id.home_trade_pwd).performClick();
		// next also fails the test when the started class differs.
		assertEquals(4, next(home, RegisterActivity1.class).getIntExtra("type", 0));
		home.findViewById(R.id.home_agreement).performClick();
		next(home, UserAgreementActivity.class);
	}
}
