/*
 * Robolectric tests for the build order editor, BoDetailViewEditViewPager, started with "boid" and
 * "el" extras. Before each test the internal build orders are written to the database, so ids such
 * as 201 to 203 exist and getNewBoID gives a free id. open() waits until the loading progress bar
 * is GONE. The tests then type into fields, work the quick actions and dialogs, and save through
 * the overflow's first item, waiting for the saved toast. Results are read back through
 * BuildorderManager cursors and joined into "a|b|c" strings. Popups and dialogs are found as
 * Robolectric's latest ones, so a helper always acts on whatever opened last.
 */
package eu.jalberio.sc2bo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import eu.jalberio.sc2bo.utilities.BuildorderManager;

/** The build order editor (BoDetailViewEditViewPager), started the way Main, the list and the detail view start it. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

	private Application app;
	private BuildorderManager bom;

	@Before
	public void createDatabase() {
		app = RuntimeEnvironment.getApplication();
		bom = new BuildorderManager(app, app.getAssets());
		// what Main's init thread does before any screen queries the database
		bom.writeInteralBuildordersToDatabase();
	}

	// ---------------------------------------------------------------- helpers

	private static void idle(long ms) throws InterruptedException {
		// A short real sleep lets loader threads progress; idleFor then advances the looper clock
		// by ms and runs everything due.
		Thread.sleep(10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private BoDetailViewEditViewPager start(Intent intent) {
		// setClass points any caller's intent at the editor, including one taken from another
		// activity.
		intent.setClass(app, BoDetailViewEditViewPager.class);
		// start() does not wait for the loaders; saveWritesLevelTagAndFollowsActionAfterSaving
		// uses it to save while loading.
		return Robolectric.buildActivity(BoDetailViewEditViewPager.class, intent).setup().get();
	}

	/** Starts the editor with the caller's intent and waits until all its loaders are done. */
	private BoDetailViewEditViewPager open(Intent intent) throws Exception {
		BoDetailViewEditViewPager a = start(intent);
		View progress = a.findViewById(R.id.bo_detailviewedit_viewpager_progressbar);
		// Up to 200 rounds of 100 ms looper time (20 s), stopping once the progress bar is GONE;
		// the assert fails if loading never ended.
		for (int i = 0; i < 200 && progress.getVisibility() != View.GONE; i++) {
			idle(100);
		}
		assertEquals(View.GONE, progress.getVisibility());
		return a;
	}

	private BoDetailViewEditViewPager open(int boid, int el) throws Exception {
		// In these tests el 0 gives the plain list and the "sc2" tag, 1 the "sc2_addon_1" tag, 2
		// "sc2_addon_2", and 99 is what the detail view sends.
		return open(new Intent().putExtra("boid", boid).putExtra("el", el));
	}

	/** Clicks the i-th item of the quick action that was shown last. */
	private void quickAction(int i) {
		// Items sit at fixed positions in R.id.tracks, so i is a position, not a title.
		ViewGroup tracks = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tracks);
		tracks.getChildAt(i).performClick();
	}

	private void overflow(Activity a, int item) {
		a.findViewById(R.id.bo_detailviewedit_viewpager_menuoverflow).performClick();
		quickAction(item);
	}

	private static Dialog dialog() {
		// Unlike the detail tests, the dialog is not checked for being shown, so a closed dialog
		// is returned too.
		return ShadowDialog.getLatestDialog();
	}

	private static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
	}

	private static void clickRow(Dialog d, int listId, int position) {
		ListView lv = d.findViewById(listId);
		// The row view is null and the position doubles as the id, so this only works when the
		// click listener uses the position.
		lv.performItemClick(null, position, position);
	}

	/** Saves through the overflow menu and waits for the "saved" toast. */
	private void save(Activity a) throws Exception {
		// Clearing the toasts first keeps an older saved toast from ending the wait early.
		ShadowToast.reset();
		// Overflow item 0 is Save.
		overflow(a, 0);
		waitForToast(a.getString(R.string.general_boSaved));
	}

	private static void waitForToast(String text) throws Exception {
		// Up to 200 rounds of 50 ms looper time plus a 10 ms sleep, stopping at the first matching
		// toast.
		for (int i = 0; i < 200 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			idle(50);
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/** Robolectric's TabHost keeps tabs as specs, not indicator views: select the tab through it. */
	private static void tab(Activity a, int tab) {
		((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Reads a TextView inside a row view or a dialog view rather than the activity.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * setText is called directly, with no key events; text watchers still see the change.
	 */
	private static void type(View parent, int id, String value) {
		((EditText) parent.findViewById(id)).setText(value);
	}

	private static void type(Activity a, int id, String value) {
		type(a.getWindow().getDecorView(), id, value);
	}

	private static LinearLayout items(Activity a) {
		// The item rows are the direct children of this layout, in screen order.
		return a.findViewById(R.id.bo_detailviewedit_buildorderitems_layout);
	}

	private static LinearLayout replays(Activity a) {
		// Selects the Replays tab before the layout is looked up.
		tab(a, 2);
		return a.findViewById(R.id.bo_detailviewedit_buildorderreplays_layout);
	}

	private static List<String> column(Cursor c, String... names) {
		List<String> rows = new ArrayList<String>();
		// moveToPosition(-1) rewinds, so a cursor that was already moved is still read from its
		// first row.
		for (c.moveToPosition(-1); c.moveToNext();) {
			StringBuilder row = new StringBuilder();
			for (String name : names) {
				// Columns are joined with '|'; a NULL column is appended as the text "null".
				row.append(row.length() > 0 ? "|" : "").append(c.getString(c.getColumnIndex(name)));
			}
			rows.add(row.toString());
		}
		// The cursor is closed here, so callers pass a fresh one.
		c.close();
		return rows;
	}

	/** Items of a build order in stored order (the Zerg query orders by row id). */
	private List<String> storedItems(int boid) {
		// true keeps worker rows, so the list holds every stored item.
		return column(bom.cursorBuildorderItemsForZergForID(boid, true), "supply", "time", "production", "note");
	}

	private List<String> tags(int boid) {
		return column(bom.cursorTagsForID(boid), "tag");
	}

	private List<String> productionsInChooser(Activity a, int row) {
		// Opens the production chooser of the row's button; the dialog is left open for the caller
		// to dismiss or pick from.
		items(a).getChildAt(row).findViewById(R.id.bo_detailviewedit_buildorderitems_item_buttonproduction).performClick();
		AdapterView<?> lv = dialog().findViewById(R.id.bo_detailviewedit_production_lv);
		List<String> entries = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// String.valueOf turns each adapter item into its text, headers included.
			entries.add(String.valueOf(lv.getAdapter().getItem(i)));
		}
		return entries;
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void newBuildOrderFromMainsAdd() throws Exception {
		// Main's menu adapter arrives from a background load, so the test polls for it.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		ListView menu = main.findViewById(R.id.main_listview_menu);
		for (int i = 0; i < 200 && menu.getAdapter() == null; i++) {
			idle(50);
		}
		// The id is read before the click; the intent must carry this id.
		int newId = bom.getNewBoID();
		menu.performItemClick(null, 6, 6); // "New build order"
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(BoDetailViewEditViewPager.class.getName(), intent.getComponent().getClassName());
		assertEquals(newId, intent.getIntExtra("boid", -1));
		// A new build order from Main is opened with el 1.
		assertEquals(1, intent.getIntExtra("el", -1));

		BoDetailViewEditViewPager a = open(intent);
		assertEquals("Edit build order " + newId, text(a, R.id.bo_detailviewedit_viewpager_title));
		// defaults from the settings
		assertEquals("Terran", text(a, R.id.bo_detailviewedit_buildorderinformation_button_race));
		assertEquals("Terran", text(a, R.id.bo_detailviewedit_buildorderinformation_button_versus));
		assertEquals("Anonymous", text(a, R.id.bo_detailviewedit_buildorderinformation_et_author));
		assertEquals("No tags selected", text(a, R.id.bo_detailviewedit_buildorderinformation_b_tags));

		type(a, R.id.bo_detailviewedit_buildorderinformation_et_title, "Roach rush");
		type(a, R.id.bo_detailviewedit_buildorderinformation_et_author, "Tester");
		type(a, R.id.bo_detailviewedit_buildorderinformation_et_source, "Notes");
		type(a, R.id.bo_detailviewedit_buildorderinformation_et_summary, "Fast roaches");
		type(a, R.id.bo_detailviewedit_buildorderinformation_et_description, "Hit at 4 min");

		a.findViewById(R.id.bo_detailviewedit_buildorderinformation_button_race).performClick();
		// On the race popup 0 is Terran, 1 Protoss, 2 Zerg.
		quickAction(2);
		assertEquals("Zerg", text(a, R.id.bo_detailviewedit_buildorderinformation_button_race));

		Button versus = a.findViewById(R.id.bo_detailviewedit_buildorderinformation_button_versus);
		versus.performClick();
		quickAction(1); // + Protoss
		// Versus positions toggle: adding Protoss to Terran shows "TvP".
		assertEquals("TvP", versus.getText().toString());
		versus.performClick();
		quickAction(0); // - Terran
		assertEquals("Protoss", versus.getText().toString());
		versus.performClick();
		quickAction(1); // - Protoss, the last one: refused
		// Removing the only opponent left is refused with a toast, and the label stays.
		assertEquals(a.getString(R.string.boDvEditViewPagerNoVersus), ShadowToast.getTextOfLatestToast());
		assertEquals("Protoss", versus.getText().toString());

		a.findViewById(R.id.bo_detailviewedit_buildorderinformation_b_tags).performClick();
		Dialog tags = dialog();
		assertEquals(a.getString(R.string.general_filterByTags),
				((TextView) tags.findViewById(R.id.bo_tab_content_filter_title)).getText().toString());
		ListView tagList = tags.findViewById(R.id.bo_tab_content_filter_lv);
		List<String> offered = Arrays.asList(a.getResources().getStringArray(R.array.tags));
		for (String tag : new String[] {"Cheese", "Easy"}) { // the rows' CheckedTextViews
			// getView builds each row anew for the tag's index in the tags array, and the click
			// goes to that row's checkbox.
			tagList.getAdapter().getView(offered.indexOf(tag), null, tagList).findViewById(R.id.bo_tab_content_filter_item_ctv).performClick();
		}
		click(tags, R.id.alertdialog_positivebutton);
		// The button lists both chosen tags after the positive button.
		assertEquals("Easy, Cheese", text(a, R.id.bo_detailviewedit_buildorderinformation_b_tags));

		save(a);
		// With the default actionaftersaving of 1, the editor closes after saving.
		assertTrue(a.isFinishing()); // actionaftersaving defaults to 1
		// The new row has rating and favorite 0 and the typed texts in the listed columns.
		assertEquals(Arrays.asList(newId + "|Roach rush|0|0|Notes|Tester|Hit at 4 min|Fast roaches"),
				column(bom.cursorBuildorderInformationForID(newId), "_id", "title", "rating", "favorite", "source", "author",
						"description", "summary"));
		// One race and versus row, Zerg against Protoss.
		assertEquals(Arrays.asList("Zerg|Protoss"), column(bom.cursorRaceVersusForID(newId), "race", "versus"));
		// Next to the chosen tags the save adds the level tag for el 1.
		assertTrue(tags(newId).containsAll(Arrays.asList("Easy", "Cheese", "sc2_addon_1")));
	}

	@Test
	public void buildOrderItems() throws Exception {
		int id = bom.getNewBoID();
		// el 0: the plain productions, without the expansions' units.
		BoDetailViewEditViewPager a = open(id, 0);
		tab(a, 1);
		a.findViewById(R.id.bo_detailviewedit_buildorderitems_add).performClick();
		a.findViewById(R.id.bo_detailviewedit_buildorderitems_tvadd).performClick();
		// Both the add button and its text label add a row, so three clicks give three rows.
		a.findViewById(R.id.bo_detailviewedit_buildorderitems_add).performClick();
		LinearLayout rows = items(a);
		assertEquals(3, rows.getChildCount());
		View first = rows.getChildAt(0), second = rows.getChildAt(1), third = rows.getChildAt(2);
		assertEquals("00:00", text(first, R.id.bo_detailviewedit_buildorderitems_item_time));
		// A new Terran row starts at 00:00 with an SCV.
		assertEquals("SCV", text(first, R.id.bo_detailviewedit_buildorderitems_item_buttonproduction));

		// time dialog: 2 clicks up on the minutes, 30 typed into the seconds
		first.findViewById(R.id.bo_detailviewedit_buildorderitems_item_time).performClick();
		Dialog time = dialog();
		View minutes = time.findViewById(R.id.bo_time_popup_numberpicker_minute);
		minutes.findViewById(R.id.increment).performClick();
		// Two increments take the minutes from 0 to 2; the typed 30 counts because
		// NumberPicker.getCurrent commits typed text before it returns, so the row shows 02:30.
		minutes.findViewById(R.id.increment).performClick();
		type(time.findViewById(R.id.bo_time_popup_numberpicker_second), R.id.timepicker_input, "30");
		click(time, R.id.alertdialog_positivebutton);
		assertFalse(time.isShowing());
		assertEquals("02:30", text(first, R.id.bo_detailviewedit_buildorderitems_item_time));
		// cancel keeps the time
		second.findViewById(R.id.bo_detailviewedit_buildorderitems_item_time).performClick();
		time = dialog();
		// Decrement from 0 wraps to the top of the range, but Cancel drops it and the row keeps
		// 00:00.
		time.findViewById(R.id.bo_time_popup_numberpicker_minute).findViewById(R.id.decrement).performClick();
		click(time, R.id.alertdialog_negativbutton);
		assertEquals("00:00", text(second, R.id.bo_detailviewedit_buildorderitems_item_time));

		// production chooser: the race's productions of the level (WoL: no Widow Mine), under headers
		List<String> offered = productionsInChooser(a, 1);
		// The chooser lists exactly the p_terran array, headers included.
		assertEquals(Arrays.asList(a.getResources().getStringArray(R.array.p_terran)), offered);
		assertFalse(offered.contains("Widow Mine"));
		Dialog chooser = dialog();
		clickRow(chooser, R.id.bo_detailviewedit_production_lv, offered.indexOf("Buildings"));
		// A header row leaves the chooser open; a real production closes it and sets the button.
		assertTrue(chooser.isShowing());
		clickRow(chooser, R.id.bo_detailviewedit_production_lv, offered.indexOf("Barracks"));
		assertFalse(chooser.isShowing());
		assertEquals("Barracks", text(second, R.id.bo_detailviewedit_buildorderitems_item_buttonproduction));

		type(first, R.id.bo_detailviewedit_buildorderitems_item_supply, "9");
		type(second, R.id.bo_detailviewedit_buildorderitems_item_supply, "10");
		type(second, R.id.bo_detailviewedit_buildorderitems_item_note, "wall");
		type(third, R.id.bo_detailviewedit_buildorderitems_item_supply, "12");
		// move: third up (to the middle), first up (stays), second down to the end, then delete the third row
		third.findViewById(R.id.bo_detailviewedit_buildorderitems_item_up).performClick();
		first.findViewById(R.id.bo_detailviewedit_buildorderitems_item_up).performClick();
		second.findViewById(R.id.bo_detailviewedit_buildorderitems_item_down).performClick();
		// Trace from [1,2,3]: the third row moves up to [1,3,2]; the first is already at the top
		// and the second already at the end, so neither moves.
		assertEquals(Arrays.asList(first, third, second), Arrays.asList(rows.getChildAt(0), rows.getChildAt(1), rows.getChildAt(2)));
		third.findViewById(R.id.bo_detailviewedit_buildorderitems_item_delete).performClick();
		assertEquals(2, rows.getChildCount());

		save(a);
		// The deleted row is gone; 02:30 is stored as 150 seconds and an empty note as "".
		assertEquals(Arrays.asList("9|150|SCV|", "10|0|Barracks|wall"), storedItems(id));
		// a row at 00:00: no "Timing"; no replay kept: no "Links/VODs/Replays"
		assertEquals(Arrays.asList("sc2"), tags(id));
	}

	@Test
	public void replaysAndLinks() throws Exception {
		int id = bom.getNewBoID();
		// el 1, and replays() opens the Replays tab.
		BoDetailViewEditViewPager a = open(id, 1);
		LinearLayout rows = replays(a);
		a.findViewById(R.id.bo_detailviewedit_buildorderreplays_add).performClick();
		a.findViewById(R.id.bo_detailviewedit_buildorderreplays_tvadd).performClick();
		// As with items, both add controls add a row.
		View kept = rows.getChildAt(0), deleted = rows.getChildAt(1);
		assertEquals("http://", text(kept, R.id.bo_detailviewedit_buildorderreplays_item_url));

		kept.findViewById(R.id.bo_detailviewedit_buildorderreplays_item_hoster).performClick();
		Dialog hosters = dialog();
		assertEquals(a.getString(R.string.general_chooseHoster),
				((TextView) hosters.findViewById(R.id.alertdialog_title)).getText().toString());
		List<String> offered = Arrays.asList(a.getResources().getStringArray(R.array.hoster));
		clickRow(hosters, R.id.bo_detailviewedit_production_lv, offered.indexOf("VOD")); // a header
		// "VOD" is a header in the hoster list: clicking it keeps the dialog open, while "YouTube"
		// closes it and sets the hoster.
		assertTrue(hosters.isShowing());
		clickRow(hosters, R.id.bo_detailviewedit_production_lv, offered.indexOf("YouTube"));
		assertFalse(hosters.isShowing());
		assertEquals("YouTube", text(kept, R.id.bo_detailviewedit_buildorderreplays_item_hoster));
		type(kept, R.id.bo_detailviewedit_buildorderreplays_item_url, "https://www.youtube.com/watch?v=abc");
		type(kept, R.id.bo_detailviewedit_buildorderreplays_item_replaytitle, "Pro game");
		type(deleted, R.id.bo_detailviewedit_buildorderreplays_item_url, "https://example.com/other");
		// The second row is deleted after typing, so its URL must not be saved.
		deleted.findViewById(R.id.bo_detailviewedit_buildorderreplays_item_delete).performClick();
		assertEquals(1, rows.getChildCount());

		save(a);
		assertEquals(Arrays.asList("YouTube|https://www.youtube.com/watch?v=abc|Pro game"),
				column(bom.cursorReplaysForID(id), "hoster", "link", "replaytitle"));
		// A saved replay adds the "Links/VODs/Replays" tag.
		assertTrue(tags(id).contains("Links/VODs/Replays"));
	}

	@Test
	public void likeDislikeAndRate() throws Exception {
		BoDetailViewEditViewPager a = open(201, 1); // favorite 0, rating 8
		// Overflow positions: 0 Save, 1 Like or Dislike, 2 Rate.
		overflow(a, 1);
		assertEquals(a.getString(R.string.general_boLiked), ShadowToast.getTextOfLatestToast());

		overflow(a, 2);
		Dialog rate = dialog();
		RatingBar stars = rate.findViewById(R.id.bo_popup_rating_ratingbar);
		// The stored rating 8 shows as 4 stars, so stars are half the stored number.
		assertEquals(4.0f, stars.getRating(), 0);
		stars.setRating(3.5f);
		click(rate, R.id.alertdialog_positivebutton);
		// 3.5 stars become 7.
		assertEquals(a.getString(R.string.general_ratingDialogRatingSet) + " 7", ShadowToast.getTextOfLatestToast());
		assertFalse(rate.isShowing());

		save(a);
		// After saving, favorite is 1 and rating 7.
		assertEquals(Arrays.asList("1|7"), column(bom.cursorBuildorderInformationForID(201), "favorite", "rating"));

		// now liked: the overflow offers Dislike in the same place
		a = open(201, 1);
		a.findViewById(R.id.bo_detailviewedit_viewpager_menuoverflow).performClick();
		ViewGroup tracks = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tracks);
		// Now that the build order is liked, position 1 reads Dislike.
		assertEquals(a.getString(R.string.general_quickActionDislike), text(tracks.getChildAt(1), R.id.tv_title));
		tracks.getChildAt(1).performClick();
		assertEquals(a.getString(R.string.general_boDisliked), ShadowToast.getTextOfLatestToast());
		save(a);
		// Disliking and saving sets favorite back to 0 while rating 7 stays.
		assertEquals(Arrays.asList("0|7"), column(bom.cursorBuildorderInformationForID(201), "favorite", "rating"));
	}

	@Test
	public void saveWritesLevelTagAndFollowsActionAfterSaving() throws Exception {
		int id = bom.getNewBoID();
		// still loading: refused
		BoDetailViewEditViewPager loading = start(new Intent().putExtra("boid", id).putExtra("el", 2));
		overflow(loading, 0);
		assertEquals(loading.getString(R.string.boDvEditViewPagerLoadingInProgress), ShadowToast.getTextOfLatestToast());
		// The refused save wrote no information row for the new id.
		assertEquals(0, bom.cursorBuildorderInformationForID(id).getCount());

		// actionaftersaving 0 keeps the editor open after a save.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("actionaftersaving", 0).commit();
		BoDetailViewEditViewPager a = open(id, 2);
		type(a, R.id.bo_detailviewedit_buildorderinformation_et_title, "LotV opener");
		save(a);
		assertFalse(a.isFinishing()); // 0: keep editing
		assertEquals(Arrays.asList("LotV opener"), column(bom.cursorBuildorderInformationForID(id), "title"));
		// el 2 writes the "sc2_addon_2" level tag.
		assertTrue(tags(id).contains("sc2_addon_2"));
		// saved: Back leaves at once
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// After a save with no changes since, Back finishes at once without the unsaved dialog.
		assertTrue(a.isFinishing());
	}

	@Test
	public void editExistingFromTheDetailView() throws Exception {
		Intent detail = new Intent(app, BoDetailViewTabPager.class).putExtra("BuildOrderID", 201).putExtra("favorite", 0);
		BoDetailViewTabPager view = Robolectric.buildActivity(BoDetailViewTabPager.class, detail).setup().get();
		// 500 ms of looper time plus the sleep let the detail view load before its overflow is
		// used.
		idle(500);
		view.findViewById(R.id.bo_detailview_tablayout_menuoverflow).performClick();
		ViewGroup tracks = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tracks);
		for (int i = 0; i < tracks.getChildCount(); i++) {
			// Clicks the item whose title is the Edit string, wherever it sits in the list.
			if (text(tracks.getChildAt(i), R.id.tv_title).equals(view.getString(R.string.general_quickActionEdit))) {
				tracks.getChildAt(i).performClick();
			}
		}
		Intent edit = shadowOf(view).getNextStartedActivity();
		assertNotNull(edit);
		assertEquals(201, edit.getIntExtra("boid", -1));
		// The detail view always sends el 99, so the level comes from the build order itself.
		assertEquals(99, edit.getIntExtra("el", -1));

		// Saved before editing, to show that saving rewrites the items unchanged.
		List<String> itemsBefore = storedItems(201);
		BoDetailViewEditViewPager a = open(edit);
		assertEquals("Reaper Expand into 3 Rax", text(a, R.id.bo_detailviewedit_buildorderinformation_et_title));
		assertEquals("SC2BO", text(a, R.id.bo_detailviewedit_buildorderinformation_et_author));
		assertEquals("Terran", text(a, R.id.bo_detailviewedit_buildorderinformation_button_race));
		assertEquals("Zerg", text(a, R.id.bo_detailviewedit_buildorderinformation_button_versus));
		assertEquals("Links/VODs/Replays, Macro, Medium, Timing", text(a, R.id.bo_detailviewedit_buildorderinformation_b_tags));
		assertEquals(itemsBefore.size(), items(a).getChildCount());
		// The third row's stored time of 95 s is shown as 01:35.
		assertEquals("01:35", text(items(a).getChildAt(2), R.id.bo_detailviewedit_buildorderitems_item_time));
		// Build order 201 gets the HotS list, which includes the Widow Mine.
		assertTrue(productionsInChooser(a, 0).contains("Widow Mine")); // HotS list
		// Dismissing the chooser keeps it from being taken as the latest dialog later.
		dialog().dismiss();
		assertEquals(2, replays(a).getChildCount());

		type(a, R.id.bo_detailviewedit_buildorderinformation_et_title, "Reaper Expand, edited");
		save(a);
		assertTrue(a.isFinishing());
		// Items and both replays come through the save unchanged.
		assertEquals(itemsBefore, storedItems(201));
		assertEquals(2, bom.cursorReplaysForID(201).getCount());
		// After saving, the stored tags include the level tag, the earlier tags and "edited".
		assertTrue(tags(201).containsAll(Arrays.asList("sc2_addon_1", "Macro", "Medium", "Timing", "edited")));

		view = Robolectric.buildActivity(BoDetailViewTabPager.class, detail).setup().get();
		idle(500);
		// A newly built detail view shows the new title at the end of its title bar.
		assertTrue(text(view, R.id.bo_detailview_tablayout_title).endsWith("Reaper Expand, edited"));
	}

	@Test
	public void backWithUnsavedChanges() throws Exception {
		BoDetailViewEditViewPager a = open(202, 1);
		type(a, R.id.bo_detailviewedit_buildorderinformation_et_title, "Changed");
		// No: stay
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog unsaved = dialog();
		assertEquals(a.getString(R.string.general_dialogUnsavedChangesTitle),
				((TextView) unsaved.findViewById(R.id.alertdialog_title)).getText().toString());
		// On the unsaved changes dialog, the positive button stays in the editor.
		click(unsaved, R.id.alertdialog_positivebutton);
		assertFalse(unsaved.isShowing());
		assertFalse(a.isFinishing());
		// Yes: leave without saving
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The negative button leaves without saving, so the stored title is not "Changed".
		click(dialog(), R.id.alertdialog_negativbutton);
		assertTrue(a.isFinishing());
		assertFalse(column(bom.cursorBuildorderInformationForID(202), "title").contains("Changed"));
		// Save & exit
		a = open(202, 1);
		type(a, R.id.bo_detailviewedit_buildorderinformation_et_title, "Changed");
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The neutral button saves and leaves; the test waits for the saved toast before checking.
		click(dialog(), R.id.alertdialog_neutralbutton);
		waitForToast(a.getString(R.string.general_boSaved));
		assertTrue(a.isFinishing());
		assertEquals(Arrays.asList("Changed"), column(bom.cursorBuildorderInformationForID(202), "title"));
	}

	@Test
	public void failedSaveIsNotReportedAsSavedAndKeepsTheScreen() throws Exception {
		List<String> itemsBefore = storedItems(202);
		BoDetailViewEditViewPager a = open(202, 1);
		// a supply too large for a number: the save fails before anything is written
		type(items(a).getChildAt(0), R.id.bo_detailviewedit_buildorderitems_item_supply, "99999999999");
		ShadowToast.reset();
		overflow(a, 0);
		// The failed save shows the generic error toast, not the saved one.
		waitForToast(a.getString(R.string.boImport_otherException));
		assertFalse(a.isFinishing()); // actionaftersaving defaults to 1
		// Save & exit on Back fails the same way and stays
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowToast.reset();
		click(dialog(), R.id.alertdialog_neutralbutton);
		// The same error on Save and exit leaves the editor open.
		waitForToast(a.getString(R.string.boImport_otherException));
		assertFalse(a.isFinishing());
		// The failed saves left the stored items as they were.
		assertEquals(itemsBefore, storedItems(202));
	}

	// ---------------------------------------------------------------- rules

	private static Bitmap bitmap(Drawable d) {
		// The cast fails unless the drawable is a BitmapDrawable.
		return ((BitmapDrawable) d).getBitmap();
	}

	/** The icon as the editor shows it: scaled to 0.55. */
	private Bitmap icon(int drawable) {
		// Both sides are scaled by 0.55, so sameAs compares bitmaps of the same size pixel by
		// pixel.
		return bitmap(bom.getScaledDrawable(app.getResources().getDrawable(drawable), 0.55));
	}

	private void assertVersus(Button versus, String label, int icon) {
		assertEquals(label, versus.getText().toString());
		assertTrue(label, bitmap(versus.getCompoundDrawables()[2]).sameAs(icon(icon))); // the right-hand icon
	}

	@Test
	public void versusLabelAndIconForEveryCombination() throws Exception {
		BoDetailViewEditViewPager a = open(bom.getNewBoID(), 1);
		Button versus = a.findViewById(R.id.bo_detailviewedit_buildorderinformation_button_versus);
		// A new build order starts against Terran, shown with the full Terran icon.
		assertVersus(versus, "Terran", R.drawable.ic_terra_selected); // default: Terran
		// quick action positions: 0 Terran, 1 Protoss, 2 Zerg, 3 Random (each click toggles)
		Object[][] steps = {{1, "TvP", R.drawable.tp}, {2, "TvPvZ", R.drawable.ic_random_selected},
				{3, "TvPvZvR", R.drawable.ic_random_selected}, {0, "PvZvR", R.drawable.ic_random_selected},
				{3, "PvZ", R.drawable.pz}, {1, "Zerg", R.drawable.ic_zerg_selected}, {3, "ZvR", R.drawable.ic_random_selected},
				{0, "TvZvR", R.drawable.ic_random_selected}, {3, "TvZ", R.drawable.tz}, {2, "Terran", R.drawable.ic_terra_selected},
				{3, "TvR", R.drawable.ic_random_selected}, {1, "TvPvR", R.drawable.ic_random_selected},
				{0, "PvR", R.drawable.ic_random_selected}, {3, "Protoss", R.drawable.ic_toss_selected},
				{3, "PvR", R.drawable.ic_random_selected}, {1, "Random", R.drawable.ic_random_selected}};
		// The table runs through many opponent sets: each click adds or removes one race. Labels
		// join initials in the order T, P, Z, R with "v"; one race shows its full name. Two of
		// Terran, Protoss and Zerg get a pair icon; three or more, or any set with Random, get the
		// Random icon.
		for (Object[] step : steps) {
			versus.performClick();
			quickAction((Integer) step[0]);
			assertVersus(versus, (String) step[1], (Integer) step[2]);
		}
		// a selected opponent is offered with its unselected icon, the others with the selected one
		versus.performClick();
		ViewGroup tracks = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tracks);
		// After the last step only Random is chosen, so Random shows its unselected icon and
		// Terran its selected one.
		assertTrue(bitmap(((ImageView) tracks.getChildAt(3).findViewById(R.id.iv_icon)).getDrawable()).sameAs(icon(R.drawable.ic_random_unselected)));
		assertTrue(bitmap(((ImageView) tracks.getChildAt(0).findViewById(R.id.iv_icon)).getDrawable()).sameAs(icon(R.drawable.ic_terra_selected)));
		// Adds Zerg, giving Zerg and Random, and the race is then set to Protoss.
		quickAction(2);
		a.findViewById(R.id.bo_detailviewedit_buildorderinformation_button_race).performClick();
		quickAction(1);
		save(a);
		List<String> saved = column(bom.cursorRaceVersusForID(a.getIntent().getIntExtra("boid", -1)), "race", "versus");
		Collections.sort(saved);
		// One race and versus row per opponent; the rows are sorted first because their stored
		// order is not asserted.
		assertEquals(Arrays.asList("Protoss|Random", "Protoss|Zerg"), saved);
	}

	private void setTime(View row, String minutes, String seconds) {
		// Both pickers get typed text, which is taken over when OK is pressed.
		row.findViewById(R.id.bo_detailviewedit_buildorderitems_item_time).performClick();
		Dialog time = dialog();
		type(time.findViewById(R.id.bo_time_popup_numberpicker_minute), R.id.timepicker_input, minutes);
		type(time.findViewById(R.id.bo_time_popup_numberpicker_second), R.id.timepicker_input, seconds);
		click(time, R.id.alertdialog_positivebutton);
	}

	@Test
	public void savedItemsKeepScreenOrderAndTimeInSeconds() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("defaultrace", 2).commit(); // Zerg: reloads by row id
		int id = bom.getNewBoID();
		BoDetailViewEditViewPager a = open(id, 1);
		tab(a, 1);
		// Three new Zerg rows, all with Drone as production.
		for (int i = 0; i < 3; i++) {
			a.findViewById(R.id.bo_detailviewedit_buildorderitems_add).performClick();
		}
		LinearLayout rows = items(a);
		setTime(rows.getChildAt(0), "59", "59");
		setTime(rows.getChildAt(1), "0", "5");
		setTime(rows.getChildAt(2), "10", "0");
		type(rows.getChildAt(1), R.id.bo_detailviewedit_buildorderitems_item_supply, "14");
		type(rows.getChildAt(2), R.id.bo_detailviewedit_buildorderitems_item_supply, "9");
		assertEquals("Drone", text(rows.getChildAt(0), R.id.bo_detailviewedit_buildorderitems_item_buttonproduction));
		// 59:59 is 59 * 60 + 59 = 3599 and 10:00 is 600; the first row's empty supply is stored as
		// 0.
		save(a);
		// empty supply is 0, "mm:ss" is mm*60+ss, rows in screen order; every row timed: "Timing"
		assertEquals(Arrays.asList("0|3599|Drone|", "14|5|Drone|", "9|600|Drone|"), storedItems(id));
		assertTrue(tags(id).contains("Timing"));

		a = open(id, 1);
		rows = items(a);
		// After reloading, the stored seconds are shown as mm:ss again.
		assertEquals(Arrays.asList("59:59", "00:05", "10:00"), Arrays.asList(
				text(rows.getChildAt(0), R.id.bo_detailviewedit_buildorderitems_item_time),
				text(rows.getChildAt(1), R.id.bo_detailviewedit_buildorderitems_item_time),
				text(rows.getChildAt(2), R.id.bo_detailviewedit_buildorderitems_item_time)));
		// the time dialog starts from the row's time
		rows.getChildAt(2).findViewById(R.id.bo_detailviewedit_buildorderitems_item_time).performClick();
		assertEquals("10", text(dialog().findViewById(R.id.bo_time_popup_numberpicker_minute), R.id.timepicker_input));
		// The pickers start at the row's 10 and 0; the seconds read "0" because the picker shows
		// String.valueOf of its value.
		assertEquals("0", text(dialog().findViewById(R.id.bo_time_popup_numberpicker_second), R.id.timepicker_input));
	}

	@Test
	public void replayRowsWithInvalidOrRepeatedUrlsAreNotSaved() throws Exception {
		int id = bom.getNewBoID();
		BoDetailViewEditViewPager a = open(id, 1);
		LinearLayout rows = replays(a);
		String[] urls = {"https://a.example/game", "https://a.example/game", "", "http://", "www.example.com/vod",
				"ftp://files.example/match.SC2Replay", "http://b.example/a b"};
		for (int i = 0; i < urls.length; i++) {
			a.findViewById(R.id.bo_detailviewedit_buildorderreplays_add).performClick();
			type(rows.getChildAt(i), R.id.bo_detailviewedit_buildorderreplays_item_url, urls[i]);
			type(rows.getChildAt(i), R.id.bo_detailviewedit_buildorderreplays_item_replaytitle, "row " + i);
		}
		save(a);
		List<String> saved = column(bom.cursorReplaysForID(id), "link", "replaytitle");
		Collections.sort(saved);
		// The saved rows are sorted before comparing because their stored order is not asserted.
		assertEquals(Arrays.asList("ftp://files.example/match.SC2Replay|row 5", "https://a.example/game|row 0"), saved);
		assertTrue(tags(id).contains("Links/VODs/Replays"));
	}

	@Test
	public void openedFromTheDetailViewTheLevelComesFromTheStoredTags() throws Exception {
		// many tags: the tags loader finishes well after the race loader
		ArrayList<String> sql = new ArrayList<String>();
		// 3000 extra tags on build order 203.
		for (int i = 0; i < 3000; i++) {
			sql.add(bom.insertStatementBoTag(203, "note " + i));
		}
		bom.writeSqlStatementsToDatabase(sql);
		// Opens the editor four times, and every time the HotS Terran list must come up.
		for (int k = 0; k < 4; k++) {
			BoDetailViewEditViewPager a = open(203, 99); // Terran, HotS
			assertEquals(Arrays.asList(a.getResources().getStringArray(R.array.p_terran_hots)), productionsInChooser(a, 0));
			dialog().dismiss();
		}
	}
}
