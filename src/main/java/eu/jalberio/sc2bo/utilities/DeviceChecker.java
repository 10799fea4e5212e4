/*
 * Reports whether the device's Android API level is at least a given level, either passed in as a
 * number or fixed to a Honeycomb or Ice Cream Sandwich release code. Every method compares
 * Build.VERSION.SDK_INT using >=, so each returns true on that release and on every later one.
 */
package eu.jalberio.sc2bo.utilities;

import android.os.Build;

public class DeviceChecker {
	
	/**
	 * @param androidVersion 8 for Froyo, .. , 15 for ICS403
	 * @return true if the used device fits the parameter
	 */
	public static boolean isVersion(int androidVersion) {
		// Example: isVersion(11) is true on API 11 or 15 and false on API 8. Any argument of 1 or
		// less is true on every device.
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		
        if (currentapiVersion >= androidVersion){
            return true;
        }else{
            return false;
        }
	}
	
	public static boolean isHC30() {
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB){
            return true;
        }else{
            return false;
        }
	}
	
	public static boolean isHC31() {
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB_MR1){
            return true;
        }else{
            return false;
        }
	}
	
	public static boolean isHC32() {
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB_MR2){
            return true;
        }else{
            return false;
        }
	}
	
	public static boolean isICS40() {
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		if (currentapiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            return true;
        }else{
            return false;
        }
	}
	
	public static boolean isICS403() {
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		if (currentapiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
            return true;
        }else{
            return false;
        }
	}
}
