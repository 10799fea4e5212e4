/*
 * Builds and drives the app's home menu. On the first resume it reads preferences, then runs a
 * background thread that prepares build-order storage and loads the race names. It then posts back
 * to the UI thread to show either a list menu or a dashboard grid. Both menus share one click
 * listener and one long-click listener that dispatch on each item's id, and most items start
 * another activity with extras for race, matchup and the current expansion level. Long-clicking a
 * race or the import item opens a quick-action popup whose choice completes the launch. Later
 * resumes skip the thread and only rebuild the menu.
 */
package eu.jalberio.sc2bo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.ads.AdView;

import eu.jalberio.sc2bo.adapter.MainGridViewMenuAdapter;
import eu.jalberio.sc2bo.adapter.MainListViewMenuAdapter;
import eu.jalberio.sc2bo.objects.ListViewMenuItem;
import eu.jalberio.sc2bo.quickaction.ActionItem;
import eu.jalberio.sc2bo.quickaction.QuickAction;
import eu.jalberio.sc2bo.utilities.AdManager;
import eu.jalberio.sc2bo.utilities.BuildorderManager;
import eu.jalberio.sc2bo.utilities.Compatibility;
import eu.jalberio.sc2bo.utilities.DeviceChecker;
import eu.jalberio.sc2bo.utilities.LayoutSetter;
import eu.jalberio.sc2bo.utilities.PreferenceConnector;
import eu.jalberio.sc2bo.utilities.SC2Log;

import java.util.ArrayList;

public class Main extends Activity {
	/**
	 * Used as the log tag in onConfigurationChanged.
	 */
	private static final String TAG = Main.class.getSimpleName();

    /**
     * Set to this in onCreate; read by preference calls and intents, including from the background
     * thread in onResume.
     */
    private Context mContext;

    // menu
	private static final int MENU_SELECTRACE = 0;
	/**
	 * These ids are stored in each ListViewMenuItem and matched by the listeners, so they must
	 * stay unique; MENU_SELECTRACE and MENU_MOREOPTIONS mark header rows of the list layout that
	 * do nothing when clicked.
	 */
	private static final int MENU_MOREOPTIONS = 1;
	private static final int MENU_TERRAN = 2;
	private static final int MENU_PROTOSS = 3;
	private static final int MENU_ZERG = 4;
	private static final int MENU_BROWSEBO = 5;
	private static final int MENU_ADDBO = 6;
	private static final int MENU_SETTINGS = 7;
	private static final int MENU_IMPORT = 8;
	private static final int MENU_ABOUT = 9;
    private static final int MENU_DONATE = 10;
	
	/**
	 * Action ids given to the import popup's ActionItems; that popup's listener switches on these
	 * ids rather than on the item position.
	 */
	private static final int AI_IMPORT_FILE = 0;
	private static final int AI_IMPORT_CLOUD = 1;
	private static final int AI_IMPORT_SC2BUILDS = 2;
	
	/**
	 * Intent necessary for switching into different activities
	 */
	private Intent intent = null;

    /**
     * Assigned only when the ads preference is on, so it may stay null; onDestroy checks for that
     * before destroying it.
     */
    private AdView mAdView;
	
	/**
	 * The layout to show the menu entries in a listview
	 */
	private RelativeLayout listviewLayout;
	
	/**
	 * The layout to show the menu entries in a dashboardview
	 */
	private LinearLayout dashboardLayout;

	/**
	 * Race variables
	 */
	private String raceselection;
	/**
	 * Localized race names, filled on the background thread in onResume; they serve as menu labels
	 * and supply the first letters of the matchup titles.
	 */
	private String protoss;
	private String terran;
	private String zerg;
	private String random;

	/**
	 * Replaced by a new popup on every race or import long-click.
	 */
	private QuickAction quickAction;
	
	/**
	 * Is it the first Start of the app?
	 */
	private boolean firstStart = true;
	
	/**
	 * Whether the menu adapters should load the count of new buildorders
	 */
	private boolean loadNewBoCount = false;
	 
	/**
	 * Progress dialog
	 */
	private ProgressDialog dialog;
	
	/**
	 * The handler used to post work to the UI thread
	 */
	private Handler mHandler;
	
	/**
	 * The buildorder manager writes bos to the filesystem and database
	 */
	private BuildorderManager buildorderManager;
	
	/**
	 * MenuList / MenuGrid
	 */
	private ArrayList<ListViewMenuItem> menuItemList;
	
	/**
	 * The drawables for the expansion level icons
	 */
	private Drawable iconTerranSelected, iconTerranUnselected;
	/**
	 * All six icons are scaled together on the first expansion-button click and then reused by
	 * both layouts.
	 */
	private Drawable iconProtossSelected, iconProtossUnselected;
	private Drawable iconZergSelected, iconZergUnselected;
	
	/**
	 * The onclick listener for the menu
	 */
	private AdapterView.OnItemClickListener oclMenu;
	
	/**
	 * The long click listener for the menu
	 */
	private AdapterView.OnItemLongClickListener olclMenu;
	
	
	/**
	 * The menulayout (0=listview, 1=dashboard layout) that is selected by the user (preferences)
	 */
	private int menulayout;
	
	/**
	 * The adapter used for the listview menu
	 */
	private MainListViewMenuAdapter mMainListViewMenuAdapter;
	
	/**
	 * The adapter used for the dashboard (grid) menu
	 */
	private MainGridViewMenuAdapter mMainGridViewMenuAdapter;

	/**
	 * True only on devices that pass DeviceChecker.isHC30 and Compatibility.isTablet; when true it
	 * forces the dashboard layout.
	 */
	private boolean mTablet = false;
    /**
     * Overwritten from preferences in every setMenuLayout call; 0 and 1 are set by the buttons,
     * and 2 only triggers the third button's toast.
     */
    private int mExpansionLevel = 1;


	@Override
    public void onCreate(Bundle savedInstanceState) {
		// The theme has to be applied before super.onCreate and setContentView, or the inflated
		// views would not pick it up.
		LayoutSetter.setTheme(this);
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        mContext = this;
    }
	
	
    @Override
	protected void onResume() {
    	super.onResume();
	    
	    // Later resumes skip the thread, because buildorderManager, the race strings and the
	    // layout fields are already set. The false flag only reaches an adapter that is created
	    // now, because existing adapters are kept.
	    if(!firstStart){
	    	loadNewBoCount = false;
	    	setMenuLayout(); 	
	    }else{
	    	// retrieve preferences
		    getPreferences();

		    // Created on the UI thread, so the Runnable posted from the worker thread runs where
		    // views can be touched.
		    mHandler = new Handler();
			    
		    // when true, show that we are initializing (for version updates)
		    if (firstStart || 4 > PreferenceConnector.getDbVersionStored(mContext)) {
			    dialog = ProgressDialog.show( Main.this, "",getString(R.string.main_initializing), false);
		    }
			    
		    // Directory creation and database writes run off the UI thread. Everything that
		    // touches views is posted back through mHandler.
		    Thread t = new Thread(){
	    		public void run(){
					// set up the sd card directory and write the internal buildorders to the database
	    			buildorderManager = new BuildorderManager(mContext, getAssets());
			    	buildorderManager.createDirOnSdCard();
			    	buildorderManager.writeInteralBuildordersToDatabase();
			    	
			    	// Resolved before the post so the menus built in setMenuLayout already have
			    	// their labels.
			    	protoss = getString(R.string.Protoss);
			    	terran = getString(R.string.Terran);
			    	zerg = getString(R.string.Zerg);
			    	random = getString(R.string.Random);
			    	
			    	// Continue on the UI thread
			    	mHandler.post(new Runnable() {
		                public void run() {
		                	// The two layout fields must be set before setMenuLayout, because the
		                	// show methods toggle their visibility.
		                	dashboardLayout = (LinearLayout) findViewById(R.id.main_ll_main_dashboard);
		    				listviewLayout = (RelativeLayout) findViewById(R.id.main_ll_main_listview);
		    		    	setMenuLayout();
		    		    	
		    			    // when true, show that we are initializing (for version updates)
		    			    if (firstStart || 4 > PreferenceConnector.getDbVersionStored(mContext)) {
		    			    	// Dismiss the progress dialog
		    			    	dialog.dismiss();
		    			    	
				    	    	// Persisting these values makes later launches skip the progress
				    	    	// dialog.
				    	    	PreferenceConnector.setFirstStart(mContext, false);
							    PreferenceConnector.setDbVersionStored(mContext, 4);
		    			    }
		                }
			    	});
	    		}
	    	};
	    	// onResume returns at once; the menu appears when the posted Runnable runs.
	    	t.start();
    	}

    }
    
    /**
     * Rebuilds the whole home screen from current preferences. It relies on buildorderManager,
     * both layout fields and the race strings, so it is only called from the posted Runnable or on
     * later resumes.
     */
    private void setMenuLayout(){
	    menulayout = PreferenceConnector.getMenuLayout(mContext);
        
        // The listeners are created once and read menuItemList at click time, so they always
        // follow the list most recently built by either layout.
        if(oclMenu == null){
			oclMenu = new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> a, View v, int position, long id) {
					// Dispatch uses the item's id, not its position, because the list layout has
					// header rows. Terran is at position 1 in the list layout but at position 0 in
					// the dashboard, and its id is 2 in both.
					switch(menuItemList.get(position).getId()){
						case MENU_SELECTRACE:
							break;
						case MENU_MOREOPTIONS:
							break;
						case MENU_TERRAN:
							menuTerranClick();
							break;
						case MENU_PROTOSS:
							menuProtossClick();
							break;
						case MENU_ZERG:
							menuZergClick();
							break;
						case MENU_BROWSEBO:
							menuBrowseBoClick();
					    	break;
					    case MENU_ADDBO:
					    	menuAddBoClick();
					    	break;
						case MENU_SETTINGS:
				    		menuSettingsClick();
					    	break;
					    case MENU_IMPORT:
					    	menuImportClick();
					    	break;
					    case MENU_ABOUT:
					    	menuAboutClick();
					    	break;
                        case MENU_DONATE:
                            menuDonateClick();
                            break;
					}
				}
			};
	    }
        
	    if(olclMenu == null){
	        olclMenu = new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> a, View v, int position, long id) {
					// Returns true only for items flagged with a long click, which consumes the
					// event. Other items return false and leave it unconsumed.
					boolean retValue = false;
					if(menuItemList.get(position).hasLongClick()){
						retValue = true;
						switch(menuItemList.get(position).getId()){
							case MENU_TERRAN:
								menuTerranLongClick(v);
								break;
							case MENU_PROTOSS:
								menuProtossLongClick(v);
								break;
							case MENU_ZERG:
								menuZergLongClick(v);
								break;
						    case MENU_IMPORT:
						    	menuImportLongClick(v);
						    	break;
						}
					}
					return retValue;
				}
			};
	    }
	    
	    // Show changelog at version updates
	    int currentVersion = 0;
		try {
		    PackageInfo pi;
	        pi = getPackageManager().getPackageInfo(getPackageName(), 0);
	        currentVersion = pi.versionCode;
		} catch (Exception e) {}
	    // The changelog appears once per upgrade. With stored version 20 and installed versionCode
	    // 21, the dialog shows and 21 is stored; on the next resume the values are equal and
	    // nothing happens.
	    if(PreferenceConnector.getAppVersion(this) < currentVersion){
			buildorderManager.showChangelogDialog();
			PreferenceConnector.setAppVersion(this, currentVersion);
	    }
	    
	    // Expansion level configuration
	    mExpansionLevel = PreferenceConnector.getExpansionLevel(mContext);
	    
	    // Tablets on Android 3.0 or newer always use the dashboard layout
	    if(DeviceChecker.isHC30()){
	    	mTablet = Compatibility.isTablet(mContext);
	    }else{
	    	mTablet = false;
	    }
	    
	    // The tablet check overrides the user's layout preference.
	    if(mTablet){
	    	menulayout = 1;
	    }
	    
	    // Hide the sc2 logo on landscape
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){ 
        	// The null check is needed because the current layout resource may not contain the
        	// logo view.
        	if(findViewById(R.id.main_sc2logo)!=null){
            	findViewById(R.id.main_sc2logo).setVisibility(View.GONE);
        	}
        }
	    
		// Select layout
		switch(menulayout){
			// listview
		 	case 0:
		 		showListviewLayout();
			    break;
			// dashboard
		 	case 1:
		 		showDashboardLayout();
			    break;
		}
		
		// set up the admobad
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.adlayout); 
    	// Cleared on every call so that repeated resumes do not stack several ad views.
    	adLayout.removeAllViews();
    	if(PreferenceConnector.getShowAds(mContext)){
	    	mAdView = AdManager.setupAdView(this, adLayout, mTablet);
    	}
    }
    
    /**
	 * Reads the app preferences.
	 */
	private void getPreferences() {
		// loadNewBoCount comes from preferences and is handed to whichever menu adapter is created
		// first.
		menulayout = PreferenceConnector.getMenuLayout(mContext);
		firstStart = PreferenceConnector.getFirstStart(mContext);
		loadNewBoCount = PreferenceConnector.getLoadNewBoCount(mContext);
	}
	
	/**
	 * Hides the other layout before building this one, so only one menu is visible at a time.
	 */
	private void showDashboardLayout(){
		listviewLayout.setVisibility(View.GONE);
		dashboardLayout.setVisibility(View.VISIBLE);
		setupDashboardLayout();
	}
	
	private void showListviewLayout(){
		dashboardLayout.setVisibility(View.GONE);
		listviewLayout.setVisibility(View.VISIBLE);
		setupListViewLayout();
	}
    
    /**
     * Wires the three expansion-level buttons, applies the stored level, builds the dashboard
     * items and attaches the adapter and listeners on the first call.
     */
    private void setupDashboardLayout(){
    	final Button btnWOL = (Button)findViewById(R.id.main_button_el_wol);
		final Button btnHOTS = (Button)findViewById(R.id.main_button_el_hots);
		final Button btnLOTV = (Button)findViewById(R.id.main_button_el_lotv);
		
		// One listener serves all three buttons and tells them apart by view id.
		View.OnClickListener btnElOCL = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The six icons are assigned together, so checking one of them is enough. Scaling
				// goes through buildorderManager, which must already exist.
				if(iconTerranSelected == null){
					// Icons are drawn at 55% of their resource size.
					final double scaleFactorIcons = 0.55;
					iconTerranSelected = buildorderManager.getScaledDrawable(getResources().getDrawable(R.drawable.ic_terra_selected),scaleFactorIcons);
	    			iconTerranUnselected = buildorderManager.getScaledDrawable(getResources().getDrawable(R.drawable.ic_terra_unselected),scaleFactorIcons);
	    			iconZergSelected = buildorderManager.getScaledDrawable(getResources().getDrawable(R.drawable.ic_zerg_selected),scaleFactorIcons);
	    			iconZergUnselected = buildorderManager.getScaledDrawable(getResources().getDrawable(R.drawable.ic_zerg_unselected),scaleFactorIcons);
			    	iconProtossSelected = buildorderManager.getScaledDrawable(getResources().getDrawable(R.drawable.ic_toss_selected),scaleFactorIcons);
			    	iconProtossUnselected = buildorderManager.getScaledDrawable(getResources().getDrawable(R.drawable.ic_toss_unselected),scaleFactorIcons);	    		
				}
				
				switch(v.getId()){
				case R.id.main_button_el_wol:
					// Each button carries one race icon: Terran on the first, Zerg on the second,
					// Protoss on the third. The chosen button gets the selected variant and the
					// others get the unselected one.
					setExpansionLevel(0);
					btnWOL.setCompoundDrawablesWithIntrinsicBounds(null, iconTerranSelected, null, null);
					btnHOTS.setCompoundDrawablesWithIntrinsicBounds(null, iconZergUnselected, null, null);
					btnLOTV.setCompoundDrawablesWithIntrinsicBounds(null, iconProtossUnselected, null, null);
					break;
				case R.id.main_button_el_hots:
					setExpansionLevel(1);
					btnWOL.setCompoundDrawablesWithIntrinsicBounds(null, iconTerranUnselected, null, null);
					btnHOTS.setCompoundDrawablesWithIntrinsicBounds(null, iconZergSelected, null, null);
					btnLOTV.setCompoundDrawablesWithIntrinsicBounds(null, iconProtossUnselected, null, null);
					break;
				case R.id.main_button_el_lotv:
					// Only shows a message; it changes neither the expansion level nor the icons.
					Toast.makeText(mContext, "Legacy of the Void is not released yet.", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		
		btnWOL.setOnClickListener(btnElOCL);
		btnHOTS.setOnClickListener(btnElOCL);
		btnLOTV.setOnClickListener(btnElOCL);
		
		// performClick applies the stored level through the listener, which updates the icons and
		// writes the level back. A stored 2 only shows the toast.
		switch(mExpansionLevel){
	    	case 0:btnWOL.performClick();break;
	    	case 1:btnHOTS.performClick();break;
	    	case 2:btnLOTV.performClick();break;
    	}
		
    	// A new list is built on each call. The dashboard has no header rows, so positions here
    	// differ from the list layout.
    	menuItemList = new ArrayList<ListViewMenuItem>();
    	menuItemList.add(new ListViewMenuItem(terran ,getResources().getDrawable(R.drawable.ic_terra_unselected),true,MENU_TERRAN));
    	menuItemList.add(new ListViewMenuItem(protoss ,getResources().getDrawable(R.drawable.ic_toss_unselected),true,MENU_PROTOSS));
    	menuItemList.add(new ListViewMenuItem(zerg ,getResources().getDrawable(R.drawable.ic_zerg_unselected),true,MENU_ZERG));
	    menuItemList.add(new ListViewMenuItem(getString(R.string.main_browseBos) ,getResources().getDrawable(R.drawable.ic_random_unselected),false,MENU_BROWSEBO));
	    menuItemList.add(new ListViewMenuItem(getString(R.string.main_addBo) ,getResources().getDrawable(R.drawable.ic_menu_add),false,MENU_ADDBO));
	    menuItemList.add(new ListViewMenuItem(getString(R.string.main_menu_settings) ,getResources().getDrawable(R.drawable.ic_menu_settings),false,MENU_SETTINGS));
	    menuItemList.add(new ListViewMenuItem(getString(R.string.main_import) ,getResources().getDrawable(R.drawable.ic_menu_import),true,MENU_IMPORT));
	    menuItemList.add(new ListViewMenuItem(getString(R.string.main_about) ,getResources().getDrawable(R.drawable.ic_menu_info),false,MENU_ABOUT));
        menuItemList.add(new ListViewMenuItem(getString(R.string.main_donate) ,getResources().getDrawable(R.drawable.ic_menu_paypal2),false,MENU_DONATE));

    	GridView gvMenu = (GridView)findViewById(R.id.main_gridview_menu);
    	
        // The adapter and listeners are attached only once. Later calls do not hand the adapter
        // the new list, while the listeners read the newest menuItemList, which has the same order
        // for this layout.
        if(mMainGridViewMenuAdapter == null){
        	mMainGridViewMenuAdapter = new MainGridViewMenuAdapter(Main.this, menuItemList,MENU_IMPORT,loadNewBoCount);
        	gvMenu.setAdapter(mMainGridViewMenuAdapter);
        	gvMenu.setOnItemClickListener(oclMenu);
        	gvMenu.setOnItemLongClickListener(olclMenu);
        }
        
        // Moves focus to the grid once the menu is set up.
        gvMenu.requestFocus();
    }
    
    /**
     * Mirrors setupDashboardLayout using the _lv button ids, and adds two header rows to the menu.
     */
    private void setupListViewLayout() {
    	final Button btnWOL = (Button)findViewById(R.id.main_button_el_wol_lv);
		final Button btnHOTS = (Button)findViewById(R.id.main_button_el_hots_lv);
		final Button btnLOTV = (Button)findViewById(R.id.main_button_el_lotv_lv);
		
		View.OnClickListener btnElOCL = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(iconTerranSelected == null){
					final double scaleFactorIcons = 0.55;
					iconTerranSelected = buildorderManager.getScaledDrawable(getResources().getDrawable(R.drawable.ic_terra_selected),scaleFactorIcons);
	    			iconTerranUnselected = buildorderManager.getScaledDrawable(getResources().getDrawable(R.drawable.ic_terra_unselected),scaleFactorIcons);
	    			iconZergSelected = buildorderManager.getScaledDrawable(getResources().getDrawable(R.drawable.ic_zerg_selected),scaleFactorIcons);
	    			iconZergUnselected = buildorderManager.getScaledDrawable(getResources().getDrawable(R.drawable.ic_zerg_unselected),scaleFactorIcons);
			    	iconProtossSelected = buildorderManager.getScaledDrawable(getResources().getDrawable(R.drawable.ic_toss_selected),scaleFactorIcons);
			    	iconProtossUnselected = buildorderManager.getScaledDrawable(getResources().getDrawable(R.drawable.ic_toss_unselected),scaleFactorIcons);	    		
				}
				
				switch(v.getId()){
				case R.id.main_button_el_wol_lv:
					setExpansionLevel(0);
					btnWOL.setCompoundDrawablesWithIntrinsicBounds(null, iconTerranSelected, null, null);
					btnHOTS.setCompoundDrawablesWithIntrinsicBounds(null, iconZergUnselected, null, null);
					btnLOTV.setCompoundDrawablesWithIntrinsicBounds(null, iconProtossUnselected, null, null);
					break;
				case R.id.main_button_el_hots_lv:
					setExpansionLevel(1);
					btnWOL.setCompoundDrawablesWithIntrinsicBounds(null, iconTerranUnselected, null, null);
					btnHOTS.setCompoundDrawablesWithIntrinsicBounds(null, iconZergSelected, null, null);
					btnLOTV.setCompoundDrawablesWithIntrinsicBounds(null, iconProtossUnselected, null, null);
					break;
				case R.id.main_button_el_lotv_lv:
					Toast.makeText(mContext, "Legacy of the Void is not released yet.", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		
		btnWOL.setOnClickListener(btnElOCL);
		btnHOTS.setOnClickListener(btnElOCL);
		btnLOTV.setOnClickListener(btnElOCL);
		
		switch(mExpansionLevel){
	    	case 0:btnWOL.performClick();break;
	    	case 1:btnHOTS.performClick();break;
	    	case 2:btnLOTV.performClick();break;
    	}
		
    	ListView lvMenu = (ListView)findViewById(R.id.main_listview_menu);
    	menuItemList = new ArrayList<ListViewMenuItem>();
    	// Header rows have no icon and no long click; they sit at positions 0 and 4.
    	menuItemList.add(new ListViewMenuItem(getString(R.string.main_selectRace) ,null,false,MENU_SELECTRACE));
    	menuItemList.add(new ListViewMenuItem(terran ,getResources().getDrawable(R.drawable.ic_terra_unselected),true,MENU_TERRAN));
    	menuItemList.add(new ListViewMenuItem(protoss ,getResources().getDrawable(R.drawable.ic_toss_unselected),true,MENU_PROTOSS));
    	menuItemList.add(new ListViewMenuItem(zerg ,getResources().getDrawable(R.drawable.ic_zerg_unselected),true,MENU_ZERG));
    	menuItemList.add(new ListViewMenuItem(getString(R.string.main_moreOptions) ,null,false,MENU_MOREOPTIONS));
	    menuItemList.add(new ListViewMenuItem(getString(R.string.main_browseBos) ,getResources().getDrawable(R.drawable.ic_random_unselected),false,MENU_BROWSEBO));
	    menuItemList.add(new ListViewMenuItem(getString(R.string.main_addBo) ,getResources().getDrawable(R.drawable.ic_menu_add),false,MENU_ADDBO));
	    menuItemList.add(new ListViewMenuItem(getString(R.string.main_menu_settings) ,getResources().getDrawable(R.drawable.ic_menu_settings),false,MENU_SETTINGS));
	    menuItemList.add(new ListViewMenuItem(getString(R.string.main_import) ,getResources().getDrawable(R.drawable.ic_menu_import),true,MENU_IMPORT));
	    menuItemList.add(new ListViewMenuItem(getString(R.string.main_about) ,getResources().getDrawable(R.drawable.ic_menu_info),false,MENU_ABOUT));
	    menuItemList.add(new ListViewMenuItem(getString(R.string.main_donate) ,getResources().getDrawable(R.drawable.ic_menu_paypal2),false,MENU_DONATE));
        
        if(mMainListViewMenuAdapter == null){
	        mMainListViewMenuAdapter = new MainListViewMenuAdapter(Main.this, menuItemList,MENU_IMPORT,loadNewBoCount);
	    	lvMenu.setAdapter(mMainListViewMenuAdapter);
	        lvMenu.setOnItemClickListener(oclMenu);
	        lvMenu.setOnItemLongClickListener(olclMenu);
        }
    	lvMenu.requestFocus();
    }
	
	/**
	 * RaceSelection is a fixed English string rather than the localized name. Versus 0 is the same
	 * value the popup's first entry sends.
	 */
	private void menuTerranClick() {
		intent = new Intent(mContext, BoOverViewTabPager.class);
		intent.putExtra("RaceSelection", "Terran");
		intent.putExtra("Versus", 0);
        intent.putExtra("el", mExpansionLevel);
		startActivity(intent);
	}

	private void menuProtossClick() {
		intent = new Intent(mContext, BoOverViewTabPager.class);
		intent.putExtra("RaceSelection", "Protoss");
		intent.putExtra("Versus", 0);
        intent.putExtra("el", mExpansionLevel);
		startActivity(intent);
	}

	private void menuZergClick() {
		intent = new Intent(mContext, BoOverViewTabPager.class);
		intent.putExtra("RaceSelection", "Zerg");
		intent.putExtra("Versus", 0);
        intent.putExtra("el", mExpansionLevel);
		startActivity(intent);
	}
	
	private void menuBrowseBoClick() {
		intent = new Intent(mContext, BoOverViewTabPager.class);
		// An empty RaceSelection is what the browse entry sends in place of a race name.
		intent.putExtra("RaceSelection", "");
		intent.putExtra("Versus", 0);
        intent.putExtra("el", mExpansionLevel);
		startActivity(intent);
	}
	
	private void menuAddBoClick() {
		intent = new Intent(mContext, BoDetailViewEditViewPager.class);
		// The id for the new build order comes from buildorderManager.
		intent.putExtra("boid", buildorderManager.getNewBoID());
        intent.putExtra("el", mExpansionLevel);
		startActivity(intent);
	}
	
	private void menuSettingsClick() {
		intent = new Intent(mContext,PreferenceViewPager.class);
		startActivity(intent);
	}
	
	private void menuImportClick() {
		intent = new Intent(mContext, BoImport.class);
		intent.putExtra("el", mExpansionLevel);
		// Starts on tab 1; the import long-click lets the user pick tab 0 or tab 1.
		intent.putExtra("starttab", 1);
		startActivity(intent);
	}
	
	private void menuAboutClick() {
		intent = new Intent(mContext, About.class);
		startActivity(intent);
	}

    private void menuDonateClick() {
        // Hands the donation URL to whatever app handles ACTION_VIEW for it.
        intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=YOUR_BUTTON_ID"));
        startActivity(intent);
    }
	
	/**
	 * Stores a half-built intent in the shared field. The popup listener adds Versus and el, then
	 * starts it. raceselection holds the localized name used for the popup titles.
	 */
	private void menuTerranLongClick(View v) {
		intent = new Intent(mContext, BoOverViewTabPager.class);
		intent.putExtra("RaceSelection", "Terran");
		raceselection = terran;
		setupQuickActions();
    	quickAction.show(v);
        quickAction.setAnimStyle(5);
	}

	private void menuProtossLongClick(View v) {
		intent = new Intent(mContext, BoOverViewTabPager.class);
		intent.putExtra("RaceSelection", "Protoss");
		raceselection = protoss;
		setupQuickActions();
    	quickAction.show(v);
        quickAction.setAnimStyle(5);
	}

	private void menuZergLongClick(View v) {
		intent = new Intent(mContext, BoOverViewTabPager.class);
		intent.putExtra("RaceSelection", "Zerg");
		raceselection = zerg;
		setupQuickActions();
    	quickAction.show(v);
        quickAction.setAnimStyle(5);
	}

	private void menuImportLongClick(View v){
		// A new popup is built on each long-click, using the application context.
		quickAction = new QuickAction(getApplicationContext());
		/*
		 * Build onItemClickListener fo quickActionsItems
		 */
		QuickAction.OnActionItemClickListener qaicl = new QuickAction.OnActionItemClickListener() {
            public void onItemClick(QuickAction source, int pos,int actionId) {
            	switch(actionId){
            		case AI_IMPORT_FILE:
    		    		// Both entries start BoImport and differ only in the starttab extra.
    		    		intent = new Intent(mContext, BoImport.class);
    		    		intent.putExtra("starttab", 0);
    		    		intent.putExtra("el", mExpansionLevel);
    		    		startActivity(intent);
            			break;
            		case AI_IMPORT_CLOUD:
    		    		intent = new Intent(mContext, BoImport.class);
    		    		intent.putExtra("starttab", 1);
    		    		intent.putExtra("el", mExpansionLevel);
    		    		startActivity(intent);
            			break;
            		case AI_IMPORT_SC2BUILDS:
            			break;
            	}
            }
        };
        quickAction.setOnActionItemClickListener(qaicl);
		
        /*
		 * Add ActionItems: they will be displayed in the order added
		 */
        quickAction.addActionItem(new ActionItem(AI_IMPORT_FILE,getString(R.string.boImport_localFile),getResources().getDrawable(R.drawable.ic_menu_export)));
		quickAction.addActionItem(new ActionItem(AI_IMPORT_CLOUD,getString(R.string.boImport_web),getResources().getDrawable(R.drawable.ic_menu_cloud)));

        quickAction.show(v);
        quickAction.setAnimStyle(5);
	}
	
	private void getProductions(){
		String[] terran = getResources().getStringArray(R.array.p_terran);
		String[] protoss = getResources().getStringArray(R.array.p_protoss);
		String[] zerg = getResources().getStringArray(R.array.p_zerg);
		String tmpNewTitle;
		
		
		// Strips underscores, "|", whitespace and brackets from the strings and lowercases them
		for(int i=0; i<terran.length; i++){
			tmpNewTitle = terran[i].replaceAll("[_|-|\\s|(|)]*", "").toLowerCase();
		}
		for(int i=0; i<protoss.length; i++){
			tmpNewTitle = protoss[i].replaceAll("[_|-|\\s|(|)]*", "").toLowerCase();
		}
		for(int i=0; i<zerg.length; i++){
			tmpNewTitle = zerg[i].replaceAll("[_|-|\\s|(|)]*", "").toLowerCase();
		}
	}
	
	/**
	 * Callers must set the intent field and raceselection first, because the listener and the
	 * titles read them.
	 */
	private void setupQuickActions(){
		quickAction = new QuickAction(getApplicationContext());
		
		/*
		 * Build onItemClickListener fo quickActionsItems
		 */
		QuickAction.OnActionItemClickListener qaicl = new QuickAction.OnActionItemClickListener() {
            public void onItemClick(QuickAction source, int pos,int actionId) {
            	// The position maps straight to Versus: 0 Terran, 1 Protoss, 2 Zerg, 3 Random.
            	// This follows the order of the addActionItem calls below.
            	switch(pos){
            		case 0:
            			intent.putExtra("Versus", 0);
                        intent.putExtra("el", mExpansionLevel);
            			startActivity(intent);
            			break;
            		case 1:
            			intent.putExtra("Versus", 1);
                        intent.putExtra("el", mExpansionLevel);
            			startActivity(intent);
            			break;
            		case 2:
            			intent.putExtra("Versus", 2);
                        intent.putExtra("el", mExpansionLevel);
            			startActivity(intent);
            			break;
            		case 3:
            			intent.putExtra("Versus", 3);
                        intent.putExtra("el", mExpansionLevel);
            			startActivity(intent);
            			break;
            	}
            }
        };
        quickAction.setOnActionItemClickListener(qaicl);
		
        /*
		 * Add ActionItems: they will be displayed in the order added
		 */
		double scaleFactorIcons = 0.55;
		
    	// load and scale the race icons
    	Drawable iconProtoss = buildorderManager.getScaledDrawable(getResources().getDrawable(R.drawable.ic_toss_selected),scaleFactorIcons);
    	Drawable iconTerran = buildorderManager.getScaledDrawable(getResources().getDrawable(R.drawable.ic_terra_selected),scaleFactorIcons);
    	Drawable iconZerg = buildorderManager.getScaledDrawable(getResources().getDrawable(R.drawable.ic_zerg_selected),scaleFactorIcons);
    	Drawable iconRandom = buildorderManager.getScaledDrawable(getResources().getDrawable(R.drawable.ic_random_selected),scaleFactorIcons);
        	
		// Each charAt(0) call needs raceselection and the race name to be non-empty, or it throws
		// StringIndexOutOfBoundsException.
		ActionItem aiTerran = new ActionItem();
		// Titles use the first letter of each localized name. For example, raceselection "Zerg"
		// against "Terran" gives "ZvT". The order of addActionItem calls is what sets the positions.
		aiTerran.setTitle(raceselection.charAt(0)+"v"+terran.charAt(0));
		aiTerran.setIcon(iconTerran);
		ActionItem aiProtoss = new ActionItem();
		aiProtoss.setTitle(raceselection.charAt(0)+"v"+protoss.charAt(0));
		aiProtoss.setIcon(iconProtoss);
		ActionItem aiZerg = new ActionItem();
		aiZerg.setTitle(raceselection.charAt(0)+"v"+zerg.charAt(0));
		aiZerg.setIcon(iconZerg);
		ActionItem aiRandom = new ActionItem();
		aiRandom.setTitle(raceselection.charAt(0)+"v"+random.charAt(0));
		aiRandom.setIcon(iconRandom);
		
		// Changing this order changes which Versus value each entry sends.
		quickAction.addActionItem(aiTerran);
		quickAction.addActionItem(aiProtoss);
		quickAction.addActionItem(aiZerg);
		quickAction.addActionItem(aiRandom);
	}
	
	/**
	 * Hide the Sc2 Logo on landscape and show it on portrait
	 * Called on screen rotation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Runs only when the activity handles orientation changes itself instead of being
		// recreated, so the logo visibility is fixed here by hand.
		super.onConfigurationChanged(newConfig);
		
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){ 
            
        	if(findViewById(R.id.main_sc2logo)!=null){
        		findViewById(R.id.main_sc2logo).setVisibility(View.GONE);
        	}
        	
        }else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
        	
        	if(findViewById(R.id.main_sc2logo)!=null){
        		findViewById(R.id.main_sc2logo).setVisibility(View.VISIBLE);
        	}
        }
        SC2Log.d(TAG, "screen rotated");
    }
	
	@Override
	protected void onDestroy() {
	    // Destroy the AdView.
        super.onDestroy();
	    // The ad view exists only if ads were enabled during setMenuLayout.
	    if(mAdView != null){
        	mAdView.destroy();
	    }
	}

    /**
     * Persisting the level means the next setMenuLayout call reads the same value back from
     * preferences.
     */
    private void setExpansionLevel(int expansionLevel){
        mExpansionLevel = expansionLevel;
        PreferenceConnector.setExpansionLevel(mContext, expansionLevel);
    }
}
