/*
 * Checks the personal-info screens against the stub shop server. Each test first calls user(),
 * which creates a server account and writes its id and head image into the application's shared
 * LoginInfo. It then drives PersonInfoActivity or NickNameActivity and checks two things: the text
 * the screen shows, and the user record the store keeps. user() must run before an activity is set
 * up, so the screen starts out with that account's id. The failure test makes one server route
 * fail at a time and checks that each screen shows its error toast and closes its loading dialog.
 */
package com.eldero.kuwei.activity.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldero.kuwei.KuWeiApplication;
import com.eldero.kuwei.R;
import com.eldero.kuwei.AppTest;
import com.eldero.kuwei.logic.model.LoginInfo;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.ShopServer;

public class PersonInfoActivityTest extends AppTest {

	/** A new user of the server, logged in. */
	private static JSONObject user() {
		// The sex argument "1" is what the first test later sees shown as "男"; it sees "女" once
		// the stored value becomes "2".
		JSONObject u = ShopServer.store().newUser(phone(), "pw", "资料", "1");
		LoginInfo info = KuWeiApplication.getInstance().userInfo;
		// userInfo is application-wide state, so every test overwrites it here. The copied head
		// image lets the avatar test notice when the value moves away from the server's initial
		// "/img/" path.
		info.setUserId(u.optInt("id"));
		info.setHeadImg(u.optString("head_img"));
		return u;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheInfoAndStoresTheChosenSex() {
		JSONObject u = user();
		PersonInfoActivity a = Robolectric.setupActivity(PersonInfoActivity.class);
		// The fields are filled from an asynchronous reply, so the test waits for the nickname
		// before it reads the other rows.
		waitFor(() -> text(a, R.id.t_name).equals("资料"));
		assertEquals("男", text(a, R.id.t_sex_select));
		assertEquals("北京", text(a, R.id.t_address_show));
		assertEquals(u.optString("phone"), text(a, R.id.t_phone_show));
		click(a, R.id.ll_sex);
		PopupWindow pop = shadowOf(a.getApplication()).getLatestPopupWindow();
		// In the sex popup this button picks the second choice, which the server stores as "2".
		pop.getContentView().findViewById(R.id.btn_pick_photo).performClick();
		toast("修改成功");
		// The check reads u after the toast, so it relies on u being the store's own live record
		// rather than a snapshot.
		assertEquals("2", u.optString("sex"));
		// A fresh instance fetches again, which shows the new sex was kept by the server and not
		// only drawn on the first screen.
		PersonInfoActivity again = Robolectric.setupActivity(PersonInfoActivity.class);
		waitFor(() -> text(again, R.id.t_sex_select).equals("女"));
	}

	@Test
	public void nicknameIsCheckedThenStored() {
		JSONObject u = user();
		NickNameActivity a = Robolectric.setupActivity(NickNameActivity.class);
		// Confirming with an empty field must be refused before any request is sent.
		click(a, R.id.b_confirm);
		toast("昵称不能为空");
		// Seventeen characters: one over the limit, so it is refused.
		type(a, R.id.nickname, "一二三四五六七八九十一二三四五六七");
		click(a, R.id.b_confirm);
		toast("昵称最多16个字符");
		// Exactly sixteen characters is the largest accepted length; each Chinese character counts
		// as one.
		type(a, R.id.nickname, "一二三四五六七八九十一二三四五六");
		click(a, R.id.b_confirm);
		// Finishing is the only sign of success this screen gives, so the wait ends there before
		// the stored value is read.
		waitFor(a::isFinishing);
		assertEquals("一二三四五六七八九十一二三四五六", u.optString("nickname"));
	}

	@Test
	public void failedInfoRequestsSaySoAndCloseTheirDialog() {
		user();
		// Inside each failing block only the named route fails, so the other requests the screens
		// make still get answers.
		failing("UserInfo/showInfo", () -> {
			Robolectric.setupActivity(PersonInfoActivity.class);
			toast("获取个人信息失败");
			assertFalse(loading());
		});
		failing("UserInfo/editorInfo", () -> {
			NickNameActivity n = Robolectric.setupActivity(NickNameActivity.class);
			type(n, R.id.nickname, "新名字");
			click(n, R.id.b_confirm);
			toast("修改个人信息失败");
			assertFalse(loading());
			PersonInfoActivity a = Robolectric.setupActivity(PersonInfoActivity.class);
			long settled = System.currentTimeMillis() + 300; // the onResume refetch is answered too
			waitFor(() -> text(a, R.id.t_name).equals("资料") && System.currentTimeMillis() > settled);
			// Counting toasts before the click lets the wait tell this reply apart from earlier
			// toasts, one of which already carries the same failure text.
			int toasts = ShadowToast.shownToastCount();
			click(a, R.id.ll_sex);
			shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
			waitFor(() -> ShadowToast.shownToastCount() > toasts);
			assertEquals("修改个人信息失败", ShadowToast.getTextOfLatestToast());
			assertFalse(loading());
		});
	}

	@Test
	public void croppedAvatarIsUploadedAndShown() throws Exception {
		JSONObject u = user();
		NickNameActivity a = Robolectric.setupActivity(NickNameActivity.class);
		// A 20 by 20 bitmap stands in for the cropped picture that the second result returns.
		Bitmap photo = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		// the head opens the picker popup; the gallery's pick goes to the crop, whose bitmap is uploaded
		click(a, R.id.img_head);
		shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		// The first pending activity is the gallery; answering it with a content uri makes the
		// screen start the crop next.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(android.net.Uri.parse("content://media/1")));
		// The crop's answer carries the bitmap in the "data" extra, which triggers the upload.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", photo));
		// The wait ends once the head image no longer has the server's initial "/img/" path, which
		// means the upload reply has replaced it.
		waitFor(() -> !KuWeiApplication.getInstance().userInfo.getHeadImg().contains("/img/"));
		String url = u.optString("head_img");
		assertEquals(url, KuWeiApplication.getInstance().userInfo.getHeadImg());
		assertArrayEquals(Files.readAllBytes(Paths.get(KuWeiApplication.getInstance().getImagePath(), "headimg.png")),
				ShopServer.store().files.get(url.replaceFirst("http://[^/]+", "")));
	}
}
