/*
 * Base class of the Robolectric tests: it starts the stub shop server before each test and offers
 * step helpers that open screens, type, tap and then run the main looper until a toast, a dialog
 * change or a started activity shows up. waitFor is the single loop all waiting goes through,
 * since server replies reach the app only when the main looper runs. phone() hands out numbers
 * unique within one JVM run.
 */
package com.eldero.kuwei;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.eldero.kuwei.activity.login.LoginActivity;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Route;
import stubserver.ShopServer;

/**
 * Base of the app's tests: the stub shop server runs in this JVM; replies reach the app on the main looper.
 * Screen steps: type, tap, wait for the toast or the next screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Static, so numbers keep counting across tests in the same JVM.
	 */
	private static int phones;

	@Before
	public void startServer() {
		ShopServer.start();
	}

	/** Runs the main looper until the condition holds, for up to 5 seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			// idle runs everything already posted to the main looper, such as replies posted from
			// background threads, which keep working during the sleep below.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Checked after the condition, so a condition that holds at the deadline still passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the steps while the server fails the route's requests (HTTP 500 with a text page), then restores it. */
	public static void failing(String route, Runnable steps) {
		// route returns the previous handler, which the finally block puts back even when a step
		// fails an assertion.
		Route old = ShopServer.route(route, r -> {
			throw new IllegalStateException(route + " is down");
		});
		try {
			steps.run();
		} finally {
			ShopServer.route(route, old);
		}
	}

	/** Whether a loading dialog is still up. */
	public static boolean loading() {
		// Only the latest dialog counts; an earlier dialog left open is not seen.
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing();
	}

	/** A phone number no other test uses. */
	public static String phone() {
		// The first call gives 13733000001; after 9999 calls the number grows by a digit.
		return String.format("1373300%04d", ++phones);
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		// performClick runs the click listener at once, on this thread.
		a.findViewById(id).performClick();
	}

	public static void toast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the screen to start another one and returns its intent, checking its class. */
	public static Intent next(Activity a, Class<?> cls) {
		// peek leaves the intent queued; get then takes it off, so the next call sees the
		// following start.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Logs in on the login screen; returns it once the answer has started a screen or shown a toast. */
	public static LoginActivity login(String phone, String password) {
		LoginActivity a = open(LoginActivity.class, null);
		type(a, R.id.et_username, phone);
		type(a, R.id.et_password, password);
		// Toasts are counted before the tap so an older toast is not taken for the answer.
		int toasts = ShadowToast.shownToastCount();
		click(a, R.id.b_login);
		// Returns on either outcome, so callers check which one happened.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts);
		return a;
	}

	public static <T extends Activity> T open(Class<T> cls, Intent i) {
		// setup() takes the activity through create, start and resume and makes it visible.
		return Robolectric.buildActivity(cls, i).setup().get();
	}
}
