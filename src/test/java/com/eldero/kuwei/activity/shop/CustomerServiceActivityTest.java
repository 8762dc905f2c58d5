package com.eldero.kuwei.activity.shop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;

import com.eldero.kuwei.KuWeiApplication;
import com.eldero.kuwei.R;
import com.eldero.kuwei.activity.login.ScreenTest;
import com.eldero.kuwei.group.image.ImageActivity;
import com.eldero.kuwei.util.FileHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import stubserver.ShopServer;

public class CustomerServiceActivityTest extends ScreenTest {

	/** User 2's shipped order. */
	private static int order() {
		return ShopServer.store().orders.values().stream().filter(o -> o.optInt("user_id") == 2).findFirst().get()
				.optInt("id");
	}

	private static CustomerServiceActivity screen() {
		KuWeiApplication.getInstance().userInfo.setUserId(2);
		return open(CustomerServiceActivity.class, new Intent().putExtra("order_id", order()));
	}

	@Test
	public void requestWithTwoPickedImagesIsSent() throws Exception {
		CustomerServiceActivity a = screen();
		ArrayList<String> picked = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			String path = KuWeiApplication.getInstance().getImagePath() + "pick" + i + ".png";
			FileHelper.cpAssets(Bitmap.createBitmap(30 + i, 30, Bitmap.Config.ARGB_8888), path);
			picked.add(path);
		}
		GridView grid = (GridView) a.findViewById(R.id.linear_upload);
		shadowOf(a).setCurrentFocus(a.findViewById(R.id.e_reson)); // the user typing in the description
		grid.performItemClick(null, 0, 0);
		shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		Intent pick = next(a, ImageActivity.class);
		assertEquals(0, pick.getIntExtra("size", -1));
		shadowOf(a).receiveResult(pick, 20, new Intent().putExtra("imageIds", picked));
		assertEquals(3, grid.getAdapter().getCount());
		type(a, R.id.e_reson, "尺码不合适");
		int before = ShopServer.store().afterSales.size();
		click(a, R.id.b_edit);
		waitFor(a::isFinishing);
		List<JSONObject> sales = ShopServer.store().afterSales;
		assertEquals(before + 1, sales.size());
		JSONObject sale = sales.get(before);
		assertEquals("尺码不合适", sale.optString("remark"));
		assertEquals(order(), sale.optInt("order_id"));
		JSONArray imgs = sale.getJSONArray("imgs");
		assertEquals(2, imgs.length());
		for (int i = 0; i < 2; i++) {
			assertArrayEquals(Files.readAllBytes(new File(picked.get(i)).toPath()),
					ShopServer.store().files.get(imgs.getString(i).replaceFirst("http://[^/]+", "")));
		}
	}

	@Test
	public void anEmptyDescriptionIsRefused() {
		CustomerServiceActivity a = screen();
		int before = ShopServer.store().afterSales.size();
		click(a, R.id.b_edit);
		toast("请填写您的说明");
		assertEquals(before, ShopServer.store().afterSales.size());
	}
}
