/*
 * Creates and migrates the app's SQLite database of build orders. onCreate builds a buildorders
 * table plus six child tables tied to it by an id_bo column, adds triggers that check and cascade
 * those links, and then loads every SQL asset file listed in updatefiles. onUpgrade loads only the
 * asset files that the stored version has not run yet. Both paths run the statements line by line
 * through importBuildOrdersFromAssetFiles. The order of updatefiles is tied to DB_VERSION, which
 * SQLiteOpenHelper compares with the stored version to choose between onCreate and onUpgrade.
 */
package eu.jalberio.sc2bo.utilities;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * SQLiteOpenHelper calls onCreate when the database has no stored version yet, and onUpgrade when
 * the stored version is below DB_VERSION. Both run inside a transaction the helper opens, and the
 * new version is recorded after they return.
 */
public class DbHelper extends SQLiteOpenHelper {

    /**
     * The log tag is the simple class name, "DbHelper", and every SC2Log call in this class passes
     * it.
     */
    private static final String TAG = DbHelper.class.getSimpleName();
    /** The database name */
    public static final String DB_NAME = "sc2bo"; // IMPORTANT: This must be unique in its own app!
    /** The database version */
    public static final int DB_VERSION = 4; // BEST PRACTICE: When you change the database schema, dont forget to increment the database_version!
    
    // table names
    public static final String TABLE_BUILDORDERS = "buildorders";
    /**
     * This table and the next five are children of buildorders: each has an id_bo column that the
     * triggers built in onCreate tie to a buildorders _id.
     */
    public static final String TABLE_MAPS = "maps";
    public static final String TABLE_REPLAYS = "replays";
    public static final String TABLE_ITEMS = "items";
	public static final String TABLE_RACE = "race";
	public static final String TABLE_VERSUS = "versus";
	public static final String TABLE_TAGS = "tags";
    
	// table buildorders columns
    /** primary key, auto-increment, autoId will be used in other tables (foreign key for example) */
    public static final String C_ID = "_id"; // BEST PRACTICE: for android API <= 11 _id should be name Primary key for cursoradapter
    public static final String C_TYPE = "type";
    public static final String C_TITLE = "title";
    public static final String C_RATING = "rating";
    public static final String C_FAVORITE = "favorite";
    public static final String C_SUMMARY = "summary";
    public static final String C_DESCRIPTION = "description";
    public static final String C_CATEGORY = "category";
    public static final String C_AUTHOR = "author";
    public static final String C_HOSTER = "hoster";
    public static final String C_SOURCE = "source";
    public static final String C_FILENAME = "filename";
	
	// table race columns
	/** foreign key */
	public static final String C_ID_REF_BUILDORDERS = "id_bo";
	/**
	 * Race, versus, items and maps each name their own key "_id", the same name as C_ID, so a
	 * query joining two of them must prefix the column with its table.
	 */
	public static final String C_ID_RACE = "_id";
	public static final String C_RACE = "race";
	public static final String C_PLAYER = "player";
	
	// table versus columns
	public static final String C_ID_VERSUS = "_id";
	public static final String C_VERSUS = "versus";
	
	// table replays columns
    public static final String C_LINK = "link";
    public static final String C_REPLAYTITLE = "replaytitle";

    // table items columns
    public static final String C_ID_ITEMS = "_id";
    public static final String C_SUPPLY = "supply";
    public static final String C_TIME = "time";
    public static final String C_PRODUCTION = "production";
    public static final String C_NOTE = "note";
	
	// table tags columns
	public static final String C_TAG = "tag";
	
	// table map columns
	public static final String C_ID_MAPS = "_id";
	public static final String C_MAP = "map";
	
	
    /** constraint name for foreign key */
    public static final String CONSTRAINT = "fk_buildorders__id"; 	// buildorders(C_ID) used in table creating sql statements
																	// CONSTRAINT must be unique!
    
    // trigger
    public static final String TRIGGER_VERSUS_INSERT = "fki_versus_id_bo_buildorders__id";
    /**
     * These eighteen trigger names, three per child table, must all differ, because SQLite rejects
     * a second trigger with an existing name.
     */
    public static final String TRIGGER_VERSUS_UPDATE = "fku_versus_id_bo_buildorders__id";
    public static final String TRIGGER_VERSUS_DELETE = "fkdc_versus_id_bo_buildorders__id";
    public static final String TRIGGER_RACE_INSERT = "fki_race_id_bo_buildorders__id";
    public static final String TRIGGER_RACE_UPDATE = "fku_race_id_bo_buildorders__id";
    public static final String TRIGGER_RACE_DELETE = "fkdc_race_id_bo_buildorders__id";
    public static final String TRIGGER_ITEMS_INSERT = "fki_items_id_bo_buildorders__id";
    public static final String TRIGGER_ITEMS_UPDATE = "fku_items_id_bo_buildorders__id";
    public static final String TRIGGER_ITEMS_DELETE = "fkdc_items_id_bo_buildorders__id";
	public static final String TRIGGER_MAPS_INSERT = "fki_maps_id_bo_buildorders__id";
	public static final String TRIGGER_MAPS_UPDATE = "fku_maps_id_bo_buildorders__id";
	public static final String TRIGGER_MAPS_DELETE = "fkdc_maps_id_bo_buildorders__id";
	public static final String TRIGGER_REPLAYS_INSERT = "fki_replays_id_bo_buildorders__id";
	public static final String TRIGGER_REPLAYS_UPDATE = "fku_replays_id_bo_buildorders__id";
	public static final String TRIGGER_REPLAYS_DELETE = "fkdc_replays_id_bo_buildorders__id";
	public static final String TRIGGER_TAGS_INSERT = "fki_tags_id_bo_buildorders__id";
	public static final String TRIGGER_TAGS_UPDATE = "fku_tags_id_bo_buildorders__id";
	public static final String TRIGGER_TAGS_DELETE = "fkdc_tags_id_bo_buildorders__id";
    
    /**
     * Entry i brings a database from version i to version i+1. A fresh database runs all four
     * entries, and onUpgrade runs entries oldVersion to newVersion-1. Appending a file here must
     * go with raising DB_VERSION by one, since onUpgrade requires the array length to equal the
     * new version.
     */
    private String[] updatefiles = {
            "100512_224_sc2builds_init.sql", 	// 1
            "090512_156_st_init.sql", 			// 2
            "060712_12_st_update.sql",			// 3
            "060712_16_sc2builds_update.sql"	// 4
    }; // do not change the entries, because old dbs are updated based on this list
    
    /**
     * Supplies the text of each SQL asset file by name. It is set in the constructor, so it is
     * ready before SQLiteOpenHelper can call onCreate or onUpgrade.
     */
    private AssetProvider assetProvider; // provider, which contains static bos and the actual updatefiles

    /**
     * Passes a null CursorFactory, so default cursors are used. SQLiteOpenHelper does not open the
     * file until the first getReadableDatabase or getWritableDatabase call.
     */
    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        assetProvider = AssetProvider.getInstance(context.getAssets());
    }

    //BEST PRACTICE: Tables and triggers are created at the same method
    @Override
    public void onCreate( SQLiteDatabase database ){
        // buildorders is the parent table: its autoincrementing _id is what every id_bo points at.
        // rating and favorite start at 0 when omitted, and type, title and filename must be given.
        // The column order follows the argument list after the format string, not the order of the
        // constants above.
        String sql_buildorders = String.format("CREATE TABLE %s (" +
        										"%s INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                                                "%s TEXT NOT NULL, " +
                                                "%s TEXT NOT NULL, " +
                                                "%s INTEGER DEFAULT 0, " +
                                                "%s INTEGER DEFAULT 0, " +
                                                "%s TEXT, " +
                                                "%s TEXT, " +
                                                "%s TEXT, " +
                                                "%s TEXT, " +
												"%s TEXT, " +
												"%s TEXT NOT  NULL" +
                ");",TABLE_BUILDORDERS, C_ID, C_TYPE, C_TITLE, C_RATING, C_FAVORITE, C_SOURCE, C_AUTHOR,
					 C_SUMMARY, C_DESCRIPTION, C_CATEGORY, C_FILENAME);
    	// Race rows need a race value; player is optional. The REFERENCES ... ON DELETE CASCADE
    	// clause acts only when SQLite foreign-key enforcement is switched on, and the triggers
    	// built below do the same check and cascade without it.
    	String sql_race = String.format("CREATE TABLE %s (" +
    											"%s INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                									"%s INTEGER CONSTRAINT %s REFERENCES %s(%s) ON DELETE CASCADE, " +
                									"%s TEXT NOT NULL, " +
                									"%s TEXT" +
				");", TABLE_RACE, C_ID_RACE, C_ID_REF_BUILDORDERS, CONSTRAINT, TABLE_BUILDORDERS, C_ID, C_RACE, C_PLAYER);
    	// Versus has the same shape as race, with a NOT NULL versus value in place of race.
    	String sql_versus = String.format("CREATE TABLE %s (" +
    											"%s INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                									"%s INTEGER CONSTRAINT %s REFERENCES %s(%s) ON DELETE CASCADE, " +
                									"%s TEXT NOT NULL, " +
                									"%s TEXT" +
                ");", TABLE_VERSUS, C_ID_VERSUS, C_ID_REF_BUILDORDERS, CONSTRAINT, TABLE_BUILDORDERS, C_ID, C_VERSUS, C_PLAYER);
    	// Each item row needs a supply value; time is stored as an integer, and production and
    	// note as text.
    	String sql_items = String.format("CREATE TABLE %s (" +
    											"%s INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                									"%s INTEGER CONSTRAINT %s REFERENCES %s(%s) ON DELETE CASCADE, " +
                									"%s INTEGER NOT NULL, " +
                									"%s INTEGER, " +
                									"%s TEXT, " +
                									"%s TEXT" +
                ");", TABLE_ITEMS, C_ID_ITEMS, C_ID_REF_BUILDORDERS, CONSTRAINT, TABLE_BUILDORDERS, C_ID, C_SUPPLY, C_TIME, C_PRODUCTION, C_NOTE);
    	// A build order may have several map rows, since only _id is unique here.
    	String sql_maps = String.format("CREATE TABLE %s (" +
    											"%s INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
												"%s INTEGER CONSTRAINT %s REFERENCES %s(%s) ON DELETE CASCADE," +
												"%s TEXT NOT NULL" +
                ");", TABLE_MAPS, C_ID_MAPS, C_ID_REF_BUILDORDERS, CONSTRAINT, TABLE_BUILDORDERS, C_ID, C_MAP);
    	// Replays has no _id. The key (link, id_bo) lets one link serve several build orders but
    	// rejects the same link twice for one build order; the import loop logs that failure and
    	// goes on.
    	String sql_replays = String.format("CREATE TABLE %s (" +
    											"%s TEXT NOT NULL," +
                									"%s TEXT NOT NULL," +
                									"%s INTEGER CONSTRAINT %s REFERENCES %s(%s) ON DELETE CASCADE," +
                									"%s TEXT NOT NULL," +
                									"PRIMARY KEY (%s,%s)" +
                ");", TABLE_REPLAYS, C_LINK, C_REPLAYTITLE, C_ID_REF_BUILDORDERS, CONSTRAINT, TABLE_BUILDORDERS, C_ID, C_HOSTER, C_LINK, C_ID_REF_BUILDORDERS);
		// The key (id_bo, tag) allows each tag at most once per build order, so a duplicate tag
		// line in an asset file fails and is only logged.
		String sql_tags = String.format("CREATE TABLE %s (" +
												"%s INTEGER CONSTRAINT %s REFERENCES %s(%s) ON DELETE CASCADE," +
												"%s TEXT NOT NULL," +
												"PRIMARY KEY (%s,%s)" +
				");", TABLE_TAGS, C_ID_REF_BUILDORDERS, CONSTRAINT, TABLE_BUILDORDERS, C_ID, C_TAG, C_ID_REF_BUILDORDERS, C_TAG);
    	
    	// triggers
    	String sql_trigger_race_insert = String.format("CREATE TRIGGER %s BEFORE INSERT ON [%s] " +
													   "FOR EACH ROW BEGIN " +
													   " SELECT RAISE(ABORT, 'insert on table \"%s\" violates foreign key constraint \"%s\"') " +
													   " WHERE NEW.%s IS NOT NULL AND (SELECT %s FROM %s WHERE %s = NEW.%s) IS NULL; " +
													   "END;", TRIGGER_RACE_INSERT, TABLE_RACE, TABLE_RACE, TRIGGER_RACE_INSERT, C_ID_REF_BUILDORDERS, C_ID, TABLE_BUILDORDERS, C_ID, C_ID_REF_BUILDORDERS);
    	// This and the other insert triggers reject a row whose non-NULL id_bo has no matching
    	// buildorders._id. A NULL id_bo passes. RAISE(ABORT) undoes only the failing statement, so the
    	// surrounding transaction stays open. The message names the trigger as the violated constraint.
    	String sql_trigger_items_insert = String.format("CREATE TRIGGER %s BEFORE INSERT ON [%s] " +
													   "FOR EACH ROW BEGIN " +
													   " SELECT RAISE(ABORT, 'insert on table \"%s\" violates foreign key constraint \"%s\"') " +
													   " WHERE NEW.%s IS NOT NULL AND (SELECT %s FROM %s WHERE %s = NEW.%s) IS NULL; " +
													   "END;", TRIGGER_ITEMS_INSERT, TABLE_ITEMS, TABLE_ITEMS, TRIGGER_ITEMS_INSERT, C_ID_REF_BUILDORDERS, C_ID, TABLE_BUILDORDERS, C_ID, C_ID_REF_BUILDORDERS);
    	String sql_trigger_versus_insert = String.format("CREATE TRIGGER %s BEFORE INSERT ON [%s] " +
													   	 "FOR EACH ROW BEGIN " +
														 " SELECT RAISE(ABORT, 'insert on table \"%s\" violates foreign key constraint \"%s\"') " +
														 " WHERE NEW.%s IS NOT NULL AND (SELECT %s FROM %s WHERE %s = NEW.%s) IS NULL; " +
														 "END;", TRIGGER_VERSUS_INSERT, TABLE_VERSUS, TABLE_VERSUS, TRIGGER_VERSUS_INSERT, C_ID_REF_BUILDORDERS, C_ID, TABLE_BUILDORDERS, C_ID, C_ID_REF_BUILDORDERS);
    	String sql_trigger_maps_insert = String.format("CREATE TRIGGER %s BEFORE INSERT ON [%s] " +
													   	 "FOR EACH ROW BEGIN " +
														 " SELECT RAISE(ABORT, 'insert on table \"%s\" violates foreign key constraint \"%s\"') " +
														 " WHERE NEW.%s IS NOT NULL AND (SELECT %s FROM %s WHERE %s = NEW.%s) IS NULL; " +
														 "END;", TRIGGER_MAPS_INSERT, TABLE_MAPS, TABLE_MAPS, TRIGGER_MAPS_INSERT, C_ID_REF_BUILDORDERS, C_ID, TABLE_BUILDORDERS, C_ID, C_ID_REF_BUILDORDERS);
    	String sql_trigger_replays_insert = String.format("CREATE TRIGGER %s BEFORE INSERT ON [%s] " +
													   	 "FOR EACH ROW BEGIN " +
														 " SELECT RAISE(ABORT, 'insert on table \"%s\" violates foreign key constraint \"%s\"') " +
														 " WHERE NEW.%s IS NOT NULL AND (SELECT %s FROM %s WHERE %s = NEW.%s) IS NULL; " +
														 "END;", TRIGGER_REPLAYS_INSERT, TABLE_REPLAYS, TABLE_REPLAYS, TRIGGER_REPLAYS_INSERT, C_ID_REF_BUILDORDERS, C_ID, TABLE_BUILDORDERS, C_ID, C_ID_REF_BUILDORDERS);
		String sql_trigger_tags_insert = String.format("CREATE TRIGGER %s BEFORE INSERT ON [%s] " +
															 "FOR EACH ROW BEGIN " +
															 " SELECT RAISE(ABORT, 'insert on table \"%s\" violates foreign key constraint \"%s\"') " +
															 " WHERE NEW.%s IS NOT NULL AND (SELECT %s FROM %s WHERE %s = NEW.%s) IS NULL; " +
															 "END;", TRIGGER_TAGS_INSERT, TABLE_TAGS, TABLE_TAGS, TRIGGER_TAGS_INSERT, C_ID_REF_BUILDORDERS, C_ID, TABLE_BUILDORDERS, C_ID, C_ID_REF_BUILDORDERS);
    	
    	// The update triggers repeat the insert check on every UPDATE of a child row, whichever
    	// column changes. If NEW.id_bo is non-NULL and matches no buildorders _id, the update is
    	// aborted with a message naming the trigger.
    	String sql_trigger_race_update = String.format("CREATE TRIGGER %s BEFORE UPDATE ON [%s] " +
													   "FOR EACH ROW BEGIN " +
													   " SELECT RAISE(ABORT, 'update on table \"%s\" violates foreign key constraint \"%s\"') " +
													   " WHERE NEW.%s IS NOT NULL AND (SELECT %s FROM %s WHERE %s = NEW.%s) IS NULL; " +
													   "END;", TRIGGER_RACE_UPDATE, TABLE_RACE, TABLE_RACE, TRIGGER_RACE_UPDATE, C_ID_REF_BUILDORDERS, C_ID, TABLE_BUILDORDERS, C_ID, C_ID_REF_BUILDORDERS);
    	String sql_trigger_items_update = String.format("CREATE TRIGGER %s BEFORE UPDATE ON [%s] " +
														"FOR EACH ROW BEGIN " +
														" SELECT RAISE(ABORT, 'update on table \"%s\" violates foreign key constraint \"%s\"') " +
														" WHERE NEW.%s IS NOT NULL AND (SELECT %s FROM %s WHERE %s = NEW.%s) IS NULL; " +
														"END;", TRIGGER_ITEMS_UPDATE, TABLE_ITEMS, TABLE_ITEMS, TRIGGER_ITEMS_UPDATE, C_ID_REF_BUILDORDERS, C_ID, TABLE_BUILDORDERS, C_ID, C_ID_REF_BUILDORDERS);
    	String sql_trigger_versus_update = String.format("CREATE TRIGGER %s BEFORE UPDATE ON [%s] " +
														 "FOR EACH ROW BEGIN " +
														 " SELECT RAISE(ABORT, 'update on table \"%s\" violates foreign key constraint \"%s\"') " +
														 " WHERE NEW.%s IS NOT NULL AND (SELECT %s FROM %s WHERE %s = NEW.%s) IS NULL; " +
														 "END;", TRIGGER_VERSUS_UPDATE, TABLE_VERSUS, TABLE_VERSUS, TRIGGER_VERSUS_UPDATE, C_ID_REF_BUILDORDERS, C_ID, TABLE_BUILDORDERS, C_ID, C_ID_REF_BUILDORDERS);
    	String sql_trigger_maps_update = String.format("CREATE TRIGGER %s BEFORE UPDATE ON [%s] " +
														 "FOR EACH ROW BEGIN " +
														 " SELECT RAISE(ABORT, 'update on table \"%s\" violates foreign key constraint \"%s\"') " +
														 " WHERE NEW.%s IS NOT NULL AND (SELECT %s FROM %s WHERE %s = NEW.%s) IS NULL; " +
														 "END;", TRIGGER_MAPS_UPDATE, TABLE_MAPS, TABLE_MAPS, TRIGGER_MAPS_UPDATE, C_ID_REF_BUILDORDERS, C_ID, TABLE_BUILDORDERS, C_ID, C_ID_REF_BUILDORDERS);
    	String sql_trigger_replays_update = String.format("CREATE TRIGGER %s BEFORE UPDATE ON [%s] " +
														   "FOR EACH ROW BEGIN " +
														   " SELECT RAISE(ABORT, 'update on table \"%s\" violates foreign key constraint \"%s\"') " +
														   " WHERE NEW.%s IS NOT NULL AND (SELECT %s FROM %s WHERE %s = NEW.%s) IS NULL; " +
														   "END;", TRIGGER_REPLAYS_UPDATE, TABLE_REPLAYS, TABLE_REPLAYS, TRIGGER_REPLAYS_UPDATE, C_ID_REF_BUILDORDERS, C_ID, TABLE_BUILDORDERS, C_ID, C_ID_REF_BUILDORDERS);
    	String sql_trigger_tags_update = String.format("CREATE TRIGGER %s BEFORE UPDATE ON [%s] " +
														 "FOR EACH ROW BEGIN " +
														 " SELECT RAISE(ABORT, 'update on table \"%s\" violates foreign key constraint \"%s\"') " +
														 " WHERE NEW.%s IS NOT NULL AND (SELECT %s FROM %s WHERE %s = NEW.%s) IS NULL; " +
														 "END;", TRIGGER_TAGS_UPDATE, TABLE_TAGS, TABLE_TAGS, TRIGGER_TAGS_UPDATE, C_ID_REF_BUILDORDERS, C_ID, TABLE_BUILDORDERS, C_ID, C_ID_REF_BUILDORDERS);

    	// The delete triggers sit on buildorders, not on the child tables. Before a buildorders
    	// row is removed, each trigger deletes the child rows whose id_bo equals OLD._id; for
    	// example, deleting build order 7 first removes race rows with id_bo 7. BEFORE and DELETE
    	// arrive as format arguments while the trigger name is concatenated in, which yields the
    	// same SQL text.
    	String sql_trigger_race_delete = String.format("CREATE TRIGGER "+ TRIGGER_RACE_DELETE + " %s %s ON %s " +
        											   "FOR EACH ROW BEGIN " +
        											   " DELETE FROM %s " +
        											   "WHERE %s.%s = OLD.%s;" +
        											   "END;", "BEFORE", "DELETE", TABLE_BUILDORDERS, TABLE_RACE, TABLE_RACE, C_ID_REF_BUILDORDERS, C_ID);
    	String sql_trigger_items_delete = String.format("CREATE TRIGGER "+ TRIGGER_ITEMS_DELETE + " %s %s ON %s " +
														"FOR EACH ROW BEGIN " +
														" DELETE FROM %s " +
														"WHERE %s.%s = OLD.%s;" +
														"END;", "BEFORE", "DELETE", TABLE_BUILDORDERS, TABLE_ITEMS, TABLE_ITEMS, C_ID_REF_BUILDORDERS, C_ID);
    	String sql_trigger_versus_delete = String.format("CREATE TRIGGER "+ TRIGGER_VERSUS_DELETE + " %s %s ON %s " +
														 "FOR EACH ROW BEGIN " +
														 " DELETE FROM %s " +
														 "WHERE %s.%s = OLD.%s;" +
														 "END;", "BEFORE", "DELETE", TABLE_BUILDORDERS, TABLE_VERSUS, TABLE_VERSUS, C_ID_REF_BUILDORDERS, C_ID);
    	String sql_trigger_maps_delete = String.format("CREATE TRIGGER "+ TRIGGER_MAPS_DELETE + " %s %s ON %s " +
														 "FOR EACH ROW BEGIN " +
														 " DELETE FROM %s " +
														 "WHERE %s.%s = OLD.%s;" +
														 "END;", "BEFORE", "DELETE", TABLE_BUILDORDERS, TABLE_MAPS, TABLE_MAPS, C_ID_REF_BUILDORDERS, C_ID);
    	String sql_trigger_replays_delete = String.format("CREATE TRIGGER "+ TRIGGER_REPLAYS_DELETE + " %s %s ON %s " +
															"FOR EACH ROW BEGIN " +
															" DELETE FROM %s " +
															"WHERE %s.%s = OLD.%s;" +
															"END;", "BEFORE", "DELETE", TABLE_BUILDORDERS, TABLE_REPLAYS, TABLE_REPLAYS, C_ID_REF_BUILDORDERS, C_ID);
    	String sql_trigger_tags_delete = String.format("CREATE TRIGGER "+ TRIGGER_TAGS_DELETE + " %s %s ON %s " +
														"FOR EACH ROW BEGIN " +
														" DELETE FROM %s " +
														"WHERE %s.%s = OLD.%s;" +
														"END;", "BEFORE", "DELETE", TABLE_BUILDORDERS, TABLE_TAGS, TABLE_TAGS, C_ID_REF_BUILDORDERS, C_ID);

        // Tables are created before triggers because CREATE TRIGGER ... ON fails if its table does
        // not exist yet. An SQLiteException skips every remaining statement in this block and is
        // only logged; the asset import below still runs against whatever was created.
        try {
        	database.execSQL( sql_buildorders );
        	database.execSQL( sql_items );
        	database.execSQL( sql_versus );
        	database.execSQL( sql_maps );
        	database.execSQL( sql_replays );
        	database.execSQL( sql_race );
        	database.execSQL( sql_tags );
        	database.execSQL( sql_trigger_items_insert );
        	database.execSQL( sql_trigger_items_update );
        	database.execSQL(sql_trigger_items_delete);
        	database.execSQL( sql_trigger_race_insert );
        	database.execSQL( sql_trigger_race_update );
        	database.execSQL(sql_trigger_race_delete);
        	database.execSQL( sql_trigger_versus_insert );
        	database.execSQL( sql_trigger_versus_update );
        	database.execSQL(sql_trigger_versus_delete);
        	database.execSQL( sql_trigger_maps_insert );
        	database.execSQL( sql_trigger_maps_update );
        	database.execSQL(sql_trigger_maps_delete);
        	database.execSQL( sql_trigger_replays_insert );
        	database.execSQL( sql_trigger_replays_update );
        	database.execSQL(sql_trigger_replays_delete);
        	database.execSQL( sql_trigger_tags_insert );
        	database.execSQL( sql_trigger_tags_update );
        	database.execSQL( sql_trigger_tags_delete );
        } catch (SQLiteException e) {
            SC2Log.e(TAG, "ERROR - SQLException by DBHelper: " + e);
        }
        // On a fresh install all entries of updatefiles run in array order, so each file sees the
        // rows left by the files before it.
        importBuildOrdersFromAssetFiles(database, updatefiles); // import all files incl. updatefiles (usually it contains all buildorders)
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // With four files and DB_VERSION 4 this check passes. A DB_VERSION of 5 with no fifth file
        // would index past the array in the loop, so in that case nothing is imported and the
        // mismatch is only logged.
        if (updatefiles.length == newVersion) { // checks the number of updatefiles with newVersion to check, if the update is possible
	        ArrayList<String> tempFilenames = new ArrayList<String>();
			// Selects the files this old version has not run. Example: oldVersion 2 and newVersion
			// 4 give i = 2 and 3, so 060712_12_st_update.sql and then
			// 060712_16_sc2builds_update.sql are imported.
			for (int i = oldVersion; i < newVersion; i++) {			
				SC2Log.d(TAG ,updatefiles[i]);
				tempFilenames.add(updatefiles[i]);
			}
            importBuildOrdersFromAssetFiles(database, tempFilenames.toArray(new String[tempFilenames.size()]));
        } else {
        	SC2Log.e(TAG, "Failure while updrade process. False DBVERSION? No new updatefile?");
        }
    }

    /**
     * Executes every line of the given asset files as a single sql statement
     * @param database the database the statements are executed on
     * @param buildorderSQLFiles Filenames, which contain the sql commands
     */
	private void importBuildOrdersFromAssetFiles(SQLiteDatabase database,
			String[] buildorderSQLFiles) {		
		// Files run in the order given, and a failing line stops neither the later lines nor the
		// later files.
		for (int i = 0; i < buildorderSQLFiles.length ; i++) {
			// Each file is read as one String and split on \n or \r\n, so every statement must fit
			// on one line; a statement spread over several lines becomes fragments that each fail
			// and are logged. A trailing line break adds no element, because String.split drops
			// trailing empty strings.
			String[] splittedBos = assetProvider.getBuildorders(buildorderSQLFiles[i]).split("\\r?\\n");
	    	for (String statement : splittedBos) {
	    		   
	    		// Each line runs on its own, so a bad line is skipped without undoing earlier
	    		// lines. Duplicate keys and rows rejected by the id_bo triggers raise constraint
	    		// errors, which land in the first catch. That catch must come first because
	    		// SQLiteConstraintException is a subclass of SQLiteException, and Java rejects the
	    		// catches in the other order.
	    		try {
	    			database.execSQL(statement);
				} catch (SQLiteConstraintException e) {
					SC2Log.e(TAG, "ERROR - DB Constraint Exception: " + e);
				} catch (SQLiteException e) {
					SC2Log.e(TAG, "ERROR - SQLException: " + e);
	    		}
        	}	
		}
	}
}
