/*
 * Shows one build order, chosen by the "BuildOrderID" intent extra, in either a phone layout or a
 * tablet layout, depending on whether the inflated layout contains the action bar view. On phones
 * a TabHost and ViewPager, joined by FragmentTabPagerAdapter, hold the information, items and
 * replay fragments, and an overflow button opens a QuickAction menu whose entries depend on the
 * current tab. On tablets the fragments sit side by side under a row of icon buttons that is
 * rebuilt whenever the favorite or playback state changes. Every command is forwarded to the
 * fragments through the two listener interfaces captured in onAttachFragment, while the activity
 * keeps its own copies of the favorite and playback flags to choose which icons to offer.
 * getIntentExtras must run before any fragment bundle is built, because each bundle carries boId.
 */
package eu.jalberio.sc2bo;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import eu.jalberio.sc2bo.boio.IOManager;
import eu.jalberio.sc2bo.quickaction.ActionItem;
import eu.jalberio.sc2bo.quickaction.QuickAction;
import eu.jalberio.sc2bo.utilities.AdManager;
import eu.jalberio.sc2bo.utilities.BuildorderManager;
import eu.jalberio.sc2bo.utilities.LayoutSetter;
import eu.jalberio.sc2bo.utilities.PreferenceConnector;
import eu.jalberio.sc2bo.utilities.SC2Dialog;
import eu.jalberio.sc2bo.utilities.SC2Log;
import eu.jalberio.sc2bo.widgets.ScrollingTextView;

public class BoDetailViewTabPager extends FragmentActivity {

	/**
	 * Log tag passed to SC2Log.
	 */
	private final static String TAG  = BoDetailViewTabPager.class.getSimpleName();

	private Context mContext;
	/**
	 * Set by onSearchRequested and cleared by the next Menu key-up, so that key-up does not also
	 * open the overflow menu.
	 */
	private boolean searchRequested;
	private TabHost mTabHost;
	private ViewPager  mViewPager;
	private FragmentTabPagerAdapter  mTabsAdapter;
	/**
	 * Stays 0 when the intent has no extras, and Bundle.getInt also gives 0 when the key is
	 * missing.
	 */
	private int boId;
	/**
	 * Local mirror of playback state; it decides whether Pause or Start is offered, and
	 * changePlayBoStatus flips it after each play/pause command.
	 */
	private boolean playBo;
	/**
	 * True when the intent carried any non-null "fromweb" string; the Back key then asks whether
	 * to keep the build order.
	 */
	private boolean fromWeb;
	private BuildorderManager buildOrderManager;
	/**
	 * 0 means not a favorite and any other value means favorite; it is loaded from the "favorite"
	 * column in onResume and updated locally after each like or dislike.
	 */
	private int iFavorite;
	private AdView mAdView;
	/**
	 * Written only by the share-to-web menu branch, from the expansion level stored for boId.
	 */
	private int mExpansionLevel = BuildorderManager.EXPANSIONLEVEL_NOTSET;

	/**
	 * Null until an attached fragment implements this interface; if several do, the last one
	 * attached wins.
	 */
	private OnBuildOrderItemFragmentListener onBuildOrderItemFragmentListener;
	private OnBuildOrderInformationFragmentListener onBuildOrderInformationFragmentListener;

	/**
	 * Menu entries for the phone overflow menu, created once in onCreate and reused each time the
	 * menu opens; they stay null on tablets.
	 */
	private ActionItem aiDelete;
	private ActionItem aiDislike;
	private ActionItem aiLike;
	private ActionItem aiEdit;
	private ActionItem aiGamespeed;
	private ActionItem aiPause;
	private ActionItem aiRate;
	private ActionItem aiStart;
	private ActionItem aiStop;
	private ActionItem aiExport;
	private ActionItem aiShareMail;
	private ActionItem aiShareWeb;
	
	/**
	 * Action ids given to each ActionItem and matched in onItemClick, so each must be distinct.
	 */
	private final static int AI_LIKE = 0;
	private final static int AI_DISLIKE = 1;
	private final static int AI_RATE = 2;
	private final static int AI_EDIT = 3;
	private final static int AI_DELETE = 4;
	private final static int AI_STOP = 5;
	private final static int AI_START = 6;
	private final static int AI_PAUSE = 7;
	private final static int AI_GAMESPEED = 8;
	private final static int AI_EXPORT = 9;
	private final static int AI_SHAREMAIL = 10;
	private final static int AI_SHAREWEB = 11;
	
	/**
	 * Only looked up in the phone layout, so it is null on tablets; onKeyUp checks for that.
	 */
	private ImageView mMenuOverflowButton;
	
	private boolean mTablet = false;

	/**
	 * Page count for the adapter; the tab indices 0 to 2 below must match the positions that
	 * getCurrentPosition reports.
	 */
	private final static int TABCOUNT = 3;
	private final static int INFORMATIONTAB = 0;
	private final static int BUILDORDERTAB = 1;
	private final static int REPLAYTAB = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The theme is applied before super.onCreate and setContentView so the views are inflated
		// with it.
		LayoutSetter.setTheme(this);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bo_detailview_tablayout);
		

		this.mContext = this;
		this.buildOrderManager = new BuildorderManager(mContext, getAssets());

		// The layout variant itself tells the code which device class it runs on: only the tablet
		// layout contains this action bar view.
		if (findViewById(R.id.bo_detailview_tablayout_actionbar) != null) mTablet = true;
		
		// Must come before either layout branch, because both put boId into the fragment argument
		// bundles.
		getIntentExtras();

		this.playBo = false;

		/* Phone layout */
		if (!mTablet) {

			// init TabHost
			this.mTabHost = (TabHost)findViewById(android.R.id.tabhost);
			// A TabHost found by id must have setup() called before tabs are added to it.
			mTabHost.setup();
			
			//init ViewPager
			this.mViewPager = (ViewPager)findViewById(R.id.bo_detailview_tablayout_viewpager);

			//init Tabs
			this.mTabsAdapter = new FragmentTabPagerAdapter (
					this, this.mTabHost, this.mViewPager, TABCOUNT);

			//setup tabs
			setupTab(new TextView(this), getString(R.string.general_information),
					BoDetailViewBuildOrderInformationFragment.class, INFORMATIONTAB);
			setupTab(new TextView(this), getString(R.string.general_buildorder),
					BoDetailViewBuildOrderItemsFragment.class, BUILDORDERTAB);
			setupTab(new TextView(this), getString(R.string.general_replays),
					BoDetailViewBuildOrderReplaysFragment.class, REPLAYTAB);

			// The starting tab comes from a user preference instead of always being the
			// information tab.
			mTabHost.setCurrentTab(PreferenceConnector.getDefaultTabDetailView(mContext));

			// Init ActionItems
			this.aiDelete = new ActionItem(AI_DELETE, getString(R.string.general_quickActionDelete), getResources().getDrawable(R.drawable.ic_menu_delete));
			this.aiDislike = new ActionItem(AI_DISLIKE, getString(R.string.general_quickActionDislike), getResources().getDrawable(android.R.drawable.btn_star_big_off));
			this.aiLike = new ActionItem(AI_LIKE, getString(R.string.general_quickActionLike),getResources().getDrawable(android.R.drawable.btn_star_big_on));
			this.aiEdit = new ActionItem(AI_EDIT, getString(R.string.general_quickActionEdit), getResources().getDrawable(R.drawable.ic_menu_edit));
			this.aiGamespeed = new ActionItem(AI_GAMESPEED, getString(R.string.boDvTabPagerSetGamespeed), getResources().getDrawable(R.drawable.ic_menu_gamespeed));
			this.aiPause = new ActionItem(AI_PAUSE, getString(R.string.boDvTabPagerPause), getResources().getDrawable(R.drawable.ic_menu_pause));
			this.aiRate = new ActionItem(AI_RATE, getString(R.string.general_quickActionRate), getResources().getDrawable(R.drawable.rate_star_small_on_3));
			this.aiStart = new ActionItem(AI_START, getString(R.string.boDvTabPagerStart), getResources().getDrawable(R.drawable.ic_menu_play));
			this.aiStop = new ActionItem(AI_STOP, getString(R.string.boDvTabPagerStop), getResources().getDrawable(R.drawable.ic_menu_stop));
			this.aiExport = new ActionItem(AI_EXPORT, getString(R.string.general_quickActionExport), getResources().getDrawable(R.drawable.ic_menu_export));
			this.aiShareMail = new ActionItem(AI_SHAREMAIL, getResources().getString(R.string.general_quickActionShareMail), getResources().getDrawable(R.drawable.ic_menu_sharemail));
			this.aiShareWeb = new ActionItem(AI_SHAREWEB, getString(R.string.general_quickActionShareWeb), getResources().getDrawable(R.drawable.ic_menu_cloud));
			
			// init quickactions
			this.mMenuOverflowButton = (ImageView) findViewById(R.id.bo_detailview_tablayout_menuoverflow);
			// A new QuickAction is built on every press, so its entries always reflect the current
			// tab, favorite state and playback state.
			this.mMenuOverflowButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					QuickAction qaOverflowMenu = new QuickAction(mContext, QuickAction.VERTICAL);

					qaOverflowMenu.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
						public void onItemClick(QuickAction source, int pos,
								int actionId) {

							switch (actionId) {
							// Like and Dislike both call the same toggle on the information
							// fragment, then set iFavorite so the next menu offers the opposite
							// entry. Example: with iFavorite 0 the menu shows Like, and after a
							// click iFavorite is 1, so the next menu shows Dislike.
							case AI_DISLIKE:
								onBuildOrderInformationFragmentListener.onOptionItemFavorite();
								iFavorite = 0;
								break;
							case AI_LIKE:
								onBuildOrderInformationFragmentListener.onOptionItemFavorite();
								iFavorite = 1;
								break;
							case AI_RATE:
								onBuildOrderInformationFragmentListener.onOptionItemRate();
								break;
							case AI_EDIT:
								onBuildOrderInformationFragmentListener.onOptionItemEdit();
								break;

							case AI_EXPORT:
								IOManager ioManager = new IOManager();
								ioManager.exportBuildOrderToFileForID(
										mContext, buildOrderManager, boId);
								break;
							case AI_SHAREMAIL:
								IOManager ioManager2 = new IOManager();
								ioManager2.exportBuildOrderToSharingForID(
										mContext, buildOrderManager, boId);
								break;
							case AI_SHAREWEB:
								// Reads the expansion level for boId into mExpansionLevel before
								// the web export runs.
								mExpansionLevel = buildOrderManager.getExpansionLevelForBoID(boId);
								IOManager ioManager3 = new IOManager();
								ioManager3.exportBuildOrderToWebDbForID(
										mContext, buildOrderManager, boId);
								break;

							case AI_DELETE:
								onBuildOrderInformationFragmentListener.onOptionItemDelete();
								break;
								
							// Pause and Start both send the same play command, and
							// changePlayBoStatus then flips playBo. Example: with playBo false the
							// menu shows Start; after a click playBo is true and the next menu
							// shows Pause.
							case AI_PAUSE:
								onBuildOrderItemFragmentListener.onOptionItemPlay();
								changePlayBoStatus(playBo);
								break;
							case AI_START:
								onBuildOrderItemFragmentListener.onOptionItemPlay();
								changePlayBoStatus(playBo);
								break;
							// Stop sets playBo to false directly instead of toggling it, so Start
							// is offered next whatever the earlier state was.
							case AI_STOP:
								onBuildOrderItemFragmentListener.onOptionItemStopPlayBo();
								playBo = false;
								break;
							case AI_GAMESPEED:
								onBuildOrderItemFragmentListener.onOptionItemGamespeed();
								break;
							}

						}
					});

					// Every tab offers the same commands, but in a different order: the build
					// order tab lists the playback controls first, while the other tabs list them
					// after the favorite, edit and export entries.
					switch (mTabsAdapter.getCurrentPosition()){
					case INFORMATIONTAB:
						//INFORMATIONTAB MenuOptions
						if (iFavorite == 0) qaOverflowMenu.addActionItem(aiLike);
						else qaOverflowMenu.addActionItem(aiDislike);
						qaOverflowMenu.addActionItem(aiRate);
						qaOverflowMenu.addActionItem(aiEdit);
						qaOverflowMenu.addActionItem(aiDelete);
						
						qaOverflowMenu.addActionItem(aiExport);
						qaOverflowMenu.addActionItem(aiShareMail);
						qaOverflowMenu.addActionItem(aiShareWeb);
						
						if (playBo) qaOverflowMenu.addActionItem(aiPause);
						else qaOverflowMenu.addActionItem(aiStart);
						qaOverflowMenu.addActionItem(aiStop);
						
						qaOverflowMenu.addActionItem(aiGamespeed);
						
						break;
					case BUILDORDERTAB:
						//BUILDORDERTAB MenuOptions
						qaOverflowMenu.addActionItem(aiStop);
						if (playBo) qaOverflowMenu.addActionItem(aiPause);
						else qaOverflowMenu.addActionItem(aiStart);
						qaOverflowMenu.addActionItem(aiGamespeed);
						
						if (iFavorite == 0) qaOverflowMenu.addActionItem(aiLike);
						else qaOverflowMenu.addActionItem(aiDislike);
						qaOverflowMenu.addActionItem(aiRate);
						qaOverflowMenu.addActionItem(aiEdit);
						qaOverflowMenu.addActionItem(aiDelete);
						
						qaOverflowMenu.addActionItem(aiExport);
						qaOverflowMenu.addActionItem(aiShareMail);
						qaOverflowMenu.addActionItem(aiShareWeb);
						break;
					case REPLAYTAB:
						//REPLAYTAB MenuOptions
						if (iFavorite == 0) qaOverflowMenu.addActionItem(aiLike);
						else qaOverflowMenu.addActionItem(aiDislike);
						qaOverflowMenu.addActionItem(aiRate);
						qaOverflowMenu.addActionItem(aiEdit);
						
						qaOverflowMenu.addActionItem(aiDelete);
						qaOverflowMenu.addActionItem(aiExport);
						qaOverflowMenu.addActionItem(aiShareMail);
						qaOverflowMenu.addActionItem(aiShareWeb);
						if (playBo) qaOverflowMenu.addActionItem(aiPause);
						else qaOverflowMenu.addActionItem(aiStart);
						qaOverflowMenu.addActionItem(aiStop);
						qaOverflowMenu.addActionItem(aiGamespeed);
						break;
					}

					// The menu is anchored to the overflow button that was pressed.
					qaOverflowMenu.show(v);
					qaOverflowMenu.setAnimStyle(5);


				}
			});

			/* Tablet Layout*/
		}else {
			
			//create bundle for ID - goes to all fragments
			final Bundle  buildOrderId = new Bundle (); 
			buildOrderId.putInt("boid", this.boId);
			final Bundle  buildOrderIdBundle = new Bundle (); 
			buildOrderIdBundle.putBundle("bundle", buildOrderId);

			//INFORMATIONTAB
			final BoDetailViewBuildOrderInformationFragment  boDetailInformationFragment = new BoDetailViewBuildOrderInformationFragment();
			boDetailInformationFragment.setArguments(buildOrderIdBundle);
			// Each fragment is committed in its own transaction and replaces whatever its
			// container held.
			getSupportFragmentManager().beginTransaction().replace(R.id.bo_detailview_tablayout_information, boDetailInformationFragment).commit();
			
			//ITEMS
			final BoDetailViewBuildOrderItemsFragment  boDetailItemsFragment = new BoDetailViewBuildOrderItemsFragment();
			boDetailItemsFragment.setArguments(buildOrderIdBundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.bo_detailview_tablayout_items, boDetailItemsFragment).commit();
			
			//REPLAYS
			final Cursor tempCursor = buildOrderManager.cursorReplaysForID(this.boId);
			final LinearLayout llReplays = (LinearLayout) findViewById(R.id.bo_detailview_tablayout_replays);
			final TextView tvReplays = (TextView) findViewById(R.id.bo_detailview_tablayout_replay_title);
			final ImageView ivReplays = (ImageView) findViewById(R.id.bo_detailview_tablayout_replay_divider);
			final BoDetailViewBuildOrderReplaysFragment  boDetailReplayFragment = new BoDetailViewBuildOrderReplaysFragment();
			boDetailReplayFragment.setArguments(buildOrderIdBundle);
			if (tempCursor.getCount() > 0) {
				llReplays.setVisibility(View.VISIBLE);
				tvReplays.setVisibility(View.VISIBLE);
				ivReplays.setVisibility(View.VISIBLE);
				getSupportFragmentManager().beginTransaction().replace(R.id.bo_detailview_tablayout_replays, boDetailReplayFragment).commit();
			} else {
				llReplays.setVisibility(View.GONE);
				tvReplays.setVisibility(View.GONE);
				ivReplays.setVisibility(View.GONE);
			}
			tempCursor.close();
			
			// Builds the icon row for the first time.
			setupTabletActionBar(this.iFavorite);
			
		}
		
		// The ad container is always emptied, but an ad view is created only when the ad
		// preference is on; otherwise mAdView stays null, which onDestroy checks.
		final LinearLayout mLlAdLayout = (LinearLayout)findViewById(R.id.adlayout);
		mLlAdLayout.removeAllViews();
		if(PreferenceConnector.getShowAds(mContext))
				this.mAdView = AdManager.setupAdView(this, mLlAdLayout, mTablet);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The title is rebuilt on every resume, so edits made elsewhere to the title or matchup
		// show up when the user returns.
		createViewTitle();

		//read favorite state
		final Cursor tempCursor = this.buildOrderManager.cursorBuildorderInformationForID(this.boId);
		tempCursor.moveToFirst();
		this.iFavorite = tempCursor.getInt(tempCursor.getColumnIndex("favorite"));
		tempCursor.close();
		// The items fragment ends playback when the screen pauses, so Start is offered again.
		this.playBo = false;
		// The tablet bar was built in onCreate before the favorite state was read.
		if (mTablet) setupTabletActionBar(this.iFavorite);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroys the ad view only if one was created in onCreate.
		if (mAdView != null) mAdView.destroy();
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
        // Back is always consumed (returns true). For a build order imported from the web, a
        // dialog decides: Yes keeps it and closes, No deletes it by boId and closes, and Cancel
        // only closes the dialog so the screen stays open.
        case KeyEvent.KEYCODE_BACK:
            	  if (fromWeb){
            			final SC2Dialog keepDialog = new SC2Dialog(mContext);
		            	keepDialog.setTitle(R.string.boDvTabPagerKeepBo)
		            	.setPositiveButton(R.string.general_btn_yes, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								keepDialog.dismiss();
								finish();
								
							}
						})
						.setNeutralButton(R.string.general_btn_no, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								buildOrderManager.deleteBuildorderForId(boId);
					
								keepDialog.dismiss();
								finish();
								
							}
						})
						.setNegativeButton(R.string.general_btn_cancel, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								keepDialog.cancel();
								
							}
						}).show();
            	  }else
            		  finish();
                return true;
        default:
            break;
		}
        
        // Other keys return false so the default key handling still runs.
        return false;
    }

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The hardware Menu key opens the overflow menu by simulating a click on its button,
		// except on the key-up that follows a search key press; that key-up only clears the flag.
		case KeyEvent.KEYCODE_MENU:
			if(this.searchRequested) this.searchRequested = false;
			else if (this.mMenuOverflowButton != null) this.mMenuOverflowButton.performClick();
			break;
		}
		return false;
	}

	/**
	 * With no extras, boId keeps its default 0 and fromWeb keeps false.
	 */
	private void getIntentExtras() {
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			this.boId = extras.getInt("BuildOrderID");
			//Import from Web
			if (extras.getString("fromweb") != null){
				this.fromWeb = true;
			}else
				this.fromWeb = false;
		} 
	}

	/**
	 * The title reads "matchup - title", for example "TvZ - Fast Expand" when
	 * getMatchupShortFullForID gives "TvZ".
	 */
	private void createViewTitle() {
		final String subtitle = this.buildOrderManager.getMatchupShortFullForID(this.boId);
		final Cursor tempCursor = this.buildOrderManager.cursorBuildorderInformationForID(this.boId);
		tempCursor.moveToFirst();
		final String title = tempCursor.getString(tempCursor.getColumnIndex("title"));
		tempCursor.close();

		final TextView tvTitle =(TextView)findViewById(R.id.bo_detailview_tablayout_title);
		tvTitle.setText(subtitle + " - " + title);
		// Keep-screen-on is tied to the title view, so it applies while this screen is visible and
		// follows the user preference.
		tvTitle.setKeepScreenOn(PreferenceConnector.getKeepScreenOn(this.mContext));
		tvTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the title toggles playback. On phones this only works while the build
				// order tab is shown; on tablets it always works, because the items fragment is
				// always on screen.
				if (!mTablet) {
					if (mTabsAdapter.getCurrentPosition() == BUILDORDERTAB) {
						onBuildOrderItemFragmentListener.onPlayBo();
						changePlayBoStatus(playBo);
					}
				}else{
					onBuildOrderItemFragmentListener.onPlayBo();
					changePlayBoStatus(playBo);
				}
			}
		});

	}

	/**
	 * Flips playBo. Only the tablet bar needs a rebuild here, because the phone menu is rebuilt
	 * each time it opens.
	 */
	private void changePlayBoStatus(boolean currentStatus) {
		if (currentStatus) this.playBo = false;
		else this.playBo = true;
		if (mTablet) setupTabletActionBar(this.iFavorite);
	}

	/**
	 * Inflates the tab indicator with no parent and hides its icon, so each tab shows only its
	 * scrolling label.
	 */
	private static View createTabView(Context context, String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.bo_tab_bg, null);
		ScrollingTextView tv = (ScrollingTextView) view.findViewById(R.id.bo_tabs_text);
		tv.setText(text);
		ImageView iv = (ImageView) view.findViewById(R.id.bo_tabs_icon);
		iv.setVisibility(View.GONE);
		return view;
	}

	/**
	 * The label string also serves as the tab spec tag, so tab labels must be unique. Each tab
	 * receives its own argument bundle with boId nested under "bundle".
	 */
	private void setupTab(final View view, final String tag, Class classToLaunch, int tabId) {
		View tabview = createTabView(mTabHost.getContext(), tag);
		final Bundle  buildOrderId = new Bundle (); 
		buildOrderId.putInt("boid", this.boId);
		final Bundle  buildOrderIdBundle = new Bundle (); 
		buildOrderIdBundle.putBundle("bundle", buildOrderId);

		TabHost.TabSpec setContent = mTabHost.newTabSpec(tag).setIndicator(tabview);
		mTabsAdapter.addTab(setContent, classToLaunch, buildOrderIdBundle, tabId);
	}
	
	/**
	 * Clears and re-adds every button on each call, so the row always matches iFavorite and
	 * playBo. The buttons appear in this order: favorite, rate, edit, delete, export, mail, web,
	 * play or pause, stop, game speed.
	 */
	private void setupTabletActionBar(int favorite){
		final LinearLayout llActionBar = (LinearLayout) findViewById(R.id.bo_detailview_tablayout_actionbar);
		llActionBar.removeAllViews();
		// When the order is not a favorite, the filled star is shown; clicking it toggles the
		// favorite, sets iFavorite to 1 and rebuilds the row, which swaps in the empty star.
		if (favorite == 0) {
			llActionBar.addView(getActionBarView(android.R.drawable.btn_star_big_on, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onBuildOrderInformationFragmentListener.onOptionItemFavorite();
					iFavorite = 1;
					setupTabletActionBar(iFavorite);
				}
			}));
		}else{
			llActionBar.addView(getActionBarView(android.R.drawable.btn_star_big_off, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onBuildOrderInformationFragmentListener.onOptionItemFavorite();
					iFavorite = 0;
					setupTabletActionBar(iFavorite);
				}
			}));
		}
		llActionBar.addView(getActionBarView(R.drawable.rate_star_small_on_3, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBuildOrderInformationFragmentListener.onOptionItemRate();
			}
		}));
		llActionBar.addView(getActionBarView(R.drawable.ic_menu_edit, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBuildOrderInformationFragmentListener.onOptionItemEdit();
			}
		}));
		llActionBar.addView(getActionBarView(R.drawable.ic_menu_delete, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBuildOrderInformationFragmentListener.onOptionItemDelete();
			}
		}));
		llActionBar.addView(getActionBarView(R.drawable.ic_menu_export, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				IOManager ioManager = new IOManager();
				ioManager.exportBuildOrderToFileForID(mContext, buildOrderManager, boId);
			}
		}));
		llActionBar.addView(getActionBarView(R.drawable.ic_menu_sharemail, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				IOManager ioManager = new IOManager();
				ioManager.exportBuildOrderToSharingForID(mContext, buildOrderManager, boId);
			}
		}));
		llActionBar.addView(getActionBarView(R.drawable.ic_menu_cloud, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				IOManager ioManager = new IOManager();
				ioManager.exportBuildOrderToWebDbForID(mContext, buildOrderManager, boId);
			}
		}));
		// The icon shows the action a click will perform: Pause while playing, Play otherwise.
		if (playBo) {
			llActionBar.addView(getActionBarView(R.drawable.ic_menu_pause, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onBuildOrderItemFragmentListener.onOptionItemPlay();
					changePlayBoStatus(playBo);
				}
			}));
		}else{
			llActionBar.addView(getActionBarView(R.drawable.ic_menu_play, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onBuildOrderItemFragmentListener.onOptionItemPlay();
					changePlayBoStatus(playBo);
				}
			}));
		}
		// Stop forces playBo to false and rebuilds the row so the Play icon comes back.
		llActionBar.addView(getActionBarView(R.drawable.ic_menu_stop, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBuildOrderItemFragmentListener.onOptionItemStopPlayBo();
				playBo = false;
				setupTabletActionBar(iFavorite);
			}
		}));
		llActionBar.addView(getActionBarView(R.drawable.ic_menu_gamespeed, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBuildOrderItemFragmentListener.onOptionItemGamespeed();
			}
		}));
	}

	@Override
	public boolean onSearchRequested() {
		this.searchRequested = true;

		// mTabsAdapter is null on tablets, so the search key does nothing there besides setting
		// the flag.
		if (mTabsAdapter != null && mTabsAdapter.getCurrentPosition() == BUILDORDERTAB) {
			// A missing listener throws here, and that case is caught and logged instead of
			// crashing.
			try {
				onBuildOrderItemFragmentListener.onPlayBo();
				changePlayBoStatus(playBo);
			} catch (Exception e) {
				SC2Log.d(TAG, e.toString()+ " - no onPlayBoListener available");
			}
		}
		return true;
	}

	@Override
	public void onAttachFragment(final Fragment fragment) {
		super.onAttachFragment(fragment);
		try {
			this.onBuildOrderItemFragmentListener = (OnBuildOrderItemFragmentListener) fragment;
		} catch (Exception e) {
			SC2Log.d(TAG, fragment.toString() + " must implement onPlayBoListener");
		}
		try {
			this.onBuildOrderInformationFragmentListener = (OnBuildOrderInformationFragmentListener) fragment;
		} catch (Exception e) {
			SC2Log.d(TAG, fragment.toString() + " must implement onBoDetailViewFragmentListener");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		SC2Log.d(TAG, "screen rotated");
	}
	
	/**
	 * Reuses the vertical quick-action item layout for a tablet bar button and hides its text,
	 * giving an icon-only button.
	 */
	private View getActionBarView(int iconID, View.OnClickListener ocl){
		View view;
		view = getLayoutInflater().inflate(R.layout.action_item_vertical, null);
		ImageView iv = (ImageView) view.findViewById(R.id.iv_icon);
		TextView tv = (TextView) view.findViewById(R.id.tv_title);
		tv.setVisibility(View.GONE);
		iv.setImageResource(iconID);
		view.setOnClickListener(ocl);
		return view;
	}

	/**
	 * Playback commands the activity sends to the build order items fragment.
	 */
	public interface OnBuildOrderItemFragmentListener {
		public void onPlayBo();
		public void onOptionItemPlay();
		public void onOptionItemStopPlayBo();
		public void onOptionItemGamespeed();
	}
	/**
	 * Commands on the build order record that the activity sends to the information fragment;
	 * favorite is a toggle, which is why the activity tracks iFavorite itself.
	 */
	public interface OnBuildOrderInformationFragmentListener {
		public void onOptionItemDelete();
		public void onOptionItemFavorite();
		public void onOptionItemEdit();
		public void onOptionItemRate();
	}



}
