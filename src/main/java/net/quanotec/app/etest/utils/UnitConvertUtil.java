package net.quanotec.app.etest.utils;

import android.content.Context;

public class UnitConvertUtil {

	/**
	 * dp to pixels by the screen's density.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
