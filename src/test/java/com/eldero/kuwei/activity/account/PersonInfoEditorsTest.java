/*
 * Checks the address and password editors, each reached by tapping its row on PersonInfoActivity.
 * open() taps the row and builds the editor from the intent that was actually started, so the
 * editor sees the same extras the app passed. Address changes are checked on the store record and,
 * after a pause and resume, on the info screen. Password changes are checked by a later login that
 * succeeds only with the new password.
 */
package com.eldero.kuwei.activity.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.eldero.kuwei.AppTest;
import com.eldero.kuwei.KuWeiApplication;
import com.eldero.kuwei.R;
import com.eldero.kuwei.activity.HomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.ShopServer;

/** PersonInfoAddressActivity and ChangePwdActivity, opened from PersonInfoActivity's rows. */
public class PersonInfoEditorsTest extends AppTest {

	@Test
	public void regionSavedHereIsWhatPersonInfoShows() {
		JSONObject u = loggedIn("13900040003", "pw0403");
		// The controller is kept so the same screen can be paused and resumed later to make it
		// fetch again.
		ActivityController<PersonInfoActivity> info = Robolectric.buildActivity(PersonInfoActivity.class).setup();
		TextView shown = (TextView) info.get().findViewById(R.id.t_address_show);
		waitFor(() -> shown.getText().toString().equals("北京"));
		Activity edit = open(info.get(), R.id.ll_address, PersonInfoAddressActivity.class);
		EditText city = (EditText) edit.findViewById(R.id.ad_city);
		assertEquals("北京", city.getText().toString());
		// A single space is refused like an empty field, so the city is judged after whitespace is
		// ignored.
		city.setText(" ");
		edit.findViewById(R.id.ad_send).performClick();
		assertEquals("地区不能为空", ShadowToast.getTextOfLatestToast());
		city.setText("杭州");
		edit.findViewById(R.id.ad_send).performClick();
		waitFor(edit::isFinishing);
		assertEquals("杭州", u.optString("city"));
		// The pause and resume cycle makes the screen show the new region without being rebuilt.
		info.pause().resume();
		waitFor(() -> shown.getText().toString().equals("杭州"));
	}

	@Test
	public void passwordChangedHereIsTheOneTheNextLoginTakes() {
		loggedIn("13900040004", "old0404");
		Activity edit = open(Robolectric.setupActivity(PersonInfoActivity.class), R.id.ll_pwd, ChangePwdActivity.class);
		// These three refusals are local checks: the toast is read straight after the click,
		// before any request could be answered.
		assertEquals("原密码不能为空！", send(edit, "", "new0404", "new0404"));
		assertEquals("确认密码不能为空！", send(edit, "old0404", "new0404", ""));
		assertEquals("密码和确认密码不相同", send(edit, "old0404", "new0404", "new0405"));
		// A wrong old password passes the local checks and is refused by the server, so its toast
		// comes asynchronously and must be waited for.
		send(edit, "bad0404", "new0404", "new0404");
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		send(edit, "old0404", "new0404", "new0404");
		waitFor(edit::isFinishing);
		// Reaching HomeActivity with the new password shows the server replaced the old one.
		next(login("13900040004", "new0404"), HomeActivity.class);
	}

	private static JSONObject loggedIn(String phone, String password) {
		JSONObject u = ShopServer.store().newUser(phone, password, "阿六", "1");
		// Only the user id is set; these editors need nothing else from userInfo.
		KuWeiApplication.getInstance().userInfo.setUserId(u.optInt("id"));
		return u;
	}

	private static Activity open(Activity info, int row, Class<? extends Activity> screen) {
		info.findViewById(row).performClick();
		// Building the editor from the intent the row started passes on whatever extras the info
		// screen put there.
		return Robolectric.buildActivity(screen, next(info, screen)).setup().get();
	}

	private static String send(Activity edit, String old, String pwd, String again) {
		// Fields and values are paired by index: old password, new password, then confirmation.
		int[] ids = { R.id.cp_old, R.id.cp_pwd1, R.id.cp_pwd2 };
		String[] values = { old, pwd, again };
		for (int i = 0; i < ids.length; i++) {
			((EditText) edit.findViewById(ids[i])).setText(values[i]);
		}
		edit.findViewById(R.id.cp_send).performClick();
		// The latest toast answers this click only when a local check refused it; server replies
		// arrive later and must be waited for.
		return ShadowToast.getTextOfLatestToast();
	}
}
