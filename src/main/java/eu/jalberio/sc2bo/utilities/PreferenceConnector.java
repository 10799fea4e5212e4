package eu.jalberio.sc2bo.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.WindowManager;

/**
 *         Connector class for Android SharedPreferences
 */
@SuppressWarnings("deprecation")
public class PreferenceConnector {

    /*
    Default Values
     */
    public static final String DEFAULT_COUNTPERPAGE = "10";
    /**
     * Numeric settings whose defaults are Strings are stored as strings and parsed on every read.
     * SharedPreferences throws ClassCastException when a stored value is read with a different
     * type from the one it was written with, so each default's type here must match how its key is
     * written.
     */
    public static final boolean DEFAULT_REFRESHDATAAUTOMATICALLY = false;
    public static final boolean DEFAULT_LOADDATAONSCROLL = false;
    /**
     * With this null default, getNotificationSoundURI returns null until a sound has been stored.
     */
    public static final String DEFAULT_NOTIFICATIONSOUND = null;
    public static final String DEFAULT_NOTIFICATIONSOUNDOFFSET = "5";
    public static final String DEFAULT_HIDEPRODUCTION = "5";
    public static final String DEFAULT_PARSETIME = "10";
    public static final String DEFAULT_REFRESHDATAAFTER = "2";
    public static final String DEFAULT_SUBMITTERNAME = "Anonymous";
    public static final boolean DEFAULT_SHOWSTATUSBAR = false;
    public static final boolean DEFAULT_PARSEWORKER = false;
    public static final int DEFAULT_MENULAYOUT = 0;
    public static final int DEFAULT_LONGCLICKMATHCUP = 2;
    public static final boolean DEFAULT_CONFIRMDELETEBO = true;
    public static final int DEFAULT_DEFAULTTABDETAILVIEW = 0;
    public static final int DEFAULT_TIMEFORMAT = 2;
    public static final boolean DEFAULT_KEEPSCREENON = true;
    public static final int DEFAULT_DEFAULTTABEDITVIEW = 0;
    public static final String DEFAULT_DEFAULTAUTHOR = "Anonymous";
    public static final int DEFAULT_DEFAULTRACE = 0;
    public static final int DEFAULT_DEFAULTVERSUS = 0;
    public static final int DEFAULT_DEFAULTRATING = 0;
    public static final boolean DEFAULT_DEFAULTFAVORITE = false;
    public static final int DEFAULT_ACTIONAFTERSAVING = 1;
    public static final int DEFAULT_DBVERSIONSTORED = 0;
    public static final boolean DEFAULT_FIRSTSTART = true;
    public static final String DEFAULT_DEFAULTMAILDELETEKEY = "";
    public static final int DEFAULT_LASTSTOREDWEBDBID = 0;
    public static final boolean DEFAULT_LOADNEWBOCOUNT = false;
    public static final boolean DEFAULT_SHOWADS = true;
    public static final String DEFAULT_SC2BUILDSUSER = "";
    /**
     * This is stored as a string. getSc2BuildsCode strips hyphens and parses it, so "0" yields 0.
     */
    public static final String DEFAULT_SC2BUILDSCODE = "0";
    public static final boolean DEFAULT_USETTS = true;
    public static final boolean DEFAULT_SHOWWORKER = true;
    public static final int DEFAULT_GAMESPEED = 4;
    public static final boolean DEFAULT_CHOOSEPRODUCTIONSHOWICON = false;
    public static final int DEFAULT_EXPANSIONLEVEL = 1;


    /*
    KEYS to preference Values
     */
    public static final String KEY_COUNTPERPAGE = "countperpage";
    /**
     * These strings are the names the settings are stored under. If one is renamed, values already
     * stored under the old name are no longer read, and the getter falls back to its default.
     */
    public static final String KEY_REFRESHDATAAUTOMATICALLY = "refreshdata";
    public static final String KEY_LOADDATAONSCROLL = "refreshdataonscroll";
    public static final String KEY_NOTIFICATIONSOUND = "notificationsound";
    public static final String KEY_NOTIFICATIONSOUNDOFFSET = "notificationsoundoffset";
    public static final String KEY_HIDEPRODUCTION = "productionhide";
    public static final String KEY_PARSETIME = "parsetime";
    public static final String KEY_REFRESHDATAAFTER = "refreshdatatime";
    public static final String KEY_SUBMITTERNAME = "submittername";
    /**
     * This key has no DEFAULT_ constant; getAppVersion falls back to 0 inline.
     */
    public static final String KEY_APPVERSION = "appversion";
    public static final String KEY_SHOWSTATUSBAR = "showstatusbar";
    public static final String KEY_PARSEWORKER = "parseworker";
    public static final String KEY_MENULAYOUT = "mainmenulayout";
    public static final String KEY_LONGCLICKMATHCUP = "longclickmatchuptext";
    public static final String KEY_CONFIRMDELETEBO = "confirmbuildorderdeletion";
    public static final String KEY_DEFAULTTABDETAILVIEW = "bodetailviewtab";
    public static final String KEY_TIMEFORMAT = "botime";
    public static final String KEY_KEEPSCREENON = "keepscreenon";
    public static final String KEY_DEFAULTTABEDITVIEW = "boeditviewtab";
    public static final String KEY_DEFAULTAUTHOR = "defaultauthor";
    public static final String KEY_DEFAULTRACE = "defaultrace";
    public static final String KEY_DEFAULTVERSUS = "defaultversus";
    public static final String KEY_DEFAULTRATING = "defaultrating";
    public static final String KEY_DEFAULTFAVORITE = "defaultfavorite";
    public static final String KEY_ACTIONAFTERSAVING = "actionaftersaving";
    public static final String KEY_DBVERSIONSTORED = "dbversion";
    public static final String KEY_FIRSTSTART = "firststart";
    public static final String KEY_DEFAULTMAILDELETEKEY = "defaultmaildeletekey";
    public static final String KEY_CHOOSEPRODUCTIONSHOWICON = "editviewshowicon";
    public static final String KEY_LASTSTOREDWEBDBID = "lastwebdbid";
    public static final String KEY_LOADNEWBOCOUNT = "loadnewbocount";
    public static final String KEY_SHOWADS = "showads";
    public static final String KEY_SC2BUILDSUSER = "sc2buildsuser";
    public static final String KEY_SC2BUILDSCODE = "sc2buildscode";
    public static final String KEY_USETTS = "usetts";
    public static final String KEY_SHOWWORKER = "showworker";
    public static final String KEY_GAMESPEED = "gamespeed";
    public static final String KEY_EXPANSIONLEVEL = "expansionlevel";


    /**
     * Get user decision to enable auto refresh of active tasks
     *
     * @param context Context
     * @return boolean
     */
    public static boolean getRefreshDataAutomatically(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(KEY_REFRESHDATAAUTOMATICALLY, DEFAULT_REFRESHDATAAUTOMATICALLY);
    }

    /**
     * Get user decision to enable auto refresh of tasks on scrolling to end of list
     *
     * @param context Context
     * @return boolean
     */
    public static boolean getRefreshDataAutomaticallyOnScroll(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(KEY_LOADDATAONSCROLL, DEFAULT_LOADDATAONSCROLL);
    }

    /**
     * How often to refresh data
     *
     * @param context Context
     * @return int
     */
    public static int getRefreshDataAfter(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The value is stored in seconds and returned in milliseconds, so the default "2" gives
        // 2000. A non-numeric or empty stored string throws NumberFormatException.
        return Integer.valueOf(preferences.getString(KEY_REFRESHDATAAFTER, DEFAULT_REFRESHDATAAFTER)) * 1000;
    }

    /**
     * How many entries should be displayed per page of a
     * task list view
     *
     * @param context Context
     * @return int
     */
    public static int getCountPerPage(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The value is parsed on every call, and a non-numeric stored string throws
        // NumberFormatException.
        return Integer.valueOf(preferences.getString(KEY_COUNTPERPAGE, DEFAULT_COUNTPERPAGE));
    }

    /**
     * Getter for stored appversion
     *
     * @param context Context
     * @return int
     */
    public static int getAppVersion(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when no version has been stored yet.
        return preferences.getInt(KEY_APPVERSION, 0);
    }

    /**
     * Setter for appversion
     *
     * @param context Context
     * @param appversion int
     */
    public static void setAppVersion(Context context, int appversion) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_APPVERSION, appversion);
        // commit() writes synchronously on the calling thread, and its boolean result is not
        // checked.
        editor.commit();
    }


    /**
     * Returns the stored submitter name, or "Anonymous" when none is stored.
     */
    public static String getSubmitterName(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(KEY_SUBMITTERNAME, DEFAULT_SUBMITTERNAME);
    }

    /**
     * Determine if status bar on top of screen should be displayed
     *
     * @param context Context
     * @return boolean
     */
    public static boolean getShowStatusbar(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(KEY_SHOWSTATUSBAR, DEFAULT_SHOWSTATUSBAR);
    }

    /**
     * Determine if SC2 Replays saved to sd card should be parsed
     *
     * @param context Context
     * @return boolean
     */
    public static boolean getParseWorker(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(KEY_PARSEWORKER, DEFAULT_PARSEWORKER);
    }

    /**
     * Time in seconds till parsing
     * replays gets stopped
     *
     * @param context Context
     * @return int
     */
    public static int getParseReplayTime(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The value is returned in seconds as stored, unlike getRefreshDataAfter, which converts
        // to milliseconds.
        return Integer.valueOf(preferences.getString(KEY_PARSETIME, DEFAULT_PARSETIME));
    }

    /**
     * URI to notification sound for friends joining a game
     *
     * @param context Context
     * @return String
     */
    public static String getNotificationSoundURI(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null when no sound has been chosen.
        return preferences.getString(KEY_NOTIFICATIONSOUND, DEFAULT_NOTIFICATIONSOUND);
    }

    /**
     * Setter for Notification Sound
     *
     * @param context Context
     * @param ringTonePath Path
     */
    public static void setNotificationSoundURI(Context context, String ringTonePath) {
        final SharedPreferences.Editor preferenceEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Passing null removes the entry, so the getter falls back to its null default.
        preferenceEditor.putString(KEY_NOTIFICATIONSOUND, ringTonePath);
        preferenceEditor.commit();
    }

    /**
     * Define how many entries since last occurence the production icon stays in editviewlayout
     *
     * @param context Context
     * @return int
     */
    public static int getHideProductionAfter(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // This is parsed from a string like the other string-backed numbers, and a non-numeric
        // value throws NumberFormatException.
        return Integer.valueOf(preferences.getString(KEY_HIDEPRODUCTION, DEFAULT_HIDEPRODUCTION));

    }

    /**
     * Define how many seconds to finish before friend start notification
     * sound should be played
     *
     * @param context Context
     * @return int
     */
    public static int getNotificationSoundOffset(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return Integer.valueOf(preferences.getString(KEY_NOTIFICATIONSOUNDOFFSET, DEFAULT_NOTIFICATIONSOUNDOFFSET));
    }

    /**
     * Get mainmenu layout: old with small text, soft buttons or new with bigger
     * text and no soft buttons
     *
     * @param context Context
     * @return int: 0 for minimalistic, 1 for full menu layout
     */
    public static int getMenuLayout(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // 99 marks a layout that has been neither chosen nor detected, so any stored 0 or 1 skips
        // detection. Storing 99 itself would rerun detection on the next call.
        int menulayout = preferences.getInt(KEY_MENULAYOUT, 99);        //Note: 99 is flag for NOTSET

        if (menulayout == 99) {
            // When both checks pass, the full layout (1) is picked without measuring the display.
            if (DeviceChecker.isHC30() && Compatibility.isTablet(context)) {
                menulayout = 1;
                setMenuLayout(context, menulayout);          //store it so it's done only once
            } else {
                // Display.getHeight is deprecated, which the class-level @SuppressWarnings covers.
                // It reports pixels in the current orientation, so the same device can fall on
                // either side of 800 depending on how it is held at the first call.
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();

                // For example, a display 800 pixels tall or taller gets layout 1, while one 480
                // pixels tall gets 0.
                if (display.getHeight() >= 800) {
                    menulayout = 1;
                } else {
                    menulayout = 0;
                }
                setMenuLayout(context, menulayout);          //store it so it's done only once
            }

        }


        return menulayout;

    }

    /**
     * Setter for Menu layout
     *
     * @param context Context
     * @param menulayout int
     */
    public static void setMenuLayout(Context context, int menulayout) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_MENULAYOUT, menulayout);
        editor.commit();
    }

    /**
     * Get matchup display type in tasklist
     * @param context
     * @return int 0 = Hide, 1 = Text, 2 = Versus Icon
     */
    public static int getLongClickMatchup(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // This setting is stored as an int, unlike the string-backed numeric settings. The default
        // 2 selects the versus icon.
        int clickProperty = preferences.getInt(KEY_LONGCLICKMATHCUP, DEFAULT_LONGCLICKMATHCUP);
        return clickProperty;
    }

    /**
     * Determine if deleting a build order has to be confirmed
     * @param context
     * @return boolean
     */
    public static boolean getConfirmDeleteBo(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean confirmDeletion = preferences.getBoolean(KEY_CONFIRMDELETEBO, DEFAULT_CONFIRMDELETEBO);
        return confirmDeletion;
    }

    /**
     * Get default tab in tasks detail view
     *
     * @param context Context
     * @return int
     */
    public static int getDefaultTabDetailView(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int startTabDetail = preferences.getInt(KEY_DEFAULTTABDETAILVIEW, DEFAULT_DEFAULTTABDETAILVIEW);
        return startTabDetail;
    }

    /**
     * Get replay speed in production view
     * @param context Context
     * @return int
     */
    public static int getGamespeed(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 4 when unset. setGamespeed overwrites it with the last speed used.
        int gamespeed = preferences.getInt(KEY_GAMESPEED, DEFAULT_GAMESPEED);
        return gamespeed;
    }

    /**
     * Set last known replay speed in production view
     * @param context Context
     * @param gamespeed int
     */
    public static void setGamespeed(Context context, int gamespeed) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_GAMESPEED, gamespeed);
        editor.commit();
    }

    /**
     * Get default time format for build orders
     *
     * @param context Context
     * @return int 0=ingame, 1=replay, 2=human readable (default)
     */
    public static int getTimeFormat(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The default 2 gives the human-readable format.
        int timeformat = preferences.getInt(KEY_TIMEFORMAT, DEFAULT_TIMEFORMAT);
        return timeformat;
    }

    /**
     * Determine if screen of detail view should be kept on
     * while displaying build order tasks detail view
     *
     * @param context Context
     * @return boolean
     */
    public static boolean getKeepScreenOn(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean screenOnBehaviour = preferences.getBoolean(KEY_KEEPSCREENON, DEFAULT_KEEPSCREENON);
        return screenOnBehaviour;
    }

    /**
     * Get default tab in tasks edit view
     *
     * @param context Context
     * @return int
     */
    public static int getDefaultTabEditView(Context context) {
        int startTabEdit;
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        startTabEdit = preferences.getInt(KEY_DEFAULTTABEDITVIEW, DEFAULT_DEFAULTTABEDITVIEW);

        return startTabEdit;
    }

    /**
     * Get default author name
     *
     * @param context Context
     * @return String
     */
    public static String getDefaultAuthor(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String defaultauthor = preferences.getString(KEY_DEFAULTAUTHOR, DEFAULT_DEFAULTAUTHOR);
        return defaultauthor;
    }

    /**
     * Get default race
     *
     * @param context Context
     * @return int
     */
    public static int getDefaultRace(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int defaultrace = preferences.getInt(KEY_DEFAULTRACE, DEFAULT_DEFAULTRACE);
        return defaultrace;
    }

    /**
     * Get default versus
     *
     * @param context Context
     * @return int
     */
    public static int getDefaultVersus(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int defaultversus = preferences.getInt(KEY_DEFAULTVERSUS, DEFAULT_DEFAULTVERSUS);
        return defaultversus;
    }

    /**
     * Get default rating
     *
     * @param context Context
     * @return int
     */
    public static int getDefaultRating(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int defaultrating = preferences.getInt(KEY_DEFAULTRATING, DEFAULT_DEFAULTRATING);
        return defaultrating;
    }

    /**
     * Get default value for new Favorites
     *
     * @param context Context
     * @return boolean
     */
    public static boolean getDefaultFavorite(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean defaultfavorite = preferences.getBoolean(KEY_DEFAULTFAVORITE, DEFAULT_DEFAULTFAVORITE);
        return defaultfavorite;
    }

    /**
     * What should happen after a new Build Order
     * has been successfully saved? After saving
     * it can be published to Web Database
     *
     * @param context Context
     * @return int : Defined the behaviour dependent on
     * value:
     *         0 = Keep editing
     *         1 = Switch to detail view
     *         2 = Close & move to list view
     */
    public static int getActionAfterSaving(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The default 1 switches to the detail view after saving.
        int actionaftersaving = preferences.getInt(KEY_ACTIONAFTERSAVING, DEFAULT_ACTIONAFTERSAVING);
        return actionaftersaving;
    }

    /**
     * Is it the first application start?
     *
     * @param context Context
     * @return boolean
     */
    public static boolean getFirstStart(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Stays true until setFirstStart(false) has been committed.
        final boolean firstStart = preferences.getBoolean(KEY_FIRSTSTART, DEFAULT_FIRSTSTART);
        return firstStart;
    }

    /**
     * Setter for first start
     *
     * @param context Context
     * @param firstStart boolean
     */
    public static void setFirstStart(Context context, boolean firstStart) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_FIRSTSTART, firstStart);
        editor.commit();

    }

    /**
     * Getter for stored db version
     *
     * @param context Context
     * @return int
     */
    public static int getDbVersionStored(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when no database version has been stored.
        return preferences.getInt(KEY_DBVERSIONSTORED, DEFAULT_DBVERSIONSTORED);
    }

    /**
     * Setter for db version
     *
     * @param context Context
     * @param dbVersionStored int
     */
    public static void setDbVersionStored(Context context, int dbVersionStored) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_DBVERSIONSTORED, dbVersionStored);
        editor.commit();
    }

    /**
     * Getter for Deletekey of last submitted
     * build order (used for deleting after sharing to web database
     *
     * @param context Context
     * @return String
     */
    public static String getDefaultMailDeletekey(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_DEFAULTMAILDELETEKEY, DEFAULT_DEFAULTMAILDELETEKEY);
    }

    /**
     * Returns boolean if drawables are visible
     * in production choose view list items
     * @param context Context
     * @return boolean
     */
    public static boolean getChooseProductionShowIcon(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_CHOOSEPRODUCTIONSHOWICON, DEFAULT_CHOOSEPRODUCTIONSHOWICON);
    }

    /**
     * Getter for last web db id
     *
     * @param context Context
     * @return int
     */
    public static int getLastStoredWebDbID(Context context) {
        // Returns 0 when no ID has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_LASTSTOREDWEBDBID, DEFAULT_LASTSTOREDWEBDBID);
    }

    /**
     * Setter for last web db id
     *
     * @param context Context
     * @param lastKnownWebDbID
     */
    public static void setLastStoredWebDbID(Context context, int lastKnownWebDbID) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_LASTSTOREDWEBDBID, lastKnownWebDbID);
        editor.commit();
    }

    /**
     * Determine if user prefers to load a total
     * buildorder count
     *
     * @param context Context
     * @return boolean
     */
    public static boolean getLoadNewBoCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_LOADNEWBOCOUNT, DEFAULT_LOADNEWBOCOUNT);
    }

    /**
     * Determine if user wants to see ads
     *
     * @param context Context
     * @return boolean
     */
    public static boolean getShowAds(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_SHOWADS, DEFAULT_SHOWADS);
    }

    /**
     * Determine if workers should be shown
     *
     * @param context Context
     * @return boolean
     */
    public static boolean getShowWorker(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_SHOWWORKER, DEFAULT_SHOWWORKER);
    }

    /**
     * Returns the username used for GET request to the
     * sc2builds Web Database
     *
     * @param context Context
     * @return String
     */
    public static String getSc2BuildsUser(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_SC2BUILDSUSER, DEFAULT_SC2BUILDSUSER);
    }

    /**
     * Returns the code used in combination with the username
     * for the GET request to the sc2builds web database.
     * String will be converted to int before returning
     *
     * @param context Context
     * @return int
     */
    public static int getSc2BuildsCode(Context context) {
        // All hyphens are removed before parsing, so "1234-5678" yields 12345678. A leading minus
        // is dropped too, so the result is never negative. Letters, spaces, an empty string or a
        // value above 2147483647 throw NumberFormatException.
        return Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_SC2BUILDSCODE, DEFAULT_SC2BUILDSCODE).replace("-", ""));
    }

    /**
     * Returns boolean if TTS is enabled
     *
     * @param context Context
     * @return boolean
     */
    public static boolean getUseTTS(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_USETTS, DEFAULT_USETTS);
    }

    /**
     * Stores, if Text to Speech should run
     *
     * @param context Context
     * @param useTTS boolean
     */
    public static void setUseTTS(Context context, boolean useTTS) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_USETTS, useTTS);
        editor.commit();
    }

    /**
     * Stores the expansion level
     *
     * @param context Context
     * @param expansionLevel int
     */
    public static void setExpansionLevel(Context context, int expansionLevel) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_EXPANSIONLEVEL, expansionLevel);
        editor.commit();
    }

    /**
     * Returns the stored expansion level
     *
     * @param context Context
     * @return int
     */
    public static int getExpansionLevel(Context context) {
        // Returns 1 when no level has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_EXPANSIONLEVEL, DEFAULT_EXPANSIONLEVEL);
    }



}
