/*
 * Edits one stored build order, chosen by the "boid" intent extra, as three pages: general
 * information, build-order items and replay links. On phones the pages sit in a ViewPager kept in
 * step with a TabHost; on tablets, detected by the presence of the action-bar view, they are added
 * side by side into three containers. onCreate inflates all three pages and starts cursor loaders.
 * Each onLoadFinished callback fills widgets and shared fields (race, versus flags, filteredTags,
 * favorite, rating, productionItems) and sets its own loaded flag. A Handler-polled runnable turns
 * those flags into mLoaded, and every save path refuses to run until it is true. save() reads
 * everything back from the views and fields into one list of SQL statements that deletes the old
 * build order and reinserts it, then hands the list to BuildorderManager.
 */
package eu.jalberio.sc2bo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdView;

import eu.jalberio.sc2bo.adapter.AdvancedSimpleListAdapter;
import eu.jalberio.sc2bo.adapter.ProductionChooserAdapter;
import eu.jalberio.sc2bo.adapter.TagBaseAdapter;
import eu.jalberio.sc2bo.contentprovider.BoContentProvider;
import eu.jalberio.sc2bo.quickaction.ActionItem;
import eu.jalberio.sc2bo.quickaction.QuickAction;
import eu.jalberio.sc2bo.utilities.AdManager;
import eu.jalberio.sc2bo.utilities.BuildorderManager;
import eu.jalberio.sc2bo.utilities.LayoutSetter;
import eu.jalberio.sc2bo.utilities.PreferenceConnector;
import eu.jalberio.sc2bo.utilities.SC2Dialog;
import eu.jalberio.sc2bo.utilities.SC2Log;
import eu.jalberio.sc2bo.widgets.NumberPicker;
import eu.jalberio.sc2bo.widgets.ScrollingTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The activity is the single LoaderCallbacks for all seven loader ids; onCreateLoader and
 * onLoadFinished dispatch on the id, so each id constant must stay unique.
 */
public class BoDetailViewEditViewPager extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = BoDetailViewEditViewPager.class.getSimpleName();

    /**
     * Page count for ViewPagerAdapter. The three tab constants below are the page positions, and
     * onCreate adds the tabs in the same order, so a tab index always equals its page index.
     */
    private static final int NUM_VIEWPAGER_VIEWS = 3;
    private static final int INFORMATIONTAB = 0;
    private static final int BUILDORDERTAB = 1;
    private static final int REPLAYTAB = 2;

    /**
     * Loader ids passed to initLoader and switched on in onCreateLoader and onLoadFinished. The
     * two build-order-item ids are alternatives: fillRaceInformation starts exactly one of them,
     * depending on the race.
     */
    private static final int CURSOR_RACEINFORMATION = 0;
    private static final int CURSOR_VERSUSINFORMATION = 1;
    private static final int CURSOR_BOINFORMATION = 2;
    private static final int CURSOR_TAGS = 3;
    private static final int CURSOR_BOITEMS_NONZERG = 4;
    private static final int CURSOR_BOITEMS_ZERG = 5;
    private static final int CURSOR_BOREPLAYS = 6;

    /**
     * Action ids given to the phone overflow-menu ActionItems and matched in its click switch; the
     * menu lists save, then like or dislike, then rate, not in this numeric order.
     */
    private static final int AI_SAVE = 0;
    private static final int AI_LIKE = 1;
    private static final int AI_DISLIKE = 2;
    private static final int AI_RATE = 3;

    private BuildorderManager buildOrderManager;

    private View viewBuildOrderInformation;
    private View viewBuildOrderItem;
    private View viewBuildOrderReplay;

    private ScrollView scrollviewBuildOrderItem;
    private ScrollView scrollviewBuildOrderReplay;

    private LinearLayout llBuildOrderItem;
    private LinearLayout llBuildOrderReplayItem;

    private EditText etTitle;
    private EditText etAuthor;
    private EditText etSource;
    private EditText etSummary;
    private EditText etDescription;

    private Button btRace;
    private Button btVersus;
    private Button btTags;

    private TabHost mTabHost;
    private ViewPager mViewPager;
    private ViewPagerAdapter mViewPagerAdapter;

    /**
     * start: INFORMATION viewEdit-relevant
     */
    private QuickAction quickActionVersus;
    private QuickAction quickActionRace;

    /**
     * Set to true only by loadingObserverTask, once every per-loader flag below is true. All three
     * save entry points check it and show a "loading in progress" toast instead of saving while it
     * is false.
     */
    private boolean mLoaded = false;
    private boolean mRaceInformationLoaded = false;
    private boolean mVersusInformationLoaded = false;
    private boolean mBoInformationLoaded = false;
    private boolean mTagsLoaded = false;
    private boolean mBoItemsLoaded = false;
    private boolean mBoReplaysLoaded = false;
    /**
     * True when the layout contains the tablet action bar; it chooses between the
     * TabHost/ViewPager setup and the direct container setup, and fillBoInformation uses it to
     * rebuild the action bar.
     */
    private boolean mTablet = false;
    /**
     * Checked by the back key: while false, back shows the unsaved-changes dialog; once a save
     * from the overflow menu or the tablet action bar succeeds, back finishes directly.
     */
    private boolean mSaved;

    private int boID;
    /**
     * EXPANSIONLEVEL_NOTSET means the expansion level is not known yet; setProductionItems then
     * derives it from the tags.
     */
    private int mExpansionLevel = BuildorderManager.EXPANSIONLEVEL_NOTSET;
    /**
     * Production names offered by each item row's chooser, and the source of the default
     * production (index 1) for new rows. setProductionItems fills it from a resource array chosen
     * by expansion level and race index; it is null after an out-of-range race index.
     */
    private String[] productionItems;
    private String[] replayItems;
    private String race;
    /**
     * English race names written to the database and compared against stored values. Index order 0
     * Terran, 1 Protoss, 2 Zerg matches the race menu positions, setupBtRace and
     * setProductionItems.
     */
    private String[] raceArray = {"Terran", "Protoss", "Zerg"};

    /**
     * Localized display labels in the same index order as versusArray and raceArray; only these
     * reach the UI, while the English arrays reach the database.
     */
    private String[] versusArrayLocalized;
    private String[] raceArrayLocalized;
    private String[] versusArray = {"Terran", "Protoss", "Zerg", "Random"};
    private String versus;
    /**
     * 0 or 1. It is loaded by fillBoInformation and toggled in memory by like/dislike; it is
     * written only when save() runs.
     */
    private int favorite;
    private Float rating;
    /**
     * Counts item rows: addBuildOrderItem increments it for every row it builds, both loaded and
     * user-added, and each row's delete button decrements it. The move-down handler uses it as the
     * upper bound.
     */
    private int itemCount;

    /**
     * Tags for this build order. fillTags fills it from the database plus a game-version tag and
     * "edited"; the tag dialog replaces it; save() passes it through setExpansionLevel and stores
     * one row per entry.
     */
    private ArrayList<String> filteredTags = new ArrayList<String>();
    /**
     * One flag per opponent, in versusArray order. The versus menu never lets all four become
     * false through a click; save() writes one versus row per true flag.
     */
    private boolean versusTerran = false;
    private boolean versusProtoss = false;
    private boolean versusZerg = false;
    private boolean versusRandom = false;
    private Handler mHandler;
    private ProgressBar mProgressBar;

    /**
     * Polls every 500 ms until all six data sources have reported, showing the progress bar
     * meanwhile. mHandler must exist before the first post.
     */
    private Runnable loadingObserverTask = new Runnable() {
        @Override
        public void run() {
            // Dropping any pending copy first keeps at most one instance queued, so the polling
            // chain cannot multiply.
            mHandler.removeCallbacks(loadingObserverTask);

            // mBoItemsLoaded is set by whichever item loader fillRaceInformation started, so the
            // progress bar stays up at least until the race callback has run and its follow-up
            // loader has finished.
            if (mRaceInformationLoaded && mVersusInformationLoaded && mBoInformationLoaded && mTagsLoaded && mBoItemsLoaded
                    && mBoReplaysLoaded) {
                mProgressBar.setVisibility(View.GONE);
                mLoaded = true;
            }
            else {
                mProgressBar.setVisibility(View.VISIBLE);
                mLoaded = false;
                mHandler.postDelayed(loadingObserverTask, 500);
            }
        }
    };

    private Context mContext;
    private LayoutInflater mInflater;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before setContentView inflates the layout, otherwise the
        // inflated views would not pick it up.
        LayoutSetter.setTheme(this); // should be first

        super.onCreate(savedInstanceState);
        setContentView(R.layout.bo_detailviewedit_viewpager);

        /**
         * START: SETUP
         */
        mContext = this;
        mInflater = LayoutInflater.from(mContext);
        // The tablet layout is the only one that contains this view, so its presence is the whole
        // tablet test.
        if (findViewById(R.id.bo_detailviewedit_actionbar) != null) {
            mTablet = true;
        }

        // BuildorderManager is used by every query, the icon scaling and save(), so it is created
        // before any page is built.
        buildOrderManager = new BuildorderManager(mContext, this.getAssets());

        mSaved = false;
        mLoaded = false;
        mProgressBar = (ProgressBar) findViewById(R.id.bo_detailviewedit_viewpager_progressbar);

        // These localized arrays must exist before prepateViewEditBuildOrderInformation, which
        // reads them for the race and versus menu titles.
        raceArrayLocalized = new String[] {getString(R.string.Terran), getString(R.string.Protoss), getString(R.string.Zerg)};
        versusArrayLocalized = new String[] {getString(R.string.Terran), getString(R.string.Protoss), getString(R.string.Zerg),
                getString(R.string.Random)};

        // Order matters: getIntentExtas sets boID for the title and for every query; the three
        // page-building calls create the views that the phone adapter or tablet containers attach
        // below; and createEditBuildOrderReplays sets replayItems before the replay loader can add
        // rows.
        getIntentExtas();
        createViewTitle();
        prepateViewEditBuildOrderInformation();
        createEditBuildOrderItems();
        createEditBuildOrderReplays();

        mHandler = new Handler();

        // gradually update loading progress
        mHandler.postDelayed(loadingObserverTask, 500);

        // The item loader is not started here; fillRaceInformation starts it once the race is
        // known. Every query uses boID, so getIntentExtas must already have run.
        getSupportLoaderManager().initLoader(CURSOR_RACEINFORMATION, null, BoDetailViewEditViewPager.this);
        getSupportLoaderManager().initLoader(CURSOR_VERSUSINFORMATION, null, BoDetailViewEditViewPager.this);
        getSupportLoaderManager().initLoader(CURSOR_BOINFORMATION, null, BoDetailViewEditViewPager.this);
        getSupportLoaderManager().initLoader(CURSOR_TAGS, null, BoDetailViewEditViewPager.this);
        getSupportLoaderManager().initLoader(CURSOR_BOREPLAYS, null, BoDetailViewEditViewPager.this);

        // Keeps the soft keyboard hidden when the screen opens, even though the information page
        // starts with edit fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        /**
         * END: SETUP
         */

        if (!mTablet) {
            // Phone path. TabHost.setup() must run before tabs are added when the host is not
            // inside a TabActivity.
            mTabHost = (TabHost) findViewById(android.R.id.tabhost);
            mTabHost.setup();

            // The tabs are added in information, build order, replays order, matching
            // INFORMATIONTAB, BUILDORDERTAB and REPLAYTAB, so the listeners can pass indices
            // straight across.
            setupTab(new TextView(mContext), getString(R.string.general_information));
            setupTab(new TextView(mContext), getString(R.string.general_buildorder));
            setupTab(new TextView(mContext), getString(R.string.general_replays));

            mViewPagerAdapter = new ViewPagerAdapter();

            mViewPager = (ViewPager) findViewById(R.id.bo_detailviewedit_viewpager);
            mViewPager.setAdapter(mViewPagerAdapter);

            // Both listeners are attached before setCurrentTab, so the preferred start tab also
            // moves the ViewPager to the matching page.
            mTabHost.setOnTabChangedListener(createOnTabChangeListener());
            mViewPager.setOnPageChangeListener(createOnPageChangeListener());
            mTabHost.setCurrentTab(PreferenceConnector.getDefaultTabEditView(mContext));

            mMenuOverflowButton = (ImageView) findViewById(R.id.bo_detailviewedit_viewpager_menuoverflow);
            mMenuOverflowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The menu is rebuilt on every click so the like/dislike entry reflects the
                    // current favorite value.
                    final QuickAction qaOverflowMenu = new QuickAction(mContext, QuickAction.VERTICAL);

                    qaOverflowMenu.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                        @Override
                        public void onItemClick(QuickAction source, int position, int actionId) {
                            switch (actionId) {
                            case AI_SAVE:
                                // Saving before all loaders finish would delete the stored build
                                // order and reinsert only the fields filled so far, so the save is
                                // refused until mLoaded is true.
                                if (mLoaded) {
                                    // The ProgressDialog is a field initializer, so it is shown on
                                    // the UI thread when the task object is constructed, before
                                    // execute() starts the background save.
                                    AsyncTask<Object, Object, Object> saving = new AsyncTask<Object, Object, Object>() {
                                        ProgressDialog dialog = ProgressDialog.show(mContext, "",
                                                getString(R.string.general_savingBuildorder), true);

                                        @Override
                                        protected Object doInBackground(Object... params) {
                                            // mSaved becomes true only when save() returns
                                            // normally. A later back press then finishes without
                                            // the unsaved-changes dialog. A failure is returned.
                                            try {
                                                save();
                                                mSaved = true;
                                            }
                                            catch (Exception e) {
                                                dialog.dismiss();
                                                return e;
                                            }

                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(Object result) {
                                            dialog.dismiss();
                                            // A failed save keeps the screen and its edits open.
                                            if (result != null) {
                                                Toast.makeText(mContext, getString(R.string.boImport_otherException), Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            Toast.makeText(mContext, getString(R.string.general_boSaved), Toast.LENGTH_SHORT).show();

                                            // Action-after-saving preference: 0 keeps the editor
                                            // open after a successful save; any other value closes
                                            // it.
                                            if (PreferenceConnector.getActionAfterSaving(mContext) != 0) {
                                                finish();
                                            }
                                        }
                                    };

                                    saving.execute();
                                }
                                else {
                                    Toast.makeText(mContext, getString(R.string.boDvEditViewPagerLoadingInProgress),
                                            Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case AI_LIKE:
                                // Like and dislike only change the in-memory field; the change
                                // reaches the database on the next save.
                                favorite = 1;
                                Toast.makeText(mContext, getString(R.string.general_boLiked), Toast.LENGTH_SHORT).show();
                                break;
                            case AI_DISLIKE:
                                favorite = 0;
                                Toast.makeText(mContext, getString(R.string.general_boDisliked), Toast.LENGTH_SHORT).show();
                                break;
                            case AI_RATE:
                                final SC2Dialog ratingDialog = new SC2Dialog(mContext);
                                final Resources res = getResources();

                                View ratingDialogView = mInflater.inflate(R.layout.bo_rating_popup, null);

                                RatingBar ratingBar = (RatingBar) ratingDialogView.findViewById(R.id.bo_popup_rating_ratingbar);
                                // rating holds twice the star count, so 3.5 stars is stored as 7
                                // and shown again as 3.5. Changes take effect immediately;
                                // the cancel button restores the old value.
                                final Float oldRating = rating;
                                ratingBar.setRating(rating / 2);
                                ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                                    @Override
                                    public void onRatingChanged(RatingBar ratingBar, float ratingNew, boolean fromUser) {
                                        rating = ratingNew * 2;
                                    }
                                });

                                ratingDialog.setTitle(R.string.general_ratingDialogRatingTitle)
                                        .setPositiveButton(R.string.general_ratingDialogPositiveButton, new View.OnClickListener() {
                                            public void onClick(View v) {
                                                // The toast shows the stored integer, which is the
                                                // doubled value, so picking 4 stars shows 8.
                                                Toast.makeText(
                                                        mContext,
                                                        res.getString(R.string.general_ratingDialogRatingSet) + " "
                                                                + rating.intValue(), Toast.LENGTH_SHORT).show();
                                                ratingDialog.dismiss();
                                            }
                                        })
                                        .setNegativeButton(R.string.general_ratingDialogNegativeButton, new View.OnClickListener() {
                                            public void onClick(View v) {
                                                rating = oldRating;
                                                ratingDialog.cancel();
                                            }
                                        }).setView(ratingDialogView).show();
                                break;
                            default:
                                break;
                            }
                        }
                    });

                    ActionItem aiLike = new ActionItem(AI_LIKE, getString(R.string.general_quickActionLike), getResources().getDrawable(
                            android.R.drawable.btn_star_big_on));
                    ActionItem aiDislike = new ActionItem(AI_DISLIKE, getString(R.string.general_quickActionDislike), getResources()
                            .getDrawable(android.R.drawable.btn_star_big_off));
                    ActionItem aiSave = new ActionItem(AI_SAVE, getString(R.string.general_save), getResources().getDrawable(
                            R.drawable.ic_menu_save));
                    ActionItem aiRate = new ActionItem(AI_RATE, getString(R.string.general_quickActionRate), getResources()
                            .getDrawable(R.drawable.rate_star_small_on_3));

                    // add action items into qaOverflowMenu
                    qaOverflowMenu.addActionItem(aiSave);
                    // Exactly one of like or dislike is offered: like when favorite is 0, dislike
                    // otherwise.
                    if (favorite == 0) {
                        qaOverflowMenu.addActionItem(aiLike);
                    }
                    else {
                        qaOverflowMenu.addActionItem(aiDislike);
                    }
                    qaOverflowMenu.addActionItem(aiRate);

                    // show qaOverflowMenu
                    qaOverflowMenu.show(view);
                    qaOverflowMenu.setAnimStyle(5);
                }
            });
        }
        else {
            // Tablet path. The action bar is built here with the default favorite value and
            // rebuilt by fillBoInformation once the stored value is known; setupActionBar clears
            // the bar first, so calling it twice does not duplicate buttons.
            setupActionBar();

            LinearLayout informationLayout = (LinearLayout) findViewById(R.id.bo_detailviewedit_container_information);
            LinearLayout buildOrderLayout = (LinearLayout) findViewById(R.id.bo_detailviewedit_container_buildorder);
            LinearLayout replayLayout = (LinearLayout) findViewById(R.id.bo_detailviewedit_container_replays);

            // The same page views that the phone adapter would place in the pager go straight into
            // the containers. mTabHost, mViewPager and mMenuOverflowButton are not assigned on
            // this path.
            informationLayout.addView(viewBuildOrderInformation);
            buildOrderLayout.addView(viewBuildOrderItem);
            replayLayout.addView(viewBuildOrderReplay);
        }

        // The ad container is emptied first and an AdView is created only when the show-ads
        // preference is set; onDestroy destroys it only if it was created.
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.adlayout);
        adLayout.removeAllViews();
        if (PreferenceConnector.getShowAds(mContext)) {
            mAdView = AdManager.setupAdView(this, adLayout, mTablet);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the menu and back keys are handled; super.onKeyDown is never called and every key
        // returns false.
        switch (keyCode) {
        case KeyEvent.KEYCODE_MENU:
            // the tablet layout has no overflow button
            if (mMenuOverflowButton != null) {
                mMenuOverflowButton.performClick();
            }
            break;
        case KeyEvent.KEYCODE_BACK:
            // Button mapping in this dialog: the positive button, labelled "no", only closes the
            // dialog; the neutral button saves and then finishes; the negative button, labelled
            // "yes", discards the edits and finishes.
            if (!mSaved) {
                final SC2Dialog saveDialog = new SC2Dialog(mContext);
                saveDialog.setTitle(R.string.general_dialogUnsavedChangesTitle).setMessage(R.string.general_dialogUnsavedChangesText)
                        .setPositiveButton(R.string.general_btn_no, new View.OnClickListener() {
                            public void onClick(View v) {
                                saveDialog.cancel();
                            }
                        }).setNeutralButton(R.string.general_dialogUnsavedChangesSaveExit, new View.OnClickListener() {
                            public void onClick(View v) {
                                saveDialog.dismiss();
                                // The same mLoaded gate as the other save paths; while loading,
                                // the dialog is already dismissed and only a toast appears.
                                if (mLoaded) {
                                    final AsyncTask<Object, Object, Object> saving = new AsyncTask<Object, Object, Object>() {
                                        ProgressDialog dialog = ProgressDialog.show(mContext, "",
                                                getString(R.string.general_savingBuildorder), true);

                                        @Override
                                        protected Object doInBackground(Object... params) {

                                            try {
                                                save();
                                            }
                                            catch (Exception e) {
                                                dialog.dismiss();
                                                return e;
                                            }

                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(Object result) {
                                            dialog.dismiss();
                                            // A failed save keeps the screen and its edits open.
                                            if (result != null) {
                                                Toast.makeText(mContext, getString(R.string.boImport_otherException), Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            Toast.makeText(mContext, getString(R.string.general_boSaved), Toast.LENGTH_SHORT).show();
                                            // This path always closes the screen after a successful
                                            // save, whatever the after-saving preference says.
                                            finish();
                                        }
                                    };

                                    // The task is constructed now, so its progress dialog appears
                                    // at once, and execute() runs 100 ms later from a Handler on
                                    // the main looper.
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            saving.execute();
                                        }
                                    }, 100);
                                }
                                else {
                                    Toast.makeText(mContext, getString(R.string.boDvEditViewPagerLoadingInProgress),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).setNegativeButton(R.string.general_btn_yes, new View.OnClickListener() {
                            public void onClick(View v) {
                                saveDialog.cancel();
                                finish();
                            }
                        }).show();
            }
            else {
                finish();
            }
            break;
        }

        return false;
    }

    /**
     * Runs on an AsyncTask background thread and reads widget text from there. Every statement is
     * collected first and written in one call at the end, so an exception anywhere before that
     * point, such as a non-numeric supply, leaves the database unchanged and reaches the caller's
     * catch.
     */
    private void save() {
        ArrayList<String> sqlStatements = new ArrayList<String>();

        // Delete comes first, so the insert statements below fully replace the stored information,
        // race, versus, tags, replays and items for boID.
        sqlStatements.add(buildOrderManager.deleteStatementDeleteBuildorderForId(boID));

        // These lookups return the same widgets already held in etTitle and the other information
        // fields, both taken from viewBuildOrderInformation.
        EditText title = (EditText) viewBuildOrderInformation
                .findViewById(R.id.bo_detailviewedit_buildorderinformation_et_title);
        EditText author = (EditText) viewBuildOrderInformation
                .findViewById(R.id.bo_detailviewedit_buildorderinformation_et_author);
        EditText source = (EditText) viewBuildOrderInformation
                .findViewById(R.id.bo_detailviewedit_buildorderinformation_et_source);
        EditText summary = (EditText) viewBuildOrderInformation
                .findViewById(R.id.bo_detailviewedit_buildorderinformation_et_summary);
        EditText description = (EditText) viewBuildOrderInformation
                .findViewById(R.id.bo_detailviewedit_buildorderinformation_et_description);

        String tempRace = race;
        String tempTitle = title.getText().toString();
        String tempAuthor = author.getText().toString();
        String tempSource = source.getText().toString();
        String tempSummary = summary.getText().toString();
        String tempDescription = description.getText().toString();

        // intValue() drops any fractional part of rating before it is stored; the other fixed
        // string arguments are passed through unchanged.
        sqlStatements.add(buildOrderManager.insertStatementBoInformation(this.boID, "1on1", tempTitle, tempSource, tempAuthor,
                tempSummary, tempDescription, "sc2bo", "own", favorite, rating.intValue()));
        sqlStatements.add(buildOrderManager.insertStatementBoRace(this.boID, tempRace));

        // Versus rows use the English names from versusArray, so the stored values match what
        // fillVersusInformation compares against.
        if (versusTerran) {
            sqlStatements.add(buildOrderManager.insertStatementBoVersus(this.boID, versusArray[0]));
        }
        if (versusProtoss) {
            sqlStatements.add(buildOrderManager.insertStatementBoVersus(this.boID, versusArray[1]));
        }
        if (versusZerg) {
            sqlStatements.add(buildOrderManager.insertStatementBoVersus(this.boID, versusArray[2]));
        }
        if (versusRandom) {
            sqlStatements.add(buildOrderManager.insertStatementBoVersus(this.boID, versusArray[3]));
        }

        // set expansion level tag
        filteredTags = buildOrderManager.setExpansionLevel(mExpansionLevel, filteredTags);

        // filteredTags now holds the result of setExpansionLevel, so save() also changes the field
        // that the tag dialog later edits; every entry becomes one tag row.
        for (String currentTag : filteredTags) {
            sqlStatements.add(buildOrderManager.insertStatementBoTag(this.boID, currentTag));
        }

        // Read before the replay loop, so the links tag below is added at most once and only when
        // it is not already among the saved tags.
        boolean hasLinks = filteredTags.contains("Links/VODs/Replays");

        // A local holder used only to remember which replay URLs have already been written during
        // this save.
        class ReplayHolder {
            public String hoster;
            public String url;
            public String title;
        }
        ArrayList<ReplayHolder> tempReplays = new ArrayList<ReplayHolder>();

        // Rows are taken in on-screen order. A row is written only if its URL has not appeared in
        // an earlier written row, passes urlCheck and is non-empty. For example, two rows with the
        // same URL store only the first.
        for (int currentItem = 0; currentItem < llBuildOrderReplayItem.getChildCount(); currentItem++) {
            boolean isDistinct = true;

            Button hoster = (Button) llBuildOrderReplayItem.getChildAt(currentItem)
                    .findViewById(R.id.bo_detailviewedit_buildorderreplays_item_hoster);
            EditText url = (EditText) llBuildOrderReplayItem.getChildAt(currentItem)
                    .findViewById(R.id.bo_detailviewedit_buildorderreplays_item_url);
            EditText replaytitle = (EditText) llBuildOrderReplayItem.getChildAt(currentItem).findViewById(
                    R.id.bo_detailviewedit_buildorderreplays_item_replaytitle);

            ReplayHolder rh = new ReplayHolder();
            rh.hoster = hoster.getText().toString();
            rh.url = url.getText().toString();
            rh.title = replaytitle.getText().toString();

            for (ReplayHolder r : tempReplays) {
                if (r.url.equals(rh.url)) {
                    isDistinct = false;
                    break;
                }
            }
            if (isDistinct && buildOrderManager.urlCheck(rh.url) && rh.url.length() > 0) {
                sqlStatements.add(buildOrderManager.insertStatementBoReplay(this.boID, rh.url, rh.hoster, rh.title));
                tempReplays.add(rh);
            }
        }

        // The links tag is added automatically when at least one replay survived the filters and
        // the user had not tagged it.
        if (!hasLinks && tempReplays.size() > 0) {
            sqlStatements.add(buildOrderManager.insertStatementBoTag(this.boID, "Links/VODs/Replays"));
        }

        // Starts true and is cleared by any item whose time is 0 seconds. With no item rows at all
        // it stays true, so the Timing tag is still added if missing.
        boolean hasTimings = true;

        // BUILDORDERITEMS
        for (int currentItem = 0; currentItem < llBuildOrderItem.getChildCount(); currentItem++) {
            EditText supply = (EditText) llBuildOrderItem.getChildAt(currentItem).findViewById(
                    R.id.bo_detailviewedit_buildorderitems_item_supply);

            TextView time = (TextView) llBuildOrderItem.getChildAt(currentItem).findViewById(
                    R.id.bo_detailviewedit_buildorderitems_item_time);

            Button production = (Button) llBuildOrderItem.getChildAt(currentItem).findViewById(
                    R.id.bo_detailviewedit_buildorderitems_item_buttonproduction);

            EditText note = (EditText) llBuildOrderItem.getChildAt(currentItem).findViewById(
                    R.id.bo_detailviewedit_buildorderitems_item_note);

            // An empty supply field is stored as 0; any other text must parse as an integer.
            int tempSupply = 0;
            if (supply.getText().toString().length() != 0) {
                tempSupply = Integer.valueOf(supply.getText().toString());
            }
            // The time label is read by fixed positions as mm:ss, so "03:25" becomes 3*60 + 25 =
            // 205 seconds.
            int tempTime = Integer.valueOf(time.getText().toString().substring(0, 2)) * 60
                    + Integer.valueOf(time.getText().toString().substring(3, 5));
            String tempProduction = production.getText().toString();
            String tempNote = note.getText().toString();

            sqlStatements.add(buildOrderManager.insertStatementBoItem(this.boID, tempSupply, tempTime, tempProduction, tempNote));

            if (tempTime == 0) {
                hasTimings = false;
            }
        }
        // The Timing tag is added only when every item has a non-zero time and the user had not
        // already tagged it.
        if (!filteredTags.contains("Timing") && hasTimings) {
            sqlStatements.add(buildOrderManager.insertStatementBoTag(this.boID, "Timing"));
        }

        buildOrderManager.writeSqlStatementsToDatabase(sqlStatements);
    }

    private void getIntentExtas() {
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            boID = extras.getInt("boid");
            // Without extras, boID stays 0 and mExpansionLevel stays NOTSET. With extras but no "el"
            // key, getInt gives 0.
            mExpansionLevel = extras.getInt("el");
            SC2Log.d(TAG, "expansionLevel: " + mExpansionLevel);
        }
    }

    private void createViewTitle() {
        TextView title = (TextView) findViewById(R.id.bo_detailviewedit_viewpager_title);
        // The title shows the numeric boID, so it is 0 when no extras were passed.
        title.setText(getString(R.string.general_editBuildorder) + " " + boID);
    }

    /**
     * Assigned only on the phone path; it stays null on tablets, which onKeyDown checks.
     */
    private ImageView mMenuOverflowButton;

    /**
     * The tag string serves both as tab id and, through createTabView, as indicator text. Real
     * content lives in the ViewPager, so each tab gets an empty view from DummyTabFactory.
     */
    private void setupTab(final View view, final String tag) {
        View tabview = createTabView(mContext, tag);
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag).setIndicator(tabview);
        tabSpec.setContent(new DummyTabFactory(mContext));
        mTabHost.addTab(tabSpec);
    }

    /**
     * Builds the custom tab indicator from bo_tab_bg with the given text; the icon view is always
     * hidden.
     */
    private static View createTabView(final Context context, final String text) {
        final View view = LayoutInflater.from(context).inflate(R.layout.bo_tab_bg, null);
        ScrollingTextView tv = (ScrollingTextView) view.findViewById(R.id.bo_tabs_text);

        tv.setText(text);

        final ImageView iv = (ImageView) view.findViewById(R.id.bo_tabs_icon);
        iv.setVisibility(View.GONE);

        return view;
    }

    /**
     * Supplies the zero-size content view TabHost requires for each tab, since the visible content
     * comes from the ViewPager.
     */
    static class DummyTabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        public DummyTabFactory(final Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(final String tag) {
            final View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    /**
     * race is an index into raceArray (0 Terran, 1 Protoss, 2 Zerg). Expansion levels 0, 1 and 2
     * each pick one array set, for example level 1 with race 2 loads p_zerg_hots. Any other race
     * index sets productionItems to null and shows a toast; any other expansion level leaves
     * productionItems unchanged.
     */
    private void setProductionItems(int race) {
        if (mExpansionLevel == BuildorderManager.EXPANSIONLEVEL_NOTSET) {
            // Read from the stored tags: the tags loader may not have filled filteredTags yet.
            mExpansionLevel = buildOrderManager.getExpansionLevelForBoID(boID);
        }

        switch (mExpansionLevel) {
        case 0:
            switch (race) {
            case 0:
                productionItems = getResources().getStringArray(R.array.p_terran);
                break;
            case 1:
                productionItems = getResources().getStringArray(R.array.p_protoss);
                break;
            case 2:
                productionItems = getResources().getStringArray(R.array.p_zerg);
                break;
            default:
                productionItems = null;
                Toast.makeText(mContext, getString(R.string.general_noRace), Toast.LENGTH_SHORT).show();
                break;
            }
            break;
        case 1: // hots
            switch (race) {
            case 0:
                productionItems = getResources().getStringArray(R.array.p_terran_hots);
                break;
            case 1:
                productionItems = getResources().getStringArray(R.array.p_protoss_hots);
                break;
            case 2:
                productionItems = getResources().getStringArray(R.array.p_zerg_hots);
                break;
            default:
                productionItems = null;
                Toast.makeText(mContext, getString(R.string.general_noRace), Toast.LENGTH_SHORT).show();
                break;
            }
            break;
        case 2: // lotv
            switch (race) {
            case 0:
                productionItems = getResources().getStringArray(R.array.p_terran_lotv);
                break;
            case 1:
                productionItems = getResources().getStringArray(R.array.p_protoss_lotv);
                break;
            case 2:
                productionItems = getResources().getStringArray(R.array.p_zerg_lotv);
                break;
            default:
                productionItems = null;
                Toast.makeText(mContext, getString(R.string.general_noRace), Toast.LENGTH_SHORT).show();
                break;
            }
            break;
        }
    }

    /**
     * Builds the item page. Both the add icon and the add label append a row with empty supply,
     * production and note and a time of "0" seconds, which shows as "00:00" with
     * productionItems[1] as its production.
     */
    private void createEditBuildOrderItems() {
        viewBuildOrderItem = mInflater.inflate(R.layout.bo_detailviewedit_buildorderitems, null);

        llBuildOrderItem = (LinearLayout) viewBuildOrderItem.findViewById(R.id.bo_detailviewedit_buildorderitems_layout);

        scrollviewBuildOrderItem = (ScrollView) viewBuildOrderItem.findViewById(R.id.bo_detailviewedit_buildorderitems_sv);

        View.OnClickListener addViewClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                llBuildOrderItem.addView(addBuildOrderItem("", "", "", "0"));
                // The scroll is posted so it runs after the new row has been laid out; scrolling
                // immediately would stop short of the row just added.
                scrollviewBuildOrderItem.post(new Runnable() {

                    @Override
                    public void run() {
                        scrollviewBuildOrderItem.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        };

        ImageView ivAddItem = (ImageView) viewBuildOrderItem.findViewById(R.id.bo_detailviewedit_buildorderitems_add);
        TextView tvAddItem = (TextView) viewBuildOrderItem.findViewById(R.id.bo_detailviewedit_buildorderitems_tvadd);

        ivAddItem.setOnClickListener(addViewClickListener);
        tvAddItem.setOnClickListener(addViewClickListener);
    }

    /**
     * supply, production and note are plain strings; timeInSeconds is a whole number of seconds as
     * text, or the literal "null" from the cursor. The returned row is not attached; callers add
     * it to llBuildOrderItem, and its handlers assume it lives there.
     */
    private View addBuildOrderItem(String supply, String production, String note, String timeInSeconds) {
        final View boItemTemplate = mInflater.inflate(R.layout.bo_detailviewedit_buildorderitems_item, null, false);

        ImageView ivDelete = (ImageView) boItemTemplate.findViewById(R.id.bo_detailviewedit_buildorderitems_item_delete);
        ivDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Removing the row also removes it from save(), which reads only the current
                // children of llBuildOrderItem.
                llBuildOrderItem.removeView(boItemTemplate);
                itemCount--;
            }
        });

        ImageView ivMoveUp = (ImageView) boItemTemplate.findViewById(R.id.bo_detailviewedit_buildorderitems_item_up);
        ivMoveUp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Moves the row one slot up unless it is already first; the scroll by one row
                // height keeps the moved row near the same place on screen.
                int position = llBuildOrderItem.indexOfChild(boItemTemplate);
                if (position != 0) {
                    llBuildOrderItem.removeViewAt(position);
                    llBuildOrderItem.addView(boItemTemplate, position - 1);
                    scrollviewBuildOrderItem.scrollBy(0, -boItemTemplate.getHeight());
                }
            }
        });

        ImageView ivMoveDown = (ImageView) boItemTemplate.findViewById(R.id.bo_detailviewedit_buildorderitems_item_down);
        ivMoveDown.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int position = llBuildOrderItem.indexOfChild(boItemTemplate);
                // Moves the row one slot down while it is not the last counted row, with the
                // matching downward scroll.
                if (position + 1 < itemCount) {
                    llBuildOrderItem.removeViewAt(position);
                    llBuildOrderItem.addView(boItemTemplate, position + 1);
                    scrollviewBuildOrderItem.scrollBy(0, boItemTemplate.getHeight());
                }
            }
        });

        final TextView tvTime = (TextView) boItemTemplate.findViewById(R.id.bo_detailviewedit_buildorderitems_item_time);
        final EditText etSupply = (EditText) boItemTemplate.findViewById(R.id.bo_detailviewedit_buildorderitems_item_supply);
        final EditText etNote = (EditText) boItemTemplate.findViewById(R.id.bo_detailviewedit_buildorderitems_item_note);
        final Button btProduction = (Button) boItemTemplate.findViewById(R.id.bo_detailviewedit_buildorderitems_item_buttonproduction);

        // Seconds are split and formatted as mm:ss, for example "205" gives 3 and 25 and shows
        // "03:25". Minutes of 60 or more roll into the hour field, which the pattern omits, so
        // 3700 seconds shows "01:40".
        if (!timeInSeconds.equals("null")) {
            int min = (int) (Integer.valueOf(timeInSeconds) / 60.0);
            int sec = Integer.valueOf(timeInSeconds) % 60;
            Date timing = new Date(0, 0, 0, 0, min, sec);
            SimpleDateFormat formater = new SimpleDateFormat("mm:ss");

            timeInSeconds = formater.format(timing);
        }
        tvTime.setText(timeInSeconds.equals("null") ? "00:00" : timeInSeconds);

        tvTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TextView tv = (TextView) v;
                createNumberPickerDialog(tv.getText().toString(), tv);
            }
        });

        etSupply.setText(supply);
        // Returning false lets the EditText handle the touch normally after focus is requested.
        etSupply.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                etSupply.requestFocusFromTouch();
                return false;
            }
        });

        etNote.setText(note);

        // An empty production falls back to productionItems[1], so productionItems must already be
        // filled when a row is built; fillRaceInformation starts the item loader only after that.
        if (production.equals("")) {
            btProduction.setText(productionItems[1]);
        }
        else {
            btProduction.setText(production);
        }

        btProduction.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                final SC2Dialog productionDialog = new SC2Dialog(mContext);

                View productionView = mInflater.inflate(R.layout.bo_detailviewedit_production, null);

                ListView lvProduction = (ListView) productionView.findViewById(R.id.bo_detailviewedit_production_lv);

                // The highlight starts from the production passed in when the row was built; the
                // matching loop below replaces it with the button's current text when that text is
                // found in the list.
                String highlightedProduction = production;
                String[] productionCategory = {getString(R.string.general_units), getString(R.string.general_buildings),
                        getString(R.string.general_upgrades)};

                final ProductionChooserAdapter productionAdapter = new ProductionChooserAdapter(mContext, productionItems,
                        productionCategory, highlightedProduction, PreferenceConnector.getChooseProductionShowIcon(mContext));
                lvProduction.setAdapter(productionAdapter);

                lvProduction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        boolean close = true;
                        for (int i = 0; i < productionCategory.length; i++) {
                            // Entries equal to a localized category label are section headers:
                            // clicking one neither changes the button nor closes the dialog.
                            if (productionItems[position].equals(productionCategory[i])) {
                                close = false;
                                break;
                            }
                        }

                        if (close) {
                            btProduction.setText(productionItems[position]);
                            productionDialog.dismiss();
                        }

                    }
                });

                // Matching ignores case and removes underscores, whitespace, parentheses and '|'
                // characters, so "Spawning Pool" and "spawning_pool" both become "spawningpool".
                // The first match is scrolled to and highlighted.
                for (int i = 0; i < productionItems.length; i++) {
                    String fitProduction = btProduction.getText().toString().replaceAll("[_|-|\\s|(|)]*", "").toLowerCase();
                    String fitProductionItem = productionItems[i].replaceAll("[_|-|\\s|(|)]*", "").toLowerCase();

                    if (fitProduction.equals(fitProductionItem)) {
                        lvProduction.setSelection(i);
                        productionAdapter.setHighlightedProduction(btProduction.getText().toString());
                        break;
                    }
                }

                productionDialog.setTitle(R.string.general_chooseProduction)
                        .setPositiveButton(R.string.general_btn_close, new View.OnClickListener() {
                            public void onClick(View v) {
                                productionDialog.dismiss();
                            }
                        }).setView(productionView).show();

            }
        });
        // Counted here for both loaded and newly added rows, before the caller attaches the row.
        itemCount++;
        return boItemTemplate;
    }

    /**
     * Shared by whichever time dialog was opened last; createNumberPickerDialog overwrites all
     * three, and the OK handler reads them through these fields.
     */
    private NumberPicker npMinutes;
    private NumberPicker npSeconds;
    private TextView npTextView;

    /**
     * time must be "mm:ss" with two-digit fields, as produced by addBuildOrderItem or this dialog.
     * Both pickers are limited to 0 to 59, so a picked time is at most 59:59.
     */
    private void createNumberPickerDialog(String time, TextView tv) {
        npTextView = tv;

        View numberPickerDialogView = mInflater.inflate(R.layout.bo_time_popup, null);

        npMinutes = (NumberPicker) numberPickerDialogView.findViewById(R.id.bo_time_popup_numberpicker_minute);
        npSeconds = (NumberPicker) numberPickerDialogView.findViewById(R.id.bo_time_popup_numberpicker_second);

        npMinutes.setRange(0, 59);
        npSeconds.setRange(0, 59);

        npMinutes.setSpeed(75);
        npSeconds.setSpeed(75);

        Integer min = Integer.valueOf(time.substring(0, 2));
        Integer sec = Integer.valueOf(time.substring(3, 5));

        npMinutes.setCurrent(min);
        npSeconds.setCurrent(sec);

        final SC2Dialog numberPickerDialog = new SC2Dialog(mContext);
        numberPickerDialog.setTitle(R.string.general_selectTime)
                .setPositiveButton(R.string.general_btn_ok, new View.OnClickListener() {
                    public void onClick(View v) {
                        // The Date is only a carrier for the mm:ss pattern; with both values below
                        // 60, picking 3 and 25 writes "03:25" back to the row's label.
                        Date timing = new Date(0, 0, 0, 0, npMinutes.getCurrent(), npSeconds.getCurrent());
                        SimpleDateFormat formater = new SimpleDateFormat("mm:ss");

                        String timeInSeconds = formater.format(timing);
                        npTextView.setText(timeInSeconds);
                        numberPickerDialog.dismiss();

                    }
                })
                .setNegativeButton(R.string.general_btn_cancel, new View.OnClickListener() {
                    public void onClick(View v) {
                        numberPickerDialog.cancel();
                    }
                }).setView(numberPickerDialogView).show();
    }

    /**
     * Builds the information page and its race and versus menus. The selected-state ActionItems
     * are shared: the race menu holds the three race items, and each versus menu built later
     * reuses them next to the unselected variants.
     */
    private void prepateViewEditBuildOrderInformation() {
        viewBuildOrderInformation = mInflater.inflate(R.layout.bo_detailviewedit_buildorderinformation, null);

        btRace = (Button) viewBuildOrderInformation.findViewById(R.id.bo_detailviewedit_buildorderinformation_button_race);
        btVersus = (Button) viewBuildOrderInformation.findViewById(R.id.bo_detailviewedit_buildorderinformation_button_versus);
        btTags = (Button) viewBuildOrderInformation.findViewById(R.id.bo_detailviewedit_buildorderinformation_b_tags);

        etTitle = (EditText) viewBuildOrderInformation.findViewById(R.id.bo_detailviewedit_buildorderinformation_et_title);
        etAuthor = (EditText) viewBuildOrderInformation.findViewById(R.id.bo_detailviewedit_buildorderinformation_et_author);
        etSource = (EditText) viewBuildOrderInformation.findViewById(R.id.bo_detailviewedit_buildorderinformation_et_source);
        etSummary = (EditText) viewBuildOrderInformation.findViewById(R.id.bo_detailviewedit_buildorderinformation_et_summary);
        etDescription = (EditText) viewBuildOrderInformation
                .findViewById(R.id.bo_detailviewedit_buildorderinformation_et_description);

        // The same 0.55 icon scale is used by setupBtRace, setupBtVersus and setupBtVersusNew, so
        // the button icons and menu icons stay the same size.
        double scaleFactorIcons = 0.55;
        final Drawable iconTerran = buildOrderManager.getScaledDrawable(getResources().getDrawable(R.drawable.ic_terra_selected),
                scaleFactorIcons);
        final Drawable iconProtoss = buildOrderManager.getScaledDrawable(getResources().getDrawable(R.drawable.ic_toss_selected),
                scaleFactorIcons);
        final Drawable iconZerg = buildOrderManager.getScaledDrawable(getResources().getDrawable(R.drawable.ic_zerg_selected),
                scaleFactorIcons);
        final Drawable iconRandom = buildOrderManager.getScaledDrawable(getResources().getDrawable(R.drawable.ic_random_selected),
                scaleFactorIcons);

        final Drawable iconTerranUnselected = buildOrderManager.getScaledDrawable(getResources().getDrawable(R.drawable.ic_terra_unselected), scaleFactorIcons);
        final Drawable iconProtossUnselected = buildOrderManager.getScaledDrawable(getResources().getDrawable(R.drawable.ic_toss_unselected), scaleFactorIcons);
        final Drawable iconZergUnselected = buildOrderManager.getScaledDrawable(getResources().getDrawable(R.drawable.ic_zerg_unselected), scaleFactorIcons);
        final Drawable iconRandomUnselected = buildOrderManager.getScaledDrawable(getResources().getDrawable(R.drawable.ic_random_unselected), scaleFactorIcons);

        final ActionItem aiTerran = new ActionItem();
        aiTerran.setTitle(raceArrayLocalized[0]);
        aiTerran.setIcon(iconTerran);

        final ActionItem aiProtoss = new ActionItem();
        aiProtoss.setTitle(raceArrayLocalized[1]);
        aiProtoss.setIcon(iconProtoss);

        final ActionItem aiZerg = new ActionItem();
        aiZerg.setTitle(raceArrayLocalized[2]);
        aiZerg.setIcon(iconZerg);

        final ActionItem aiRandom = new ActionItem();
        // The Random title comes from versusArrayLocalized because raceArrayLocalized has only
        // three entries.
        aiRandom.setTitle(versusArrayLocalized[3]);
        aiRandom.setIcon(iconRandom);

        final ActionItem aiTerranUnselected = new ActionItem();
        aiTerranUnselected.setTitle(versusArrayLocalized[0]);
        aiTerranUnselected.setIcon(iconTerranUnselected);
        final ActionItem aiProtossUnselected = new ActionItem();
        aiProtossUnselected.setTitle(versusArrayLocalized[1]);
        aiProtossUnselected.setIcon(iconProtossUnselected);
        final ActionItem aiZergUnselected = new ActionItem();
        aiZergUnselected.setTitle(versusArrayLocalized[2]);
        aiZergUnselected.setIcon(iconZergUnselected);
        final ActionItem aiRandomUnselected = new ActionItem();
        aiRandomUnselected.setTitle(versusArrayLocalized[3]);
        aiRandomUnselected.setIcon(iconRandomUnselected);

        // Menu positions 0 to 2 follow raceArray order; the handler below relies on that mapping.
        quickActionRace = new QuickAction(mContext);
        quickActionRace.addActionItem(aiTerran);
        quickActionRace.addActionItem(aiProtoss);
        quickActionRace.addActionItem(aiZerg);

        quickActionRace.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            public void onItemClick(QuickAction source, int position, int actionId) {
                // A new race updates the stored name, the button and productionItems. Rows already
                // on screen keep their production text; only the chooser list and defaults for new
                // rows change.
                switch (position) {
                case 0:
                    race = raceArray[0];
                    setupBtRace(0);
                    setProductionItems(0);
                    break;
                case 1:
                    race = raceArray[1];
                    setupBtRace(1);
                    setProductionItems(1);
                    break;
                case 2:
                    race = raceArray[2];
                    setupBtRace(2);
                    setProductionItems(2);
                    break;
                }
            }
        });

        btRace.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                quickActionRace.show(v);
                quickActionRace.setAnimStyle(5);
            }
        });

        btVersus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new QuickAction is built on each click so every entry shows the icon for its
                // current flag; positions stay Terran, Protoss, Zerg, Random whichever icon
                // variant is used.
                quickActionVersus = new QuickAction(mContext);

                if (versusTerran) {
                    quickActionVersus.addActionItem(aiTerranUnselected);
                } else {
                    quickActionVersus.addActionItem(aiTerran);
                }
                if (versusProtoss) {
                    quickActionVersus.addActionItem(aiProtossUnselected);
                } else {
                    quickActionVersus.addActionItem(aiProtoss);
                }
                if (versusZerg) {
                    quickActionVersus.addActionItem(aiZergUnselected);
                } else {
                    quickActionVersus.addActionItem(aiZerg);
                }
                if (versusRandom) {
                    quickActionVersus.addActionItem(aiRandomUnselected);
                } else {
                    quickActionVersus.addActionItem(aiRandom);
                }

                quickActionVersus.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                    public void onItemClick(QuickAction source, int position, int actionId) {
                        switch (position) {
                        case 0:
                            // Each toggle clears a set flag or sets a clear one. Clearing the last
                            // remaining flag is undone with a toast, for example with only Zerg
                            // selected, tapping Zerg leaves Zerg selected.
                            if (versusTerran) {
                                versusTerran = false;
                                if (!versusTerran && !versusProtoss && !versusZerg && !versusRandom) {
                                    Toast.makeText(mContext, getString(R.string.boDvEditViewPagerNoVersus), Toast.LENGTH_SHORT)
                                            .show();
                                    versusTerran = true;
                                }
                            }
                            else {
                                versusTerran = true;
                            }
                            setupBtVersusNew();
                            break;
                        case 1:
                            if (versusProtoss) {
                                versusProtoss = false;
                                if (!versusTerran && !versusProtoss && !versusZerg && !versusRandom) {
                                    Toast.makeText(mContext, getString(R.string.boDvEditViewPagerNoVersus), Toast.LENGTH_SHORT)
                                            .show();
                                    versusProtoss = true;
                                }
                            }
                            else {
                                versusProtoss = true;
                            }
                            setupBtVersusNew();
                            break;
                        case 2:
                            if (versusZerg) {
                                versusZerg = false;
                                if (!versusTerran && !versusProtoss && !versusZerg && !versusRandom) {
                                    Toast.makeText(mContext, getString(R.string.boDvEditViewPagerNoVersus), Toast.LENGTH_SHORT)
                                            .show();
                                    versusZerg = true;
                                }
                            }
                            else {
                                versusZerg = true;
                            }
                            setupBtVersusNew();
                            break;
                        case 3:
                            if (versusRandom) {
                                versusRandom = false;
                                if (!versusTerran && !versusProtoss && !versusZerg && !versusRandom) {
                                    Toast.makeText(mContext, getString(R.string.boDvEditViewPagerNoVersus), Toast.LENGTH_SHORT)
                                            .show();
                                    versusRandom = true;
                                }
                            }
                            else {
                                versusRandom = true;
                            }
                            setupBtVersusNew();
                            break;
                        }
                    }
                });

                quickActionVersus.show(v);
                quickActionVersus.setAnimStyle(5);
            }
        });

        btTags.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tagFilterDialog();
            }
        });

    }

    private void createEditBuildOrderReplays() {
        viewBuildOrderReplay = mInflater.inflate(R.layout.bo_detailviewedit_buildorderreplays, null);

        llBuildOrderReplayItem = (LinearLayout) viewBuildOrderReplay
                .findViewById(R.id.bo_detailviewedit_buildorderreplays_layout);

        View.OnClickListener addViewClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                llBuildOrderReplayItem.addView(addReplayItem("", "http://", ""));
                // The scroll view is looked up on each add click and kept in the field for the
                // posted runnable, which scrolls after the new row is laid out.
                scrollviewBuildOrderReplay = (ScrollView) viewBuildOrderReplay
                        .findViewById(R.id.bo_detailviewedit_buildorderreplays_sv);
                scrollviewBuildOrderReplay.post(new Runnable() {

                    public void run() {
                        scrollviewBuildOrderReplay.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        };

        ImageView ivAddItem = (ImageView) viewBuildOrderReplay.findViewById(R.id.bo_detailviewedit_buildorderreplays_add);
        TextView tvAddItem = (TextView) viewBuildOrderReplay.findViewById(R.id.bo_detailviewedit_buildorderreplays_tvadd);

        ivAddItem.setOnClickListener(addViewClickListener);
        tvAddItem.setOnClickListener(addViewClickListener);

        replayItems = mContext.getResources().getStringArray(R.array.hoster);
    }

    /**
     * Inflating with the list as parent but without attaching gives the row the LinearLayout's
     * layout params; the caller adds it. hoster may be empty, meaning the first hoster entry.
     */
    private View addReplayItem(final String hoster, String url, String replaytitle) {
        final View replayItemTemplate = mInflater.inflate(R.layout.bo_detailviewedit_buildorderreplays_item,
                llBuildOrderReplayItem, false);

        ImageView ivDelete = (ImageView) replayItemTemplate.findViewById(R.id.bo_detailviewedit_buildorderreplays_item_delete);
        ivDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                llBuildOrderReplayItem.removeView(replayItemTemplate);
            }
        });

        final Button btHoster = (Button) replayItemTemplate.findViewById(R.id.bo_detailviewedit_buildorderreplays_item_hoster);
        btHoster.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                final SC2Dialog replayDialog = new SC2Dialog(mContext);

                View replayView = mInflater.inflate(R.layout.bo_detailviewedit_production, null);

                ListView lvReplay = (ListView) replayView.findViewById(R.id.bo_detailviewedit_production_lv);

                // The highlight starts from the hoster given when the row was built; the matching
                // loop below updates it to the button's current text.
                String highlightedReplay = hoster;
                String[] replayCategory = {getString(R.string.general_www), getString(R.string.general_vod),
                        getString(R.string.general_sc2Replay)};

                final AdvancedSimpleListAdapter replayAdapter = new AdvancedSimpleListAdapter(mContext, replayItems, replayCategory,
                        highlightedReplay);
                lvReplay.setAdapter(replayAdapter);

                lvReplay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        boolean close = true;
                        for (int i = 0; i < replayCategory.length; i++) {
                            // Entries equal to a localized category label are headers and keep the
                            // dialog open, as in the production chooser.
                            if (replayItems[position].equals(replayCategory[i])) {
                                close = false;
                                break;
                            }
                        }

                        if (close) {
                            btHoster.setText(replayItems[position]);
                            replayDialog.dismiss();
                        }

                    }
                });

                // Uses the same normalization as the production chooser, removing case,
                // underscores, whitespace, parentheses and '|', to scroll to and highlight the
                // current hoster.
                for (int i = 0; i < replayItems.length; i++) {
                    String fitReplay = btHoster.getText().toString().replaceAll("[_|-|\\s|(|)]*", "").toLowerCase();
                    String fitReplayItem = replayItems[i].replaceAll("[_|-|\\s|(|)]*", "").toLowerCase();

                    if (fitReplay.equals(fitReplayItem)) {
                        lvReplay.setSelection(i);
                        replayAdapter.setHighlightedProduction(btHoster.getText().toString());
                        break;
                    }
                }

                replayDialog.setTitle(R.string.general_chooseHoster)
                        .setPositiveButton(R.string.general_btn_close, new View.OnClickListener() {
                            public void onClick(View v) {
                                replayDialog.dismiss();
                            }
                        }).setView(replayView).show();
            }
        });

        if (hoster.equals("")) {
            btHoster.setText(replayItems[0]);
        }
        else {
            btHoster.setText(hoster);
        }

        EditText etUrl = (EditText) replayItemTemplate.findViewById(R.id.bo_detailviewedit_buildorderreplays_item_url);
        etUrl.setText(url);

        EditText etReplaytitle = (EditText) replayItemTemplate.findViewById(R.id.bo_detailviewedit_buildorderreplays_item_replaytitle);
        etReplaytitle.setText(replaytitle);

        return replayItemTemplate;
    }

    /**
     * Tab to page. Together with the page listener this forms a two-way link; it settles because
     * TabHost ignores setCurrentTab for the tab that is already current.
     */
    private TabHost.OnTabChangeListener createOnTabChangeListener() {
        return new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {

                int position = mTabHost.getCurrentTab();
                mViewPager.setCurrentItem(position);

            }
        };
    }

    /**
     * Page to tab, so swiping the pager also moves the tab indicator. The scroll callbacks are not
     * needed.
     */
    private ViewPager.OnPageChangeListener createOnPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(final int state) {

            }

            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mTabHost.setCurrentTab(position);
            }
        };
    }

    /**
     * race is an index into raceArray; the label comes from versusArrayLocalized, whose first
     * three entries are the same race labels, and the icon is placed on the left. Other values
     * leave the button unchanged.
     */
    private void setupBtRace(int race) {
        double scaleFactorIcons = 0.55;
        switch (race) {
        case 0:
            btRace.setText(versusArrayLocalized[race]);
            Drawable iconTerran = buildOrderManager.getScaledDrawable(getResources().getDrawable(R.drawable.ic_terra_selected),
                    scaleFactorIcons);
            btRace.setCompoundDrawablesWithIntrinsicBounds(iconTerran, null, null, null);
            break;
        case 1:
            btRace.setText(versusArrayLocalized[race]);
            Drawable iconProtoss = buildOrderManager.getScaledDrawable(getResources().getDrawable(R.drawable.ic_toss_selected),
                    scaleFactorIcons);
            btRace.setCompoundDrawablesWithIntrinsicBounds(iconProtoss, null, null, null);
            break;
        case 2:
            btRace.setText(versusArrayLocalized[race]);
            Drawable iconZerg = buildOrderManager.getScaledDrawable(getResources().getDrawable(R.drawable.ic_zerg_selected),
                    scaleFactorIcons);
            btRace.setCompoundDrawablesWithIntrinsicBounds(iconZerg, null, null, null);
            break;
        }
    }

    /**
     * Shows a single opponent: the label for indices 0 to 3 and the matching icon on the right;
     * other values leave the button unchanged.
     */
    @SuppressWarnings("unused")
    private void setupBtVersus(int race) {
        double scaleFactorIcons = 0.55;

        switch (race) {
        case 0:
            btVersus.setText(versusArrayLocalized[race]);
            Drawable iconTerran = buildOrderManager.getScaledDrawable(getResources().getDrawable(R.drawable.ic_terra_selected),
                    scaleFactorIcons);
            btVersus.setCompoundDrawablesWithIntrinsicBounds(null, null, iconTerran, null);
            break;
        case 1:
            btVersus.setText(versusArrayLocalized[race]);
            Drawable iconProtoss = buildOrderManager.getScaledDrawable(getResources().getDrawable(R.drawable.ic_toss_selected),
                    scaleFactorIcons);
            btVersus.setCompoundDrawablesWithIntrinsicBounds(null, null, iconProtoss, null);
            break;
        case 2:
            btVersus.setText(versusArrayLocalized[race]);
            Drawable iconZerg = buildOrderManager.getScaledDrawable(getResources().getDrawable(R.drawable.ic_zerg_selected),
                    scaleFactorIcons);
            btVersus.setCompoundDrawablesWithIntrinsicBounds(null, null, iconZerg, null);
            break;
        case 3:
            btVersus.setText(versusArrayLocalized[race]);
            Drawable iconRandom = buildOrderManager.getScaledDrawable(getResources().getDrawable(R.drawable.ic_random_selected),
                    scaleFactorIcons);
            btVersus.setCompoundDrawablesWithIntrinsicBounds(null, null, iconRandom, null);
            break;
        }
    }

    /**
     * The adapter starts from the current filteredTags. OK replaces filteredTags with the
     * adapter's selection and writes it to the button joined by ", ", for example "Timing, Rush",
     * or the no-tags text when empty; cancel leaves everything unchanged.
     */
    private void tagFilterDialog() {
        String[] saTags = getResources().getStringArray(R.array.tags);
        final TagBaseAdapter tags = new TagBaseAdapter(mContext, saTags, filteredTags);

        View tagsView = LayoutInflater.from(mContext).inflate(R.layout.bo_tab_content_filter, null);

        ListView tagsLv = ((ListView) tagsView.findViewById(R.id.bo_tab_content_filter_lv));
        tagsLv.setAdapter(tags);

        TextView filterTitle = (TextView) tagsView.findViewById(R.id.bo_tab_content_filter_title);
        filterTitle.setText(getString(R.string.general_filterByTags));

        CheckBox filterCB = (CheckBox) tagsView.findViewById(R.id.bo_tab_content_filter_cb);
        filterCB.setClickable(false);
        // The checkbox only shows whether any tag is checked; it is not clickable.
        filterCB.setChecked(tags.itemsChecked());

        final SC2Dialog filterDialog = new SC2Dialog(mContext);
        filterDialog.setPositiveButton(R.string.general_btn_ok, new View.OnClickListener() {
            public void onClick(View v) {
                filterDialog.dismiss();

                filteredTags = tags.getFilteredTags();

                String filter = "";
                for (int i = 0; i < filteredTags.size(); i++) {
                    if (i < filteredTags.size() - 1) {
                        filter = filter + filteredTags.get(i) + ", ";
                    }
                    else {
                        filter = filter + filteredTags.get(i);
                    }
                }

                if (filteredTags.size() != 0) {
                    btTags.setText(filter);
                }
                else {
                    btTags.setText(getString(R.string.general_noTagsSelected));
                }
            }
        }).setNegativeButton(R.string.general_btn_cancel, new View.OnClickListener() {
            public void onClick(View v) {
                filterDialog.cancel();
            }
        }).setView(tagsView).show();

    }

    /**
     * Builds the versus label from the first letter of each selected localized name, joined by "v"
     * in Terran, Protoss, Zerg, Random order, for example Terran and Zerg give "TvZ" with English
     * labels. Then it picks the right-hand icon. Each of the sixteen flag combinations has its own
     * branch.
     */
    private void setupBtVersusNew() {
        String title = "";
        // trenner stays empty until the first selected name is appended, so no "v" appears before
        // the first letter.
        String trenner = "";
        String trennerFilled = "v";

        if (versusTerran) {
            title = versusArrayLocalized[0].substring(0, 1);
            trenner = trennerFilled;
        }
        if (versusProtoss) {
            title = title + trenner + versusArrayLocalized[1].substring(0, 1);
            trenner = trennerFilled;
        }
        if (versusZerg) {
            title = title + trenner + versusArrayLocalized[2].substring(0, 1);
            trenner = trennerFilled;
        }
        if (versusRandom) {
            title = title + trenner + versusArrayLocalized[3].substring(0, 1);
            trenner = trennerFilled;
        }
        // With no flag set the label is "---"; the last branch below gives it the unselected
        // Random icon.
        if (trenner.equals("")) {
            title = "---";
        }

        btVersus.setText(title);

        double scaleFactorIcons = 0.55;

        // A single selected opponent replaces the initial with the full localized name. The pairs
        // Terran+Protoss, Terran+Zerg and Protoss+Zerg get their own pair icons; any other
        // combination with two or more opponents uses the Random icon.
        if (versusTerran && !versusProtoss && !versusZerg && !versusRandom) {
            Drawable icon = buildOrderManager.getScaledDrawable(getResources().getDrawable(R.drawable.ic_terra_selected),
                    scaleFactorIcons);
            btVersus.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
            btVersus.setText(versusArrayLocalized[0]);
        }
        else if (versusTerran && versusProtoss && !versusZerg && !versusRandom) {
            Drawable icon = buildOrderManager.getScaledDrawable(getResources().getDrawable(R.drawable.tp), scaleFactorIcons);
            btVersus.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
        }
        else if (versusTerran && !versusProtoss && versusZerg && !versusRandom) {
            Drawable icon = buildOrderManager.getScaledDrawable(getResources().getDrawable(R.drawable.tz), scaleFactorIcons);
            btVersus.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
        }
        else if (versusTerran && !versusProtoss && !versusZerg && versusRandom) {
            Drawable icon = buildOrderManager.getScaledDrawable(getResources().getDrawable(R.drawable.ic_random_selected),
                    scaleFactorIcons);
            btVersus.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
        }
        else if (versusTerran && versusProtoss && versusZerg && !versusRandom) {
            Drawable icon = buildOrderManager.getScaledDrawable(getResources().getDrawable(R.drawable.ic_random_selected),
                    scaleFactorIcons);
            btVersus.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
        }
        else if (versusTerran && versusProtoss && !versusZerg && versusRandom) {
            Drawable icon = buildOrderManager.getScaledDrawable(getResources().getDrawable(R.drawable.ic_random_selected),
                    scaleFactorIcons);
            btVersus.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
        }
        else if (versusTerran && !versusProtoss && versusZerg && versusRandom) {
            Drawable icon = buildOrderManager.getScaledDrawable(getResources().getDrawable(R.drawable.ic_random_selected),
                    scaleFactorIcons);
            btVersus.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
        }
        else if (versusTerran && versusProtoss && versusZerg && versusRandom) {
            Drawable icon = buildOrderManager.getScaledDrawable(getResources().getDrawable(R.drawable.ic_random_selected),
                    scaleFactorIcons);
            btVersus.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
        }

        else if (!versusTerran && versusProtoss && !versusZerg && !versusRandom) {
            Drawable icon = buildOrderManager.getScaledDrawable(getResources().getDrawable(R.drawable.ic_toss_selected),
                    scaleFactorIcons);
            btVersus.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
            btVersus.setText(versusArrayLocalized[1]);
        }
        else if (!versusTerran && versusProtoss && versusZerg && !versusRandom) {
            Drawable icon = buildOrderManager.getScaledDrawable(getResources().getDrawable(R.drawable.pz), scaleFactorIcons);
            btVersus.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
        }
        else if (!versusTerran && versusProtoss && !versusZerg && versusRandom) {
            Drawable icon = buildOrderManager.getScaledDrawable(getResources().getDrawable(R.drawable.ic_random_selected),
                    scaleFactorIcons);
            btVersus.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
        }
        else if (!versusTerran && versusProtoss && versusZerg && versusRandom) {
            Drawable icon = buildOrderManager.getScaledDrawable(getResources().getDrawable(R.drawable.ic_random_selected),
                    scaleFactorIcons);
            btVersus.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
        }

        else if (!versusTerran && !versusProtoss && versusZerg && !versusRandom) {
            Drawable icon = buildOrderManager.getScaledDrawable(getResources().getDrawable(R.drawable.ic_zerg_selected),
                    scaleFactorIcons);
            btVersus.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
            btVersus.setText(versusArrayLocalized[2]);
        }
        else if (!versusTerran && !versusProtoss && versusZerg && versusRandom) {
            Drawable icon = buildOrderManager.getScaledDrawable(getResources().getDrawable(R.drawable.ic_random_selected),
                    scaleFactorIcons);
            btVersus.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
        }

        else if (!versusTerran && !versusProtoss && !versusZerg && versusRandom) {
            Drawable icon = buildOrderManager.getScaledDrawable(getResources().getDrawable(R.drawable.ic_random_selected),
                    scaleFactorIcons);
            btVersus.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
            btVersus.setText(versusArrayLocalized[3]);
        }
        else if (!versusTerran && !versusProtoss && !versusZerg && !versusRandom) {
            Drawable icon = buildOrderManager.getScaledDrawable(getResources().getDrawable(R.drawable.ic_random_unselected),
                    scaleFactorIcons);
            btVersus.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
        }
    }

    /**
     * END: INFORMATION viewEdit-relevant
     */

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the 500 ms polling so the runnable no longer touches views after the activity is
        // gone, and destroys the AdView if one was created.
        mHandler.removeCallbacks(loadingObserverTask);
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    /**
     * Race and versus share one query; this reads only the first row's race column. The stored
     * race must be one of the three English names, since the search loop has no bound of its own.
     * With no rows, the build order is treated as new and both race and versus come from
     * preferences.
     */
    private void fillRaceInformation(Cursor cursor) {
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            int position = 0;
            while (!cursor.getString(cursor.getColumnIndex("race")).equals(raceArray[position])) {
                position++;
            }

            race = raceArray[position];

            setupBtRace(position);
            setProductionItems(position);
        }
        else {
            // Preference values are indices into raceArray and versusArray; for example a default
            // versus of 3 sets versusRandom and the button shows the localized Random name.
            int defaultRace = PreferenceConnector.getDefaultRace(mContext);
            int defaultVersus = PreferenceConnector.getDefaultVersus(mContext);

            race = raceArray[defaultRace];
            versus = versusArray[defaultVersus];

            setupBtRace(defaultRace);

            switch (defaultVersus) {
            case 0:
                versusTerran = true;
                break;
            case 1:
                versusProtoss = true;
                break;
            case 2:
                versusZerg = true;
                break;
            case 3:
                versusRandom = true;
                break;
            }
            setupBtVersusNew();

            setProductionItems(defaultRace);
        }

        // Only now is the race known, so exactly one build-order-item loader is started here, the
        // Zerg one or the other. It starts after setProductionItems has run, so
        // productionItems is already filled when fillBoItems creates rows. addBuildOrderItem reads
        // productionItems[1] for any row without a production. The check compares the stored
        // English name, not the localized label.
        if (race.equals("Zerg")) {
            getSupportLoaderManager().initLoader(CURSOR_BOITEMS_ZERG, null, this);
        }
        else {
            getSupportLoaderManager().initLoader(CURSOR_BOITEMS_NONZERG, null, this);
        }

        mRaceInformationLoaded = true;
    }

    /**
     * Every row can set one flag; flags are only ever set here, never cleared. With no rows the
     * flags and button are left as they are, so defaults applied by fillRaceInformation are kept.
     */
    private void fillVersusInformation(Cursor cursor) {
        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);

                if (cursor.getString(cursor.getColumnIndex("versus")).equals(versusArray[0])) {
                    versusTerran = true;
                }
                if (cursor.getString(cursor.getColumnIndex("versus")).equals(versusArray[1])) {
                    versusProtoss = true;
                }
                if (cursor.getString(cursor.getColumnIndex("versus")).equals(versusArray[2])) {
                    versusZerg = true;
                }
                if (cursor.getString(cursor.getColumnIndex("versus")).equals(versusArray[3])) {
                    versusRandom = true;
                }
            }
            setupBtVersusNew();
        }

        mVersusInformationLoaded = true;
    }

    /**
     * Copies the stored fields into the edit widgets and the favorite and rating fields. For a new
     * build order, author, favorite and rating come from preferences; the stored integer rating
     * and the preference value share the same doubled scale.
     */
    private void fillBoInformation(Cursor cursor) {
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            etTitle.setText(cursor.getString(cursor.getColumnIndex("title")));
            etAuthor.setText(cursor.getString(cursor.getColumnIndex("author")));
            etSource.setText(cursor.getString(cursor.getColumnIndex("source")));
            etSummary.setText(cursor.getString(cursor.getColumnIndex("summary")));
            etDescription.setText(cursor.getString(cursor.getColumnIndex("description")));
            favorite = cursor.getInt(cursor.getColumnIndex("favorite"));
            rating = cursor.getInt(cursor.getColumnIndex("rating")) * 1.0F;
        }
        else {
            etAuthor.setText(PreferenceConnector.getDefaultAuthor(mContext));

            boolean tempFavorite = PreferenceConnector.getDefaultFavorite(mContext);

            if (!tempFavorite) {
                favorite = 0;
            }
            else {
                favorite = 1;
            }

            rating = PreferenceConnector.getDefaultRating(mContext) * 1.0F;
        }

        // On tablets the action bar is rebuilt now that favorite is known, so it offers like or
        // dislike correctly.
        if (mTablet) {
            setupActionBar();
        }

        mBoInformationLoaded = true;
    }

    /**
     * Tags come from column 0. "edited" and one game-version tag are removed before the button
     * label is built and appended again afterwards, so save() writes them back. For example,
     * Timing, sc2_addon_1, edited shows "Timing" and leaves the list as Timing, sc2_addon_1,
     * edited. With no rows nothing changes.
     */
    private void fillTags(Cursor cursor) {
        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                filteredTags.add(cursor.getString(0));
            }

            filteredTags.remove("edited");

            String gameversion = "sc2";
            // The else-if chain removes at most one version tag, the first match in sc2,
            // sc2_addon_1, sc2_addon_2 order; if none is present, "sc2" is appended.
            if (filteredTags.remove("sc2")) {
                gameversion = "sc2";
            }
            else if (filteredTags.remove("sc2_addon_1")) {
                gameversion = "sc2_addon_1";
            }
            else if (filteredTags.remove("sc2_addon_2")) {
                gameversion = "sc2_addon_2";
            }

            String filter = "";
            for (int i = 0; i < filteredTags.size(); i++) {
                if (i < filteredTags.size() - 1) {
                    filter = filter + filteredTags.get(i) + ", ";
                }
                else {
                    filter = filter + filteredTags.get(i);
                }
            }

            if (filteredTags.size() != 0) {
                btTags.setText(filter);
            }
            else {
                btTags.setText(getString(R.string.general_noTagsSelected));
            }

            filteredTags.add(gameversion);
            filteredTags.add("edited");
        }

        mTagsLoaded = true;
    }

    /**
     * Literal "null" strings for supply, production and note become empty, so a missing production
     * falls back to productionItems[1]. time is passed as is, because addBuildOrderItem handles
     * "null" itself. Rows are appended in cursor order.
     */
    private void fillBoItems(Cursor cursor) {
        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String supply = cursor.getString(cursor.getColumnIndex("supply"));
                if (supply.equals("null")) {
                    supply = "";
                }

                String production = cursor.getString(cursor.getColumnIndex("production"));
                if (production.equals("null")) {
                    production = "";
                }

                String note = cursor.getString(cursor.getColumnIndex("note"));
                if (note.equals("null")) {
                    note = "";
                }

                String time = cursor.getString(cursor.getColumnIndex("time"));
                llBuildOrderItem.addView(addBuildOrderItem(supply, production, note, time));
            }
        }

        mBoItemsLoaded = true;
    }

    /**
     * Literal "null" values become empty strings; an empty hoster then shows replayItems[0]. Rows
     * are appended in cursor order, which is also the order save() later writes them in.
     */
    private void fillBoReplays(Cursor cursor) {
        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String hoster = cursor.getString(cursor.getColumnIndex("hoster"));
                if (hoster.equals("null")) {
                    hoster = "";
                }

                String url = cursor.getString(cursor.getColumnIndex("link"));
                if (url.equals("null")) {
                    url = "";
                }

                String replaytitle = cursor.getString(cursor.getColumnIndex("replaytitle"));
                if (replaytitle.equals("null")) {
                    replaytitle = "";
                }
                llBuildOrderReplayItem.addView(addReplayItem(hoster, url, replaytitle));
            }
        }

        mBoReplaysLoaded = true;
    }

    /**
     * START: LOADER
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Both race and versus ids build the same query; their callbacks read different columns.
        // An unknown id returns null.
        Loader<Cursor> cursorLoader = null;

        switch (id) {
        case CURSOR_RACEINFORMATION:
            cursorLoader = new CursorLoader(mContext, BoContentProvider.URI_QUERY, null,
                    buildOrderManager.queryStatementRaceVersusForID(boID), null, null);
            break;
        case CURSOR_VERSUSINFORMATION:
            cursorLoader = new CursorLoader(mContext, BoContentProvider.URI_QUERY, null,
                    buildOrderManager.queryStatementRaceVersusForID(boID), null, null);
            break;
        case CURSOR_BOINFORMATION:
            cursorLoader = new CursorLoader(mContext, BoContentProvider.URI_QUERY, null,
                    buildOrderManager.queryStatementBuildOrderInformationForID(boID), null, null);
            break;
        case CURSOR_TAGS:
            cursorLoader = new CursorLoader(mContext, BoContentProvider.URI_QUERY, null,
                    buildOrderManager.queryStatementTagsForID(boID), null, null);
            break;
        case CURSOR_BOITEMS_NONZERG:
            // Non-Zerg items use the general item query; both item queries also take the
            // show-worker preference.
            SC2Log.d(TAG, "BoDetailViewEditItems nonZerg");
            cursorLoader = new CursorLoader(mContext, BoContentProvider.URI_QUERY, null,
                    buildOrderManager.queryStatementBuildorderItemsForID(boID, PreferenceConnector.getShowWorker(mContext)), null,
                    null);
            break;
        case CURSOR_BOITEMS_ZERG:
            SC2Log.d(TAG, "BoDetailViewEditItems Zerg");
            cursorLoader = new CursorLoader(mContext, BoContentProvider.URI_QUERY, null,
                    buildOrderManager.queryStatementBuildorderItemsForZergForID(boID, PreferenceConnector.getShowWorker(mContext)),
                    null, null);
            break;
        case CURSOR_BOREPLAYS:
            cursorLoader = new CursorLoader(mContext, BoContentProvider.URI_QUERY, null,
                    buildOrderManager.queryStatementReplaysForID(boID), null, null);
            break;
        default:
            break;
        }

        return cursorLoader;
    }

    /**
     * Both item loader ids feed the same fill method; only the query behind them differs.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
        case CURSOR_RACEINFORMATION:
            fillRaceInformation(cursor);
            break;
        case CURSOR_VERSUSINFORMATION:
            fillVersusInformation(cursor);
            break;
        case CURSOR_BOINFORMATION:
            fillBoInformation(cursor);
            break;
        case CURSOR_TAGS:
            fillTags(cursor);
            break;
        case CURSOR_BOITEMS_NONZERG:
            fillBoItems(cursor);
            break;
        case CURSOR_BOITEMS_ZERG:
            fillBoItems(cursor);
            break;
        case CURSOR_BOREPLAYS:
            fillBoReplays(cursor);
            break;
        default:
            break;
        }
    }

    /**
     * Nothing to release: the fill methods copy every value out of the cursor into views and
     * fields and keep no reference to it.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * END: LOADER
     */

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        SC2Log.d(TAG, "screen rotated");
    }

    /**
     * Builds one icon-only action-bar button: the title view is hidden and the listener is set on
     * the whole item.
     */
    private View getActionBarView(int imageID, View.OnClickListener ocl) {
        View actionBarItem = getLayoutInflater().inflate(R.layout.action_item_vertical, null);
        ImageView icon = (ImageView) actionBarItem.findViewById(R.id.iv_icon);
        TextView title = (TextView) actionBarItem.findViewById(R.id.tv_title);
        title.setVisibility(View.GONE);
        icon.setImageResource(imageID);

        actionBarItem.setOnClickListener(ocl);

        return actionBarItem;
    }

    /**
     * Rebuilds the tablet action bar from scratch: like or dislike depending on favorite, then
     * rate, then save. The like and dislike handlers call it again so the star icon flips.
     */
    private void setupActionBar() {
        LinearLayout actionBar = (LinearLayout) findViewById(R.id.bo_detailviewedit_actionbar);

        actionBar.removeAllViews();

        // favorite 0 offers the filled star, which likes; otherwise the empty star, which
        // dislikes, matching the overflow menu on phones.
        if (favorite == 0) {
            actionBar.addView(getActionBarView(android.R.drawable.btn_star_big_on, new View.OnClickListener() {
                public void onClick(View v) {
                    favorite = 1;
                    setupActionBar();
                    Toast.makeText(mContext, getString(R.string.general_boLiked), Toast.LENGTH_SHORT).show();
                }
            }));
        }
        else {
            actionBar.addView(getActionBarView(android.R.drawable.btn_star_big_off, new View.OnClickListener() {
                public void onClick(View v) {
                    favorite = 0;
                    setupActionBar();
                    Toast.makeText(mContext, getString(R.string.general_boDisliked), Toast.LENGTH_SHORT).show();
                }
            }));
        }

        actionBar.addView(getActionBarView(R.drawable.rate_star_small_on_3, new View.OnClickListener() {
            public void onClick(View v) {
                final SC2Dialog ratingDialog = new SC2Dialog(mContext);
                final Resources res = getResources();

                View ratingDialogView = mInflater.inflate(R.layout.bo_rating_popup, null);

                RatingBar ratingBar = (RatingBar) ratingDialogView.findViewById(R.id.bo_popup_rating_ratingbar);
                // The same rating logic as the phone overflow menu: the bar shows half the stored
                // value, changes apply at once and cancel restores the value saved here.
                final Float oldRating = rating;
                ratingBar.setRating(rating / 2);
                ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float ratingNew, boolean fromUser) {
                        rating = ratingNew * 2;
                    }
                });

                ratingDialog.setTitle(R.string.general_ratingDialogRatingTitle)
                        .setPositiveButton(R.string.general_ratingDialogPositiveButton, new View.OnClickListener() {
                            public void onClick(View v) {
                                Toast.makeText(mContext, res.getString(R.string.general_ratingDialogRatingSet) + " " + rating.intValue(),
                                        Toast.LENGTH_SHORT).show();
                                ratingDialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.general_ratingDialogNegativeButton, new View.OnClickListener() {
                            public void onClick(View v) {
                                rating = oldRating;
                                ratingDialog.cancel();
                            }
                        }).setView(ratingDialogView).show();
            }
        }));

        actionBar.addView(getActionBarView(R.drawable.ic_menu_save, new View.OnClickListener() {
            public void onClick(View v) {
                // Same guarded background save as the phone overflow menu, including setting
                // mSaved on success and the after-saving preference.
                if (mLoaded) {
                    AsyncTask<Object, Object, Object> saving = new AsyncTask<Object, Object, Object>() {
                        ProgressDialog dialog = ProgressDialog.show(mContext, "", getString(R.string.general_savingBuildorder), true);

                        @Override
                        protected Object doInBackground(Object... params) {
                            try {
                                save();
                                mSaved = true;
                            } catch (Exception e) {
                                dialog.dismiss();
                                return e;
                            }

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Object result) {
                            dialog.dismiss();
                            if (result != null) {
                                Toast.makeText(mContext, getString(R.string.boImport_otherException), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Toast.makeText(mContext, getString(R.string.general_boSaved), Toast.LENGTH_SHORT).show();

                            if (PreferenceConnector.getActionAfterSaving(mContext) != 0) {
                                finish();
                            }
                        }
                    };

                    saving.execute();
                }
                else{
                    Toast.makeText(mContext, getString(R.string.boDvEditViewPagerLoadingInProgress),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }));
    }

    /**
     * ViewPagerAdapter
     * 
     * Responsible for custom implementation of {@link PagerAdapter}.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        /**
         * Serves the three pre-built page views instead of inflating new ones. Because the
         * activity fields keep every page view, text typed into a page survives the pager removing
         * and re-adding it.
         */
        @Override
        public int getCount() {
            return NUM_VIEWPAGER_VIEWS;
        }

        @Override
        public Object instantiateItem(View collection, int position) {
            Object result = null;

            switch (position) {
            case INFORMATIONTAB:
                ((ViewPager) collection).addView(viewBuildOrderInformation, 0);
                result = viewBuildOrderInformation;
                break;
            case BUILDORDERTAB:
                ((ViewPager) collection).addView(viewBuildOrderItem, 0);
                result = viewBuildOrderItem;
                break;
            case REPLAYTAB:
                ((ViewPager) collection).addView(viewBuildOrderReplay, 0);
                result = viewBuildOrderReplay;
                break;
            default:
                result = true;
                break;
            }

            return result;
        }

        @Override
        public void destroyItem(View collection, int position, Object o) {
            // Only detaches the view from the pager; the activity field still holds it for the
            // next instantiateItem.
            View view = (View) o;
            ((ViewPager) collection).removeView(view);
            view = null;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void startUpdate(View view) {
        }

        @Override
        public void finishUpdate(View view) {
        }
        
        /**
         * Returning null means the pager keeps no state of its own to restore; the current page is
         * set from the tab after a restart.
         */
        @Override
        public Parcelable saveState() {
          return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }
}
