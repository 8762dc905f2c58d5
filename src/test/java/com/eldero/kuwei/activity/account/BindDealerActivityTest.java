/*
 * Checks the invitation-code bind screen for two new users without a referrer, one logging in by
 * phone and one through QQ via ShareSDK. Each login opens BindDealerActivity for result with
 * request code 200; an empty code is refused on the spot, an unknown one by the server, and a
 * known one finishes the screen with result 100, which the opener answers by starting
 * HomeActivity.
 */
package com.eldero.kuwei.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.eldero.kuwei.AppTest;
import com.eldero.kuwei.KuWeiApplication;
import com.eldero.kuwei.R;
import com.eldero.kuwei.activity.HomeActivity;
import com.eldero.kuwei.activity.login.OtherLoginActivity;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import stubserver.ShopServer;

public class BindDealerActivityTest extends AppTest {

	@Test
	public void phoneUserWithoutReferrerBindsOneThenGoesHome() {
		// The store's user object is kept to check afterwards that the server recorded the
		// referrer.
		JSONObject u = ShopServer.store().newUser("13900040002", "pw0402", "阿五", "0");
		Activity login = login("13900040002", "pw0402");
		BindDealerActivity bind = open(login);
		send(bind, "");
		// Checked with no wait, so the empty-code toast must come without a server round trip.
		assertEquals("邀请码不能为空！", ShadowToast.getTextOfLatestToast());
		send(bind, "KW9999");
		// This answer comes from the server, so the test waits for it.
		waitFor(() -> "邀请码不存在".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong code keeps the screen open for another try.
		assertFalse(bind.isFinishing());
		send(bind, "KW0002");
		goesHome(login, bind);
		// KW0002 binds the user to userpid "2", seen both in the app's userInfo and in the stub
		// store.
		assertEquals("2", KuWeiApplication.getInstance().userInfo.getUserpid());
		assertEquals("2", u.optString("userpid"));
	}

	@Test
	public void thirdPartyUserWithoutReferrerBindsOneThenGoesHome() {
		HashMap<String, Object> profile = new HashMap<>();
		profile.put("nickname", "QQ用户");
		profile.put("gender", "男");
		// Makes the QQ login answer with this id, token and profile; cleared right after the tap
		// so later tests start without it.
		ShareSDK.setProfile(QQ.NAME, "qq-w4", "token-w4", profile);
		Activity other = Robolectric.setupActivity(OtherLoginActivity.class);
		other.findViewById(R.id.tvqq).performClick();
		ShareSDK.setProfile(QQ.NAME, null, null, null);
		// The QQ login answers asynchronously, so the test waits for it to start the bind screen.
		waitFor(() -> shadowOf(other).peekNextStartedActivity() != null);
		BindDealerActivity bind = open(other);
		send(bind, "KW0001");
		goesHome(other, bind);
	}

	private static BindDealerActivity open(Activity from) {
		// Takes the started-for-result intent off the opener's queue.
		IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(200, started.requestCode);
		return Robolectric.buildActivity(BindDealerActivity.class, started.intent).setup().get();
	}

	private static void send(BindDealerActivity bind, String code) {
		((EditText) bind.findViewById(R.id.bd_invitation)).setText(code);
		bind.findViewById(R.id.bd_send).performClick();
	}

	/** Waits for the bind to end with result 100 and hands that to the opener, which must go home. */
	private static void goesHome(Activity from, BindDealerActivity bind) {
		// Waits for finish(), which comes only after the server has accepted the code.
		waitFor(bind::isFinishing);
		assertEquals(100, shadowOf(bind).getResultCode());
		// receiveResult matches the bind intent against the opener's started-for-result intents to
		// find request code 200, then delivers result 100 with no data to the opener's
		// onActivityResult.
		shadowOf(from).receiveResult(bind.getIntent(), 100, null);
		// The opener must react to that result by starting HomeActivity.
		next(from, HomeActivity.class);
	}
}
