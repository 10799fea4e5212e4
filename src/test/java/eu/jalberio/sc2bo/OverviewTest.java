/*
 * Drives the matchup list screen under Robolectric. Each test starts BoOverViewTabPager with the
 * race, opponent and expansion-level extras that Main passes, then waits until every page fragment
 * has finished loading. It then taps rows, long-presses them, picks quick-action entries and
 * confirms dialogs, and checks the page header, the rows, the started intents and the toasts. The
 * helpers ids and column read the database through BuildorderManager and the content provider, so
 * a test can compare what a page shows with what is stored. A page counts as loaded once its
 * header ends with the row count in parentheses.
 */
package eu.jalberio.sc2bo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import eu.jalberio.sc2bo.contentprovider.BoContentProvider;
import eu.jalberio.sc2bo.utilities.BuildorderManager;

/**
 * The matchup lists (BoOverViewTabPager, BoTabContentFragment) started as Main starts them, on the
 * built-in build orders (src/main/assets/bosql), and the BuildorderManager rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class OverviewTest {

	/**
	 * Shared application, used for intents, popup windows, the shadow's started activities and the
	 * content resolver.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Manager on the test's own database; tests use it to seed state before starting the screen
	 * and to check rows afterwards.
	 */
	private final BuildorderManager bom = new BuildorderManager(app, app.getAssets());
	/**
	 * The activity started last; each start call overwrites it, so only the newest screen's
	 * lifecycle can be driven through it.
	 */
	private ActivityController<BoOverViewTabPager> controller;

	/**
	 * Runs every task queued on the paused main looper, so posted UI work such as adapter swaps
	 * and click handlers takes effect before the next assertion.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls at most 500 times, sleeping 20 ms before each idle, which is roughly ten seconds.
	 * Idling each round delivers results that background work posts back to the main thread. Fails
	 * with "timed out" if the condition never holds.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Starts the screen with Main's extras; returns once every page has loaded. */
	private BoOverViewTabPager start(String race, int versus, int el) throws Exception {
		// Extra names and values mirror the intent Main builds from a menu tap.
		Intent intent = new Intent(app, BoOverViewTabPager.class)
				.putExtra("RaceSelection", race).putExtra("Versus", versus).putExtra("el", el);
		controller = Robolectric.buildActivity(BoOverViewTabPager.class, intent).setup();
		BoOverViewTabPager a = controller.get();
		// An empty race is browse mode, with one page; a race gives four pages, one per opponent
		// (Terran, Protoss, Zerg, Random). Waiting on each page keeps tests from reading
		// half-filled lists.
		for (int p = 0; p < (race.isEmpty() ? 1 : 4); p++) {
			loaded(page(a, p));
		}
		return a;
	}

	/**
	 * FragmentPagerAdapter tags the fragments it adds as "android:switcher:<pager id>:<position>",
	 * so the page is found without touching the adapter. getView is null until that fragment has
	 * built its view.
	 */
	private static View page(BoOverViewTabPager a, int pos) {
		return a.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.bo_overview_tablayout_viewpager + ":" + pos).getView();
	}

	private static void loaded(View page) throws Exception {
		// The header of a finished page carries the row count in parentheses, as in "Terran vs
		// Zerg  (2)", so a closing parenthesis marks the load as done.
		await(() -> header(page).endsWith(")"));
	}

	private static String header(View page) {
		return text(page, R.id.bo_tab_content_matchup);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The page's list, laid out tall enough to show every row. */
	private static ListView list(View page) {
		// ListView creates child views only during layout, so rows must be laid out before
		// getChildAt can reach them.
		return tall((ListView) page.findViewById(R.id.bo_tab_content_lv01));
	}

	private static ListView tall(ListView lv) {
		// EXACTLY specs force a 480 x 2400 px size, tall enough that every row of these small
		// result sets gets a child view.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 2400);
		return lv;
	}

	/**
	 * Reads titles from the laid-out child views in screen order, so it checks what the list shows
	 * rather than what the adapter holds.
	 */
	private static List<String> titles(View page) {
		ListView lv = list(page);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			titles.add(text(lv.getChildAt(i), R.id.bo_tab_content_item_title));
		}
		return titles;
	}

	/** Long-presses row pos as the list reports it (id first, then the rows below are bound); returns its title. */
	private static String longPress(View page, int pos) {
		// The id is taken before list() binds any rows, because binding moves the shared cursor;
		// the listener then gets the id the list reported for pos.
		long id = ((ListView) page.findViewById(R.id.bo_tab_content_lv01)).getItemIdAtPosition(pos);
		ListView lv = list(page);
		String title = text(lv.getChildAt(pos), R.id.bo_tab_content_item_title);
		// Calls the listener directly with the row view, its position and the earlier id, instead
		// of simulating a touch.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(pos), pos, id);
		idle();
		return title;
	}

	/** Clicks item pos of the quick action shown last. */
	private void pick(int pos) {
		// Requires the latest popup to be showing, so a click never lands on a stale popup from an
		// earlier action.
		PopupWindow w = shadowOf(app).getLatestPopupWindow();
		assertTrue(w.isShowing());
		((ViewGroup) w.getContentView().findViewById(R.id.tracks)).getChildAt(pos).performClick();
		// Lets the work posted by the item click run before the caller asserts on it.
		idle();
	}

	/**
	 * Latest dialog, which must still be showing; tests use it for the dialog an action just
	 * opened.
	 */
	private static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	/** A column of the build order, -1 if it is not stored. */
	private int column(int boId, String column) {
		// The manager's cursor is read with no move call, so it must already be positioned on its
		// row.
		Cursor c = bom.cursorBuildorderInformationForID(boId);
		// A count of zero means no stored row; the -1 that results is how tests detect that a
		// build order was deleted.
		int v = c.getCount() > 0 ? c.getInt(c.getColumnIndex(column)) : -1;
		c.close();
		return v;
	}

	private String ids(String race, String versus, String constraint, String... tags) {
		// Runs the SQL produced by queryStatementMatchupQuery through the provider's raw-query
		// URI. The tags go in as a fresh ArrayList rather than the fixed-size Arrays.asList view.
		Cursor c = app.getContentResolver().query(BoContentProvider.URI_QUERY, null,
				bom.queryStatementMatchupQuery(race, versus, constraint, new ArrayList<String>(Arrays.asList(tags))), null, null);
		StringBuilder s = new StringBuilder();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			// Joins the _id values in result order with commas, so an empty result gives "" and
			// ordering is part of every assertion.
			s.append(s.length() == 0 ? "" : ",").append(c.getInt(c.getColumnIndex("_id")));
		}
		c.close();
		return s.toString();
	}

	@Test
	public void raceListShowsTheFourMatchupsOfTheLevelFavoritesFirst() throws Exception {
		bom.updateFavoriteForID(1, 301); // rated 7, below 201 (8)
		// Versus 2 opens the third tab, Zerg, and el 1 limits the lists to build orders of
		// expansion level 1.
		BoOverViewTabPager a = start("Terran", 2, 1);
		TabHost tabs = (TabHost) a.findViewById(android.R.id.tabhost);
		assertEquals(2, tabs.getCurrentTab());
		for (String race : new String[] {"Terran", "Protoss", "Zerg", "Random"}) {
			assertEquals(race, text(shadowOf(shadowOf(tabs).getSpecByTag(race)).getIndicatorAsView(), R.id.bo_tabs_text));
		}
		assertEquals("Terran vs Terran  (1)", header(page(a, 0)));
		assertEquals("Terran vs Random  (1)", header(page(a, 3)));
		View zerg = page(a, 2);
		assertEquals("Terran vs Zerg  (2)", header(zerg));
		assertEquals(Arrays.asList("Hellbat Timing Push", "Reaper Expand into 3 Rax"), titles(zerg));
		View row = list(zerg).getChildAt(1);
		assertEquals("Reaper expand into Widow Mines, Medivacs and Stim.", text(row, R.id.bo_tab_content_item_summary));
		assertEquals(4.0f, ((RatingBar) row.findViewById(R.id.bo_tab_content_item_ratingbar)).getRating(), 0f);
		// Row 0 is the favorite marked above and row 1 is not, so the two favorite icons must be
		// different drawables.
		assertNotSame(((ImageView) list(zerg).getChildAt(0).findViewById(R.id.bo_tab_content_item_favorite)).getDrawable(),
				((ImageView) row.findViewById(R.id.bo_tab_content_item_favorite)).getDrawable());
		// Versus 0 opens on Terran, so page 0 is Zerg vs Terran.
		assertEquals("Zerg vs Terran  (2)", header(page(start("Zerg", 0, 0), 0)));
	}

	@Test
	public void browseAllShowsEveryBuildOrderOfTheLevel() throws Exception {
		// An empty race is browse mode: one page holding every build order of the level, 15 at
		// level 0.
		View p = page(start("", 0, 0), 0);
		assertEquals("All build orders  (15)", header(p));
		assertTrue(titles(p).containsAll(Arrays.asList("1 Rax FE", "4 Gate", "7 Roach Rush")));
		// "3 Hatch Before Pool" does not appear in this level-0 list.
		assertFalse(titles(p).contains("3 Hatch Before Pool"));
	}

	@Test
	public void searchNarrowsByTitleAndSummaryAndClearingRestores() throws Exception {
		View p = page(start("", 0, 0), 0);
		// The overflow button opens a quick action whose first entry starts the search.
		p.findViewById(R.id.bo_tab_content_menuoverflow).performClick();
		pick(0);
		// Advances the paused clock by 100 ms, so work posted with a delay runs before the field
		// is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View field = p.findViewById(R.id.bo_tab_content_clearableet);
		assertEquals(View.VISIBLE, field.getVisibility());
		assertEquals("Start typing to search", ShadowToast.getTextOfLatestToast());
		EditText et = (EditText) field.findViewById(R.id.clearable_edit);
		// Each text change requeries the list; loaded then waits for the new header.
		et.setText("reaper");
		loaded(p);
		assertEquals("All build orders  (2)", header(p));
		et.setText("Colossus"); // in one summary, no title
		loaded(p);
		assertEquals(Arrays.asList("1 Gate Expand"), titles(p));
		field.findViewById(R.id.clearable_button_clear).performClick();
		loaded(p);
		assertEquals("All build orders  (15)", header(p));
	}

	@Test
	public void tagFilterKeepsBuildOrdersWithEveryCheckedTagAndCancelKeepsIt() throws Exception {
		View p = page(start("", 0, 0), 0);
		List<String> tagNames = Arrays.asList(app.getResources().getStringArray(R.array.tags));
		// A tap on the header opens a quick action whose entry 1 opens the tag filter dialog.
		p.findViewById(R.id.bo_tab_content_matchup).performClick();
		pick(1);
		ListView tags = tall((ListView) dialog().findViewById(R.id.bo_tab_content_filter_lv));
		// Row indexes follow R.array.tags, so the filter list shows the tags in that array's
		// order.
		tags.getChildAt(tagNames.indexOf("All-in")).performClick();
		tags.getChildAt(tagNames.indexOf("Easy")).performClick();
		dialog().findViewById(R.id.alertdialog_positivebutton).performClick();
		loaded(p);
		// Only build orders carrying both checked tags remain.
		assertEquals(Arrays.asList("7 Roach Rush", "Proxy 2 Rax"), titles(p));
		p.findViewById(R.id.bo_tab_content_matchup).performClick();
		pick(1);
		tags = tall((ListView) dialog().findViewById(R.id.bo_tab_content_filter_lv));
		// The checkbox and the Easy check both show that the filter is still active when the
		// dialog reopens.
		assertTrue(((CheckBox) dialog().findViewById(R.id.bo_tab_content_filter_cb)).isChecked());
		assertTrue(((CheckedTextView) tags.getChildAt(tagNames.indexOf("Easy"))).isChecked());
		tags.getChildAt(tagNames.indexOf("Easy")).performClick();
		// Cancel drops the unchecked Easy, so the two-tag filter and its count of 2 stay.
		dialog().findViewById(R.id.alertdialog_negativbutton).performClick();
		idle();
		assertEquals("All build orders  (2)", header(p));
	}

	@Test
	public void tapOpensTheTappedBuildOrderAlsoWhileASearchLoads() throws Exception {
		View p = page(start("", 0, 0), 0);
		// The id is read before rows are bound, for the same reason as in longPress.
		long id = ((ListView) p.findViewById(R.id.bo_tab_content_lv01)).getItemIdAtPosition(2);
		ListView lv = list(p); // binds the rows below, the cursor moves on
		String title = text(lv.getChildAt(2), R.id.bo_tab_content_item_title);
		// The second round runs after setText has started a search, so the tap must still resolve
		// to the row the user sees.
		for (int i = 0; i < 2; i++) {
			lv.performItemClick(lv.getChildAt(2), 2, id);
			Intent next = shadowOf(app).getNextStartedActivity();
			assertEquals(BoDetailViewTabPager.class.getName(), next.getComponent().getClassName());
			// The BuildOrderID extra is looked up again to prove it names the tapped build order.
			Cursor c = bom.cursorBuildorderInformationForID(next.getIntExtra("BuildOrderID", -1));
			assertEquals(title, c.getString(c.getColumnIndex("title")));
			c.close();
			// the rows shown stay until the search result is delivered
			((EditText) p.findViewById(R.id.clearable_edit)).setText("reaper");
			lv = list(p);
			assertEquals(title, text(lv.getChildAt(2), R.id.bo_tab_content_item_title));
		}
	}

	@Test
	public void longPressFavoritesAndRatesThePressedBuildOrder() throws Exception {
		View p = page(start("", 0, 0), 0);
		// Row 12 is not a favorite yet; marking it moves it to the top, because favorites sort
		// first.
		String title = longPress(p, 12);
		pick(0);
		assertEquals("Build order added to favorites", ShadowToast.getTextOfLatestToast());
		loaded(p);
		assertEquals(title, titles(p).get(0));
		// Searching all races by the title must match exactly one id, or parseInt fails.
		int id = Integer.parseInt(ids("", "", title));
		assertEquals(1, column(id, "favorite"));
		longPress(p, 0);
		pick(1);
		((RatingBar) dialog().findViewById(R.id.bo_popup_rating_ratingbar)).setRating(2.5f);
		dialog().findViewById(R.id.alertdialog_positivebutton).performClick();
		assertEquals(5, column(id, "rating"));
		assertEquals("Rating set to 5", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void longPressDeleteRemovesTheMatchupOrInBrowseModeTheBuildOrder() throws Exception {
		// Terran vs Zerg at level 0.
		View zerg = page(start("Terran", 2, 0), 2);
		assertEquals(Arrays.asList("1 Rax FE", "Proxy 2 Rax"), titles(zerg)); // 101 is also vs Protoss, Random
		longPress(zerg, 1);
		// Entry 2 of the long-press quick action is delete; with confirmation on, it asks first.
		pick(2);
		dialog().findViewById(R.id.alertdialog_positivebutton).performClick();
		loaded(zerg);
		assertEquals(Arrays.asList("1 Rax FE"), titles(zerg));
		// The deleted build order still counts under Terran vs Protoss, so only the Zerg matchup
		// went.
		assertEquals("Terran vs Protoss  (2)", header(page(start("Terran", 1, 0), 1)));
		// With confirmation off, delete runs at once; in browse mode it removes the whole build
		// order.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("confirmbuildorderdeletion", false).commit();
		View all = page(start("", 0, 0), 0);
		longPress(all, titles(all).indexOf("Proxy 2 Rax"));
		pick(2); // no confirmation now
		loaded(all);
		assertEquals("All build orders  (14)", header(all));
		// 101 is "Proxy 2 Rax", so its stored row is gone.
		assertEquals(-1, column(101, "rating"));
	}

	@Test
	public void longPressEditsAndRunsTheExports() throws Exception {
		// At level 1, row 1 of Terran vs Zerg is build order 301, as the edit intent below shows.
		View p = page(start("Terran", 2, 1), 2);
		longPress(p, 1);
		pick(3);
		Intent edit = shadowOf(app).getNextStartedActivity();
		assertEquals(BoDetailViewEditViewPager.class.getName(), edit.getComponent().getClassName());
		// Edit opens the editor with the build order id and the level of the list it came from.
		assertEquals(301, edit.getIntExtra("boid", -1));
		assertEquals(1, edit.getIntExtra("el", -1));
		for (int item = 4; item <= 5; item++) { // export, mail: IOManager reports with a toast or the mail chooser
			ShadowToast.reset();
			longPress(p, 1);
			pick(item);
			await(() -> ShadowToast.getLatestToast() != null || shadowOf(app).peekNextStartedActivity() != null);
		}
		ShadowPausedAsyncTask.overrideExecutor(r -> { }); // no upload to whatever listens on port 80
		longPress(p, 1);
		pick(6);
		// The dialog appears even though the upload task never runs, so it is shown before the
		// task executes.
		assertEquals("Uploading build order…", shadowOf((ProgressDialog) dialog()).getMessage().toString());
	}

	/** Presses and releases a key as the window delivers it. */
	private static void key(BoOverViewTabPager a, int code) {
		// Sends down and up through the decor view, so the activity's key handling sees a full
		// press as a real window would deliver it.
		a.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle();
	}

	@Test
	public void backClosesTheSearchFieldFirstThenTheScreen() throws Exception {
		// Zerg vs Protoss, level 1; page 1 is the one on screen.
		BoOverViewTabPager a = start("Zerg", 1, 1);
		View field = page(a, 1).findViewById(R.id.bo_tab_content_clearableet);
		// The search key opens the search field of the current page.
		key(a, KeyEvent.KEYCODE_SEARCH);
		assertEquals(View.VISIBLE, field.getVisibility());
		key(a, KeyEvent.KEYCODE_BACK);
		assertEquals(View.GONE, field.getVisibility());
		assertFalse(a.isFinishing());
		key(a, KeyEvent.KEYCODE_BACK);
		assertTrue(a.isFinishing());
		// Ends the test by destroying the finishing activity, since finish() alone does not
		// destroy it under the controller.
		controller.pause().stop().destroy();
		idle();
	}

	@Test
	public void matchupQueryMatchesRaceVersusTitleOrSummaryAndEveryTag() {
		assertEquals("1,101", ids("Terran", "Zerg", "", "sc2"));
		assertEquals("101", ids("Terran", "Zerg", "proxy", "sc2"));
		assertEquals("1,7,11,8", ids("", "", "expand", "Easy", "sc2")); // 1, 11 by summary; 7, 8 by title
		assertEquals("103,101", ids("", "", "", "All-in", "Easy", "sc2"));
		// A constraint that is a lone double quote yields no rows rather than an error.
		assertEquals("", ids("", "", "\"", "sc2"));
		// A null constraint and no tags select every stored build order of every level: 30.
		assertEquals(30, ids("", "", null).split(",").length);
	}

	@Test
	public void deletingAMatchupKeepsTheBuildOrderUntilItsLastMatchup() {
		// Removing one of 102's matchups keeps its row while another matchup remains.
		bom.deleteBuildorderVersusForId(102, "Terran");
		assertEquals("102", ids("Protoss", "Protoss", "DT Rush"));
		assertEquals("", ids("Protoss", "Terran", "DT Rush"));
		bom.deleteBuildorderVersusForId(102, "Protoss");
		// Removing its last matchup deletes the build order itself.
		assertEquals(-1, column(102, "rating"));
	}
}
