/*
 * Treats a device as a tablet when its smallest screen width is at least 600 dp.
 */
package eu.jalberio.sc2bo.utilities;

import android.content.Context;

public class Compatibility {
	public static boolean isTablet(Context context){
		int min = context.getResources().getConfiguration().smallestScreenWidthDp;
		if(min >= 600){
			return true;
		}
		return false;
	}
}
