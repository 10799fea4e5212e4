/*
 * Builds SQLite statement strings for the build order tables (buildorders, race, versus, tags,
 * items, replays) and runs them through the app's content provider. The URI chosen picks the
 * operation: URI_QUERY for reads, URI_UPDATE, URI_DELETE and URI_INSERT for writes, and
 * URI_RESTORE for a background restore. Most reads come in pairs: a queryStatement method that
 * only formats SQL, and a cursor method that hands that text to the provider as the selection
 * argument and returns a cursor the caller must close. Text values are escaped by doubling quotes
 * before they are spliced into single- or double-quoted literals, while numeric ids are formatted
 * in directly. Besides database work it maps expansion levels to and from tag strings, abbreviates
 * matchups, creates folders on external storage, scales bitmaps, checks URLs and shows a changelog
 * dialog, all through the Context held since construction.
 */
package eu.jalberio.sc2bo.utilities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import eu.jalberio.sc2bo.R;
import eu.jalberio.sc2bo.boio.web.json.webdb.JVersus;
import eu.jalberio.sc2bo.contentprovider.BoContentProvider;

import java.io.File;
import java.util.ArrayList;

/**
 * Contains methods for core mechanism of SC2BO.
 * Utilities and Interface to all functionalities.
 */
public class BuildorderManager {

    /** Path to assets internal of application.
     *  **/
    private static final String ASSETS_BUILDORDERS = "buildorders";
    /**
     * Tag for SC2Log messages, taken from the simple class name, so renaming the class changes the
     * log tag.
     */
    private static final String LOGTAG = BuildorderManager.class.getSimpleName();

    // Google AdMob Publisher Account
    public static final String ADMOBPUBLISHERID = "***REMOVED***";
    public static final String CMCDEVURL = "market://search?q=pub:examplepublisher";
    public static final String SC2BOMAIL = "contact@mail.example";
    public static final String SC2BOMARKETURI = "market://details?id=eu.jalberio.sc2bo";
    public static final String SC2BOTWITTERURL = "https://twitter.com//example_account";
    public static final String SC2BOGOOGLEPLAYURL = "https://play.google.com/store/apps/details?id=eu.jalberio.sc2bo";
    public static final String PAYPALURL = "https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=YOUR_HOSTED_BUTTON_ID";
    public static final String YOUTUBEVIDEO = "http://www.youtube.com/watch?v=XHKxdc4CmFw";

    // Defines for the game races and matchups => race vs versus[]
    public static final int TERRAN = 0;
    /**
     * Race ids TERRAN through RANDOM are the values getProductionsForRaceID switches on; RANDOM
     * and any other id match no case there and yield an empty array.
     */
    public static final int PROTOSS = 1;
    public static final int ZERG = 2;
    public static final int RANDOM = 3;

    public static final String INTENT_EXTRA_EXPANSIONLEVEL = "el";

    /**
     * EXPANSIONLEVEL_DEFAULT equals EXPANSIONLEVEL_HOTS. EXPANSIONLEVEL_NOTSET matches none of the
     * three levels, so setExpansionLevel adds no tag for it and getExpansionLevelStringForInt
     * falls back to the HOTS tag.
     */
    public static final int EXPANSIONLEVEL_DEFAULT = 1;
    public static final int EXPANSIONLEVEL_NOTSET = 99;
    public static final int EXPANSIONLEVEL_WOL = 0;
    public static final int EXPANSIONLEVEL_HOTS = 1;
    public static final int EXPANSIONLEVEL_LOTV = 2;
    /**
     * Tag strings stored in the tags table; WOL, HOTS and LOTV map one to one onto these in
     * setExpansionLevel, getExpansionLevelStringForInt and getExpansionLevel.
     */
    public static final String EXPANSIONLEVEL_WOL_TAG = "sc2";
    public static final String EXPANSIONLEVEL_HOTS_TAG = "sc2_addon_1";
    public static final String EXPANSIONLEVEL_LOTV_TAG = "sc2_addon_2";

    /**
     * Resources of the caller's Context, used to load the race production string arrays.
     */
    private Resources res;
    /**
     * Read once, when the class is initialized; every mount check in createDirOnSdCard compares
     * against this stored value rather than the current state.
     */
    private static final String SDC_STATE = Environment.getExternalStorageState();
    /**
     * Holds the result of the most recent mkdir in createDirOnSdCard and stays false if storage
     * was never writable.
     */
    private Boolean sdcCreatedDir = false;
    /**
     * External storage root, fixed per instance at construction; every folder from
     * createDirOnSdCard is created under it.
     */
    private File sdcard = Environment.getExternalStorageDirectory();
    private AssetProvider assetProvider;
    private Context context;
    /**
     * db and dbHelper are assigned only in writeInteralBuildordersToDatabase.
     */
    private DbHelper dbHelper;
    private SQLiteDatabase db;


    /**
     * Keeps the caller's Context for every provider call and loads its Resources for the
     * production arrays.
     */
    public BuildorderManager(Context contextCaller, AssetManager manger) {
        this.assetProvider = AssetProvider.getInstance(manger);
        this.context = contextCaller;
        this.res = this.context.getResources();

        // Listing files of assest-dir
        assetProvider.getFiles(null);
    }

    /**
     * Opens the database and lists the internal build order asset files.
     *
     */

    public void writeInteralBuildordersToDatabase() {
        dbHelper = new DbHelper(this.context);
        db = dbHelper.getWritableDatabase();
        String[] buildOrders = assetProvider.getFiles(BuildorderManager.ASSETS_BUILDORDERS);
        // A null listing from getFiles skips the loop; the handle and helper are closed below in
        // either case, handle first, then helper.
        if (buildOrders != null) {
            for (String buildorder: buildOrders) {
            }
        }
        db.close();
        dbHelper.close();
    }

    public void showChangelogDialog() {

        final String changelog = context.getString(R.string.general_changelog);

        // Declared final so the anonymous click listener can dismiss this same dialog; the neutral
        // close button is the only button set on it.
        final SC2Dialog changelogDialog = new SC2Dialog(context);
        changelogDialog.setTitle(R.string.prefChangelogTitle)
        .setNeutralButton(R.string.general_btn_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changelogDialog.dismiss();
            }
        })
        .setLinkifiedMessage(changelog)
        .show();
    }

    /**
     * Builds a SELECT for build orders whose race, versus, title and author each contain the given
     * text as a substring, and which also carry every tag in tagToFilter: the given expansion
     * level tag plus Cloud and Import. Title and author must both match, unlike the OR used for
     * title and summary in queryStatementMatchupQuery.
     */
    public String queryStatementWebDbBoDuplicatesQuery(final String race, final String versus, final String title, final String author, final String expansionLevel) {
        String query = new String();
        String duplicatesQuery = new String();
        String tagsString = " ";
        ArrayList<String> tagToFilter = new ArrayList<String>();

        // Append tag
        tagToFilter.add(expansionLevel);

        tagToFilter.add("Cloud");
        tagToFilter.add("Import");

        // Each tag becomes a subquery test joined by AND, the last without it; with expansionLevel
        // sc2_addon_1 the text reads "sc2_addon_1" IN (SELECT tag FROM tags WHERE b._id = id_bo )
        // AND "Cloud" IN (...) AND "Import" IN (...).
        for (int i=0; i < tagToFilter.size(); i++) {
            if (i != tagToFilter.size() - 1) {
                tagsString += String.format("\"%s\" IN (SELECT %s FROM %s WHERE b.%s = %s ) AND ", fitDoubleQuoted(tagToFilter.get(i)), "tag", "tags", "_id", "id_bo");
            } else {
                tagsString += String.format("\"%s\" IN (SELECT %s FROM %s WHERE b.%s = %s )", fitDoubleQuoted(tagToFilter.get(i)), "tag", "tags", "_id", "id_bo");
            }
        }
        // This trailing AND links the tag tests to the parenthesised title and author test, which
        // the WHERE format places directly after tagsString.
        tagsString += " AND ";

        // DISTINCT is needed because the FROM joins the tags table as t, which repeats each build
        // order once per tag row.
        String q_select = String.format("SELECT DISTINCT b.%s AS %s, b.%s AS %s, b.%s AS %s, b.%s AS %s, b.%s as %s ",
                "_id", "_id",
                "title", "title",
                "rating", "rating",
                "favorite", "favorite",
                "summary", "summary");
        String q_from_tags_on = String.format("FROM %s AS b, %s AS r, %s AS v, %s AS t ",
                "buildorders", "race", "versus", "tags");
        // Every value sits inside a double-quoted LIKE pattern, so fitDoubleQuoted doubles its
        // double quotes: a "b" becomes "%a ""b""%". An empty race or versus gives "%%" and matches
        // any value. Results list favourites first, then higher rating, then title A to Z.
        String q_where_tags_on = String.format("WHERE b.%s = r.%s AND b.%s = v.%s AND b.%s = t.%s AND r.%s LIKE \"%%%s%%\" AND v.%s LIKE \"%%%s%%\" AND %s(b.%s LIKE \"%%%s%%\" AND b.%s LIKE \"%%%s%%\") ORDER BY %s DESC, %s DESC, %s ASC;",
                "_id", "id_bo",
                "_id", "id_bo",
                "_id", "id_bo",
                "race", fitDoubleQuoted(race),
                "versus", fitDoubleQuoted(versus),
                tagsString,
                "title", fitDoubleQuoted(title),
                "author", fitDoubleQuoted(author),
                "favorite", "rating", "title");

        String duplicatesQueryFull = q_select + q_from_tags_on + q_where_tags_on;

        return duplicatesQueryFull;
    }


    /**
     * Builds the list query for a race and versus filter, a free-text constraint matched against
     * title or summary, and optional required tags; the tags variant is chosen only for a
     * non-empty list.
     */
    public String queryStatementMatchupQuery(final String race, final String versus, String constraint, ArrayList<String> tags) {
        Boolean TAGS_ON = false;
        String query;
        String tagsString = new String();
        String tagTeaser = new String();

        // Check if tags are (to be) included in query or null(/empty)
        if (!(constraint instanceof String)) {
            // instanceof is false for null, so a null constraint becomes empty; an empty
            // constraint gives LIKE "%%", which matches every non-null title or summary.
            constraint = "";
        }
        // Escape double quotes of the search text for the quoted LIKE patterns
        constraint = constraint.replace("\"", "\"\"");
        // A null or empty tags list leaves TAGS_ON false and the query omits the tags table. For
        // tags [sc2_addon_1, Cloud] the string requires both: "sc2_addon_1" IN (SELECT tag FROM
        // tags WHERE b._id = id_bo ) AND "Cloud" IN (...) AND.
        if (tags instanceof ArrayList && tags.size() > 0) {
            TAGS_ON = true;
            tagsString = " ";
            for (int i=0; i < tags.size(); i++) {
                if (i != tags.size() - 1) {
                    tagsString += String.format("\"%s\" IN (SELECT %s FROM %s WHERE b.%s = %s ) AND ", fitDoubleQuoted(tags.get(i)), "tag", "tags", "_id", "id_bo");
                } else {
                    tagsString += String.format("\"%s\" IN (SELECT %s FROM %s WHERE b.%s = %s )", fitDoubleQuoted(tags.get(i)), "tag", "tags", "_id", "id_bo");
                }
            }
            tagsString += " AND ";
        }

        String q_select = String.format("SELECT DISTINCT b.%s AS %s, b.%s AS %s, b.%s AS %s, b.%s AS %s, b.%s as %s ",
                "_id", "_id",
                "title", "title",
                "rating", "rating",
                "favorite", "favorite",
                "summary", "summary");
        // Without tags only buildorders, race and versus are joined; the format has three
        // placeholders, so String.format ignores the fourth argument.
        String q_from_tags_off = String.format("FROM %s AS b, %s AS r, %s AS v ",
            "buildorders", "race", "versus", "tags");
        // With tags, t is joined as well, multiplying rows per tag; the DISTINCT in q_select
        // collapses them back to one row per build order.
        String q_from_tags_on = String.format("FROM %s AS b, %s AS r, %s AS v, %s AS t ",
                "buildorders", "race", "versus", "tags");
        String q_where_tags_off = String.format("WHERE b.%s = r.%s AND b.%s = v.%s AND r.%s LIKE \"%%%s%%\" AND v.%s LIKE \"%%%s%%\" AND (b.%s LIKE \"%%%s%%\" OR b.%s LIKE \"%%%s%%\") ORDER BY %s DESC, %s DESC, %s ASC;",
                "_id", "id_bo", 
                "_id", "id_bo", 
                "race", fitDoubleQuoted(race),
                "versus", fitDoubleQuoted(versus), 
                "title", constraint, 
                "summary", constraint, 
                "favorite", "rating", "title");
        // tagsString is spliced in right before the opening parenthesis, so its trailing AND ties
        // the tag tests to the title or summary test.
        String q_where_tags_on = String.format("WHERE b.%s = r.%s AND b.%s = v.%s AND b.%s = t.%s AND r.%s LIKE \"%%%s%%\" AND v.%s LIKE \"%%%s%%\" AND %s(b.%s LIKE \"%%%s%%\" OR b.%s LIKE \"%%%s%%\") ORDER BY %s DESC, %s DESC, %s ASC;",
                "_id", "id_bo",
                "_id", "id_bo",
                "_id", "id_bo",
                "race", fitDoubleQuoted(race),
                "versus", fitDoubleQuoted(versus),
                tagsString,
                "title", constraint,
                "summary", constraint,
                "favorite", "rating", "title");

        // Tags filled on Condition while not null
        query = TAGS_ON ? q_select + q_from_tags_on + q_where_tags_on
                                  : q_select + q_from_tags_off + q_where_tags_off;

        return query;
    }

    /**
     * Query statement for single buildorder items.
     */
    public String queryStatementBuildorderItemsForID(final int boID, final boolean withWorker) {
        // Joins items to their build order and sorts by supply ascending. Without workers, rows
        // whose production is exactly SCV, Probe or Drone are left out; a Protoss order keeps its
        // Pylon rows but drops every Probe row.
        String query = withWorker ? String.format("SELECT b.%s, i.%s, i.%s, i.%s, i.%s FROM %s AS i, %s AS b WHERE i.%s=b.%s AND b.%s=\"%d\" ORDER BY i.%s ASC;", "_id", "supply", "time", "production", "note", "items", "buildorders", "id_bo", "_id", "_id", boID, "supply"):
            String.format("SELECT b.%s, i.%s, i.%s, i.%s, i.%s FROM %s AS i, %s AS b WHERE i.%s=b.%s AND b.%s=\"%d\" AND i.%s <> \"%s\" AND i.%s <> \"%s\" AND i.%s <> \"%s\" ORDER BY i.%s ASC;", "_id", "supply", "time", "production", "note", "items", "buildorders", "id_bo", "_id", "_id", boID, "production", "SCV", "production", "Probe", "production", "Drone", "supply");

        return query;
    }

    /**
     * Cursor single buildorder items.
     */
    public Cursor cursorBuildorderItemsForID(final int boID, final boolean withWorker) {
        // The raw SQL goes to the provider as the selection argument with a null projection; the
        // caller owns the returned cursor and must close it. The other cursor methods below follow
        // the same pattern.
        Cursor cursBoItems = context.getContentResolver().query(BoContentProvider.URI_QUERY, null, queryStatementBuildorderItemsForID(boID, withWorker), null, null);
        return cursBoItems;
    }

    /**
     * Compatibility for zerg pull of drones
     */
    public String queryStatementBuildorderItemsForZergForID(final int boID, final boolean withWorker) {
        // Unlike queryStatementBuildorderItemsForID, this orders by the item row id rather than by
        // supply, and without workers it drops only Drone rows.
        String query = withWorker ? String.format("SELECT b.%s, i.%s, i.%s, i.%s, i.%s FROM %s AS i, %s AS b WHERE i.%s=b.%s AND b.%s=\"%d\" ORDER BY i.%s ASC;", "_id", "supply", "time", "production", "note", "items", "buildorders", "id_bo", "_id", "_id", boID, "_id"):
            String.format("SELECT b.%s, i.%s, i.%s, i.%s, i.%s FROM %s AS i, %s AS b WHERE i.%s=b.%s AND b.%s=\"%d\" AND i.%s <> \"%s\" ORDER BY i.%s ASC;", "_id", "supply", "time", "production", "note", "items", "buildorders", "id_bo", "_id", "_id", boID, "production", "Drone", "_id");

        return query;
    }

    public Cursor cursorBuildorderItemsForZergForID(final int boID, final boolean withWorker) {
        Cursor cursBoItems = context.getContentResolver().query(BoContentProvider.URI_QUERY, null, queryStatementBuildorderItemsForZergForID(boID, withWorker), null, null);
        return cursBoItems;
    }

    public String queryStatementBuildOrderInformationForID(int boId) {

        // Reads the buildorders table alone, so it returns at most one row with the build order's
        // own fields.
        String query = String.format("SELECT b.%s, b.%s, b.%s, b.%s, b.%s, b.%s, b.%s, b.%s FROM %s as b WHERE b.%s =\"%d\";",
                "_id",
                "title", 
                "rating", 
                "favorite", 
                "source",
                "author", 
                "description", 
                "summary", 
                "buildorders", "_id", boId);

        return query;
    }

    public Cursor cursorBuildorderInformationForID(int boId) {
        Cursor cursBoInfo = context.getContentResolver().query(BoContentProvider.URI_QUERY, null, queryStatementBuildOrderInformationForID(boId), null, null);
        return cursBoInfo;
    }

    public Cursor cursorProduction() {
        // Every distinct production name across all items of all build orders, with no _id column
        // and no ordering.
        String query = String.format("SELECT DISTINCT %s from %s", "production", "items");
        Cursor cursProductionEntries = context.getContentResolver().query(BoContentProvider.URI_QUERY, null, query, null, null);

        return cursProductionEntries;
    }

    public Cursor cursorProductionWithID() {
        // GROUP BY production gives one row per production name; SQLite takes the paired _id from
        // one row of that group, so it identifies an item row, not the name.
        String query = String.format("SELECT DISTINCT %s, %s from %s GROUP BY %s",
                "_id",
                "production",
                "items",
                "production");
        Cursor cursProductionEntries = context.getContentResolver().query(BoContentProvider.URI_QUERY, null, query, null, null);

        return cursProductionEntries;
    }

    /**
     * Returns one row per replay of the build order, each repeating b._id; a build order without
     * replays yields no rows even though it exists.
     */
    public String queryStatementReplaysForID(int boID) {

        //  Create query-string
        String query = String.format("SELECT b.%s, r.%s, r.%s, r.%s FROM %s AS r, %s AS b WHERE r.%s = %d AND b.%s = %d",
                "_id",
                "hoster",
                "link",
                "replaytitle",
                "replays", "buildorders",
                "id_bo", boID,
                "_id", boID);

        return query;
    }

    public Cursor cursorReplaysForID(int boID) {
        Cursor cursReplays = context.getContentResolver().query(BoContentProvider.URI_QUERY, null, queryStatementReplaysForID(boID), null, null);
        return cursReplays;
    }

    public String queryStatementRaceVersusForID(int boID) {
        // The %S conversion upper-cases its argument to _ID, which SQLite still resolves because
        // column names are case-insensitive. Race and versus are both joined to the build order,
        // so one race with three versus rows gives three rows.
        String query = String.format("SELECT b.%s, r.%s, v.%s FROM %s AS b, %s AS r, %s AS v WHERE b.%s = %d AND b.%s = r.%s AND b.%S = v.%s",
                "_id",
                "race",
                "versus",
                "buildorders",
                "race",
                "versus",
                "_id", boID,
                "_id", "id_bo",
                "_id", "id_bo");

        return query;
    }

    public Cursor cursorRaceVersusForID(int boID) {
        Cursor cursRaceVersus = context.getContentResolver().query(BoContentProvider.URI_QUERY, null, queryStatementRaceVersusForID(boID), null, null);
        return cursRaceVersus;
    }

    public String queryStatementVerusForID(int boID) {
        // Reads only the versus table, one row per opponent race stored for the build order.
        // deleteBuildorderVersusForId uses the row count; getMatchupShortFullForID uses the
        // values.
        String query = String.format("SELECT v.%s, v.%s FROM %s AS v WHERE v.%s = %d",
                "id_bo",
                "versus",
                "versus",
                "id_bo", boID);
        return query;
    }

    public Cursor cursorVersusForId(int boID) {
        Cursor cursVersus = context.getContentResolver().query(BoContentProvider.URI_QUERY, null, queryStatementVerusForID(boID), null, null);
        return cursVersus;
    }

    public String queryStatementTagsForID(int boID) {
        // One row per tag of the build order, expansion tags such as sc2_addon_1 included.
        String query = String.format("SELECT %s FROM %s WHERE %s = %d",
                "tag",
                "tags",
                "id_bo", boID);
        return query;
    }

    public Cursor cursorTagsForID(int boID) {
        Cursor cursTags = context.getContentResolver().query(BoContentProvider.URI_QUERY, null, queryStatementTagsForID(boID), null, null);
        return cursTags;
    }

    /**
     * Query-String for predominant prduction in buildorder.
     */
    public String queryStatementGroupedProductionsForID(final int boID, final boolean withWorker) {
        // Counts item rows per production for the build order, most frequent first, so the first
        // row is the predominant production. Without workers, SCV, Probe and Drone rows are
        // excluded before counting: 12 Probes and 3 Gateways put Gateway first instead of Probe.
        String query = withWorker ? String.format("SELECT b.%s AS %s, i.%s AS %s, count(%s) AS count FROM %s AS i, %s AS b WHERE i.%s=b.%s AND b.%s=\"%d\" GROUP BY %s ORDER BY count(%s) DESC;", "_id", "_id", "production", "production", "production", "items", "buildorders", "id_bo", "_id", "_id", boID, "production", "production") :
            String.format("SELECT b.%s AS %s, i.%s AS %s, count(%s) AS count FROM %s AS i, %s AS b WHERE i.%s=b.%s AND b.%s=\"%d\" AND i.%s <> \"%s\" AND i.%s <> \"%s\" AND i.%s <> \"%s\" GROUP BY %s ORDER BY count(%s) DESC;", "_id", "_id", "production", "production", "production", "items", "buildorders", "id_bo", "_id", "_id", boID, "production", "SCV", "production", "Probe", "production", "Drone", "production", "production");

        return query;
    }

    public Cursor cursorGroupedProductionsForID(final int boID, final boolean withWorker) {
        Cursor cursGroupedProductions = context.getContentResolver().query(BoContentProvider.URI_QUERY, null, queryStatementGroupedProductionsForID(boID, withWorker), null, null);
        return cursGroupedProductions;
    }

    public void updateFavoriteForID(int newFavorite, int boId) {
        // Query to database
        String query = String.format("UPDATE %s SET %s = '%d' WHERE %s = %d",
                "buildorders", "favorite",
                newFavorite, "_id", boId);
        // The statement is sent through query() with URI_UPDATE, the same call reads use,
        // differing only in the URI.
        SC2Log.d(LOGTAG, "updateFavoriteForID: " + query);
        context.getContentResolver().query(BoContentProvider.URI_UPDATE, null, query, null, null);
    }

    public void updateRatingForID(int newRating, int boId) {
        // Query to database
        String query = String.format("UPDATE %s SET %s = '%d' WHERE %s = %d",
                "buildorders", "rating",
                newRating, "_id", boId);
        // Same path as updateFavoriteForID; the rating is written as a quoted integer literal.
        SC2Log.d(LOGTAG, "updateRatingForID: " + query);
        context.getContentResolver().query(BoContentProvider.URI_UPDATE, null, query, null, null);
    }

    public int countBuildorder() {
        int count = 0;
        String alias = "count";
        String query = String.format("SELECT count (*) AS %s from %s", alias, "buildorders");
        // count(*) without GROUP BY returns exactly one row, 0 for an empty table, so moveToFirst
        // always lands on a row here.
        Cursor cursCount = context.getContentResolver().query(BoContentProvider.URI_QUERY, null, query, null, null);
        cursCount.moveToFirst();
        count = cursCount.getInt(cursCount.getColumnIndex(alias));
        cursCount.close();
        return count;
    }

    public String deleteStatementDeleteBuildorderForId(int boId) {
        String deleteQuery = String.format("DELETE FROM %s WHERE %s = %d", "buildorders", "_id", boId);
        return deleteQuery;
    }

    public void deleteBuildorderForId(int bosToDelete) {
        // The SQL removes only the buildorders row for the id; the statement itself does not touch
        // race, versus, items, tags or replays rows.
        context.getContentResolver().query(BoContentProvider.URI_DELETE, null, deleteStatementDeleteBuildorderForId(bosToDelete), null, null);
    }

    public void deleteBuildorderVersusForId(int boId, String matchup) {
        String deleteVersus;
        Cursor cursVersus = cursorVersusForId(boId);

        // A null cursor counts as one entry, which sends the method down the whole-delete path.
        int childEntries = cursVersus != null ?
                cursVersus.getCount() : 1;
        if (cursVersus != null) cursVersus.close();

        // A build order stored against Terran and Protoss has two versus rows, so deleting Terran
        // removes just that row; with only one row left the whole build order goes. A count of 0
        // takes the else branch.
        if (childEntries == 1) {
            // Last versus of the BO: delete the whole BO
            deleteBuildorderForId(boId);
        } else {
            // matchup is escaped with fitString because it sits in single quotes; it must equal
            // the stored versus text exactly, unlike the LIKE filters.
            deleteVersus = String.format("DELETE FROM %s WHERE %s='%d' AND %s='%s'",
                    "versus", "id_bo", boId, "versus", fitString(matchup));
            context.getContentResolver().query(BoContentProvider.URI_DELETE, null, deleteVersus, null, null);

        }
    }

    /**
     * Creates directories for subsequent implementation on SC2BO rootdir.
     * ATTENTION This task requires SD_CARD permission.
     */
    public void createDirOnSdCard() {
        // Rootdir
        if (SDC_STATE.equals(Environment.MEDIA_MOUNTED) && sdcard.canWrite()) {
            // The root folder must be made first, since File.mkdir creates one level only and the
            // subfolders below need sc2bo to exist. mkdir also returns false when a folder already
            // exists, so a false in the log does not by itself mean failure.
            File dir = new File(sdcard, "sc2bo");
            sdcCreatedDir = dir.mkdir();
        }
        SC2Log.d(LOGTAG, "Wrote dir: " + sdcCreatedDir.toString());

        // Export dir
        if (SDC_STATE.equals(Environment.MEDIA_MOUNTED) && sdcard.canWrite()) {
            File dir = new File(sdcard, "sc2bo/export/");
            sdcCreatedDir = dir.mkdir();
        }
        SC2Log.d(LOGTAG, "Wrote dir: " + sdcCreatedDir.toString());

        // Downloads Dir for Buildorder Files
        if (SDC_STATE.equals(Environment.MEDIA_MOUNTED) && sdcard.canWrite()) {
            File dir = new File(sdcard, "sc2bo/download/");
            sdcCreatedDir = dir.mkdir();
        }
        SC2Log.d(LOGTAG, "Wrote dir: " + sdcCreatedDir.toString());

        // Replay Dir for saved Replays
        if (SDC_STATE.equals(Environment.MEDIA_MOUNTED) && sdcard.canWrite()) {
            File dir = new File(sdcard, "sc2bo/replay/");
            sdcCreatedDir = dir.mkdir();
        }
        SC2Log.d(LOGTAG, "Wrote dir: " + sdcCreatedDir.toString());

        // Config dir
        if (SDC_STATE.equals(Environment.MEDIA_MOUNTED) && sdcard.canWrite()) {
            // Same pattern for the hidden .config folder; afterwards sdcCreatedDir holds only this
            // last result.
            File CDCE = new File(sdcard, "sc2bo/.config/");
            sdcCreatedDir = CDCE.mkdir();
        }
        SC2Log.d(LOGTAG, "Wrote dir: " + sdcCreatedDir.toString());
    }

    /**
     * Restores the database in background through {@link android.os.AsyncTask}
     * while a progress dialog is shown.
     */

    public void restoreDatabase() {
        AsyncTask<String, Integer, Cursor> restoring = new AsyncTask<String, Integer, Cursor>(){

            // Created while the task object is constructed, on the calling thread, so the
            // indeterminate, untitled dialog is already showing before doInBackground starts.
            ProgressDialog dialog = ProgressDialog.show(context, "", context.getString(R.string.general_restoringDatabase), true);

            // Runs the restore query on a background thread; the returned cursor is handed to
            // onPostExecute.
            @Override
            protected Cursor doInBackground(String... params) {
                // restoring in separate Thread
                return context.getContentResolver().query(BoContentProvider.URI_RESTORE, null, null, null, null);
            }

            @Override
            protected void onPostExecute(Cursor result) {
                // show result and dismiss dialog

                String message;
                // A null cursor or one with no rows is reported as failure; any row at all counts
                // as success.
                if (result == null || result.getCount() == 0) {
                    message = context.getString(R.string.general_restoringDatabaseFailed);
                } else {
                    message = context.getString(R.string.general_restoringDatabaseSuccess);
                }

                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                // Closed only after its count was read above; null results are skipped.
                if (result != null) {
                    result.close();
                }

                // onPostExecute runs on the UI thread, so the toast and the dismiss happen there.
                dialog.dismiss();
            }
        };
        // The empty-string argument reaches doInBackground as params but is not read.
        restoring.execute("");
    }

    /**
     * Closes the database and its helper.
     */
    public void closeDatabase() {
        // Throws a NullPointerException if writeInteralBuildordersToDatabase never ran on this
        // instance.
        db.close();
        dbHelper.close();
    }

    public String getMatchupShort(final String race, final String versus) {
        // Takes the first character of each name: Zerg and Terran give ZvT. An empty race or
        // versus makes substring throw.
        String matchupShort = race.substring(0, 1) + "v" + versus.substring(0, 1);

        return matchupShort;
    }

    public String getMatchupShortFullForID(final int boID) {
        String title;
        String trennerRace = "v";
        String trennerVersus = "";

        // Get Data from DB
        Cursor cursRaceVersus = this.cursorRaceVersusForID(boID);
        // The moveToFirst result is not checked, so the build order must have a race row; only the
        // first row's race is used even if the join returns several.
        cursRaceVersus.moveToFirst();
        title = cursRaceVersus.getString(cursRaceVersus.getColumnIndex("race")).substring(0, 1) + trennerRace;
        cursRaceVersus.close();

        Cursor cursVersus = this.cursorVersusForId(boID);
        // Each versus adds its first letter with no separator, in the cursor's row order: a Terran
        // build order with Zerg and Protoss opponents becomes TvZP.
        for (int position = 0; position < cursVersus.getCount(); position++) {
            cursVersus.moveToPosition(position);
            title += trennerVersus + cursVersus.getString(cursVersus.getColumnIndex("versus")).substring(0, 1);

        }
        cursVersus.close();

        return title;
    }

    public String getMatchupShortFullForRaceVersusList(final String race, final ArrayList<JVersus> versusList) {
        String title;
        String trennerRace = "v";
        String trennerVersus = "";

        // Get Race
        title = race.substring(0, 1) + trennerRace;

        // Get Versus loop
        for (JVersus versus: versusList) {
            // Same abbreviation built from a JVersus list instead of the database: Protoss with
            // Terran and Zerg gives PvTZ, and an empty list leaves just Pv.
            title += trennerVersus + versus.getVersus().substring(0, 1);
        }

        return title;
    }

    /**
     * Method to get productions for selected race via ID from appropriated string array from res directory.
     * @return String[]
     */
    public String[] getProductionsForRaceID(final int raceID) {
        // Starts as an empty array, so RANDOM or an unknown id returns zero productions instead of
        // null.
        String[] productions = new String[0];
        switch (raceID) {
            case BuildorderManager.TERRAN:
                productions = res.getStringArray(R.array.p_terran);
                break;
            case BuildorderManager.PROTOSS:
                productions = res.getStringArray(R.array.p_protoss);
                break;
            case BuildorderManager.ZERG:
                productions = res.getStringArray(R.array.p_zerg);
                break;
        }
        return productions;
    }

    public String getRaceForID(final int id) {
        String race;

        // Create query
        String query = String.format("SELECT b.%s, r.%s FROM %s AS b, %s AS r WHERE b.%s = %d AND b.%s = r.%s",
                "_id",
                "race",
                "buildorders", "race",
                "_id", id,
                "_id", "id_bo");

        // Querying to database
        Cursor cursRace = context.getContentResolver().query(BoContentProvider.URI_QUERY, null, query, null, null);
        // Needs at least one joined race row; with none, getString on the unpositioned cursor
        // throws.
        cursRace.moveToFirst();
        race = cursRace.getString(cursRace.getColumnIndex("race"));
        cursRace.close();

        return race;
    }

    /**
     * Helper method which sets " ' " to " '' " if characters of this type will (must) be written
     * to database.
     * @param stringToFit: String-object which might have " ' " to modify
     * @return Corrected String-object
     */
    private String fitString(String stringToFit) {
        // Doubles single quotes for single-quoted SQL literals: it's becomes it''s. A null input
        // throws a NullPointerException.
        String replacement = stringToFit.replace("'", "''");
        return replacement;
    }

    /**
     * Helper method which doubles " \" " for values placed inside double quoted literals.
     */
    private String fitDoubleQuoted(String stringToFit) {
        // Null is handed back as null instead of throwing.
        if (stringToFit == null) {
            return null;
        }
        // say "hi" becomes say ""hi"", which SQLite reads back as the original text inside a
        // double-quoted literal.
        return stringToFit.replace("\"", "\"\"");
    }

    public void writeSqlStatementsToDatabase(ArrayList<String> alxData) {
        // The whole batch of statements, such as those from the insertStatement methods, goes to
        // URI_INSERT as the projection array with a null selection.
        context.getContentResolver().query(BoContentProvider.URI_INSERT, alxData.toArray(new String[alxData.size()]), null, null, null);
    }

    public String insertStatementBoInformation(final int boId, String type, String title,
                                               String source, String author, String summary,
                                               String description, String category, String filename,
                                               final int fav, final int rating) {

        // Check input-string for correct SQL statements
        type = fitString(type);
        title = fitString(title);
        source = fitString(source);
        author = fitString(author);
        summary = fitString(summary);
        description = fitString(description);
        category = fitString(category);
        filename = fitString(filename);

        // Every text field is escaped first, so a null argument throws in fitString; ids, favorite
        // and rating are written as quoted integers. Columns and values must stay in step: eleven
        // of each.
        return String.format("INSERT INTO %s (%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s) VALUES (\'%d\',\'%s\',\'%s\',\'%s\',\'%s\',\'%s\',\'%s\',\'%s\',\'%s\',\'%d\',\'%d\');",
                "buildorders",
                "_id",
                "type",
                "title",
                "source",
                "author",
                "summary",
                "description",
                "category",
                "filename",
                "favorite",
                "rating",
                boId, type, title, source, author, summary, description, category, filename, fav, rating
        );

    }

    public String insertStatementBoRace(final int boId, String raceTag) {

        // Check input-string for correct SQL statements
        raceTag = fitString(raceTag);

        // One race row per call, linked to the build order by id_bo; raceTag is escaped for the
        // single-quoted literal.
        return String.format("INSERT INTO %s (%s,%s) VALUES (\'%d\',\'%s\');",
                "race", "id_bo",
                "race", boId, raceTag);
    }

    public String insertStatementBoVersus(final int boId, String versusTag) {

        // Check input-string for correct SQL statements
        versusTag = fitString(versusTag);

        // One row per opponent race; cursorVersusForId and deleteBuildorderVersusForId count these
        // rows per build order.
        return String.format("INSERT INTO %s (%s,%s) VALUES (\'%d\',\'%s\');",
                "versus", "id_bo",
                "versus", boId, versusTag);
    }

    public String insertStatementBoItem(final int boId, final int supply, final int time, String production, String note) {

        // Check input-string for correct SQL statements
        production = fitString(production);
        note = fitString(note);

        // supply and time go in as quoted integers; production and note are escaped for their
        // single-quoted literals.
        return String.format("INSERT INTO %s(%s,%s,%s,%s,%s) VALUES (\'%d\',\'%d\',\'%d\',\'%s\',\'%s\');",
                "items",
                "id_bo",
                "supply",
                "time",
                "production",
                "note",
                boId, supply, time, production, note
        );
    }

    public String insertStatementBoReplay(final int boId, String link, String hoster, String title) {

        // Check input-string for correct SQL statements
        link = fitString(link);
        hoster = fitString(hoster);
        title = fitString(title);


        // The column order link, hoster, replaytitle matches the argument order link, hoster,
        // title.
        return String.format("INSERT INTO %s(%s,%s,%s,%s) VALUES (\'%d\',\'%s\',\'%s\',\'%s\');",
                "replays",
                "id_bo",
                "link",
                "hoster",
                "replaytitle",
                boId, link, hoster, title
        );
    }

    public String insertStatementBoTag(final int boId, String tag) {

        // Check input-string for correct SQL statements
        tag = fitString(tag);

        // One row per tag; expansion tags from getExpansionLevelStringForInt are stored the same
        // way as any other tag.
        return String.format("INSERT INTO %s(%s,%s) VALUES (\'%d\',\'%s\');",
                "tags",
                "id_bo",
                "tag",
                boId, tag
        );
    }

    public int getNewBoID() {
        // Create query-String
        String query = String.format("SELECT %s FROM %s WHERE %s < 900000 ORDER BY %s DESC LIMIT 1",
                "_id", "buildorders",
                "_id", "_id");

        // Starts at 0, so an empty table, or one holding only ids of 900000 and above, yields 0.
        int newID = 0;
        int columnId = 0;

        Cursor cursCount = context.getContentResolver().query(BoContentProvider.URI_QUERY, null, query, null, null);
        // Takes the highest _id below 900000 and adds one: ids 3, 41 and 900002 give 42.
        if (cursCount.getCount() != 0) {
            cursCount.moveToFirst();
            columnId = cursCount.getColumnIndex("_id");
            newID = cursCount.getInt(columnId);
            newID += 1;
        }
        cursCount.close();

        return newID;
    }

    public Drawable getScaledDrawable(Drawable drawable, double scaleRatio) {
        // The cast requires a BitmapDrawable; any other Drawable type throws ClassCastException.
        BitmapDrawable bitmapDrawable = ((BitmapDrawable)drawable);
        Bitmap finalBitmap;
        // Target size is the intrinsic size times scaleRatio, truncated by the int casts, so 99 by
        // 60 at 0.75 becomes 74 by 45. Filtering is off, so pixels are sampled without smoothing.
        finalBitmap = Bitmap.createScaledBitmap(bitmapDrawable.getBitmap(), (int)(bitmapDrawable.getIntrinsicWidth() * scaleRatio), (int)(bitmapDrawable.getIntrinsicHeight() * scaleRatio), false);
        drawable = new BitmapDrawable(finalBitmap);
        return drawable;
    }

    /**
     * Checks whether the given string is a valid URL with http(s), ftp or file protocol.
     * @param urlToCheck Url to match
     * @return true if the URL matches
     */
    public boolean urlCheck(String urlToCheck) {
        boolean urlcheck=true;
        String regex = "(?i)(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
        urlcheck=urlToCheck.matches(regex);

        return urlcheck;
    }

    /**
     * Strips any expansion tag and adds the one for expansionLevel, returning the same list it
     * modified. ArrayList.remove drops only the first occurrence of each tag. An unknown level
     * such as EXPANSIONLEVEL_NOTSET leaves no expansion tag at all.
     */
    public ArrayList<String> setExpansionLevel(int expansionLevel, ArrayList<String> tags) {

        // clean up tag array
        tags.remove(EXPANSIONLEVEL_WOL_TAG);
        tags.remove(EXPANSIONLEVEL_HOTS_TAG);
        tags.remove(EXPANSIONLEVEL_LOTV_TAG);

        switch (expansionLevel) {
            case BuildorderManager.EXPANSIONLEVEL_WOL:
                tags.add(EXPANSIONLEVEL_WOL_TAG);
                break;
            case BuildorderManager.EXPANSIONLEVEL_HOTS:
                tags.add(EXPANSIONLEVEL_HOTS_TAG);
                break;
            case BuildorderManager.EXPANSIONLEVEL_LOTV:
                tags.add(EXPANSIONLEVEL_LOTV_TAG);
                break;
        }

        return tags;
    }

    public String getExpansionLevelStringForInt(int expansionLevel) {

        String expansionString;

        // Unknown levels, EXPANSIONLEVEL_NOTSET included, fall back to the HOTS tag, in line with
        // EXPANSIONLEVEL_DEFAULT.
        switch (expansionLevel) {
            case BuildorderManager.EXPANSIONLEVEL_WOL:
                expansionString = EXPANSIONLEVEL_WOL_TAG;
                break;
            case BuildorderManager.EXPANSIONLEVEL_HOTS:
                expansionString = EXPANSIONLEVEL_HOTS_TAG;
                break;
            case BuildorderManager.EXPANSIONLEVEL_LOTV:
                expansionString = EXPANSIONLEVEL_LOTV_TAG;
                break;
            default:
                expansionString = EXPANSIONLEVEL_HOTS_TAG;
                break;
        }

        return expansionString;
    }

    /**
     * Method returns the expansion level of a BO from its tags; the found expansion tag is removed.
     * @param tags Array with tags from BO
     * @return Value for expansion level
     */
    public int getExpansionLevel(ArrayList<String> tags) {

        // With no expansion tag present the result stays WOL. WOL wins over HOTS and HOTS over
        // LOTV, and only the deciding tag is removed: [sc2_addon_2, Cloud] returns LOTV and leaves
        // [Cloud], while [sc2, sc2_addon_1] returns WOL and leaves [sc2_addon_1].
        int expansionInt = BuildorderManager.EXPANSIONLEVEL_WOL;

        if (!tags.remove(EXPANSIONLEVEL_WOL_TAG)) {
            if(tags.remove(EXPANSIONLEVEL_HOTS_TAG))
                expansionInt = EXPANSIONLEVEL_HOTS;
            else if (tags.remove(EXPANSIONLEVEL_LOTV_TAG))
                expansionInt = EXPANSIONLEVEL_LOTV;
        }
        return expansionInt;
    }

    /**
     * Method get expansion level from tags for BO by ID.
     * @param id id of BO in subject
     * @return Expansion level, {@link #EXPANSIONLEVEL_HOTS} if the BO has no tags
     */
    public int getExpansionLevelForBoID(final int id) {

        int expansionLevel;

        ArrayList<String> alTags = new ArrayList<String>();
        Cursor cursTags = cursorTagsForID(id);
        // No tag rows give HOTS, but tags with no expansion tag among them give WOL through
        // getExpansionLevel; a build order tagged only Cloud returns WOL.
        if (cursTags.getCount() > 0) {
            for (int i = 0; i < cursTags.getCount(); i++) {
                cursTags.moveToPosition(i);
                alTags.add(cursTags.getString(cursTags.getColumnIndex("tag")));
            }
            expansionLevel = this.getExpansionLevel(alTags);
        } else {
            expansionLevel = EXPANSIONLEVEL_HOTS;
        }
        cursTags.close();
        return expansionLevel;
    }
}
