/*
 * Passes debug and error messages to android.util.Log only while the static DEBUG flag is true.
 */
package eu.jalberio.sc2bo.utilities;

import android.util.Log;

public class SC2Log {
	
	private static boolean DEBUG = false;
	
	public static void d(final String logTag, final String logMsg) {
		if(DEBUG) {
			Log.d(logTag,logMsg);
		}
		
	}
	
	public static void e(final String logTag, final String logMsg) {
		if(DEBUG) {
			Log.e(logTag,logMsg);
		}
		
	}

}
