package eu.jalberio.sc2bo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdView;

import eu.jalberio.sc2bo.adapter.AdvancedSimpleListAdapter;
import eu.jalberio.sc2bo.adapter.BoImportSC2BuildsAdapter;
import eu.jalberio.sc2bo.adapter.BoImportWebFrontendAdapter;
import eu.jalberio.sc2bo.adapter.TabPagerAdapter;
import eu.jalberio.sc2bo.boio.IOManager;
import eu.jalberio.sc2bo.boio.Import;
import eu.jalberio.sc2bo.boio.web.json.sc2builds.JSC2BuildsBo;
import eu.jalberio.sc2bo.boio.web.json.webdb.JBuildorder;
import eu.jalberio.sc2bo.boio.web.json.webdb.JSearchRequest;
import eu.jalberio.sc2bo.contentprovider.BoContentProvider;
import eu.jalberio.sc2bo.objects.AboutItem;
import eu.jalberio.sc2bo.quickaction.ActionItem;
import eu.jalberio.sc2bo.quickaction.QuickAction;
import eu.jalberio.sc2bo.quickaction.QuickAction.OnActionItemClickListener;
import eu.jalberio.sc2bo.utilities.AdManager;
import eu.jalberio.sc2bo.utilities.BuildorderManager;
import eu.jalberio.sc2bo.utilities.LayoutSetter;
import eu.jalberio.sc2bo.utilities.PreferenceConnector;
import eu.jalberio.sc2bo.utilities.SC2Dialog;
import eu.jalberio.sc2bo.utilities.SC2Log;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import eu.jalberio.sc2bo.widgets.ClearableEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Most of the screen's state lives in fields because the anonymous listeners, the Handler runnable
 * and the AsyncTasks created in onCreate and the create*View methods read and write it long after
 * those methods have returned.
 */
public class BoImport extends Activity {
	private static final String TAG = BoImport.class.getSimpleName();
	/* ViewPager pages */
	private static final int VIEW_FILEBROWSER = 0;
	private static final int VIEW_WEBBOS = 1;
	/**
	 * VIEW_FILEBROWSER and VIEW_WEBBOS are page indices in the order onCreate adds the pages with
	 * setupTab. onPageSelected, onKeyDown and onKeyUp compare the current tab against them, and
	 * NUM_VIEWPAGER_VIEWS tells the pager adapter how many pages to expect.
	 */
	private static final int NUM_VIEWPAGER_VIEWS = 2;
	/**
	 * deleteWebBo and the delete key dialog accept this key for any build order, in addition to
	 * the build order's own delete key.
	 */
	private static final String MASTERDELETEKEY = "<master-delete-key>";

	/**
	 * Name of the int extra that picks the first tab. onCreate reads it with 100 as the value for
	 * a missing extra, and intent data combined with that missing value triggers a direct import.
	 */
	public static final String INTENT_EXTRA_STARTTAB = "starttab";
	public static final int INTENT_EXTRA_FILEBROWSER = 0;
	public static final int INTENT_EXTRA_WEBBOS = 1;
	public static final int INTENT_EXTRA_SC2BUILDS = 2;

	// quick action item identifiers for race/versus
	private static final int AI_TERRAN = 0;
	private static final int AI_Protoss = 1;
	private static final int AI_ZERG = 2;
	private static final int AI_RANDOM = 3;
	private static final int AI_ALL = 4;
	// quick action item identifiers for bo
	private static final int AI_DELETEBO = 0;
	private static final int AI_REPORTBO = 1;
	private static final int AI_SHOWQRCODE = 2;
	// quick action item identifiers for overflow menu
	private static final int AI_SEARCH = 0;
	private static final int AI_REFRESH = 1;
	private static final int AI_SCANQRCODE = 2;
	private static final int AI_IMPORTNEWWEBBOS = 3;

	/* Path and Files */
	private File sdcard = Environment.getExternalStorageDirectory();
	/**
	 * root is the external storage path as a string. getDir compares a folder against root and
	 * root + "/" to decide whether to offer the up entries, and onKeyDown uses it to tell the root
	 * from a subfolder.
	 */
	private String root = Environment.getExternalStorageDirectory().getPath();
	private String mCurrentPath;
	private boolean mAccessDenied = false;
	private boolean mTablet = false;
	private int mExpansionLevel = 1;

	/* File-Browser */
	private ArrayList<String> item = null;
	/**
	 * Parallel lists rebuilt by getDir: item holds the labels the list adapter shows and path the
	 * file path each row opens, so one list position indexes both.
	 */
	private ArrayList<String> path = null;
	/* File- Browser end */

	/* WebDv */
	private Button mBtnImportNewWebBos;
	private ImageView mIvWebBoRefreshButton;
	private BoImportSC2BuildsAdapter mBoImportSC2BuildsAdapter;
	private ListView mListViewSc2Builds;
	private ImageView mIvSc2BuildsRefreshButton;
	private ImageView mMenuOverflowButton;

	/* DeleteKey */
	private JBuildorder tempJBuildorder;
	/**
	 * tempJBuildorder above is the build order the web list was last long-clicked on, and the
	 * delete, report, QR and delete key code all act on it. dialog is the one progress dialog
	 * shared by every AsyncTask here; each task assigns it in onPreExecute and dismisses it at the
	 * end, so the most recently started task owns it.
	 */
	private ProgressDialog dialog;

	/* scroll array adapter */
	private boolean fetchDataAutomaticallyOnScroll = true;
	/**
	 * Paging state for the endless web list. limitOffset is the first row asked for and is set to
	 * loadedCount * limitPerPage before each follow-up page. loadedCount counts pages received
	 * since the last reset, and loading blocks new requests while one is running. createViewWebBOs
	 * replaces the defaults with preferences; fetchDataAfter is the delay in milliseconds before a
	 * typed search starts.
	 */
	private boolean fetchDataAutomatically = true;
	private int fetchDataAfter = 2000;
	private boolean loading = false;
	private int limitOffset = 0;
	private int limitPerPage = 10;
	private int loadedCount = 0;

	/* Currentcount / Maxcount */
	private TextView tvWebBoTitle;

	/* AdMob */
	private AdView mAdView;

	/* FooterView */
	private View footerView;
	/**
	 * Footer row at the end of the web list. It shows a spinner while the next page loads on
	 * scroll, or a tappable show-more text when loading on scroll is turned off.
	 */
	private ProgressBar footerViewProgressBar;
	private ImageView footerViewDivider;
	private TextView footerViewTitle;

	/* Search */
	private boolean searchRequested;
	private ClearableEditText mFilterEditText;
	private InputMethodManager mgr;

	/* DefaultCode */
	private Context mContext;
	private IOManager mIOManager;
	private LayoutInflater mInflater;
	private BuildorderManager buildorderManager;
	private BoImportWebFrontendAdapter mListViewWebBoAdapter;
	private ListView mListViewFileBrowser;
	private ListView mListViewWebBOs;
	private TextView mTvCurrentPath;

	/* Tabs */
	private TabHost mTabHost;
	private ViewPager mViewPager;
	private TabPagerAdapter mTabPagerAdapter;

	/* Timedelayed searching */
	private Handler mHandler;
	/**
	 * getBos starts a fresh first-page search. It is posted through mHandler with a delay, so
	 * typing or picking a race only searches once the input pauses.
	 */
	private Runnable getBos;

	/* Filter */
	private String constraint;
	/**
	 * constraint is the search text. race and versus hold the values sent to the server (English
	 * race names or raceVersusAll), the Localized pair holds what the title shows, and
	 * queryCountMax is the total number of matches the server reported for the current search.
	 */
	private String versus;
	private int queryCountMax;
	private String terran;
	private String protoss;
	private String zerg;
	private String random;
	private String race;
	private String raceLocalized;
	private String versusLocalized;
	private String raceVersusAll;

	/* downloadWebBoOnCancelListener */
	private DialogInterface.OnCancelListener downloadWebBoOnCancelListener;

	/**
	 * Builds the screen in one of three ways. With intent data and no start tab it only imports
	 * that data. With a layout lacking the web action bar it sets up tabs with an overflow menu.
	 * Otherwise it fills two side-by-side panes. setTheme runs before super.onCreate so the theme
	 * applies to every view inflated afterwards.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LayoutSetter.setTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bo_import);
		mContext = this;
		mInflater = LayoutInflater.from(mContext);
		buildorderManager = new BuildorderManager(mContext, getAssets());
		mIOManager = new IOManager();
		terran = getString(R.string.Terran);
		protoss = getString(R.string.Protoss);
		zerg = getString(R.string.Zerg);
		random = getString(R.string.Random);
		raceVersusAll = getString(R.string.boImport_raceVersusAll);

		// 100 stands for a missing extra and matches none of the INTENT_EXTRA_* values.
		int startTab = getIntent().getIntExtra(INTENT_EXTRA_STARTTAB, 100);
		mExpansionLevel = getIntent().getIntExtra("el", 1);

		if (getIntent().getData() != null) {
			if (startTab == 100) {
				importFromIntent();
			}
		} else {

			// The phone layout has no web action bar, so its absence selects the tabbed setup.
			if (findViewById(R.id.bo_import_web_actionbar) == null) {
				// setup overflow menu
				mMenuOverflowButton = (ImageView) findViewById(R.id.bo_import_menuoverflow);
				// Hidden at first because the file browser page, which has no overflow menu, is
				// the initial page. onPageSelected shows the button on the web page.
				mMenuOverflowButton.setVisibility(View.GONE);
				mMenuOverflowButton.setOnClickListener(new OnClickListener() {

					public void onClick(View view) {
						// Only the web page (position 1) has a menu, and its QuickAction is built
						// anew on every click.
						switch (mTabPagerAdapter.getCurrentPosition()) {
							case 1:
								QuickAction qaOverflowMenuWebBos = new QuickAction(mContext, QuickAction.VERTICAL);
								qaOverflowMenuWebBos.setOnActionItemClickListener(new OnActionItemClickListener() {

									public void onItemClick(QuickAction source, int position, int actionId) {
										switch (actionId) {
											case AI_SEARCH:
												showSearchDialog();
												break;
											case AI_REFRESH:
												// Refresh starts over from the first page: the reset
												// zeroes offset and page count before the request is
												// built from the current filter.
												resetEndlessListValues();
												JSearchRequest jSearchRequest = new JSearchRequest(race, versus, constraint, limitOffset, limitPerPage,
														mExpansionLevel);
												// if we got interconnected RaceVersus values, remove them, because raceVersusAll is not searchable
												if (race.equals(raceVersusAll)) {
													jSearchRequest.setRace("");
												}
												if (versus.equals(raceVersusAll)) {
													jSearchRequest.setVersus("");
												}
												downloadWebBOs(true, jSearchRequest);
												break;
											case AI_IMPORTNEWWEBBOS:
												importAllNewWebBOs(buildorderManager);
												break;
											case AI_SCANQRCODE:
												// initiateScan returns a dialog only when no scanner
												// app is installed, and handleZxingInitiation swaps
												// that dialog for the app's own. A successful scan
												// comes back through onActivityResult.
												IntentIntegrator intentIntegrator = new IntentIntegrator(BoImport.this);
												handleZxingInitiation(intentIntegrator.initiateScan(IntentIntegrator.QR_CODE_TYPES));
												break;
										}
									}
								});

								ActionItem aiSearch = new ActionItem(AI_SEARCH, getResources().getString(R.string.general_quickActionSearch),
										getResources().getDrawable(R.drawable.ic_menu_search));
								ActionItem aiRefresh = new ActionItem(AI_REFRESH, getResources().getString(R.string.general_quickActionRefresh),
										getResources().getDrawable(R.drawable.ic_menu_refresh));
								ActionItem aiScan = new ActionItem(AI_SCANQRCODE, getString(R.string.boImport_scanQRCode),
										getResources().getDrawable(R.drawable.ic_menu_barcode));
								ActionItem aiImportNewWebBOs = new ActionItem(AI_IMPORTNEWWEBBOS,
										getString(R.string.boImport_importallnewwebbos), getResources().getDrawable(R.drawable.ic_menu_import));

								qaOverflowMenuWebBos.addActionItem(aiSearch);
								qaOverflowMenuWebBos.addActionItem(aiRefresh);
								qaOverflowMenuWebBos.addActionItem(aiScan);
								qaOverflowMenuWebBos.addActionItem(aiImportNewWebBOs);
								qaOverflowMenuWebBos.show(view);
								qaOverflowMenuWebBos.setAnimStyle(5);
								break;
							default:
								break;
						}
					}
				});

				SC2Log.d(TAG, "ExpansionLevel: " + mExpansionLevel);
				// setup title
				TextView title = (TextView) findViewById(R.id.bo_import_title);
				title.setText(getString(R.string.boImport_importFrom));

				// setup tabhost
				mTabHost = (TabHost) findViewById(android.R.id.tabhost);
				mTabHost.setup();
				mViewPager = (ViewPager) findViewById(R.id.bo_import_viewpager);
				// The adapter ties the TabHost tabs to the ViewPager pages. The two setupTab calls
				// below add the pages in VIEW_FILEBROWSER, VIEW_WEBBOS order.
				mTabPagerAdapter = new TabPagerAdapter(mContext, mTabHost, mViewPager, NUM_VIEWPAGER_VIEWS);

				// Set up tab change listeners
				mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					public void onPageSelected(int position) {
						// Keeps the tab indicator in step with swipes, then shows the overflow
						// button only on the web page.
						mTabPagerAdapter.onPageSelected(position);
						switch (position) {
							case VIEW_FILEBROWSER:
								mMenuOverflowButton.setVisibility(View.GONE);
								break;
							case VIEW_WEBBOS:
								mMenuOverflowButton.setVisibility(View.VISIBLE);
								break;
						}
					}

					public void onPageScrolled(int arg0, float arg1, int arg2) { /* do nothing */}

					public void onPageScrollStateChanged(int state) { /* do nothing */}

				});

				// createViewFileBrowser already tries to list the sc2bo folder, so mAccessDenied
				// is settled by the time the start tab is chosen.
				mTabPagerAdapter.setupTab(createViewFileBrowser(), getString(R.string.boImport_localFile));
				mTabPagerAdapter.setupTab(createViewWebBOs(), getString(R.string.boImport_web));

				// A file-browser start moves to the web tab when storage was not mounted or not
				// writable.
				if (startTab == INTENT_EXTRA_FILEBROWSER && mAccessDenied == true) {
					mTabPagerAdapter.setCurrentTab(INTENT_EXTRA_WEBBOS);
				}
				// Any other requested tab is opened directly. The file browser needs no call
				// because it is the first page.
				if (startTab != INTENT_EXTRA_FILEBROWSER) {
					mTabPagerAdapter.setCurrentTab(startTab);
				}
			} else {
				// tablet layout: both views side by side
				mTablet = true;

				// setup left side
				LinearLayout localFileLayout = (LinearLayout) findViewById(R.id.bo_import_localfile_layout);
				// The left pane holds the same file browser view the phone shows as its first tab.
				localFileLayout.addView(createViewFileBrowser());
				LinearLayout localFileActionBar = (LinearLayout) findViewById(R.id.bo_import_localfile_actionbar);
				localFileActionBar.removeAllViews();
				localFileActionBar.addView(getActionBarView(R.drawable.ic_menu_refresh, new View.OnClickListener() {

					public void onClick(View v) {
					}
				}));
				localFileActionBar.setVisibility(View.INVISIBLE);

				// setup right side
				LinearLayout webLayout = (LinearLayout) findViewById(R.id.bo_import_web_layout);
				webLayout.addView(createViewWebBOs());
				// The right pane's action bar offers the phone overflow menu's entries as icons:
				// search, refresh, scan and import all.
				LinearLayout webActionBar = (LinearLayout) findViewById(R.id.bo_import_web_actionbar);
				webActionBar.removeAllViews();
				webActionBar.addView(getActionBarView(R.drawable.ic_menu_search, new View.OnClickListener() {

					public void onClick(View v) {
						showSearchDialog();
					}
				}));
				webActionBar.addView(getActionBarView(R.drawable.ic_menu_refresh, new View.OnClickListener() {

					public void onClick(View v) {
						resetEndlessListValues();
						JSearchRequest jSearchRequest = new JSearchRequest(race, versus, constraint, limitOffset, limitPerPage, mExpansionLevel);
						// if we got interconnected RaceVersus values, remove them, because raceVersusAll is not searchable
						if (race.equals(raceVersusAll)) {
							jSearchRequest.setRace("");
						}
						if (versus.equals(raceVersusAll)) {
							jSearchRequest.setVersus("");
						}
						downloadWebBOs(true, jSearchRequest);
					}
				}));
				webActionBar.addView(getActionBarView(R.drawable.ic_menu_barcode, new View.OnClickListener() {

					public void onClick(View v) {
						IntentIntegrator intentIntegrator = new IntentIntegrator(BoImport.this);
						handleZxingInitiation(intentIntegrator.initiateScan(IntentIntegrator.QR_CODE_TYPES));
					}
				}));
				webActionBar.addView(getActionBarView(R.drawable.ic_menu_import, new View.OnClickListener() {

					public void onClick(View v) {
						importAllNewWebBOs(buildorderManager);
					}
				}));
			}

			// Ads are set up after the content in both layouts, and only when the preference
			// allows. mAdView stays null otherwise, which onDestroy checks.
			LinearLayout adLayout = (LinearLayout) findViewById(R.id.adlayout);
			adLayout.removeAllViews();
			if (PreferenceConnector.getShowAds(mContext)) {
				mAdView = AdManager.setupAdView(BoImport.this, adLayout, mTablet);
			}
		}
	}

	/**
	 * Inflates the local file page and wires its path header and list. Every click first checks
	 * that external storage is mounted and writable, because the card can go away while the screen
	 * is open. The method ends by listing root/sc2bo/, or by marking access as denied so that
	 * tapping the header retries.
	 */
	private View createViewFileBrowser() {
		View contentView = mInflater.inflate(R.layout.bo_import_filebrowser, null);
		SC2Log.d(TAG, "root: " + root);
		mTvCurrentPath = (TextView) contentView.findViewById(R.id.bo_import_currentpath);
		mTvCurrentPath.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// retry access only if it was denied before
				if (mAccessDenied) {
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && sdcard.canWrite()) {
						getDir(root + "/sc2bo/");
					} else {
						accessDenied();
					}
				}
			}
		});
		mListViewFileBrowser = (ListView) contentView.findViewById(R.id.bo_import_filebrowser_lvfiles);
		mListViewFileBrowser.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> l, View v, int position, long id) {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && sdcard.canWrite()) {
					// path and the shown rows share positions, so position picks the file behind
					// the tapped label, including the / and /... up entries.
					File file = new File(path.get(position));
					if (file.isDirectory()) {
						// A folder that cannot be read is reported in a dialog instead of being
						// listed.
						if (file.canRead()) {
							getDir(path.get(position));
						} else {
							final SC2Dialog dialog = new SC2Dialog(mContext);
							dialog.setTitle("(" + file.getName() + ")" + getString(R.string.boImport_folderCantRead))
									.setPositiveButton(R.string.general_btn_ok, new View.OnClickListener() {

										public void onClick(View v) {
											dialog.cancel();
										}
									}).show();
						}
					} else {
						String fileName = file.getName();
						// Files are routed by extension: .sc2bo goes to the build-order import and
						// .sc2replay to the replay import. Anything else only shows a toast.
						if (isSc2boFile(fileName)) {
							mIOManager.importBuildOrderForFile(mContext, buildorderManager, new File(file.getPath()));
						} else if (isSc2replayFile(fileName)) {
							mIOManager.importSc2Replay(mContext, buildorderManager, file.getPath(), false);
						} else {
							Toast.makeText(mContext, getString(R.string.boImport_noValidFile), Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					accessDenied();
				}
			}
		});
		mListViewFileBrowser.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			// Long click offers deletion only for .sc2bo and .sc2replay files. After a successful
			// delete the listing is rebuilt from mCurrentPath so the row disappears. It returns
			// true in every case, so the long click is consumed and no normal click follows.
			public boolean onItemLongClick(AdapterView<?> l, View v, int position, long id) {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && sdcard.canWrite()) {
					final File file = new File(path.get(position));
					final String fileName = file.getName();
					if (isSc2boFile(fileName) || isSc2replayFile(fileName)) {
						final SC2Dialog deleteDialog = new SC2Dialog(mContext);
						deleteDialog.setTitle(R.string.general_deleteFile).setMessage(fileName)

						.setPositiveButton(R.string.general_btn_yes, new View.OnClickListener() {

							public void onClick(View v) {
								deleteDialog.dismiss();
								boolean fileDeleted = file.delete();
								if (fileDeleted == true) {
									getDir(mCurrentPath);
									Toast.makeText(mContext, getString(R.string.general_fileDeleted), Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(mContext, getString(R.string.general_fileNotDeleted), Toast.LENGTH_SHORT).show();
								}
							}
						}).setNegativeButton(R.string.general_btn_no, new View.OnClickListener() {

							public void onClick(View v) {
								deleteDialog.cancel();
							}
						}).show();
					}
				} else {
					accessDenied();
				}
				return true;
			}
		});

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && sdcard.canWrite()) {
			getDir(root + "/sc2bo/");
		} else {
			accessDenied();
		}

		return contentView;
	}

	/**
	 * Inflates the web search page and connects its parts: the hidden search field, the delayed
	 * getBos search, the endless list with its footer, the long-click quick action for one build
	 * order, and the race and versus pickers. Paging preferences are read first because the
	 * listeners below use them. Race and versus start at raceVersusAll, and the method itself
	 * starts no download.
	 */
	private View createViewWebBOs() {
		View contentView = mInflater.inflate(R.layout.bo_import_webfrontend, null);

		// preferences and basic values
		fetchDataAutomatically = PreferenceConnector.getRefreshDataAutomatically(mContext);
		fetchDataAutomaticallyOnScroll = PreferenceConnector.getRefreshDataAutomaticallyOnScroll(mContext);
		fetchDataAfter = PreferenceConnector.getRefreshDataAfter(mContext);
		limitPerPage = PreferenceConnector.getCountPerPage(mContext);

		// filter edit text setup
		mFilterEditText = (ClearableEditText) contentView.findViewById(R.id.bo_import_webfrontend_clearableet);
		mFilterEditText.setVisibility(View.GONE);
		// Styling goes to the inner EditText of the clearable field.
		EditText et = mFilterEditText.getEditText();
		et.setGravity(Gravity.CENTER_HORIZONTAL);
		et.setBackgroundResource(R.drawable.edit_text_holo_dark);
		et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		et.setTextColor(getResources().getColor(R.color.weiss));
		et.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			// Runs the search at once when the keyboard's search action or a hardware key
			// (non-null event) fires, unless Shift is held or a load is running. loading is set
			// before posting so a second press is ignored.
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (event != null || actionId == EditorInfo.IME_ACTION_SEARCH) {
					if ((event == null || !event.isShiftPressed()) && loading == false) {
						loading = true;
						mHandler.post(getBos);
						return true;
					}
				}
				return false;
			}
		});

		// search task for move it into a handler so we can manage the delayed execution
		mHandler = new Handler();

		// basic empty constraint
		constraint = "";

		// runnable posted by the handler to start a new search
		getBos = new Runnable() {

			// Each run is a fresh search: paging is reset so the result replaces the list instead
			// of being appended to it.
			public void run() {
				resetEndlessListValues();
				JSearchRequest jSearchRequest = new JSearchRequest(race, versus, constraint, limitOffset, limitPerPage, mExpansionLevel);
				// if we got interconnected RaceVersus values, remove them, because raceVersusAll is not searchable
				if (race.equals(raceVersusAll)) {
					jSearchRequest.setRace("");
				}
				if (versus.equals(raceVersusAll)) {
					jSearchRequest.setVersus("");
				}
				downloadWebBOs(true, jSearchRequest);
			}
		};

		// search text change listener
		mFilterEditText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			// Every edit drops the pending search, and afterTextChanged posts a new one, so only
			// the last edit leads to a request. For example, with a 2000 ms delay, typing z, e, r,
			// g half a second apart sends one search for "zerg" two seconds after the g.
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				mHandler.removeCallbacks(getBos);
			}

			public void afterTextChanged(Editable s) {
				constraint = s.toString();
				if (fetchDataAutomatically) {
					mHandler.postDelayed(getBos, fetchDataAfter);
				}
			}
		});

		// endless listview
		mListViewWebBOs = (ListView) contentView.findViewById(R.id.bo_tab_content_lv01);
		mListViewWebBOs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> l, View v, int position, long id) {
				// Tapping a row imports that build order by its web database id. The footer cannot
				// be tapped as a row because it was added as not selectable.
				int webBoId = mListViewWebBoAdapter.getJBuildorder(position).getId();
				mIOManager.importBuildOrderForWebDbID(mContext, buildorderManager, webBoId, false);
			}
		});

		// setup qa for webbo's
		final QuickAction qaWebBo = new QuickAction(mContext, QuickAction.HORIZONTAL);
		qaWebBo.setOnActionItemClickListener(new OnActionItemClickListener() {

			public void onItemClick(QuickAction source, int position, int actionId) {
				switch (actionId) {
					case AI_DELETEBO:
						// The quick action passes no typed key. deleteWebBo then searches the keys
						// saved on this device and opens the key dialog if none matches.
						deleteWebBo("");
						break;
					case AI_REPORTBO:

						String subject = getString(R.string.boImport_reportBoSubject);
						// The mail body names the build order by web id, title, author and
						// submitter so the report can be matched to one entry.
						String text = getString(R.string.boImport_reportBoBody) + "webBoID: " + tempJBuildorder.getId() + "\n"
								+ tempJBuildorder.getTitle() + " " + getString(R.string.boImport_by) + " " + tempJBuildorder.getAuthor() + " "
								+ getString(R.string.boImport_from) + " " + tempJBuildorder.getSubmitter() + "\n\n"
								+ getString(R.string.boImport_reportBoReason);
						Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
						emailIntent.setType("plain/text");
						emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "buildorders@mail.example" });
						emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
						emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
						startActivity(Intent.createChooser(emailIntent, getString(R.string.boDvBoReplaysIntentChooserMail)));
						break;
					case AI_SHOWQRCODE:
						IntentIntegrator intentIntegrator = new IntentIntegrator(BoImport.this);
						handleZxingInitiation(intentIntegrator.shareText("sc2bo://get.bo/id/" + tempJBuildorder.getId()));
						break;
				}
			}
		});
		ActionItem aiDeleteBo = new ActionItem(AI_DELETEBO, mContext.getString(R.string.general_quickActionDelete), getResources().getDrawable(
				R.drawable.ic_menu_delete));
		ActionItem aiReportBo = new ActionItem(AI_REPORTBO, mContext.getString(R.string.boImport_reportBo), getResources().getDrawable(
				R.drawable.ic_menu_sharemail));
		ActionItem aiShareQrCode = new ActionItem(AI_SHOWQRCODE, mContext.getString(R.string.boImport_showQRCode), getResources().getDrawable(
				R.drawable.ic_menu_barcode));
		qaWebBo.addActionItem(aiDeleteBo);
		qaWebBo.addActionItem(aiReportBo);
		qaWebBo.addActionItem(aiShareQrCode);

		// longclick listener for webbo-items
		mListViewWebBOs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> adapter, View v, int pos, long id) {
				// The pressed build order is stored before the menu opens, because the quick
				// action callbacks read it later.
				tempJBuildorder = mListViewWebBoAdapter.getJBuildorder(pos);
				qaWebBo.show(v);
				qaWebBo.setAnimStyle(5);
				return true;
			}
		});

		// more items footer view
		footerView = mInflater.inflate(R.layout.bo_import_webfrontend_footerview, null);
		RelativeLayout layout = (RelativeLayout) footerView.findViewById(R.id.bo_import_webfrontend_footerview_layout);
		footerViewDivider = (ImageView) footerView.findViewById(R.id.bo_import_webfrontend_footerview_divider);
		footerViewProgressBar = (ProgressBar) footerView.findViewById(R.id.bo_import_webfrontend_footerview_progressbar);
		footerViewTitle = (TextView) footerView.findViewById(R.id.bo_import_webfrontend_footerview_text);
		footerViewTitle.setText("FooterView");
		OnClickListener oclWebBoFooterView = new View.OnClickListener() {

			public void onClick(View v) {
				// Manual show-more asks for the page after those already loaded. For example, with
				// 10 per page and 2 pages loaded the offset is 20.
				loading = true;
				footerViewTitle.setText("");
				footerViewProgressBar.setVisibility(View.VISIBLE);
				limitOffset = (loadedCount * limitPerPage);
				JSearchRequest jSearchRequest = new JSearchRequest(race, versus, constraint, limitOffset, limitPerPage, mExpansionLevel);
				// if we got interconnected RaceVersus values, remove them, because raceVersusAll is not searchable
				if (race.equals(raceVersusAll)) {
					jSearchRequest.setRace("");
				}
				if (versus.equals(raceVersusAll)) {
					jSearchRequest.setVersus("");
				}
				downloadWebBOs(false, jSearchRequest);
			}
		};
		footerView.setOnClickListener(oclWebBoFooterView);
		mListViewWebBOs.addFooterView(footerView, null, false);

		// hide footerview
		webBoHideFooterView();

		// scroll listener for webbos-items
		mListViewWebBOs.setOnScrollListener(new OnScrollListener() {

			public void onScrollStateChanged(AbsListView listView, int scrollState) {
				// do nothing!
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loads the next page when the last row, which counts the footer, is visible, no
				// load is running, fewer rows were requested than the server reports, and scroll
				// loading is on. Example: 10 per page, 1 page loaded and queryCountMax 25 give 10
				// < 25, so a request with offset 10 follows.
				if (loading == false && firstVisibleItem + visibleItemCount >= totalItemCount
						&& ((loadedCount * limitPerPage) < queryCountMax) == true && fetchDataAutomaticallyOnScroll) {
					loading = true;
					limitOffset = (loadedCount * limitPerPage);
					JSearchRequest jSearchRequest = new JSearchRequest(race, versus, constraint, limitOffset, limitPerPage, mExpansionLevel);
					// if we got interconnected RaceVersus values, remove them, because raceVersusAll is not searchable
					if (race.equals(raceVersusAll)) {
						jSearchRequest.setRace("");
					}
					if (versus.equals(raceVersusAll)) {
						jSearchRequest.setVersus("");
					}
					downloadWebBOs(false, jSearchRequest);
				}
			}
		});

		// setup title, versus and the icons
		final Resources res = getResources();
		// Tapping the title or the refresh button reruns the current search from the first page.
		tvWebBoTitle = (TextView) contentView.findViewById(R.id.bo_import_webfrontend_title);
		TextView tvVersus = (TextView) contentView.findViewById(R.id.bo_import_webfrontend_versusseparator);
		final ImageView ivRace = (ImageView) contentView.findViewById(R.id.bo_import_webfrontend_race);
		final ImageView ivVersus = (ImageView) contentView.findViewById(R.id.bo_import_webfrontend_versus);
		tvWebBoTitle.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				resetEndlessListValues();
				JSearchRequest jSearchRequest = new JSearchRequest(race, versus, constraint, limitOffset, limitPerPage, mExpansionLevel);
				// if we got interconnected RaceVersus values, remove them, because raceVersusAll is not searchable
				if (race.equals(raceVersusAll)) {
					jSearchRequest.setRace("");
				}
				if (versus.equals(raceVersusAll)) {
					jSearchRequest.setVersus("");
				}
				downloadWebBOs(true, jSearchRequest);
			}
		});
		mIvWebBoRefreshButton = (ImageView) contentView.findViewById(R.id.bo_import_webfrontend_refreshbutton);
		mIvWebBoRefreshButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				resetEndlessListValues();
				JSearchRequest jSearchRequest = new JSearchRequest(race, versus, constraint, limitOffset, limitPerPage, mExpansionLevel);
				// if we got interconnected RaceVersus values, remove them, because raceVersusAll is not searchable
				if (race.equals(raceVersusAll)) {
					jSearchRequest.setRace("");
				}
				if (versus.equals(raceVersusAll)) {
					jSearchRequest.setVersus("");
				}
				downloadWebBOs(true, jSearchRequest);
			}
		});
		// Shown together with the refresh button when a first search returns nothing.
		mBtnImportNewWebBos = (Button) contentView.findViewById(R.id.bo_import_webfrontend_importallnewbos);
		mBtnImportNewWebBos.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				importAllNewWebBOs(buildorderManager);
			}
		});

		// race &versus title - quickaction listeners - icons for all
		race = raceVersusAll;
		// Both sides start unfiltered at raceVersusAll, which every request built from these
		// fields clears before sending.
		raceLocalized = raceVersusAll;
		versus = raceVersusAll;
		versusLocalized = raceVersusAll;

		setWebBoTitle(tvWebBoTitle, race, versus, 0, 0);
		tvVersus.setText(getString(R.string.general_versus));
		ivRace.setBackgroundDrawable(res.getDrawable(R.drawable.ic_random_selected));
		ivVersus.setBackgroundDrawable(res.getDrawable(R.drawable.ic_random_selected));

		// scale factor for the quick action icons
		double scaleFactorIcons = 0.55;

		// The picker icons are scaled to 55 percent of the header icons.
		final Drawable iconTerran = buildorderManager.getScaledDrawable(res.getDrawable(R.drawable.ic_terra_selected), scaleFactorIcons);
		final Drawable iconProtoss = buildorderManager.getScaledDrawable(res.getDrawable(R.drawable.ic_toss_selected), scaleFactorIcons);
		final Drawable iconZerg = buildorderManager.getScaledDrawable(res.getDrawable(R.drawable.ic_zerg_selected), scaleFactorIcons);
		final Drawable iconRandom = buildorderManager.getScaledDrawable(res.getDrawable(R.drawable.ic_random_selected), scaleFactorIcons);

		ActionItem aiTerran = new ActionItem(AI_TERRAN, terran, iconTerran);
		ActionItem aiProtoss = new ActionItem(AI_Protoss, protoss, iconProtoss);
		ActionItem aiZerg = new ActionItem(AI_ZERG, zerg, iconZerg);
		ActionItem aiRandom = new ActionItem(AI_RANDOM, random, iconRandom);
		ActionItem aiAll = new ActionItem(AI_ALL, raceVersusAll, iconRandom);

		// Race picker: race stores the English name sent to the server, raceLocalized the
		// translated name for the title. Each choice updates the icon and resets the title counts
		// to zero. It then cancels a pending search and, if automatic fetching is on, schedules
		// getBos after the usual delay. Unlike the versus picker it has no Random entry.
		final QuickAction qaRace = new QuickAction(mContext, QuickAction.HORIZONTAL);
		qaRace.setOnActionItemClickListener(new OnActionItemClickListener() {

			public void onItemClick(QuickAction source, int position, int actionId) {
				switch (actionId) {
					case AI_TERRAN:
						race = "Terran";
						raceLocalized = terran;
						ivRace.setBackgroundDrawable(res.getDrawable(R.drawable.ic_terra_selected));
						setWebBoTitle(tvWebBoTitle, raceLocalized, versusLocalized, 0, 0);
						mHandler.removeCallbacks(getBos);
						if (fetchDataAutomatically) {
							mHandler.postDelayed(getBos, fetchDataAfter);
						}
						break;
					case AI_Protoss:
						race = "Protoss";
						raceLocalized = protoss;
						ivRace.setBackgroundDrawable(res.getDrawable(R.drawable.ic_toss_selected));
						setWebBoTitle(tvWebBoTitle, raceLocalized, versusLocalized, 0, 0);
						mHandler.removeCallbacks(getBos);
						if (fetchDataAutomatically) {
							mHandler.postDelayed(getBos, fetchDataAfter);
						}
						break;
					case AI_ZERG:
						race = "Zerg";
						raceLocalized = zerg;
						ivRace.setBackgroundDrawable(res.getDrawable(R.drawable.ic_zerg_selected));
						setWebBoTitle(tvWebBoTitle, raceLocalized, versusLocalized, 0, 0);
						mHandler.removeCallbacks(getBos);
						if (fetchDataAutomatically) {
							mHandler.postDelayed(getBos, fetchDataAfter);
						}
						break;
					case AI_ALL:
						race = raceVersusAll;
						raceLocalized = raceVersusAll;
						ivRace.setBackgroundDrawable(res.getDrawable(R.drawable.ic_random_selected));
						setWebBoTitle(tvWebBoTitle, raceLocalized, versusLocalized, 0, 0);
						mHandler.removeCallbacks(getBos);
						if (fetchDataAutomatically) {
							mHandler.postDelayed(getBos, fetchDataAfter);
						}
						break;
				}
			}
		});
		qaRace.addActionItem(aiAll);
		qaRace.addActionItem(aiTerran);
		qaRace.addActionItem(aiProtoss);
		qaRace.addActionItem(aiZerg);

		// Versus picker: handled like the race picker, with an extra Random choice.
		final QuickAction qaVersus = new QuickAction(mContext, QuickAction.HORIZONTAL);
		qaVersus.setOnActionItemClickListener(new OnActionItemClickListener() {

			public void onItemClick(QuickAction source, int position, int actionId) {
				switch (actionId) {
					case AI_TERRAN:
						versus = "Terran";
						versusLocalized = terran;
						ivVersus.setBackgroundDrawable(res.getDrawable(R.drawable.ic_terra_selected));
						setWebBoTitle(tvWebBoTitle, raceLocalized, versusLocalized, 0, 0);
						mHandler.removeCallbacks(getBos);
						if (fetchDataAutomatically) {
							mHandler.postDelayed(getBos, fetchDataAfter);
						}
						break;
					case AI_Protoss:
						versus = "Protoss";
						versusLocalized = protoss;
						ivVersus.setBackgroundDrawable(res.getDrawable(R.drawable.ic_toss_selected));
						setWebBoTitle(tvWebBoTitle, raceLocalized, versusLocalized, 0, 0);
						mHandler.removeCallbacks(getBos);
						if (fetchDataAutomatically) {
							mHandler.postDelayed(getBos, fetchDataAfter);
						}
						break;
					case AI_ZERG:
						versus = "Zerg";
						versusLocalized = zerg;
						ivVersus.setBackgroundDrawable(res.getDrawable(R.drawable.ic_zerg_selected));
						setWebBoTitle(tvWebBoTitle, raceLocalized, versusLocalized, 0, 0);
						mHandler.removeCallbacks(getBos);
						if (fetchDataAutomatically) {
							mHandler.postDelayed(getBos, fetchDataAfter);
						}
						break;
					case AI_RANDOM:
						versus = "Random";
						versusLocalized = random;
						ivVersus.setBackgroundDrawable(res.getDrawable(R.drawable.ic_random_selected));
						setWebBoTitle(tvWebBoTitle, raceLocalized, versusLocalized, 0, 0);
						mHandler.removeCallbacks(getBos);
						if (fetchDataAutomatically) {
							mHandler.postDelayed(getBos, fetchDataAfter);
						}
						break;
					case AI_ALL:
						versus = raceVersusAll;
						versusLocalized = raceVersusAll;
						ivVersus.setBackgroundDrawable(res.getDrawable(R.drawable.ic_random_selected));
						setWebBoTitle(tvWebBoTitle, raceLocalized, versusLocalized, 0, 0);
						mHandler.removeCallbacks(getBos);
						if (fetchDataAutomatically) {
							mHandler.postDelayed(getBos, fetchDataAfter);
						}
						break;
				}
			}
		});
		qaVersus.addActionItem(aiAll);
		qaVersus.addActionItem(aiTerran);
		qaVersus.addActionItem(aiProtoss);
		qaVersus.addActionItem(aiZerg);
		qaVersus.addActionItem(aiRandom);
		// One listener serves both icons and picks the picker by the clicked view's id.
		OnClickListener oclRaceVersus = new OnClickListener() {

			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.bo_import_webfrontend_race:
						qaRace.show(v);
						qaRace.setAnimStyle(5);
						break;
					case R.id.bo_import_webfrontend_versus:
						qaVersus.show(v);
						qaVersus.setAnimStyle(5);
						break;
				}
			}
		};
		ivRace.setOnClickListener(oclRaceVersus);
		ivVersus.setOnClickListener(oclRaceVersus);

		return contentView;
	}

	/**
	 * Inflates a list page filled by downloadSC2BuildsFavoriteBOs. Its refresh button passes the
	 * user name and code stored in preferences, and tapping a row imports the build order with
	 * that row's id. On tablets the refresh button is hidden.
	 */
	private View createViewSC2Builds() {
		View contentView = mInflater.inflate(R.layout.bo_import_sc2builds, null);
		mListViewSc2Builds = (ListView) contentView.findViewById(R.id.bo_import_sc2builds_listview);
		mIvSc2BuildsRefreshButton = (ImageView) contentView.findViewById(R.id.bo_import_sc2builds_refreshbutton);
		OnClickListener refreshClickListener = new OnClickListener() {

			public void onClick(View v) {
				downloadSC2BuildsFavoriteBOs(PreferenceConnector.getSc2BuildsUser(mContext), PreferenceConnector.getSc2BuildsCode(mContext));
			}
		};
		mIvSc2BuildsRefreshButton.setOnClickListener(refreshClickListener);
		if (mTablet) {
			mIvSc2BuildsRefreshButton.setVisibility(View.GONE);
		}

		mListViewSc2Builds.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> l, View v, int position, long id) {
				mIOManager.importBuildOrderForSC2BuildsBoID(mContext, buildorderManager, mBoImportSC2BuildsAdapter.getBoID(position));
			}
		});

		return contentView;
	}

	/**
	 * Reveals the hidden search field, shows a hint when nothing has been typed yet, and opens the
	 * soft keyboard. Focus is requested on both the wrapper and its inner EditText so the typed
	 * text lands in the field.
	 */
	private void showSearchDialog() {
		mFilterEditText.setVisibility(View.VISIBLE);
		if (constraint.equals("")) {
			Toast.makeText(mContext, getString(R.string.general_startTypingSearch), Toast.LENGTH_SHORT).show();
		}
		mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mgr.toggleSoftInputFromWindow(mFilterEditText.getWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);
		mFilterEditText.requestFocusFromTouch();
		mFilterEditText.getEditText().requestFocusFromTouch();
	}

	/**
	 * Writes race, the versus word, versus and "(loaded/total)", for example "Terran vs Zerg
	 * (10/25)" when the versus string reads "vs". Callers pass zero counts while no results are
	 * shown.
	 */
	private void setWebBoTitle(TextView titleView, String race, String versus, int curcount, int maxcount) {
		titleView.setText(race + " " + getString(R.string.general_versus) + " " + versus + " (" + curcount + "/" + maxcount + ")");
	}

	/**
	 * Lists dirPath into the item and path lists and sets a new adapter. The storage root itself
	 * gets no up entries. Any other folder starts with / (back to root) and /... (its parent),
	 * followed by the visible entries, with folders marked by a trailing slash and hidden ones
	 * left out. mCurrentPath is kept so a deletion can refresh the same folder.
	 */
	private void getDir(String dirPath) {
		mCurrentPath = dirPath;
		item = new ArrayList<String>();
		path = new ArrayList<String>();
		File file = new File(dirPath);
		File[] files = file.listFiles();

		if (dirPath.equals(root + "/")) {
			mTvCurrentPath.setText(getString(R.string.boImport_currentPath) + ": " + dirPath);
		} else if (dirPath.equals(root)) {
			mTvCurrentPath.setText(getString(R.string.boImport_currentPath) + ": " + dirPath + "/");
		} else {
			mTvCurrentPath.setText(getString(R.string.boImport_currentPath) + ": " + dirPath);
			item.add("/");
			path.add(root);
			item.add("/...");
			// getParent drops the trailing slash, so one is added back. Example: for root +
			// "/sc2bo/" the parent entry is root + "/", which the first branch above shows without
			// up entries.
			path.add(file.getParent() + "/");
		}

		// File compares by path name, so the entries of one folder come out ordered by name.
		Arrays.sort(files);
		for (int i = 0; i < files.length; i++) {
			File tempFile = files[i];
			if (!tempFile.isHidden()) {
				// add entry to browse folders
				path.add(tempFile.getPath());
				if (tempFile.isDirectory()) {
					item.add(tempFile.getName() + "/");
				} else {
					item.add(tempFile.getName());
				}
			}
		}

		AdvancedSimpleListAdapter adapter = new AdvancedSimpleListAdapter(mContext, item);
		mListViewFileBrowser.setAdapter(adapter);
	}

	/**
	 * Sends the system search request to the web page's search field. Returning true tells the
	 * platform it was handled here, and searchRequested is read and cleared by onKeyUp.
	 */
	@Override
	public boolean onSearchRequested() {
		boolean result = false;
		// started with data (an import from another app): no tabs were set up
		if (mTabHost == null && !mTablet)
			return result;

		switch (mTabHost.getCurrentTab()) {
			case VIEW_WEBBOS:
				searchRequested = true;
				showSearchDialog();
				result = true;
				break;
		}

		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// started with data (an import from another app): no tabs were set up, keys do what they do by default
		if (mTabHost == null && !mTablet)
			return super.onKeyDown(keyCode, event);
		// Back first closes an open search field. Otherwise it leaves the screen, except in a
		// file-browser subfolder, where it climbs one level.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mTablet) {
				if (mFilterEditText.getVisibility() == View.VISIBLE) {
					mFilterEditText.setVisibility(View.GONE);
				} else {
					finish();
				}
				return true;
			}
			switch (mTabHost.getCurrentTab()) {
				case VIEW_FILEBROWSER:
					if (mAccessDenied) {
						finish();
					} else if (path.get(0).equals(root)) {
						// path.get(0) equals root only when getDir added the up entries, which
						// means the current folder is not the root; path.get(1) is then its
						// parent.
						getDir(path.get(1));
					} else {
						finish();
					}

					break;
				case VIEW_WEBBOS:
					if (mFilterEditText.getVisibility() == View.VISIBLE) {
						mFilterEditText.setVisibility(View.GONE);
					} else {
						finish();
					}

					break;
			}
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			// On tablets the search key always opens the search field, since the web pane is
			// always visible.
			if (mTablet) {
				showSearchDialog();
				return true;
			}
			switch (mTabHost.getCurrentTab()) {
				case VIEW_WEBBOS:
					showSearchDialog();
					return true;
			}
		}
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// started with data (an import from another app): no tabs were set up, keys do what they do by default
		if (mTabHost == null && !mTablet)
			return super.onKeyUp(keyCode, event);
		// menu key opens the overflow menu on the web tab, unless it followed a search request
		if (!mTablet) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_MENU:
					switch (mTabHost.getCurrentTab()) {
						case VIEW_WEBBOS:
							if (searchRequested != true) {
								mMenuOverflowButton.performClick();
							} else
								searchRequested = false;
							break;
					}
					break;
			}
		}
		return false;
	}

	/**
	 * Marks storage as unavailable and replaces the path header with the access message. While the
	 * flag is set, tapping the header retries the listing.
	 */
	private void accessDenied() {
		mAccessDenied = true;
		mTvCurrentPath.setText(getString(R.string.boImport_cantWrite));
		Toast.makeText(mContext, getString(R.string.boImport_cantAccessSDCardToast), Toast.LENGTH_SHORT).show();
	}

	private void importFromIntent() {
		if (getIntent() != null) {
			SC2Log.d(TAG, "intent: " + getIntent());
			if (getIntent().getDataString().startsWith("sc2bo://get.bo/id/")) {
				if (getIntent().getData().getScheme().equals("sc2bo")) {
					mIOManager.importForSc2boUri(getIntent().getDataString(), mContext, buildorderManager, true);
				}
			} else if (getIntent().getDataString().startsWith("http://") || getIntent().getDataString().startsWith("https://")) {
				String fileName = getIntent().getData().toString();
				if (isSc2boFile(fileName)) {
					mIOManager.importBuildOrderForFileDownloadUrl(mContext, buildorderManager, fileName);
				} else if (isSc2replayFile(fileName)) {
					mIOManager.importBuildOrderForReplayFileDownloadUrl(mContext, buildorderManager, fileName);
				} else {
					finish();
					Toast.makeText(mContext, getString(R.string.boImport_noValidFile), Toast.LENGTH_SHORT).show();
				}
			} else {
				String fileName = getIntent().getData().getPath();
				if (isSc2boFile(fileName)) {
					mIOManager.importBuildOrderForFile(mContext, buildorderManager, new File(fileName));
				} else if (isSc2replayFile(fileName)) {
					mIOManager.importSc2Replay(mContext, buildorderManager, fileName, true);
				} else {
					finish();
					Toast.makeText(mContext, getString(R.string.boImport_noValidFile), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Asks for the delete key of tempJBuildorder. The checkbox is ticked live while the typed text
	 * equals the build order's key or MASTERDELETEKEY. OK runs the deletion only for such a key; a
	 * wrong key keeps the dialog open and shows a toast.
	 */
	private void showEnterDeleteKeyDialog(Context context) {
		View contentView = getLayoutInflater().inflate(R.layout.bo_import_webfrontend_deletekey, null);
		final EditText etDeleteKey = (EditText) contentView.findViewById(R.id.bo_import_webfrontend_deletekey_edittext);
		final CheckBox cbDeleteKey = (CheckBox) contentView.findViewById(R.id.bo_import_webfrontend_deletekey_checkbox);
		TextView tvDeleteKey = (TextView) contentView.findViewById(R.id.bo_import_webfrontend_deletekey_title);
		cbDeleteKey.setChecked(false);
		tvDeleteKey.setText(tempJBuildorder.getTitle() + "\n" + getString(R.string.boImport_by) + " " + tempJBuildorder.getAuthor() + " "
				+ getString(R.string.boImport_from) + " " + tempJBuildorder.getSubmitter());
		etDeleteKey.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// onTextChanged sees the full current text, so the checkbox follows every
				// keystroke and deletion.
				if (s.toString().equals(tempJBuildorder.getDeleteKey()) || s.toString().equals(MASTERDELETEKEY)) {
					cbDeleteKey.setChecked(true);
				} else {
					cbDeleteKey.setChecked(false);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) { /* do nothing */}

			public void afterTextChanged(Editable s) {/* do nothing */}
		});

		final SC2Dialog enterDeleteKeyDialog = new SC2Dialog(context);
		enterDeleteKeyDialog.setTitle(R.string.boTabContent_enterDeleteKey).setView(contentView)

		.setPositiveButton(R.string.general_btn_ok, new View.OnClickListener() {

			public void onClick(View v) {
				if (etDeleteKey.getText().toString().equals(tempJBuildorder.getDeleteKey())
						|| etDeleteKey.getText().toString().equals(MASTERDELETEKEY)) {
					enterDeleteKeyDialog.dismiss();
					deleteWebBo(etDeleteKey.getText().toString());
				} else {
					Toast.makeText(mContext, R.string.boTabContent_wrongDeleteKey, Toast.LENGTH_SHORT).show();
				}
			}
		}).setNegativeButton(R.string.general_btn_cancel, new View.OnClickListener() {

			public void onClick(View v) {
				enterDeleteKeyDialog.cancel();
			}
		}).show();

	}

	/**
	 * Deletes tempJBuildorder from the web database in the background. The delete call runs when
	 * the given key equals the build order's key or MASTERDELETEKEY, or when the build order's key
	 * is among those saved on this device; otherwise the task reports 5. onPostExecute maps 0 to
	 * success, 1 to a general error, 4 to a connection error, 5 to the key dialog and anything
	 * else to the general error.
	 */
	private void deleteWebBo(String deleteKey) {
		AsyncTask<String, String, String> deleteBo = new AsyncTask<String, String, String>() {

			// Index of the matching saved key and the saved keys themselves. Both are set only
			// when the saved list was searched, which tells onPostExecute which entry to drop.
			int deleteKeyPosition;
			String[] deleteKeys;

			@Override
			protected void onPreExecute() {
				dialog = ProgressDialog.show(mContext, "", getString(R.string.boImport_deleteBo), true, true);
			}

			@Override
			protected String doInBackground(String... givenDeleteKey) {
				String deleteKey = tempJBuildorder.getDeleteKey();
				if (deleteKey.equals(givenDeleteKey[0]) || givenDeleteKey[0].equals(MASTERDELETEKEY)) {
					return String.valueOf(mIOManager.deleteBuildOrderFromWebDB(tempJBuildorder.getId()));
				} else {
					deleteKeys = mIOManager.getDeleteKeys();
					if (deleteKeys.length != 0) {
						for (int i = 0; i < deleteKeys.length; i++) {
							if (deleteKeys[i].equals(deleteKey)) {
								deleteKeyPosition = i;
								return String.valueOf(mIOManager.deleteBuildOrderFromWebDB(tempJBuildorder.getId()));
							}
						}
						// 5 is this task's own code for no matching key, and onPostExecute answers
						// it with the key dialog.
						return String.valueOf(5);
					} else {
						return String.valueOf(5);
					}
				}
			}

			@Override
			protected void onPostExecute(String resultCode) {
				// doInBackground returns the code as a String, so it is parsed back here.
				switch (Integer.valueOf(resultCode)) {
					case 0:
						ArrayList<String> deleteKeysList = new ArrayList<String>();
						// After a success found through the saved list, that key is removed and
						// the shortened list written back. A typed or master key leaves the saved
						// list untouched because deleteKeys stays null.
						if (deleteKeys != null) {
							deleteKeysList.addAll(Arrays.asList(deleteKeys));
							deleteKeysList.remove(deleteKeyPosition);
							mIOManager.writeDeleteKeyList(deleteKeysList);
						}
						dialog.dismiss();
						Toast.makeText(mContext, getString(R.string.boImport_boDeleted), Toast.LENGTH_SHORT).show();
						// The list is reloaded from the first page so the deleted build order
						// disappears.
						resetEndlessListValues();
						JSearchRequest jSearchRequest = new JSearchRequest(race, versus, constraint, limitOffset, limitPerPage, mExpansionLevel);
						// if we got interconnected RaceVersus values, remove them, because raceVersusAll is not searchable
						if (race.equals(raceVersusAll)) {
							jSearchRequest.setRace("");
						}
						if (versus.equals(raceVersusAll)) {
							jSearchRequest.setVersus("");
						}
						downloadWebBOs(true, jSearchRequest);
						break;
					case 1:
						dialog.dismiss();
						Toast.makeText(mContext, getString(R.string.boImport_otherException), Toast.LENGTH_SHORT).show();
						break;
					case 4:
						dialog.dismiss();
						Toast.makeText(mContext, getString(R.string.boImport_couldnConnect), Toast.LENGTH_SHORT).show();
						break;
					case 5:
						dialog.dismiss();
						Toast.makeText(mContext, getString(R.string.boImport_noDeleteKey), Toast.LENGTH_SHORT).show();
						// The manual entry dialog's OK calls deleteWebBo again, this time with the
						// typed key.
						showEnterDeleteKeyDialog(mContext);
						break;
					default:
						dialog.dismiss();
						Toast.makeText(mContext, getString(R.string.boImport_otherException), Toast.LENGTH_SHORT).show();
						break;
				}
			}
		};

		deleteBo.execute(deleteKey);
	}

	/**
	 * Fetches every web build order for the current expansion level and imports those not yet
	 * stored, behind a horizontal progress dialog that cannot be cancelled. Each entry ends in one
	 * of four button lists: already present, needs a newer app, failed, or imported. A summary
	 * dialog then shows the four groups with their counts. Each button opens the stored build
	 * order, the app's store page, or retries that single import.
	 */
	private void importAllNewWebBOs(final BuildorderManager boManager) {
		AsyncTask<String, String, String> importAllNewWebBOs = new AsyncTask<String, String, String>() {

			JBuildorder[] jBuildorders;
			// Empty race, versus and text with offset 0 and a 999999 limit ask for all build
			// orders at once rather than one page.
			JSearchRequest jSearchRequest = new JSearchRequest("", "", "", 0, 999999, mExpansionLevel);
			ArrayList<Button> blSuccess = new ArrayList<Button>();
			ArrayList<Button> blError = new ArrayList<Button>();
			ArrayList<Button> blUpdate = new ArrayList<Button>();
			ArrayList<Button> blAlready = new ArrayList<Button>();
			View resultDialogView;

			// Message and position written in doInBackground and shown by onProgressUpdate, which
			// each publishProgress call triggers without values.
			String dialogMsg = "";
			int dialogProgress = 0;

			@Override
			protected void onPreExecute() {
				dialog = new ProgressDialog(mContext);
				dialog.setTitle(R.string.boImport_downloadFromWeb);
				dialog.setIndeterminate(false);
				dialog.setCancelable(false);
				dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				dialog.setMax(1);
				dialog.show();
			}

			@Override
			protected String doInBackground(String... arg0) {
				dialogMsg = "Get list of available build orders ...";
				publishProgress();
				jBuildorders = mIOManager.getBuildOrderFromWebDB(jSearchRequest);

				if (jBuildorders != null) {
					// Progress runs from 0 to length - 1. For example, three build orders give a
					// max of 3 and steps 0, 1 and 2.
					dialog.setMax(jBuildorders.length);
					for (int i = 0; i < jBuildorders.length; i++) {
						// check i's build order against database
						final JBuildorder jBuildorder = jBuildorders[i];
						dialogMsg = "Check for duplicate build order " + jBuildorder.getTitle();
						dialogProgress = i;
						publishProgress();
						// Duplicate check against the local content provider by race, first versus
						// entry, title, author and expansion level. Dots, brackets, slashes,
						// backslashes, backticks, acute accents and apostrophes in the title are
						// replaced by % before the statement is built.
						Cursor cursor = getContentResolver()
								.query(BoContentProvider.URI_QUERY,
										null,
										boManager.queryStatementWebDbBoDuplicatesQuery(jBuildorder.getRace(), jBuildorder.getVersusList().get(0)
												.getVersus(), jBuildorder.getTitle().replace(".", "%").replace("(", "%").replace(")", "%")
												.replace("/", "%").replace("\\", "%").replace("`", "%").replace("\u00b4", "%").replace("'", "%"),
												jBuildorder.getAuthor(), boManager.getExpansionLevelStringForInt(mExpansionLevel)), null, null);
						// Any match counts as already imported. Its button opens the existing
						// build order by the _id of the first matching row.
						if (cursor.getCount() != 0) {
							// a duplicate of this build order is already present
							cursor.moveToFirst();
							final int boid = cursor.getInt(cursor.getColumnIndex("_id"));
							blAlready.add(AboutItem.getButtonTemplate(mContext,
									boManager.getMatchupShortFullForRaceVersusList(jBuildorder.getRace(), jBuildorder.getVersusList()) + " - "
											+ jBuildorder.getTitle(), new View.OnClickListener() {

										public void onClick(View v) {
											Intent intent = new Intent(mContext, BoDetailViewTabPager.class);
											intent.putExtra("BuildOrderID", boid);
											intent.putExtra("favorite", false);
											startActivity(intent);
										}
									}));
							cursor.close();
						} else {
							cursor.close();
							// import build order to database!
							dialogMsg = "Import build order " + jBuildorder.getTitle();
							publishProgress();
							// Each new build order is fetched again by its id, and the import uses
							// the data of that fetched copy.
							final JBuildorder boToImport = mIOManager.getBuildOrderForWebDbID(jBuildorder.getId());
							if (boToImport != null) {
								Import mImport = new Import(mContext);
								int importStatus = mImport.importCustomBuildOrder(
										mIOManager.splittedImportStringsForExportString(boToImport.getData()), boManager, Import.MODE_STOREINTERNAL, true);

								if (importStatus == Import.STATUS_NEEDTOUPDATE) {
									// build order needs a newer app version: link to the store
									blUpdate.add(AboutItem.getButtonTemplate(mContext,
											boManager.getMatchupShortFullForRaceVersusList(jBuildorder.getRace(), jBuildorder.getVersusList())
													+ " - " + jBuildorder.getTitle(), new View.OnClickListener() {

												public void onClick(View v) {
													// Opens the store app first. If that fails, it opens
													// the store's web page, and if that also fails it
													// does nothing.
													try {
														Intent urlintent = new Intent(Intent.ACTION_VIEW);
														urlintent.setData(Uri.parse("market://details?id=" + "eu.jalberio.sc2bo"));
														mContext.startActivity(urlintent);
													} catch (Exception e) {
														try {
															Intent intent = new Intent(Intent.ACTION_VIEW);
															intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="
																	+ "eu.jalberio.sc2bo"));
															mContext.startActivity(intent);
														} catch (Exception e1) {
														}
													}
												}
											}));
								} else if (importStatus == Import.STATUS_ERROR) {
									blError.add(AboutItem.getButtonTemplate(mContext,
											boManager.getMatchupShortFullForRaceVersusList(jBuildorder.getRace(), jBuildorder.getVersusList())
													+ " - " + jBuildorder.getTitle(), new View.OnClickListener() {

												public void onClick(View v) {
													mIOManager.importBuildOrderForWebDbID(mContext, buildorderManager, jBuildorder.getId(),
															false);
												}
											}));
								} else {
									// the imported build order got the last id in the database
									final int usedBoID = boManager.getNewBoID() - 1;
									// getNewBoID returns the next free id, so one less is taken as
									// the id the import just used.
									blSuccess.add(AboutItem.getButtonTemplate(mContext,
											boManager.getMatchupShortFullForRaceVersusList(jBuildorder.getRace(), jBuildorder.getVersusList())
													+ " - " + jBuildorder.getTitle(), new View.OnClickListener() {

												public void onClick(View v) {
													Intent intent = new Intent(mContext, BoDetailViewTabPager.class);
													intent.putExtra("BuildOrderID", usedBoID);
													intent.putExtra("favorite", false);
													startActivity(intent);
												}
											}));
								}
							} else {
								blError.add(AboutItem.getButtonTemplate(mContext,
										boManager.getMatchupShortFullForRaceVersusList(jBuildorder.getRace(), jBuildorder.getVersusList())
												+ " - " + jBuildorder.getTitle(), new View.OnClickListener() {

											public void onClick(View v) {
												mIOManager.importBuildOrderForWebDbID(mContext, buildorderManager, jBuildorder.getId(), false);
											}
										}));
							}
						}
					}
				}
				// The summary view is built at the end of doInBackground and handed to
				// onPostExecute through resultDialogView.
				resultDialogView = LayoutInflater.from(mContext).inflate(R.layout.about, null);
				LinearLayout resultDialogContainer = (LinearLayout) resultDialogView.findViewById(R.id.about_layout);
				resultDialogContainer.addView(AboutItem.getAboutView(mContext, new AboutItem(0, blSuccess.size()
						+ " build orders successful imported", "", blSuccess), false, false));
				resultDialogContainer.addView(AboutItem.getAboutView(mContext, new AboutItem(0, blUpdate.size()
						+ " build orders require sc2bo update", "", blUpdate), false, false));
				resultDialogContainer.addView(AboutItem.getAboutView(mContext, new AboutItem(0, blError.size()
						+ " build orders failed to import", "", blError), false, false));
				resultDialogContainer.addView(AboutItem.getAboutView(mContext, new AboutItem(0, blAlready.size()
						+ " bulid orders are already imported", "", blAlready), true, false));
				return "";
			}

			@Override
			protected void onPostExecute(String result) {
				// The summary is shown before the progress dialog is dismissed.
				final SC2Dialog overviewDialog = new SC2Dialog(mContext);
				overviewDialog.setTitle("Imported bulid orders").setPositiveButton("OK", new View.OnClickListener() {

					public void onClick(View v) {
						overviewDialog.dismiss();
					}
				}).setView(resultDialogView).show();

				dialog.dismiss();
			}

			@Override
			protected void onProgressUpdate(String... values) {
				dialog.setTitle(dialogMsg);
				dialog.setProgress(dialogProgress);
			}
		};
		importAllNewWebBOs.execute();
	}

	/**
	 * Runs one web search in the background and merges the result into the list. onPostExecute
	 * chooses by the returned array and limitOffset. An empty first page shows the refresh and
	 * import buttons with a toast chosen by the status code. A first page replaces the adapter and
	 * records queryCountMax. A later page is appended. A failed later page only changes the footer
	 * text. Each of these four cases clears loading so the next request may start.
	 */
	private void downloadWebBOs(final boolean showProgressDialog, final JSearchRequest jSearchRequest) {
		final AsyncTask<String, String, String> downloadWebBOs = new AsyncTask<String, String, String>() {

			JBuildorder[] jBuildorders;

			@Override
			protected void onPreExecute() {
				if (showProgressDialog) {
					// The dialog can be cancelled. Its cancel listener is the one assigned below
					// execute's caller, which runs before execute calls onPreExecute.
					dialog = ProgressDialog.show(mContext, "", getString(R.string.boImport_downloadFromWeb), true, true);
					dialog.setOnCancelListener(downloadWebBoOnCancelListener);
				}
			}

			@Override
			protected String doInBackground(String... arg0) {
				jBuildorders = mIOManager.getBuildOrderFromWebDB(jSearchRequest);
				return "";
			}

			@Override
			protected void onPostExecute(String result) {
				// Status of the last IOManager call: 0 shows the no-build-orders toast, 1 and
				// unknown codes the general error, and 4 the connection toast.
				int statusCode = mIOManager.getStatucCode();
				if (jBuildorders == null && limitOffset == 0) {
					setWebBoTitle(tvWebBoTitle, raceLocalized, versusLocalized, 0, 0);
					mListViewWebBOs.setVisibility(ListView.INVISIBLE);
					mIvWebBoRefreshButton.setVisibility(ImageView.VISIBLE);
					mBtnImportNewWebBos.setVisibility(Button.VISIBLE);
					switch (statusCode) {
						case 0:
							Toast.makeText(mContext, getString(R.string.boImport_noBuildorders), Toast.LENGTH_SHORT).show();
							break;
						case 1:
							Toast.makeText(mContext, getString(R.string.boImport_otherException), Toast.LENGTH_SHORT).show();
							break;
						case 4:
							Toast.makeText(mContext, getString(R.string.boImport_couldnConnect), Toast.LENGTH_SHORT).show();
							break;
						default:
							Toast.makeText(mContext, getString(R.string.boImport_otherException), Toast.LENGTH_SHORT).show();
							break;
					}

					webBoHideFooterView();
					loading = false;
				}
				else if (jBuildorders != null && jBuildorders.length != 0 && limitOffset == 0) {
					// first page of results

					loadedCount++;
					// The total number of matches is read from the first entry of the page.
					queryCountMax = jBuildorders[0].getQuerycountmax();

					mListViewWebBOs.setVisibility(ListView.VISIBLE);
					mIvWebBoRefreshButton.setVisibility(ImageView.GONE);
					mBtnImportNewWebBos.setVisibility(Button.GONE);

					mListViewWebBoAdapter = new BoImportWebFrontendAdapter(mContext, jBuildorders);
					setWebBoTitle(tvWebBoTitle, raceLocalized, versusLocalized, mListViewWebBoAdapter.getCount(), queryCountMax);
					mListViewWebBOs.setAdapter(mListViewWebBoAdapter);
					loading = false;

					// check if all data loaded and fetchautomatically OnScroll
					if ((loadedCount * limitPerPage) < queryCountMax) {
						// Reached while loaded pages times page size is below the total. Example:
						// 10 per page and 25 matches give 10 < 25 after page one and 20 < 25 after
						// page two, while 30 >= 25 after page three hides the footer.
						if (fetchDataAutomaticallyOnScroll) {
							webBoShowFooterView();
							footerViewTitle.setText("");
						} else {
							// With scroll loading off, the footer becomes a tappable show-more
							// text without a spinner.
							webBoShowFooterView();
							footerViewTitle.setText(getString(R.string.boImport_showMore) + "      ");
							footerViewProgressBar.setVisibility(View.INVISIBLE);
						}
					} else {
						webBoHideFooterView();
					}
				}
				else if (jBuildorders != null && jBuildorders.length != 0 && limitOffset != 0) {
					// user clicked on show more button or endless listview
					mListViewWebBoAdapter.addData(jBuildorders);
					// loadedCount grows only after data arrived, so a failed page is asked for
					// again with the same offset.
					loadedCount++;
					setWebBoTitle(tvWebBoTitle, raceLocalized, versusLocalized, mListViewWebBoAdapter.getCount(), queryCountMax);
					mListViewWebBoAdapter.notifyDataSetChanged();
					mListViewWebBOs.setVisibility(ListView.VISIBLE);
					mIvWebBoRefreshButton.setVisibility(ImageView.GONE);
					mBtnImportNewWebBos.setVisibility(Button.GONE);
					loading = false;

					// check if all data loaded and fetchautomatically OnScroll
					if ((loadedCount * limitPerPage) < queryCountMax) {
						if (fetchDataAutomaticallyOnScroll) {
							webBoShowFooterView();
							footerViewTitle.setText("");
						} else {
							webBoShowFooterView();
							footerViewTitle.setText(getString(R.string.boImport_showMore) + "      ");
							footerViewProgressBar.setVisibility(View.INVISIBLE);
						}
					} else {
						webBoHideFooterView();
					}
				}
				else if (limitOffset != 0 && jBuildorders == null) {
					// loading more items failed
					footerViewTitle.setText(getString(R.string.boImport_loadMoreException));
					loading = false;
				}
				if (showProgressDialog) {
					dialog.dismiss();
				}
			}
		};
		if (showProgressDialog) {
			// Assigned before execute so onPreExecute attaches this listener to the new dialog.
			// Cancelling the task skips onPostExecute, so loading is cleared here instead.
			downloadWebBoOnCancelListener = new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					downloadWebBOs.cancel(true);
					loading = false;
				}
			};
		}
		downloadWebBOs.execute();
	}

	/**
	 * Downloads the favorites for the given user name and code, and on status 0 shows them in the
	 * list. Statuses 1 to 4 and unknown codes hide the list, show the refresh button on phones and
	 * toast the matching message: general error, no favorites, no connection or wrong code.
	 */
	private void downloadSC2BuildsFavoriteBOs(final String user, final int code) {
		final AsyncTask<String, String, String> downloadSC2BuildsFavoriteBOs = new AsyncTask<String, String, String>() {

			JSC2BuildsBo[] jsc2BuildsBos;

			@Override
			protected void onPreExecute() {
				dialog = ProgressDialog.show(mContext, "", getString(R.string.boImport_downloadFromWeb), true, true);
				dialog.setOnCancelListener(downloadWebBoOnCancelListener);
			}

			@Override
			protected String doInBackground(String... arg0) {
				jsc2BuildsBos = mIOManager.getSC2BuildsFavoriteBOs(user, code);
				return "";
			}

			@Override
			protected void onPostExecute(String result) {
				int statusCode = mIOManager.getStatucCode();
				switch (statusCode) {
					case 0:
						mListViewSc2Builds.setVisibility(ListView.VISIBLE);
						mIvSc2BuildsRefreshButton.setVisibility(ImageView.GONE);

						mBoImportSC2BuildsAdapter = new BoImportSC2BuildsAdapter(mContext, jsc2BuildsBos);
						mListViewSc2Builds.setAdapter(mBoImportSC2BuildsAdapter);
						break;
					case 1:
						mListViewSc2Builds.setVisibility(ListView.GONE);
						if (mTablet) {
							mIvSc2BuildsRefreshButton.setVisibility(ImageView.GONE);
						} else {
							mIvSc2BuildsRefreshButton.setVisibility(ImageView.VISIBLE);
						}
						Toast.makeText(mContext, mContext.getString(R.string.boImport_otherException), Toast.LENGTH_SHORT).show();
						break;
					case 2:
						mListViewSc2Builds.setVisibility(ListView.GONE);
						if (mTablet) {
							mIvSc2BuildsRefreshButton.setVisibility(ImageView.GONE);
						} else {
							mIvSc2BuildsRefreshButton.setVisibility(ImageView.VISIBLE);
						}
						Toast.makeText(mContext, mContext.getString(R.string.boImport_sc2buildsNoFavoriteBOs), Toast.LENGTH_SHORT).show();
						break;
					case 3:
						if (mTablet) {
							mIvSc2BuildsRefreshButton.setVisibility(ImageView.GONE);
						} else {
							mIvSc2BuildsRefreshButton.setVisibility(ImageView.VISIBLE);
						}
						mListViewSc2Builds.setVisibility(ListView.GONE);
						Toast.makeText(mContext, mContext.getString(R.string.boImport_couldnConnect), Toast.LENGTH_SHORT).show();
						break;
					case 4:
						mListViewSc2Builds.setVisibility(ListView.GONE);
						if (mTablet) {
							mIvSc2BuildsRefreshButton.setVisibility(ImageView.GONE);
						} else {
							mIvSc2BuildsRefreshButton.setVisibility(ImageView.VISIBLE);
						}
						Toast.makeText(mContext, mContext.getString(R.string.boImport_sc2buildsWrongCode), Toast.LENGTH_LONG).show();
						break;
					default:
						mListViewSc2Builds.setVisibility(ListView.GONE);
						if (mTablet) {
							mIvSc2BuildsRefreshButton.setVisibility(ImageView.GONE);
						} else {
							mIvSc2BuildsRefreshButton.setVisibility(ImageView.VISIBLE);
						}
						Toast.makeText(mContext, mContext.getString(R.string.boImport_otherException), Toast.LENGTH_SHORT).show();
						break;
				}
				dialog.dismiss();
			}
		};
		// Replaces the shared cancel listener before execute, so cancelling the dialog stops this
		// task.
		downloadWebBoOnCancelListener = new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				downloadSC2BuildsFavoriteBOs.cancel(true);
				loading = false;
			}
		};
		downloadSC2BuildsFavoriteBOs.execute();
	}

	/**
	 * Case-insensitive suffix test, so "Build.SC2BO" matches. It also accepts download addresses
	 * whose text ends in the extension.
	 */
	private boolean isSc2boFile(String fileName) {
		SC2Log.d(TAG, fileName);
		return fileName.toLowerCase().endsWith(".sc2bo");
	}

	private boolean isSc2replayFile(String fileName) {
		return fileName.toLowerCase().endsWith(".sc2replay");
	}

	/**
	 * Shows divider, spinner and text together. Callers then blank the text or hide the spinner
	 * depending on the scroll preference.
	 */
	private void webBoShowFooterView() {
		footerViewTitle.setVisibility(View.VISIBLE);
		footerViewProgressBar.setVisibility(View.VISIBLE);
		footerViewDivider.setVisibility(View.VISIBLE);
	}

	private void webBoHideFooterView() {
		footerViewTitle.setVisibility(View.GONE);
		footerViewProgressBar.setVisibility(View.GONE);
		footerViewDivider.setVisibility(View.GONE);
	}

	/**
	 * Starts a new search from the first page. loading is set so scroll events cannot request a
	 * second page before the first has arrived.
	 */
	private void resetEndlessListValues() {
		loadedCount = 0;
		limitOffset = 0;
		loading = true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if (intentResult != null) {
			String scanResult = intentResult.getContents();
			SC2Log.d(TAG, "scanresult: " + scanResult);
			if (scanResult != null) {
				if (scanResult.startsWith("sc2bo://")) {
					mIOManager.importForSc2boUri(scanResult, mContext, buildorderManager, false);
				}
			}
		}
	}

	// replace zxing's install prompt with an own dialog
	public void handleZxingInitiation(final AlertDialog originalZxingDialog) {
		// A null dialog means the scanner started and there is nothing to replace. Otherwise the
		// library's install prompt is dismissed and the app's own dialog shown, whose yes clicks
		// the original prompt's positive button to run the library's install action.
		if (originalZxingDialog != null) {
			originalZxingDialog.dismiss();
			final SC2Dialog customZxingDialog = new SC2Dialog(mContext);
			customZxingDialog.setTitle(R.string.boImport_installBarcodeScannerTitle)
					.setMessage(R.string.boImport_installBarcodeScannerMessage)
					.setNegativeButton(R.string.general_btn_no, new View.OnClickListener() {

						public void onClick(View v) {
							customZxingDialog.cancel();
						}
					}).setPositiveButton(R.string.general_btn_yes, new View.OnClickListener() {

						public void onClick(View v) {
							originalZxingDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
							customZxingDialog.dismiss();
						}
					}).show();
		}
	}

	/**
	 * The ad view, when one was created, is destroyed with the activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mAdView != null) {
			mAdView.destroy();
		}
	}

	/**
	 * Only logs the change after the default handling; the views stay as they are.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		SC2Log.d(TAG, "screen rotated");
	}

	/**
	 * Builds an icon-only action bar item by hiding the title of the vertical action item layout.
	 * The tablet action bars use it for each of their buttons.
	 */
	private View getActionBarView(int iconID, OnClickListener ocl) {
		View actionBarItem = getLayoutInflater().inflate(R.layout.action_item_vertical, null);
		ImageView icon = (ImageView) actionBarItem.findViewById(R.id.iv_icon);
		TextView title = (TextView) actionBarItem.findViewById(R.id.tv_title);
		title.setVisibility(View.GONE);
		icon.setImageResource(iconID);
		actionBarItem.setOnClickListener(ocl);
		return actionBarItem;
	}
}
