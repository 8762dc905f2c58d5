/*
 * Checks OtherLoginActivity, the launch screen. It shows four ways to log in and downloads the
 * type-3 ads into the image folder's "dimg" directory. When the downloads are done it sets the
 * "navigate" flag in the "share" preferences. Third-party logins take the profile set on ShareSDK,
 * create or find the matching server user, and go to BindDealerActivity or HomeActivity. A
 * cancelled authorisation shows a toast.
 */
package com.eldero.kuwei.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.eldero.kuwei.KuWeiApplication;
import com.eldero.kuwei.AppTest;
import com.eldero.kuwei.R;
import com.eldero.kuwei.activity.HomeActivity;
import com.eldero.kuwei.activity.account.BindDealerActivity;
import com.eldero.kuwei.logic.model.LoginInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.ShopServer;

public class OtherLoginActivityTest extends AppTest {

	@Test
	public void launcherShowsTheFourWaysToLogIn() {
		Activity activity = Robolectric.setupActivity(OtherLoginActivity.class);
		for (int id : new int[] { R.id.tvsina, R.id.tvqq, R.id.tvweixin, R.id.tvphone }) {
			assertTrue(activity.findViewById(id).isShown());
		}
	}

	@Test
	public void welcomeDownloadsTheAdsAndRenewsThemWhenOneIsMissing() throws Exception {
		File dir = new File(KuWeiApplication.getInstance().getImagePath() + "dimg");
		// The expected folder contents: the file name after the last slash of each type-3 ad,
		// sorted so they compare with the sorted directory listing.
		String[] ads = ShopServer.store().ads.stream().filter(a -> a.optInt("type") == 3)
				.map(a -> a.optString("img").replaceFirst(".*/", "")).sorted().toArray(String[]::new);
		// The first run downloads the ads; the second runs after the folder has been tampered
		// with.
		for (int run = 0; run < 2; run++) {
			SharedPreferences share = Robolectric.setupActivity(OtherLoginActivity.class)
					.getSharedPreferences("share", 0);
			// The wait ends only when the flag is set, the folder holds exactly the ads, and each
			// file's bytes match what the server serves.
			waitFor(() -> share.getBoolean("navigate", false) && Arrays.equals(ads, sorted(dir.list()))
					&& Arrays.stream(ads).allMatch(n -> Arrays.equals(ShopServer.store().files.get("/img/" + n), read(new File(dir, n)))));
			// a stale picture and a missing ad: the folder is emptied and every ad fetched again
			share.edit().clear().commit();
			// Requires at least two ads.
			new File(dir, ads[1]).delete();
			new File(dir, "old.png").createNewFile();
		}
	}

	private static String[] sorted(String[] names) {
		// Sorts the array in place and returns it.
		Arrays.sort(names);
		return names;
	}

	private static byte[] read(File f) {
		try {
			return Files.readAllBytes(f.toPath());
		} catch (java.io.IOException e) {
			// Returning null makes the byte comparison fail, so the wait keeps polling instead of
			// throwing.
			return null;
		}
	}

	@Test
	public void thirdPartyLoginSignsInThroughTheServer() {
		HashMap<String, Object> qq = new HashMap<>();
		qq.put("nickname", "QQ友");
		qq.put("gender", "女");
		qq.put("province", "广东");
		qq.put("city", "深圳");
		// The profile's "女" gender is expected to reach userInfo as sex "2".
		ShareSDK.setProfile(QQ.NAME, "qq-open-1", "qq-token", qq);
		OtherLoginActivity a = Robolectric.setupActivity(OtherLoginActivity.class);
		click(a, R.id.tvqq);
		// A new third-party user is sent to bind a referrer.
		next(a, BindDealerActivity.class);
		LoginInfo info = KuWeiApplication.getInstance().userInfo;
		JSONObject u = ShopServer.store().user(info.getUserId());
		assertEquals("qq-open-1", u.optString("open_id"));
		// QQ accounts are stored with type "2".
		assertEquals("2", u.optString("type"));
		assertEquals("QQ友", info.getNickname());
		assertEquals("2", info.getSex());
		// A third-party login has no phone, so the user name stays empty.
		assertEquals("", info.getUserName());
		// a weibo account whose user has a referrer goes home
		JSONObject w = ShopServer.store().newUser("", "", "微博友", "1");
		try {
			// The type and open id let the Weibo login find this existing account. Its last
			// argument "1" is what sends it home. put declares a checked JSONException, hence the
			// wrapping.
			w.put("type", "1").put("open_id", "wb-9");
		} catch (org.json.JSONException e) {
			throw new AssertionError(e);
		}
		HashMap<String, Object> wb = new HashMap<>();
		wb.put("id", "wb-9");
		wb.put("gender", "m");
		ShareSDK.setProfile(SinaWeibo.NAME, "wb-9", "wb-token", wb);
		a = Robolectric.setupActivity(OtherLoginActivity.class);
		click(a, R.id.tvsina);
		next(a, HomeActivity.class);
		assertEquals(w.optInt("id"), info.getUserId());
		assertTrue(KuWeiApplication.getInstance().disanfang);
		assertTrue(a.isFinishing());
	}

	@Test
	public void aCancelledSignInIsShown() {
		// A null profile makes the Wechat authorisation come back as cancelled.
		ShareSDK.setProfile(Wechat.NAME, null, null, null);
		click(Robolectric.setupActivity(OtherLoginActivity.class), R.id.tvweixin);
		toast("授权已取消");
	}
}
