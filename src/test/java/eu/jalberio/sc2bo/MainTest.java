package eu.jalberio.sc2bo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import eu.jalberio.sc2bo.boio.IOManager;
import eu.jalberio.sc2bo.contentprovider.BoContentProvider;
import eu.jalberio.sc2bo.utilities.BuildorderManager;
import eu.jalberio.sc2bo.utilities.DbHelper;
import eu.jalberio.sc2bo.utilities.PreferenceConnector;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	/** Waits until the menu shown by Main has its adapter (Main's init thread posts the set-up). */
	private static void waitForMenu(Activity main, int menuId) throws InterruptedException {
		AdapterView<?> menu = (AdapterView<?>) main.findViewById(menuId);
		for (int i = 0; i < 600 && (menu.getAdapter() == null || menu.getVisibility() != View.VISIBLE
				|| !((View) menu.getParent()).isShown()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull("menu set up", menu.getAdapter());
	}

	/** Starts Main as the launcher does, with the given menu layout setting, and waits for its menu. */
	private ActivityController<Main> start(int menuLayout) throws InterruptedException {
		PreferenceConnector.setMenuLayout(ctx, menuLayout);
		ActivityController<Main> c = Robolectric.buildActivity(Main.class).setup();
		waitForMenu(c.get(), menuLayout == 0 ? R.id.main_listview_menu : R.id.main_gridview_menu);
		return c;
	}

	private static List<String> texts(AdapterView<?> menu, int textId) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			View row = menu.getAdapter().getView(i, null, (ViewGroup) menu);
			out.add(((TextView) row.findViewById(textId)).getText().toString());
		}
		return out;
	}

	/** Taps the menu entry at pos and returns the intent Main started. */
	private static Intent tap(Main main, AdapterView<?> menu, int pos) {
		menu.performItemClick(null, pos, pos);
		return shadowOf(main).getNextStartedActivity();
	}

	/** Long-presses the visible row at pos and returns the quick action popup it showed. */
	private static ViewGroup longPress(AdapterView<?> menu, int pos) {
		menu.setSelection(pos);
		shadowOf(Looper.getMainLooper()).idle();
		View row = menu.getChildAt(pos - menu.getFirstVisiblePosition());
		assertTrue(menu.getOnItemLongClickListener().onItemLongClick(menu, row, pos, pos));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return (ViewGroup) popup.getContentView().findViewById(R.id.tracks);
	}

	private static String title(ViewGroup tracks, int i) {
		return ((TextView) tracks.getChildAt(i).findViewById(R.id.tv_title)).getText().toString();
	}

	private int count(String sql) {
		Cursor c = ctx.getContentResolver().query(BoContentProvider.URI_QUERY, null, sql, null, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void firstStartShowsInitializingThenMenuWithBuiltInBuildOrders() throws Exception {
		ActivityController<Main> c = Robolectric.buildActivity(Main.class).setup();
		ProgressDialog init = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals(ctx.getString(R.string.main_initializing), shadowOf(init).getMessage().toString());
		waitForMenu(c.get(), R.id.main_listview_menu);
		assertFalse(init.isShowing());
		assertFalse(PreferenceConnector.getFirstStart(ctx));
		assertEquals(4, PreferenceConnector.getDbVersionStored(ctx));
		// built-in build orders of every race at the WoL and HotS levels
		for (String race : new String[] { "Terran", "Protoss", "Zerg" })
			for (String tag : new String[] { "sc2", "sc2_addon_1" })
				assertTrue(race + " " + tag, count("SELECT count(*) FROM buildorders b, race r, tags t WHERE b._id = r.id_bo"
						+ " AND b._id = t.id_bo AND r.race = '" + race + "' AND t.tag = '" + tag + "'") > 0);
		// back on the menu from another screen: no second initialization
		int shown = ShadowDialog.getShownDialogs().size();
		c.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void listMenuAndDashboardGridShowTheirEntries() throws Exception {
		ActivityController<Main> c = start(0);
		Main main = c.get();
		assertTrue(main.findViewById(R.id.main_ll_main_listview).isShown());
		assertEquals(View.GONE, main.findViewById(R.id.main_ll_main_dashboard).getVisibility());
		assertEquals(Arrays.asList("Select your race", "Terran", "Protoss", "Zerg", "More options", "Browse build orders",
				"New build order", "Settings", "Import", "About", "Donate"),
				texts((AdapterView<?>) main.findViewById(R.id.main_listview_menu), R.id.main_race_select_tv_text));
		// the layout setting changed in Settings takes effect on return
		PreferenceConnector.setMenuLayout(ctx, 1);
		c.pause().resume();
		waitForMenu(main, R.id.main_gridview_menu);
		assertEquals(View.GONE, main.findViewById(R.id.main_ll_main_listview).getVisibility());
		assertEquals(Arrays.asList("Terran", "Protoss", "Zerg", "Browse build orders", "New build order", "Settings",
				"Import", "About", "Donate"),
				texts((AdapterView<?>) main.findViewById(R.id.main_gridview_menu), R.id.main_gridview_text));
	}

	@Test
	public void expansionButtonsSelectAndStoreTheLevel() throws Exception {
		Main main = start(1).get();
		Button wol = (Button) main.findViewById(R.id.main_button_el_wol);
		Button hots = (Button) main.findViewById(R.id.main_button_el_hots);
		Drawable wolOff = wol.getCompoundDrawables()[1], hotsOn = hots.getCompoundDrawables()[1];
		assertNotNull(wolOff);
		wol.performClick();
		assertEquals(0, PreferenceConnector.getExpansionLevel(main));
		Drawable wolOn = wol.getCompoundDrawables()[1], hotsOff = hots.getCompoundDrawables()[1];
		assertNotSame(wolOff, wolOn);
		assertNotSame(hotsOn, hotsOff);
		hots.performClick();
		assertEquals(1, PreferenceConnector.getExpansionLevel(main));
		assertSame(wolOff, wol.getCompoundDrawables()[1]);
		assertSame(hotsOn, hots.getCompoundDrawables()[1]);
		main.findViewById(R.id.main_button_el_lotv).performClick();
		assertEquals("Legacy of the Void is not released yet.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, PreferenceConnector.getExpansionLevel(main));
	}

	@Test
	public void menuEntriesStartTheirScreens() throws Exception {
		Main main = start(0).get();
		AdapterView<?> menu = (AdapterView<?>) main.findViewById(R.id.main_listview_menu);
		main.findViewById(R.id.main_button_el_wol_lv).performClick();

		Intent i = tap(main, menu, 1);
		assertEquals(BoOverViewTabPager.class.getName(), i.getComponent().getClassName());
		assertEquals("Terran", i.getStringExtra("RaceSelection"));
		assertEquals(0, i.getIntExtra("Versus", -1));
		assertEquals(0, i.getIntExtra("el", -1));

		ViewGroup tracks = longPress(menu, 2);
		assertEquals(Arrays.asList("PvT", "PvP", "PvZ", "PvR"), Arrays.asList(title(tracks, 0), title(tracks, 1),
				title(tracks, 2), title(tracks, 3)));
		tracks.getChildAt(2).performClick();
		i = shadowOf(main).getNextStartedActivity();
		assertEquals("Protoss", i.getStringExtra("RaceSelection"));
		assertEquals(2, i.getIntExtra("Versus", -1));
		assertEquals(0, i.getIntExtra("el", -1));

		i = tap(main, menu, 5);
		assertEquals(BoOverViewTabPager.class.getName(), i.getComponent().getClassName());
		assertEquals("", i.getStringExtra("RaceSelection"));
		i = tap(main, menu, 6);
		assertEquals(BoDetailViewEditViewPager.class.getName(), i.getComponent().getClassName());
		assertEquals(304, i.getIntExtra("boid", -1));
		assertEquals(PreferenceViewPager.class.getName(), tap(main, menu, 7).getComponent().getClassName());
		i = tap(main, menu, 8);
		assertEquals(BoImport.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("starttab", -1));

		tracks = longPress(menu, 8);
		assertEquals(ctx.getString(R.string.boImport_localFile), title(tracks, 0));
		assertEquals(ctx.getString(R.string.boImport_web), title(tracks, 1));
		tracks.getChildAt(0).performClick();
		i = shadowOf(main).getNextStartedActivity();
		assertEquals(BoImport.class.getName(), i.getComponent().getClassName());
		assertEquals(0, i.getIntExtra("starttab", -1));
		assertEquals(0, i.getIntExtra("el", -1));

		assertEquals(About.class.getName(), tap(main, menu, 9).getComponent().getClassName());
		i = tap(main, menu, 10);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertTrue(i.getDataString().startsWith("https://www.paypal.com/"));
		assertNull(tap(main, menu, 0));
	}

	@Test
	public void changelogShowsOnceAfterAnUpdate() throws Exception {
		Main main = start(0).get();
		Dialog log = ShadowDialog.getLatestDialog();
		assertTrue(log.isShowing());
		assertEquals(ctx.getString(R.string.prefChangelogTitle),
				((TextView) log.findViewById(R.id.alertdialog_title)).getText().toString());
		assertEquals(10, PreferenceConnector.getAppVersion(main));
		log.findViewById(R.id.alertdialog_neutralbutton).performClick();
		assertFalse(log.isShowing());
		int shown = ShadowDialog.getShownDialogs().size();
		start(0);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void exportTokensRoundTripThroughBase64AndMCrypt() {
		String bo = "{\"title\":\"1 Rax FE\",\"race\":\"Terran\",\"items\":[{\"supply\":10}]}";
		String enc = IOManager.encryptString(bo);
		assertTrue(enc.matches("[0-9a-f]+"));
		assertEquals(bo, IOManager.decryptString(enc));
		// the encrypted splitter separates the parts of an export file
		String[] parts = new IOManager().splittedImportStringsForExportString(
				enc + IOManager.encryptString(IOManager.DIVIDER) + IOManager.encryptString("Zerg"));
		assertEquals(2, parts.length);
		assertEquals(bo, IOManager.decryptString(parts[0]));
		assertEquals("Zerg", IOManager.decryptString(parts[1]));
		assertEquals("", IOManager.decryptString("00ff"));
		assertEquals("abc", IOManager.decodeBase64String(IOManager.encodeBase64String("abc") + "\u0003\u0003\n"));
	}

	@Test
	public void dbHelperCreatesSchemaAndImportsAssets() {
		SQLiteDatabase db = new DbHelper(ctx).getWritableDatabase();
		assertEquals(7, scalar(db, "SELECT count(*) FROM sqlite_master WHERE type='table' AND name IN"
				+ " ('buildorders','items','versus','race','maps','replays','tags')"));
		assertEquals(18, scalar(db, "SELECT count(*) FROM sqlite_master WHERE type='trigger'"));
		assertEquals(30, scalar(db, "SELECT count(*) FROM buildorders"));
		assertEquals(0, scalar(db, "SELECT count(*) FROM buildorders b WHERE NOT EXISTS (SELECT * FROM items i WHERE"
				+ " i.id_bo = b._id) OR NOT EXISTS (SELECT * FROM race r WHERE r.id_bo = b._id)"));
		// child rows need their build order; deleting a build order deletes its children
		try {
			db.execSQL("INSERT INTO items (id_bo,supply,time,production,note) VALUES (777,1,1,'SCV','')");
			fail("orphan item inserted");
		} catch (android.database.SQLException expected) {
		}
		// inside a transaction, as the asset import runs in onCreate and onUpgrade, a rejected child row
		// undoes only itself: rows before it stay and the transaction still commits
		db.beginTransaction();
		db.execSQL("INSERT INTO buildorders (_id,type,title,filename) VALUES (900,'1on1','kept','')");
		try {
			db.execSQL("INSERT INTO race (id_bo,race) VALUES (777,'Zerg')");
			fail("orphan race inserted");
		} catch (android.database.SQLException expected) {
		}
		db.execSQL("INSERT INTO race (id_bo,race) VALUES (900,'Zerg')");
		db.setTransactionSuccessful();
		db.endTransaction();
		assertEquals(1, scalar(db, "SELECT count(*) FROM race WHERE id_bo = 900"));
		db.execSQL("DELETE FROM buildorders WHERE _id = 1");
		assertEquals(0, scalar(db, "SELECT count(*) FROM items WHERE id_bo = 1")
				+ scalar(db, "SELECT count(*) FROM tags WHERE id_bo = 1") + scalar(db, "SELECT count(*) FROM race WHERE id_bo = 1"));
		db.close();
	}

	private static int scalar(SQLiteDatabase db, String sql) {
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void newBoIdFollowsTheHighestLocalId() {
		BuildorderManager manager = new BuildorderManager(ctx, ctx.getAssets());
		assertEquals(304, manager.getNewBoID());
		manager.writeSqlStatementsToDatabase(new ArrayList<String>(Arrays.asList(
				"INSERT INTO buildorders (_id,type,title,filename) VALUES (900001,'1on1','web','')",
				"INSERT INTO buildorders (_id,type,title,filename) VALUES (500,'1on1','own','')")));
		assertEquals(501, manager.getNewBoID());
	}
}
