package eu.jalberio.sc2bo.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import eu.jalberio.sc2bo.utilities.DbHelper;
import eu.jalberio.sc2bo.utilities.SC2Log;

public class BoContentProvider extends ContentProvider
{

	private static final String TAG = BoContentProvider.class.getSimpleName();


	private static final int QUERY = 0;
	private static final int INSERT = 1;
	private static final int UPDATE = 2;
	private static final int DELETE = 3;
	private static final int RESTORE = 4;

	private static final String QUERYSTRING = "query";
	private static final String INSERTSTRING = "insert";
	private static final String UPDATESTRING = "update";
	private static final String DELETESTRING = "delete";
	private static final String RESTORESTRING = "restore";

	private static final String AUTHORITY = "eu.jalberio.sc2bo.contentprovider";

	private static final UriMatcher mURIMatcher;

	static
	{
		mURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		mURIMatcher.addURI(AUTHORITY, QUERYSTRING, QUERY);
		mURIMatcher.addURI(AUTHORITY, INSERTSTRING, INSERT);
		mURIMatcher.addURI(AUTHORITY, UPDATESTRING, UPDATE);
		mURIMatcher.addURI(AUTHORITY, DELETESTRING, DELETE);
		mURIMatcher.addURI(AUTHORITY, RESTORESTRING, RESTORE);
	}


	public static final Uri URI_QUERY = Uri.parse("content://" + AUTHORITY + "/" + QUERYSTRING);
	public static final Uri URI_INSERT = Uri.parse("content://" + AUTHORITY + "/" + INSERTSTRING);
	public static final Uri URI_UPDATE = Uri.parse("content://" + AUTHORITY + "/" + UPDATESTRING);
	public static final Uri URI_DELETE = Uri.parse("content://" + AUTHORITY + "/" + DELETESTRING);
	public static final Uri URI_RESTORE = Uri.parse("content://" + AUTHORITY + "/" + RESTORESTRING);


	/**
	 * Not supported; all changes on the database are made in the hacked
	 * query method
	 *
	 * @param uri           Specified uri for executing statement
	 * @param selection     Selection for delete method
	 * @param selectionArgs Arguments for the selection
	 * @return never returns, always throws
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) throws UnsupportedOperationException
	{
		// We don't use this method
		throw new UnsupportedOperationException("We don't use this method! Use the hacked query method instead.");
	}


	/**
	 * Returns the path name matched by the URI
	 *
	 * @param uri The Uri
	 * @return the matched path name, or null if the URI does not match
	 */
	@Override
	public String getType(Uri uri)
	{
		// Get the identifier for the uri
		int match = mURIMatcher.match(uri);

		String type;

		switch (match)
		{
			case QUERY:
				type = QUERYSTRING;
				break;
			case INSERT:
				type = INSERTSTRING;
				break;
			case UPDATE:
				type = UPDATESTRING;
				break;
			case DELETE:
				type = DELETESTRING;
				break;
			case RESTORE:
				type = RESTORESTRING;
				break;
			default:
				type = null;
		}
		return type;
	}


	/**
	 * This method is just a dummy method; all changes on the database are
	 * made in the hacked query method
	 *
	 * @param uri    The Uri
	 * @param values The ContentValues
	 * @return never returns, always throws
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		// We don't use this method
		throw new UnsupportedOperationException("We don't use this method! Use the hacked query method instead.");
	}


	/**
	 * Method for received onCreate calls
	 *
	 * @return false
	 */
	@Override
	public boolean onCreate()
	{
		return false;
	}


	@Override
	public Cursor query(Uri uri, String[] sql, String preQuery, String[] selectionArgs, String sortOrder)
	{
		SC2Log.d(TAG, "uri: " + uri.toString());

		Cursor cursor = null;
		SQLiteDatabase db;
		DbHelper dbHelper;

		switch (mURIMatcher.match(uri))
		{
			// Query
			case QUERY:
				dbHelper = new DbHelper(getContext());
				db = dbHelper.getReadableDatabase();

				cursor = db.rawQuery(preQuery, null);
				if (cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					db.close();
				}
				else
				{
					db.close();
				}
				break;

			// Insert
			case INSERT:
				dbHelper = new DbHelper(getContext());
				db = dbHelper.getWritableDatabase();

				db.beginTransaction();
				try
				{
					// execSQL for each sql statement in string array
					for (String aSql : sql)
					{
						db.execSQL(aSql);
					}
					db.setTransactionSuccessful();
				}
				finally
				{
					db.endTransaction();
					db.close();
				}
				break;

			// Update
			case UPDATE:
				dbHelper = new DbHelper(getContext());
				db = dbHelper.getWritableDatabase();
				db.beginTransaction();
				try
				{
					db.execSQL(preQuery);
					db.setTransactionSuccessful();
				}
				finally
				{
					db.endTransaction();
					db.close();
				}
				break;

			// Delete
			case DELETE:
				dbHelper = new DbHelper(getContext());
				db = dbHelper.getWritableDatabase();

				try
				{
					db.execSQL(preQuery);
				}
				finally
				{
					db.close();
				}
				break;

			// restore
			case RESTORE:
				try
				{
					getContext().deleteDatabase("sc2bo");
					dbHelper = new DbHelper(getContext());
					db = dbHelper.getWritableDatabase();

					cursor = db.rawQuery("SELECT COUNT(*) FROM buildorders;", null);
					if (cursor.getCount() > 0)
					{
						cursor.moveToFirst();
						db.close();
					}
					else
					{
						db.close();
					}
				}
				catch (Exception e)
				{
					SC2Log.d(TAG, e.toString());
					cursor = null;
				}
				break;

			// Default
			default:
				SC2Log.d(TAG, "uri: " + "default");
				throw new UnsupportedOperationException("You must set a specified URI!");
		}
		return cursor;
	}


	/**
	 * Not supported; all changes on the database are made in the hacked
	 * query method
	 *
	 * @param uri           Specified uri for executing statement
	 * @param values        ContentValues for update method
	 * @param selection     Selection for update method
	 * @param selectionArgs Arguments for the selection
	 * @return never returns, always throws
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		// We don't use this method
		throw new UnsupportedOperationException("We don't use this method! Use the hacked query method instead.");
	}
}
