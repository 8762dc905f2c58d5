/*
 * A single test that finds the launcher activity through the package manager, starts it and waits
 * until the welcome screen sets the "navigate" preference. It then prints the downloaded ad files,
 * the activity's class and title and the id and text of each visible TextView with an id, and
 * renders the decor view to target/welcome.png. NATIVE graphics mode makes that drawing produce
 * real pixels.
 */
package com.eldero.kuwei;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: Robolectric, the Android host here, opens the manifest's launcher activity
 * against the stub server, prints what the screen shows and saves a picture of it as target/welcome.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		// setPackage limits the query to this app's activities; get(0) fails the test when none is
		// declared.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.eldero.kuwei");
		ResolveInfo launcher = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0);
		Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, main).setup().get();
		// the welcome screen's ad request: the reply's images are downloaded, then "navigate" is set
		SharedPreferences share = activity.getSharedPreferences("share", Context.MODE_PRIVATE);
		waitFor(() -> share.getBoolean("navigate", false));
		// list() gives null when the dimg folder does not exist, which Arrays.toString prints as
		// "null".
		File ads = new File(KuWeiApplication.getInstance().getImagePath() + "dimg");
		System.out.println("ads from the stub server: " + Arrays.toString(ads.list()));
		System.out.println("activity: " + cls.getName() + ", title: " + activity.getTitle());
		print(activity.getWindow().getDecorView());
		View root = activity.getWindow().getDecorView();
		// createBitmap throws for a zero width or height, so the window must already be laid out
		// by setup().
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and target must exist or the stream
		// throws.
		try (FileOutputStream out = new FileOutputStream("target/welcome.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: target/welcome.png");
	}

	private static void print(View view) {
		// A view that is not visible is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Views without an id are not printed, but their children are still walked.
		if (view instanceof TextView && view.getId() != View.NO_ID) {
			System.out.println("  " + view.getResources().getResourceEntryName(view.getId()) + ": "
					+ ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
