/*
 * Checks that submitting the after-sale screen for order 32 with an empty description only shows a
 * toast: the stub server's after-sale list keeps its size and the screen stays open.
 */
package com.eldero.kuwei.activity.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.eldero.kuwei.KuWeiApplication;
import com.eldero.kuwei.R;
import com.eldero.kuwei.AppTest;

import org.junit.Test;

import stubserver.ShopServer;

/** The request with picked images is sent in CustomerServiceImagesTest (through the image picker). */
public class CustomerServiceActivityTest extends AppTest {

	@Test
	public void anEmptyDescriptionIsRefused() {
		KuWeiApplication.getInstance().userInfo.setUserId(2);
		CustomerServiceActivity a = open(CustomerServiceActivity.class, new Intent().putExtra("order_id", 32));
		// Counting before the tap lets the check hold however many after-sales other tests have
		// already added to the shared store.
		int before = ShopServer.store().afterSales.size();
		click(a, R.id.b_edit);
		toast("请填写您的说明");
		assertEquals(before, ShopServer.store().afterSales.size());
		assertFalse(a.isFinishing());
	}
}
