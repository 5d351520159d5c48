/*
 * Converts dp to pixels and back with the system display density, rounding by adding 0.5 before
 * truncating; 30 dp at density 3 gives 90 px.
 */
package com.ixtalix.healthCarePlatform.commontools.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DensityUtil {
	/** 屏幕宽度（px），未设置时为 0 */
	public static int WITH;

	public static int dip2px(float dpValue) {
		return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dip(float pxValue) {
		return (int) (pxValue / Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static void setScreenSize(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Holds the default display's width in pixels as of this call.
		WITH = metrics.widthPixels;
	}
}
