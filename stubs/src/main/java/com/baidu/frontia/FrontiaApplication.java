/*
 * Stand-in for the Baidu Frontia SDK's FrontiaApplication (not the real SDK). The stand-in push
 * needs no set-up, so initFrontiaApplication only logs.
 */
package com.baidu.frontia;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class FrontiaApplication extends Application {

	public static void initFrontiaApplication(Context context) {
		Log.i("FrontiaApplication", "stand-in Frontia for " + context.getPackageName());
	}
}
