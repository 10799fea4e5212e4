// Stand-in for the ad SDK's banner view (the ad service is not rebuilt): a View that shows nothing and loads nothing.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		setVisibility(View.GONE);
	}

	public void loadAd(AdRequest adRequest) {
	}

	public void destroy() {
	}
}
