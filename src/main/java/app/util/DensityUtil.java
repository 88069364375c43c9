/*
 * Reads the display density scale factor from a Context's resources.
 */
package app.util;

import android.content.Context;

public class DensityUtil {

	public static float getDensity(Context context) 
	{
		return context.getResources().getDisplayMetrics().density;
	}
}
