/*
 * Builds a settings screen of five swipeable tabs, each a ListView of PreferenceItem rows.
 * onCreate applies the theme, sets up the TabHost and creates a TabPagerAdapter. It then passes
 * each page view, built by one of the setup methods, to setupTab with a tab label. Each setup
 * method inflates the same list layout, fills an ArrayList with category, list, checkbox,
 * edit-text and button items, and wraps that list in a PreferenceAdapter. The notification sound
 * button opens the system ringtone picker, and onActivityResult stores the picked URI through
 * PreferenceConnector.
 */
package eu.jalberio.sc2bo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.Toast;

import eu.jalberio.sc2bo.adapter.PreferenceAdapter;
import eu.jalberio.sc2bo.adapter.TabPagerAdapter;
import eu.jalberio.sc2bo.objects.PreferenceItem;
import eu.jalberio.sc2bo.utilities.BuildorderManager;
import eu.jalberio.sc2bo.utilities.LayoutSetter;
import eu.jalberio.sc2bo.utilities.PreferenceConnector;
import eu.jalberio.sc2bo.utilities.SC2Dialog;
import eu.jalberio.sc2bo.utilities.SC2Log;

import java.util.ArrayList;

/**
 * Keeps the inflater, tab host, pager and adapter in fields so the setup methods called from
 * onCreate can share them; mContext is this activity and is what the nested click listeners use
 * for dialogs, intents and preference reads.
 */
public class PreferenceViewPager extends Activity
{
	/**
	 * Log tag passed to SC2Log in onConfigurationChanged.
	 */
	private static final String TAG = "eu.sc2bo.PreferenceViewPager";

	/** mContext - activity context */
	private Context mContext;

	/**
	 * Set once in onCreate; every setup method inflates its page with it, so it must be assigned
	 * before the first setupTab call runs a setup method.
	 */
	private LayoutInflater mInflater;
	private TabHost mTabHost;
	private ViewPager mViewPager;
	/**
	 * Created in onCreate with the tab host, the pager and NUM_VIEWPAGER_VIEWS, then fed one page
	 * per setupTab call.
	 */
	private TabPagerAdapter mViewPagerAdapter;

	private static final int GENERALTAB = 0;
	private static final int VIEWTAB = 1;
	private static final int EDITTAB = 2;
	private static final int IMPORTTAB = 3;
	private static final int EXPORTTAB = 4;
	/**
	 * Passed to TabPagerAdapter as the page count and equal to the five setupTab calls in
	 * onCreate; adding or removing a tab means changing this value as well.
	 */
	private static final int NUM_VIEWPAGER_VIEWS = 5;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so that the views inflated
		// from the layout are created with it.
		LayoutSetter.setTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preference_viewpager);

		/** get activity context */
		mContext = this;
		mInflater = LayoutInflater.from(mContext);

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// A TabHost found by id, rather than hosted by a TabActivity, needs setup() before any tab
		// is added to it.
		mTabHost.setup();
        
		mViewPager = (ViewPager) findViewById(R.id.preference_viewpager);
		// Each setupTab call below first runs its setup method, so the page's list and adapter
		// exist before the page is handed over with its label (General, View, Edit, Import,
		// Export).
		mViewPagerAdapter = new TabPagerAdapter(mContext, mTabHost, mViewPager, NUM_VIEWPAGER_VIEWS);
		mViewPagerAdapter.setupTab(setupGeneralView(), getString(R.string.prefTabGeneral));
		mViewPagerAdapter.setupTab(setupShowView(), getString(R.string.prefTabView));
		mViewPagerAdapter.setupTab(setupEditView(), getString(R.string.prefTabEdit));
		mViewPagerAdapter.setupTab(setupImportView(), getString(R.string.prefTabImport));
		mViewPagerAdapter.setupTab(setupExportTab(), getString(R.string.prefTabExport));
    }
	
	/**
	 * Builds the General page. Inflating with a null parent returns the layout root itself, which
	 * is the view setupTab receives; the list rows are fixed here, and only their adapter is
	 * attached to the ListView.
	 */
	private View setupGeneralView(){
		View contentView = mInflater.inflate(R.layout.preference_listview, null);
		// get ListView
		ListView lv = (ListView) contentView.findViewById(R.id.preference_viewpager_listview);
		// PreferenceItems
		ArrayList<PreferenceItem> preferenceItems	= new ArrayList<PreferenceItem>();
		// Items appear in the order they are added.
		preferenceItems.add(new PreferenceItem().categoryPreferenceItem(PreferenceItem.TYPE_CATEGORY, getString(R.string.prefCategoryLayoutTitle), ""));
		preferenceItems.add(new PreferenceItem().listPreferenceItem(PreferenceItem.TYPE_LIST, getString(R.string.prefMenuLayoutTitle), getString(R.string.prefMenuLayoutSummary), "mainmenulayout", 0, R.array.mainmenuarray, R.array.mainmenuvalues));
		preferenceItems.add(new PreferenceItem().checkBoxPreferenceItem(PreferenceItem.TYPE_CHECKBOX, getString(R.string.prefStatusbarLayoutTitle), getString(R.string.prefStatusbarLayoutSummary), "showstatusbar", false));
		preferenceItems.add(new PreferenceItem().checkBoxPreferenceItem(PreferenceItem.TYPE_CHECKBOX, getString(R.string.prefShowNewBoCountTitle), getString(R.string.prefShowNewBoCountSummary), "loadnewbocount", false));
		preferenceItems.add(new PreferenceItem().checkBoxPreferenceItem(PreferenceItem.TYPE_CHECKBOX, getString(R.string.prefShowAdsTitle), getString(R.string.prefShowAdsSummary), "showads", true));
		
		// A second category row starts the miscellaneous group, again with an empty summary,
		// followed only by button rows.
		preferenceItems.add(new PreferenceItem().categoryPreferenceItem(PreferenceItem.TYPE_CATEGORY, getString(R.string.prefCategoryMiscellaneousTitle), ""));
		// The restore row asks for confirmation first; only the positive button creates a
		// BuildorderManager and calls restoreDatabase, then dismisses the dialog, while the
		// negative button cancels it without touching the database.
		preferenceItems.add(new PreferenceItem().buttonPreferenceItem(PreferenceItem.TYPE_BUTTON, getString(R.string.prefRestoreDatabaseTitle), getString(R.string.prefRestoreDatabaseSummary), new OnClickListener(){
			public void onClick(View view){
				// Declared final so both nested button listeners can reach the same dialog
				// instance to dismiss or cancel it.
				final SC2Dialog restoreDialog = new SC2Dialog(mContext);  
				restoreDialog.setTitle(R.string.general_restoreDatabaseTitle)//title dialog
							.setMessage(R.string.general_restoreDatabaseText)  
							.setPositiveButton(R.string.general_btn_yes, new OnClickListener() {  
								public void onClick(View v) {
									// do the acknowledged action
									BuildorderManager buildorderManager = new BuildorderManager(mContext, getAssets());
									buildorderManager.restoreDatabase();
									restoreDialog.dismiss();
								}  
							  
				            })
				            .setNegativeButton(R.string.general_btn_no, new OnClickListener() {  
				            	public void onClick(View v) {  
				            		// do the canceled action  
				            		restoreDialog.cancel();
				            	}  
				            })
				            .show();
			}
		}));
		// Opens a fixed web address with ACTION_VIEW, so the system picks the app that handles it.
		preferenceItems.add(new PreferenceItem().buttonPreferenceItem(PreferenceItem.TYPE_BUTTON, getString(R.string.prefYoutubeVideoTitle), getString(R.string.prefYoutubeVideoSummary), new OnClickListener(){
			public void onClick(View view){
				Intent urlintent = new Intent(Intent.ACTION_VIEW);
				urlintent.setData(Uri.parse("http://www.youtube.com/watch?v=XHKxdc4CmFw"));
				startActivity(urlintent);
			}
		}));
		// Opens the About activity inside this app through an explicit intent.
		preferenceItems.add(new PreferenceItem().buttonPreferenceItem(PreferenceItem.TYPE_BUTTON, getString(R.string.prefAboutTitle), getString(R.string.prefAboutSummary), new OnClickListener(){
			public void onClick(View view){
				startActivity(new Intent(mContext, About.class));
			}
		}));
		// Same ACTION_VIEW pattern as the video row, with a different fixed web address.
		preferenceItems.add(new PreferenceItem().buttonPreferenceItem(PreferenceItem.TYPE_BUTTON, getString(R.string.prefDonateTitle), getString(R.string.prefDonateSummary), new OnClickListener(){
			public void onClick(View view){
				Intent intent = new Intent(Intent.ACTION_VIEW);     
				intent.setData(Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=M6HEEM2A77TME"));     
				startActivity(intent);
			}
		}));
		// The version row shows the installed versionName as its summary. getPackageInfo declares
		// NameNotFoundException, and since the whole add is inside the try, any exception means
		// this row is left out of the list instead of being added without a summary.
		try {
			preferenceItems.add(new PreferenceItem().buttonPreferenceItem(PreferenceItem.TYPE_BUTTON, getString(R.string.prefVersionTitle), getPackageManager().getPackageInfo(getPackageName(), 0).versionName, new OnClickListener(){
				// The click handler is empty; the row only displays the version.
				public void onClick(View view){
				}
			}));
		} catch (Exception e) {}
		// Like the restore action, this builds a BuildorderManager only when clicked and then
		// shows its changelog dialog.
		preferenceItems.add(new PreferenceItem().buttonPreferenceItem(PreferenceItem.TYPE_BUTTON, getString(R.string.prefChangelogTitle), getString(R.string.prefChangelogSummary), new OnClickListener(){
			public void onClick(View view){
				BuildorderManager boManager = new BuildorderManager(mContext, mContext.getAssets());
				boManager.showChangelogDialog();
			}
		}));
		
		// The adapter is created from the finished list, so every row has to be added above this
		// point.
		PreferenceAdapter adapter = new PreferenceAdapter(mContext, preferenceItems);
		lv.setAdapter(adapter);
		return contentView;
	}

	/**
	 * Builds the View tab: a general group with one checkbox, an overview group with one list row,
	 * and a detail-view group that also holds the TTS and notification sound settings.
	 */
	private View setupShowView(){
		View contentView = mInflater.inflate(R.layout.preference_listview, null);
		// get ListView
		ListView lv = (ListView) contentView.findViewById(R.id.preference_viewpager_listview);
		// PreferenceItems
		ArrayList<PreferenceItem> preferenceItems	= new ArrayList<PreferenceItem>();
		
		preferenceItems.add(new PreferenceItem().categoryPreferenceItem(PreferenceItem.TYPE_CATEGORY, getString(R.string.prefCategoryGeneralTitle), ""));
		preferenceItems.add(new PreferenceItem().checkBoxPreferenceItem(PreferenceItem.TYPE_CHECKBOX, getString(R.string.prefDeleteBoTitle), getString(R.string.prefDeleteBoSummary), "confirmbuildorderdeletion", true));
		preferenceItems.add(new PreferenceItem().categoryPreferenceItem(PreferenceItem.TYPE_CATEGORY, getString(R.string.prefCategoryBoOverviewTitle), ""));
		preferenceItems.add(new PreferenceItem().listPreferenceItem(PreferenceItem.TYPE_LIST, getString(R.string.prefLongClickActionTitle), getString(R.string.prefLongClickActionSummary), "longclickmatchuptext", 2, R.array.longclickmatchuptext, R.array.longclickmatchuptextvalues));
		preferenceItems.add(new PreferenceItem().categoryPreferenceItem(PreferenceItem.TYPE_CATEGORY, getString(R.string.prefCategoryBoDetailviewTitle), ""));
		preferenceItems.add(new PreferenceItem().checkBoxPreferenceItem(PreferenceItem.TYPE_CHECKBOX, getString(R.string.prefShowWorkerTitle), getString(R.string.prefShowWorkerSummary), "showworker", true));
		preferenceItems.add(new PreferenceItem().checkBoxPreferenceItem(PreferenceItem.TYPE_CHECKBOX, getString(R.string.prefKeepScreenOnTitle), getString(R.string.prefKeepScreenOnSummary), "keepscreenon", true));
		preferenceItems.add(new PreferenceItem().listPreferenceItem(PreferenceItem.TYPE_LIST, getString(R.string.prefDefaultTabTitle), getString(R.string.prefDefaultTabSummary), "bodetailviewtab", 0, R.array.bodetailviewtab, R.array.bodetailviewtabvalues));
		preferenceItems.add(new PreferenceItem().listPreferenceItem(PreferenceItem.TYPE_LIST, getString(R.string.prefGameSpeedTitle), getString(R.string.prefGameSpeedSummary), "gamespeed", 4, R.array.gamespeed, R.array.gamespeedvalues));
		preferenceItems.add(new PreferenceItem().listPreferenceItem(PreferenceItem.TYPE_LIST, getString(R.string.prefTimeFormatTitle), getString(R.string.prefTimeFormatSummary), "botime", 2, R.array.botime, R.array.botimevalues));
		
		// The usetts checkbox controls the sound button below: while PreferenceConnector reports
		// TTS in use, that button shows a toast instead of opening the picker.
		preferenceItems.add(new PreferenceItem().checkBoxPreferenceItem(PreferenceItem.TYPE_CHECKBOX, getString(R.string.prefUseTTSTitle), getString(R.string.prefUseTTSSummary), "usetts", true));
		preferenceItems.add(new PreferenceItem().buttonPreferenceItem(PreferenceItem.TYPE_BUTTON, getString(R.string.prefNotificationSoundTitle), getString(R.string.prefNotificationSoundSummary), new OnClickListener(){
			public void onClick(View view){
				// The TTS flag is read each time the button is clicked, not when the page is
				// built.
				if(PreferenceConnector.getUseTTS(mContext)){
					Toast.makeText(mContext, getString(R.string.prefUseTTSDependency), Toast.LENGTH_SHORT).show();
				} else{
					// ACTION_RINGTONE_PICKER opens the system picker, restricted by the next extra
					// to notification sounds.
					Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
					// set minimum parameters
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,RingtoneManager.TYPE_NOTIFICATION);
					// Adds a Default entry to the picker's list and sets its title to this row's
					// title.
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.prefNotificationSoundTitle));
					
					// set currently set ringtone
					String ringTonePath = PreferenceConnector.getNotificationSoundURI(mContext);
					// A saved URI is passed so the picker preselects it. Without one, null is
					// passed instead, and the cast to Parcelable picks a single putExtra overload,
					// because a bare null would match several of them.
					if(ringTonePath != null) {
						intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(ringTonePath));
					} else {
						intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Parcelable) null);
					}
					// The picker's answer comes back through onActivityResult, which writes it to
					// the preferences.
					startActivityForResult(intent, 999);
				}
			}
		}));
		// Numeric edit row with key notificationsoundoffset, given "5" as a string and
		// TYPE_CLASS_NUMBER as its input type; productionhide below follows the same pattern.
		preferenceItems.add(new PreferenceItem().editTextPreferenceItem(PreferenceItem.TYPE_EDITTEXT, getString(R.string.prefNotificationSoundPreOffsetTitle), getString(R.string.prefNotificationSoundPreOffsetSummary), "notificationsoundoffset", "5", InputType.TYPE_CLASS_NUMBER));
		preferenceItems.add(new PreferenceItem().editTextPreferenceItem(PreferenceItem.TYPE_EDITTEXT, getString(R.string.prefHideProductionTitle), getString(R.string.prefHideProductionSummary), "productionhide", "5", InputType.TYPE_CLASS_NUMBER));
		
		PreferenceAdapter adapter = new PreferenceAdapter(mContext, preferenceItems);
		lv.setAdapter(adapter);
		return contentView;
	}
	/**
	 * Builds the Edit tab: one category row followed by list, text and checkbox rows with keys
	 * such as defaultauthor, defaultrace and actionaftersaving.
	 */
	private View setupEditView() {
		View contentView = mInflater.inflate(R.layout.preference_listview, null);
		// get ListView
		ListView lv = (ListView) contentView.findViewById(R.id.preference_viewpager_listview);
		// PreferenceItems
		ArrayList<PreferenceItem> preferenceItems	= new ArrayList<PreferenceItem>();
		preferenceItems.add(new PreferenceItem().categoryPreferenceItem(PreferenceItem.TYPE_CATEGORY, getString(R.string.prefCategoryEditBoTitle), ""));
		// Reuses the title and summary strings of the bodetailviewtab row on the View tab, but
		// with its own key, boeditviewtab, and its own array resources.
		preferenceItems.add(new PreferenceItem().listPreferenceItem(PreferenceItem.TYPE_LIST, getString(R.string.prefDefaultTabTitle), getString(R.string.prefDefaultTabSummary), "boeditviewtab", 0, R.array.boeditviewtab, R.array.boeditviewtabvalues));
		preferenceItems.add(new PreferenceItem().editTextPreferenceItem(PreferenceItem.TYPE_EDITTEXT, getString(R.string.prefDefaultAuthorTitle), getString(R.string.prefDefaultAuthorSummary), "defaultauthor", "Anonymous", InputType.TYPE_TEXT_VARIATION_PERSON_NAME));
		preferenceItems.add(new PreferenceItem().listPreferenceItem(PreferenceItem.TYPE_LIST, getString(R.string.prefDefaultRaceTitle), getString(R.string.prefDefaultRaceSummary), "defaultrace", 0, R.array.defaultrace, R.array.defaultracevalues));
		preferenceItems.add(new PreferenceItem().listPreferenceItem(PreferenceItem.TYPE_LIST, getString(R.string.prefDefaultVersusTitle), getString(R.string.prefDefaultVersusSummary), "defaultversus", 0, R.array.defaultversus, R.array.defaultversusvalues));
		preferenceItems.add(new PreferenceItem().listPreferenceItem(PreferenceItem.TYPE_LIST, getString(R.string.prefDefaultRatingTitle), getString(R.string.prefDefaultRatingSummary), "defaultrating", 0, R.array.defaultrating, R.array.defaultratingvalues));
		preferenceItems.add(new PreferenceItem().checkBoxPreferenceItem(PreferenceItem.TYPE_CHECKBOX, getString(R.string.prefDefaultFavoriteTitle), getString(R.string.prefDefaultFavoriteSummary), "defaultfavorite", false));
		// List row keyed actionaftersaving; unlike the other list rows on this tab it passes 1
		// rather than 0.
		preferenceItems.add(new PreferenceItem().listPreferenceItem(PreferenceItem.TYPE_LIST, getString(R.string.prefActionAfterSavingTitle), getString(R.string.prefActionAfterSavingSummary), "actionaftersaving", 1, R.array.actionaftersaving, R.array.actionaftersavingvalues));
		preferenceItems.add(new PreferenceItem().checkBoxPreferenceItem(PreferenceItem.TYPE_CHECKBOX, getString(R.string.prefChooseProductionShowIconTitle), getString(R.string.prefChooseProductionShowIconSummary), "editviewshowicon", false));
	
		PreferenceAdapter adapter = new PreferenceAdapter(mContext, preferenceItems);
		lv.setAdapter(adapter);
		return contentView;
	}
	
	/**
	 * Builds the Import tab with two groups, replay import and web import, each opened by its own
	 * category row.
	 */
	private View setupImportView(){
		View contentView = mInflater.inflate(R.layout.preference_listview, null);
		// get ListView
		ListView lv = (ListView) contentView.findViewById(R.id.preference_viewpager_listview);
		// PreferenceItems
		ArrayList<PreferenceItem> preferenceItems	= new ArrayList<PreferenceItem>();
		preferenceItems.add(new PreferenceItem().categoryPreferenceItem(PreferenceItem.TYPE_CATEGORY, getString(R.string.prefCategoryReplayImportTitle), ""));
		preferenceItems.add(new PreferenceItem().checkBoxPreferenceItem(PreferenceItem.TYPE_CHECKBOX, getString(R.string.prefParseWorkerTitle), getString(R.string.prefParseWorkerSummary), "parseworker", false));
		// Numeric edit row keyed parsetime, given "10" as a string; refreshdatatime and
		// countperpage below use the same numeric input type.
		preferenceItems.add(new PreferenceItem().editTextPreferenceItem(PreferenceItem.TYPE_EDITTEXT, getString(R.string.prefParseTimeTitle), getString(R.string.prefParseTimeSummary), "parsetime", "10", InputType.TYPE_CLASS_NUMBER));
		
		preferenceItems.add(new PreferenceItem().categoryPreferenceItem(PreferenceItem.TYPE_CATEGORY, getString(R.string.prefCategoryWebImportTitle), ""));
		preferenceItems.add(new PreferenceItem().checkBoxPreferenceItem(PreferenceItem.TYPE_CHECKBOX, getString(R.string.prefRefreshDataTitle), getString(R.string.prefRefreshDataSummary), "refreshdata", false));
		preferenceItems.add(new PreferenceItem().checkBoxPreferenceItem(PreferenceItem.TYPE_CHECKBOX, getString(R.string.prefLoadDataTitle), getString(R.string.prefLoadDataSummary), "refreshdataonscroll", false));
		preferenceItems.add(new PreferenceItem().editTextPreferenceItem(PreferenceItem.TYPE_EDITTEXT, getString(R.string.prefRefreshDataAfterTitle), getString(R.string.prefRefreshDataAfterSummary), "refreshdatatime", "2", InputType.TYPE_CLASS_NUMBER));
		preferenceItems.add(new PreferenceItem().editTextPreferenceItem(PreferenceItem.TYPE_EDITTEXT, getString(R.string.prefCountPerPageTitle), getString(R.string.prefCountPerPageSummary), "countperpage", "10", InputType.TYPE_CLASS_NUMBER));
	
		PreferenceAdapter adapter = new PreferenceAdapter(mContext, preferenceItems);
		lv.setAdapter(adapter);
		return contentView;
		
	}
	/**
	 * Builds the Export tab: one category row and two edit-text rows, with keys submittername and
	 * defaultmaildeletekey.
	 */
	private View setupExportTab() {
		View contentView = mInflater.inflate(R.layout.preference_listview, null);
		// get ListView
		ListView lv = (ListView) contentView.findViewById(R.id.preference_viewpager_listview);
		// PreferenceItems
		ArrayList<PreferenceItem> preferenceItems	= new ArrayList<PreferenceItem>();
		preferenceItems.add(new PreferenceItem().categoryPreferenceItem(PreferenceItem.TYPE_CATEGORY, getString(R.string.prefCategoryWebExportTitle), ""));
		preferenceItems.add(new PreferenceItem().editTextPreferenceItem(PreferenceItem.TYPE_EDITTEXT, getString(R.string.prefSubmitterTitle), getString(R.string.prefSubmitterSummary), "submittername", "Anonymous", InputType.TYPE_TEXT_VARIATION_PERSON_NAME));
		preferenceItems.add(new PreferenceItem().editTextPreferenceItem(PreferenceItem.TYPE_EDITTEXT, getString(R.string.prefDefaultMailDeletekeyTitle), getString(R.string.prefDefaultMailDeletekeySummary), "defaultmaildeletekey", "", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS));
		PreferenceAdapter adapter = new PreferenceAdapter(mContext, preferenceItems);
		lv.setAdapter(adapter);
		return contentView;
	}
    
	/**
	 * Android calls this only for configuration changes that the activity declares it handles
	 * itself. The activity is then not recreated, so the tabs and lists built in onCreate stay in
	 * place, and this method only logs.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	      super.onConfigurationChanged(newConfig);

	      SC2Log.d(TAG, "screen rotated");
	}
	
	/**
	 * Receives the answer started by the sound button. A cancelled picker returns a result other
	 * than RESULT_OK, so nothing is written in that case.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// only handle a successful result (the ringtone picker is the only request)
		if (resultCode == Activity.RESULT_OK) {
			// The picked URI can be null, for example when the Silent entry is chosen.
			// ringTonePath then stays null, and null is passed to setNotificationSoundURI instead
			// of a string.
			Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			String ringTonePath = null;
			if(uri != null){
				// convert uri to string
				ringTonePath = uri.toString();
			}
			// write chosen notification sound to preferences
			PreferenceConnector.setNotificationSoundURI(mContext, ringTonePath);
		}
	}
}
