/*
 * Drives the after-sale screen's image paths end to end. A stub content provider under the
 * MediaStore authority serves the cache files listed in DEVICE to the image picker. pickTwo walks
 * from the grid's add cell through the popup and the picker, then hands the picker's result back.
 * The tests then submit and compare the uploaded bytes with the files, or open a camera thumbnail
 * or a picked image in the full-screen viewer. DEVICE is static and shared by the provider and the
 * tests, so pickTwo clears it before writing new files.
 */
package com.eldero.kuwei.activity.shop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.eldero.kuwei.AppTest;
import com.eldero.kuwei.KuWeiApplication;
import com.eldero.kuwei.R;
import com.eldero.kuwei.activity.group.ShowImageActivity;
import com.eldero.kuwei.group.image.ImageActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubserver.ShopServer;

public class CustomerServiceImagesTest extends AppTest {
	/**
	 * Static because Robolectric creates the Media provider itself and the provider has no other
	 * way to reach it. Its query reads this list, which pickTwo fills so that each path matches a
	 * file on disk.
	 */
	static final List<String> DEVICE = new ArrayList<>();

	/** The device's MediaStore: the image files the test wrote, newest first. */
	public static class Media extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Ignores the URI, selection and sort order and returns one row per DEVICE path in list
		 * order. Each row carries a single value, so the caller's projection must name exactly one
		 * column.
		 */
		public Cursor query(Uri u, String[] cols, String s, String[] a, String order) {
			MatrixCursor c = new MatrixCursor(cols);
			for (String path : DEVICE) c.addRow(new Object[] { path });
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** User 2 applies for after-sale on the seeded order 32 and picks the device's two images. */
	private CustomerServiceActivity pickTwo(String remark) throws Exception {
		// Registering before the picker starts makes its media query land on Media instead of an
		// empty provider.
		Robolectric.setupContentProvider(Media.class, "media");
		DEVICE.clear();
		for (String name : new String[] { "a.png", "b.png" }) {
			File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
			// Different widths, 40 for a.png and 30 for b.png, let the viewer test tell the second
			// picked image from the first.
			ImageIO.write(new BufferedImage(name.equals("a.png") ? 40 : 30, 20, BufferedImage.TYPE_INT_RGB), "png", f);
			DEVICE.add(f.getPath());
		}
		KuWeiApplication.getInstance().userInfo.setUserId(2);
		CustomerServiceActivity cs = Robolectric.buildActivity(CustomerServiceActivity.class,
				new Intent().putExtra("order_id", 32)).setup().get();
		EditText reason = (EditText) cs.findViewById(R.id.e_reson);
		shadowOf(cs).setCurrentFocus(reason); // the user is typing there
		reason.setText(remark);
		// Taps the add cell at the position the adapter reports, which opens menuWindow with the
		// photo choices.
		cs.gridView.performItemClick(null, cs.adapter.getAddPosition(), 0);
		cs.menuWindow.getContentView().findViewById(R.id.btn_pick_photo).performClick();
		// The pick button only starts the picker intent. The same recorded intent builds the
		// ImageActivity here and later routes its result back.
		Intent pick = shadowOf(cs).getNextStartedActivity();
		ImageActivity picker = Robolectric.buildActivity(ImageActivity.class, pick).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.grid_image);
		// Selects positions 0 and 1, which are the two DEVICE rows in the order the provider
		// returned them.
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		picker.findViewById(R.id.title_right2).performClick();
		ShadowActivity p = shadowOf(picker);
		// Robolectric does not deliver results between activities on its own, so the picker's
		// result code and intent are handed to the after-sale screen by hand. After that the
		// adapter holds two images.
		shadowOf(cs).receiveResult(pick, p.getResultCode(), p.getResultIntent());
		assertEquals(2, cs.adapter.getImaSize());
		return cs;
	}

	@Test
	public void pickedImagesAreUploadedWithTheAfterSaleRequest() throws Exception {
		CustomerServiceActivity cs = pickTwo("两张图片的售后");
		cs.findViewById(R.id.b_edit).performClick();
		// The test treats the screen finishing as the end of the submission, so the store is read
		// only after the upload.
		waitFor(cs::isFinishing);
		JSONObject sale = null;
		for (JSONObject s : ShopServer.store().afterSales) {
			// Keeps the last after-sale with this remark, because the store is shared with other
			// tests.
			sale = s.optString("remark").equals("两张图片的售后") ? s : sale;
		}
		JSONArray imgs = sale.getJSONArray("imgs");
		assertEquals(2, imgs.length());
		for (String f : DEVICE) { // each picked file reached the server as it is
			boolean sent = false;
			for (int i = 0; i < imgs.length(); i++) {
				// Each imgs entry is a URL whose path is the key of the uploaded bytes in the
				// store. A file counts as sent when any entry's bytes equal its own, so the upload
				// order does not matter.
				sent |= Arrays.equals(Files.readAllBytes(new File(f).toPath()),
						ShopServer.store().files.get(new URL(imgs.getString(i)).getPath()));
			}
			assertTrue(sent);
		}
	}

	@Test
	public void aCameraThumbnailWithoutUriIsShownFromItsSavedFile() {
		KuWeiApplication.getInstance().userInfo.setUserId(2);
		CustomerServiceActivity cs = Robolectric.buildActivity(CustomerServiceActivity.class,
				new Intent().putExtra("order_id", 32)).setup().get();
		shadowOf(cs).setCurrentFocus(cs.findViewById(R.id.e_reson));
		cs.gridView.performItemClick(null, cs.adapter.getAddPosition(), 0);
		cs.menuWindow.getContentView().findViewById(R.id.btn_take_photo).performClick();
		// Answers the camera intent with only a 24x16 bitmap under "data" and no URI, the shape of
		// a thumbnail result.
		shadowOf(cs).receiveResult(shadowOf(cs).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888)));
		// Position 0 now holds the camera image, so this tap opens the viewer, which must show a
		// bitmap 24 pixels wide.
		cs.gridView.performItemClick(null, 0, 0);
		ShowImageActivity viewer = Robolectric.buildActivity(ShowImageActivity.class, shadowOf(cs).getNextStartedActivity())
				.setup().get();
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) viewer.findViewById(R.id.iv_show)).getDrawable();
		assertEquals(24, shown.getBitmap().getWidth());
	}

	@Test
	public void tappedImageIsShownFullScreen() throws Exception {
		CustomerServiceActivity cs = pickTwo("看图");
		cs.gridView.performItemClick(null, 1, 1);
		Intent show = shadowOf(cs).getNextStartedActivity();
		ShowImageActivity viewer = Robolectric.buildActivity(ShowImageActivity.class, show).setup().get();
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) viewer.findViewById(R.id.iv_show)).getDrawable();
		// Position 1 is b.png, passed by its path. A width of 30 shows the viewer decoded that
		// file and not a.png, which is 40 wide.
		assertEquals(DEVICE.get(1), show.getStringExtra("path"));
		assertEquals(30, shown.getBitmap().getWidth());
		viewer.findViewById(R.id.title_left).performClick();
		assertTrue(viewer.isFinishing());
	}
}
