package eu.jalberio.sc2bo;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.ads.AdView;

import eu.jalberio.sc2bo.adapter.FragmentTabPagerAdapter;
import eu.jalberio.sc2bo.utilities.AdManager;
import eu.jalberio.sc2bo.utilities.LayoutSetter;
import eu.jalberio.sc2bo.utilities.PreferenceConnector;
import eu.jalberio.sc2bo.utilities.SC2Log;
import eu.jalberio.sc2bo.widgets.ScrollingTextView;

public class BoOverViewTabPager extends FragmentActivity {

    // var for tablet check
    private boolean mTablet = false;

    // Constant for Tab usage
    public static final int TABCOUNT = 4;
    /**
     * VERSUSDEFAULT shares the value 0 with VERSUSTERRAN, so an opponent that is not given opens
     * the Terran tab. The values 0 to 3 are also the tab ids passed to setupTab and the index used
     * by setCurrentTab.
     */
    public static final int VERSUSDEFAULT = 0;
    public static final int VERSUSTERRAN = 0;
    public static final int VERSUSPROTOSS = 1;
    public static final int VERSUSZERG = 2;
    public static final int VERSUSRANDOM = 3;

    private ViewPager mViewPager;
    private TabHost mTabHost;
    private AdView mAdView;
    private FragmentTabPagerAdapter mTabsAdapter;

    private OnBoTabContentFragmentListener[] onBoTabContentFragmentListeners;

    private Context mContext;

    private static final String TAG = BoOverViewTabPager.class.getSimpleName();

    // Local var for Tabvarious assignments
    private String raceselection;
    private String versus;
    private String terran;
    private String protoss;
    private String zerg;
    private String random;
    private int mExpansionLevel;
    private int versuschosen;

    // Iconsets for various assignments
    private Drawable iconterran;
    private Drawable iconprotoss;
    private Drawable iconzerg;
    private Drawable iconrandom;

    private boolean searchRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView, so the inflated views use
        // it.
        LayoutSetter.setTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bo_overview_tablayout);

        mContext = this;

        /* stage 1 get selected item from Mainscreen*/
        getIntentExtas();
        /* stage 2 check if device is tablet*/
        if (findViewById(R.id.bo_overview_tablayout_detailview_title) != null) {
            // Only the tablet layout contains the detail title view, so finding it marks a tablet.
            mTablet = true;
        }
        // Get strings for assignments
        terran = this.getString(R.string.Terran);
        protoss = this.getString(R.string.Protoss);
        zerg = this.getString(R.string.Zerg);
        random = this.getString(R.string.Random);

        // Set icons for various assignments
        Resources res = getResources();
        iconterran = res.getDrawable(R.drawable.ic_terra);
        iconprotoss = res.getDrawable(R.drawable.ic_toss);
        iconzerg = res.getDrawable(R.drawable.ic_zerg);
        iconrandom = res.getDrawable(R.drawable.ic_random);

        // Initiate Tabhost and Viewpager
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();
        mViewPager = (ViewPager) findViewById(R.id.bo_overview_tablayout_viewpager);

        //Check temp var if we have a selection from Main or browse string is empty
        if (!raceselection.equals("")) {
            mTabsAdapter = new FragmentTabPagerAdapter(this, mTabHost, mViewPager, TABCOUNT);
            // Setup the Tabs with the icons and titles
            setupTab(new TextView(this), terran, iconterran, VERSUSTERRAN);
            setupTab(new TextView(this), protoss, iconprotoss, VERSUSPROTOSS);
            setupTab(new TextView(this), zerg, iconzerg, VERSUSZERG);
            setupTab(new TextView(this), random, iconrandom, VERSUSRANDOM);
            // Activate the tab of the chosen opponent race
            mTabHost.setCurrentTab(versuschosen);

            // Initialize and fill array for interface communication
            onBoTabContentFragmentListeners = new OnBoTabContentFragmentListener[TABCOUNT];
            // The slot index equals the adapter position, so the key handlers can index this array
            // with getCurrentPosition(). Each item must implement OnBoTabContentFragmentListener,
            // or the cast throws ClassCastException.
            for (int i = 0; i < onBoTabContentFragmentListeners.length; i++) {
                onBoTabContentFragmentListeners[i] = (OnBoTabContentFragmentListener) mTabsAdapter.getItem(i);
            }
        } else {
            // Browse mode has only one page, so getCurrentPosition() must stay 0 for the key
            // handlers to index the one-slot array.
            mTabsAdapter = new FragmentTabPagerAdapter(this, mTabHost, mViewPager, 1);
            // Setup the Tabs with the icons and titles
            setupTab(new TextView(this), "browse", iconrandom, 0);

            // Initialize and fill array for interface communication
            onBoTabContentFragmentListeners = new OnBoTabContentFragmentListener[1];
            for (int i = 0; i < onBoTabContentFragmentListeners.length; i++) {
                onBoTabContentFragmentListeners[i] = (OnBoTabContentFragmentListener) mTabsAdapter.getItem(i);
            }
        }

        LinearLayout mLayout = (LinearLayout) findViewById(R.id.adlayout);

        //Process of ads start
        //remove views from layout to prevent view or context leaks
        mLayout.removeAllViews();
        //check if Ads should be shown
        if (PreferenceConnector.getShowAds(mContext)) {
            //create view for Ads
            mAdView = AdManager.setupAdView(this, mLayout, mTablet);
        }

    }

    @Override
    public boolean onKeyDown(int mKey, KeyEvent mEvent) {
        switch (mKey) {
            case KeyEvent.KEYCODE_BACK:
                onBoTabContentFragmentListeners[mTabsAdapter.getCurrentPosition()].onBackPressed();
                break;
            case KeyEvent.KEYCODE_SEARCH:
                // The search key path does not set searchRequested. Only a call to
                // onSearchRequested() suppresses the following menu release.
                onBoTabContentFragmentListeners[mTabsAdapter.getCurrentPosition()].onSearchRequested();
                // Consumed, so the framework does not start its own search on the release, which
                // would call onSearchRequested() and run the fragment's search a second time.
                return true;
        }

        // Returning false reports the key as not consumed after the fragment has been told.
        return false;
    }

    @Override
    public boolean onKeyUp(int mKey, KeyEvent mEvent) {
        switch (mKey) {
            case KeyEvent.KEYCODE_MENU:
                // A search request arms this flag. The next menu key release only clears it, so
                // the fragment's onMenuPressed is skipped exactly once after a search.
                if (!searchRequested) {
                    onBoTabContentFragmentListeners[mTabsAdapter.getCurrentPosition()].onMenuPressed();
                } else {
                    searchRequested = false;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onSearchRequested() {
        searchRequested = true;
        onBoTabContentFragmentListeners[mTabsAdapter.getCurrentPosition()].onSearchRequested();
        // Returning true tells the framework the search request was handled here.
        return true;
    }

    /**
     * Method for get Extras from intent from Mainscreen
     */
    private void getIntentExtas() {
        // Get extas from intent
        Bundle extras = getIntent().getExtras();
        // Check if bundle is not null
        if (extras != null) {
            raceselection = extras.getString("RaceSelection");
            // getInt returns 0 when the key is absent, so a missing "Versus" selects
            // VERSUSDEFAULT.
            versuschosen = extras.getInt("Versus");
            mExpansionLevel = extras.getInt("el");
        }
    }

    private static View createTabView(final Context context, final String text, final Drawable idr) {
        View view = LayoutInflater.from(context).inflate(R.layout.bo_tab_bg, null);
        ScrollingTextView tv = (ScrollingTextView) view.findViewById(R.id.bo_tabs_text);
        ImageView iv = (ImageView) view.findViewById(R.id.bo_tabs_icon);

        // The browse tab shows neither text nor icon
        if (!text.equals("browse")) {
            tv.setText(text);
            iv.setImageDrawable(idr);
        } else {
            tv.setVisibility(View.GONE);
            iv.setVisibility(View.GONE);
        }
        return view;
    }

    /*
       Setup a tabhost tab
    */
    private void setupTab(final View view, final String tag, final Drawable idr, final int tabid) {
        View tabview = createTabView(mTabHost.getContext(), tag, idr);

        // The browse tab gets empty race and opponent strings and keeps only the expansion level.
        if (!tag.equals("browse")) {
            // The English race name sent as "versus" comes from the tab id, not from the localized
            // title. It must follow the order terran, protoss, zerg, random used in onCreate. An
            // id outside 0 to 3 keeps the previous value of versus.
            switch (tabid) {
                case VERSUSTERRAN:
                    versus = "Terran";
                    break;
                case VERSUSPROTOSS:
                    versus = "Protoss";
                    break;
                case VERSUSZERG:
                    versus = "Zerg";
                    break;
                case VERSUSRANDOM:
                    versus = "Random";
                    break;
            }

            /* Pass Bundle to FragmentTabPagerAdapter   */
            Bundle mBundle = new Bundle();
            mBundle.putString("raceselection", raceselection);
            mBundle.putString("versus", versus);
            mBundle.putInt("el", mExpansionLevel);
            Bundle args = new Bundle();
            // The fragment's arguments hold the values nested under the key "bundle", not at the
            // top level.
            args.putBundle("bundle", mBundle);
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag).setIndicator(tabview);
            mTabsAdapter.addTab(tabSpec, BoTabContentFragment.class, args, tabid);
        } else {
            Bundle mBundle = new Bundle();
            mBundle.putString("raceselection", "");
            mBundle.putString("versus", "");
            mBundle.putInt("el", mExpansionLevel);
            Bundle args = new Bundle();
            args.putBundle("bundle", mBundle);
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag).setIndicator(tabview);
            mTabsAdapter.addTab(tabSpec, BoTabContentFragment.class, args, tabid);
        }
    }

    /**
     * logs configuration changes
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SC2Log.d(TAG, "screen rotated");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ad view exists only when ads were enabled in onCreate.
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    /**
     * Every fragment the adapter returns must implement this, because key and search events reach
     * the current page only through it.
     */
    public interface OnBoTabContentFragmentListener {

        /** called on Optionmenu > Filter are selected, to communicate between fragments
         *
         */
        void onOptionItemFilter();

        /** called on Optionmenu > Search are selected, to communicate between fragments
         *
         */
        void onOptionItemSearch();

        /**
         * causes the fragments onSearchRequest method to be called
         */
        void onSearchRequested();

        /**
         * causes the fragments onMenuPressed method to be called
         */
        void onMenuPressed();

        /**
         * causes the fragments onBackPressed method to be called
         */
        void onBackPressed();

    }
}
