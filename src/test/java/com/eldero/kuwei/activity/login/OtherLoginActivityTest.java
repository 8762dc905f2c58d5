package com.eldero.kuwei.activity.login;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.eldero.kuwei.AppTest;
import com.eldero.kuwei.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OtherLoginActivityTest extends AppTest {

	@Test
	public void launcherShowsTheFourWaysToLogIn() {
		Activity activity = Robolectric.setupActivity(OtherLoginActivity.class);
		for (int id : new int[] { R.id.tvsina, R.id.tvqq, R.id.tvweixin, R.id.tvphone }) {
			assertTrue(activity.findViewById(id).isShown());
		}
	}
}
