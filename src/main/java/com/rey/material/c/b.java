/*
 * Turns dp sizes into whole pixels and reads the theme's primary color. The color lookup uses the
 * platform attribute on API 21 and up and the library's own attribute below that. Both color paths
 * share one cached TypedValue.
 */
package com.rey.material.c;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;

/**
 * A class provides some utils methods.
 */
public class b {
	/**
	 * Created on the first color lookup, then reused and overwritten by every later call.
	 */
	private static TypedValue a;

	/**
	 * Converts density independency pixels to pixels.
	 * 
	 * @param context
	 * @param dpi
	 *            The density independency pixel.
	 * @return The pixel.
	 */
	public static int a(Context context, int dpi) {
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
		// example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpi, context.getResources().getDisplayMetrics()) + 0.5f);
	}

	private static int a(Context context, int attr, int fallbackColor) {
		if (a == null)
			a = new TypedValue();

		int color = fallbackColor;

		try {
			Resources.Theme theme = context.getTheme();

			if (theme != null && theme.resolveAttribute(attr, a, true)) {
				// Integer-typed values, color ints among them, are used as is. A string type is
				// resolved through its resource id. Any other type, a failed resolve or a thrown
				// exception leaves the fallback.
				if (a.type >= TypedValue.TYPE_FIRST_INT && a.type <= TypedValue.TYPE_LAST_INT)
					color = a.data;
				else if (a.type == TypedValue.TYPE_STRING)
					color = context.getResources().getColor(a.resourceId);
			}
		} catch (Exception e) {
		}

		return color;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static int b(Context context, int fallbackColor) {
		if (Build.VERSION.SDK_INT >= 21)
			return a(context, android.R.attr.colorPrimary, (fallbackColor));
		else
			return a(context, com.rey.material.R.attr.colorPrimary, fallbackColor);
	}
}
