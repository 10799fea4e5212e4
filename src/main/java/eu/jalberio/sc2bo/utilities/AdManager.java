/*
 * Places one ad banner in a given layout, sized by whether the device is a tablet, and starts
 * loading an ad into it.
 */
package eu.jalberio.sc2bo.utilities;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class AdManager {

	public static AdView setupAdView(Activity activity, LinearLayout adLayout, boolean isTablet) {
		AdView adView = null;
		
		// Clearing first keeps repeated calls from stacking banners in the same layout.
		adLayout.removeAllViews();
		
		if(!isTablet){
			adView = new AdView(activity, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		}else{
			adView = new AdView(activity, AdSize.IAB_BANNER, "YOUR_AD_UNIT_ID");
		}
		adLayout.addView(adView);
		AdRequest adrequest = new AdRequest();
		adrequest.addTestDevice(AdRequest.TEST_EMULATOR);
		adrequest.addTestDevice("YOUR_TEST_DEVICE_ID");
		adView.loadAd(adrequest);
		return adView;
	}

}
