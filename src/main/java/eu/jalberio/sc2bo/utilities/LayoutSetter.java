package eu.jalberio.sc2bo.utilities;

import android.content.Context;

import eu.jalberio.sc2bo.R;

/**
 * Chooses the activity theme from the user's status bar preference.
 */
public class LayoutSetter {
	
	/**
	 * Helper to set theme dependet on the statusbar settings
	 * Use this method in Activity.onCreate() before the method setContentView() is called
	 * @param context the context whose theme is set
	 */
	public static void setTheme(Context context) {
		// A shown status bar keeps the theme with a status bar; otherwise the fullscreen theme is
		// used.
		if(PreferenceConnector.getShowStatusbar(context)) {
			context.setTheme(R.style.Theme_NoTitleBar_Black);
		} else {
			context.setTheme(R.style.Theme_NoTitleBar_Fullscreen_Black);
		}
	}

}
