/*
 * Starts cls from act with a plain explicit Intent, adding no extras or flags.
 */
package com.eldero.kuwei.util;

import android.app.Activity;
import android.content.Intent;

public class ActivityUtil {

	public static void startActivity(Activity act, Class<?> cls) {
		act.startActivity(new Intent(act, cls));
	}
}
