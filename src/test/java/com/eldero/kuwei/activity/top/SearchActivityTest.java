/*
 * Opens the search screen with a key and checks two outcomes. A matching goods appears in the grid
 * and taps through to the detail screen with its id, while an unmatched key only gives the
 * no-results toast.
 */
package com.eldero.kuwei.activity.top;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.eldero.kuwei.AppTest;
import com.eldero.kuwei.R;
import com.eldero.kuwei.activity.shop.GoodsDetailActivity;
import com.eldero.kuwei.model.Goods;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SearchActivityTest extends AppTest {

	private static SearchActivity search(String key) {
		return Robolectric.buildActivity(SearchActivity.class,
				new Intent().putExtra("type", 0).putExtra("key", key).putExtra("searchFrom", "search")).setup().get();
	}

	@Test
	public void resultsAreShownAndOpenTheProduct() {
		SearchActivity activity = search("绿茶");
		GridView grid = (GridView) activity.findViewById(R.id.search_grid);
		// Results arrive asynchronously, so the test waits until the grid holds the single match.
		waitFor(() -> grid.getCount() == 1);
		Goods goods = (Goods) grid.getItemAtPosition(0);
		assertEquals("TOP生活 绿茶礼盒", goods.name);
		grid.performItemClick(null, 0, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(goods.id, next.getIntExtra("productId", 0));
	}

	@Test
	public void emptyResultSaysSo() {
		search("没有这种商品");
		waitFor(() -> "没有满足条件的商品".equals(ShadowToast.getTextOfLatestToast()));
	}
}
