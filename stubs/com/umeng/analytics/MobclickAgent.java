package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for umeng's analytics agent, which reports screen visits to umeng's service: no such
 * service is reached here, so it records nothing.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
