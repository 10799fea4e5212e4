/*
 * Robolectric tests that start the build order detail screen, BoDetailViewTabPager, with an Intent
 * and then check its tabs, rows, quick action popups, dialogs, toasts and database rows. Before
 * every test, setUp fetches the application and builds a fresh BuildorderManager, which the tests
 * use to insert rows and read stored values back. open() builds the activity, keeps its controller
 * in a field so a test can pause and resume it, and waits until all three pages have loaded before
 * any view is read. play() advances the main looper's clock so playback timers fire without real
 * waiting, while idle() and waitFor() sleep in real time so background threads can deliver their
 * results. Popup items are found and clicked by their bracketed visible texts, as texts() builds
 * them.
 */
package eu.jalberio.sc2bo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import eu.jalberio.sc2bo.adapter.BoDetailAdapter;
import eu.jalberio.sc2bo.utilities.AssetProvider;
import eu.jalberio.sc2bo.utilities.BuildorderManager;

/** Build order detail view (BoDetailViewTabPager, its three fragments, BoDetailAdapter, ReplayCursorAdapter). */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	private Application app;
	private BuildorderManager bom;
	/**
	 * Kept after open() so a test can drive the same activity through pause and resume.
	 */
	private ActivityController<BoDetailViewTabPager> controller;

	/**
	 * Runs before every test; the BuildorderManager is built on the application's own assets, so
	 * it sees the same database the activity uses.
	 */
	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		bom = new BuildorderManager(app, app.getAssets());
	}

	// ------------------------------------------------------------------------------------- helpers

	private static void idle() throws InterruptedException {
		// Ten rounds of a 20 ms real sleep followed by running the main looper's due tasks, about
		// 200 ms of wall time; the sleep lets other threads post results and the idle runs them,
		// without moving the looper clock forward.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 1500 times, 20 ms apart (about 30 s), and stops as soon as the condition
		// holds; the assert afterwards fails the test if it never did.
		for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static void play(long seconds) {
		// Moves the main looper's clock forward by the given seconds and runs every task that
		// falls due in that span, so playback ticks happen at once; these are device seconds, not
		// game seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * Takes key, value pairs; the value's runtime type picks putBoolean or putInt, and anything
	 * else is written as a String.
	 */
	private void prefs(Object... keyValues) {
		android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit();
		for (int i = 0; i < keyValues.length; i += 2) {
			Object v = keyValues[i + 1];
			if (v instanceof Boolean) e.putBoolean((String) keyValues[i], (Boolean) v);
			else if (v instanceof Integer) e.putInt((String) keyValues[i], (Integer) v);
			else e.putString((String) keyValues[i], (String) v);
		}
		// commit writes synchronously, so the activity started right after reads the new values.
		e.commit();
	}

	/** as BoTabContentFragment.createShowBuildOrderIntent (and, with fromweb, IOManager after an import) */
	private BoDetailViewTabPager open(int boId, boolean fromWeb) throws InterruptedException {
		// Fills in the same extras the app sends: the build order id and a favorite flag of 0.
		Intent intent = new Intent(app, BoDetailViewTabPager.class).putExtra("BuildOrderID", boId).putExtra("favorite", 0);
		// The "fromweb" extra marks the build order as just imported;
		// backAfterImportAsksToKeepAndDiscardDeletes shows that Back then asks whether to keep it.
		if (fromWeb) intent.putExtra("fromweb", "fromweb");
		// setup() takes the activity through creation into the resumed, visible state before the
		// test waits for its loaders.
		controller = Robolectric.buildActivity(BoDetailViewTabPager.class, intent).setup();
		final BoDetailViewTabPager activity = controller.get();
		// the three pages load their cursors in the background
		waitFor(() -> itemList(activity).getAdapter() != null
				&& ((CursorAdapter) ((ListView) activity.findViewById(R.id.bo_detailview_viewpager_buildorderreplays_listview)).getAdapter()).getCursor() != null
				&& ((ViewGroup) activity.findViewById(R.id.bo_detailview_viewpager_buildorderinformation_productionsummary)).getChildCount() > 0);
		// One more idle after the condition holds, so work posted once the adapters arrive also
		// runs before a test reads rows with getChildAt.
		idle();
		return activity;
	}

	/**
	 * The id has to name a TextView or a subclass, otherwise the cast fails.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** texts of the visible TextViews under view, each in brackets */
	private static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		// Only VISIBLE views count: a GONE or INVISIBLE view adds nothing and neither do its
		// children, and an empty TextView adds nothing. A row showing supply 9, time 00:22 and
		// Overlord gives "[9][00:22][Overlord]".
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView && ((TextView) view).length() > 0) sb.append('[').append(((TextView) view).getText()).append(']');
			if (view instanceof ViewGroup)
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return sb.toString();
	}

	private ViewGroup popupItems() {
		// Takes the popup shown most recently; the assert fails if it has already been dismissed.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// R.id.tracks holds one child view per quick action item, in the order shown.
		return (ViewGroup) popup.getContentView().findViewById(R.id.tracks);
	}

	private void clickPopup(String title) throws InterruptedException {
		ViewGroup items = popupItems();
		// An item matches only when its whole visible text is exactly the title in brackets, so an
		// item with a second visible text never matches.
		for (int i = 0; i < items.getChildCount(); i++)
			if (texts(items.getChildAt(i)).equals("[" + title + "]")) {
				items.getChildAt(i).performClick();
				// Lets the work posted by the click run before the test checks its effect.
				idle();
				return;
			}
		// The failure message lists the texts of all items, so a renamed or missing action is easy
		// to spot.
		fail("no quick action item " + title + " in " + texts(items));
	}

	private void overflow(BoDetailViewTabPager activity, int titleRes) throws InterruptedException {
		// Opens the same quick action as the title bar's overflow button, then picks an item by
		// its string resource.
		activity.findViewById(R.id.bo_detailview_tablayout_menuoverflow).performClick();
		clickPopup(app.getString(titleRes));
	}

	private static Dialog dialog() {
		// The newest dialog from ShadowDialog; asserting isShowing catches a dialog that closed
		// before the test looked.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private int dbInt(int boId, String column) {
		Cursor c = bom.cursorBuildorderInformationForID(boId);
		try {
			// Returns -1 when the build order has no information row, which the delete tests use
			// as proof that the row is gone; the finally closes the cursor on both paths.
			return c.moveToFirst() ? c.getInt(c.getColumnIndex(column)) : -1;
		} finally {
			c.close();
		}
	}

	private static ListView itemList(BoDetailViewTabPager activity) {
		return (ListView) activity.findViewById(R.id.bo_detailview_viewpager_buildorderitems_listview);
	}

	/** a Terran build order stored the way an import stores it: empty summary/description, only the hidden expansion tag */
	private int insertPlainBo() {
		// The id is read before the write, so the statements below all use it and the caller gets
		// back the id of the new rows.
		int id = bom.getNewBoID();
		// All five statements go through a single writeSqlStatementsToDatabase call; "sc2" is the
		// only tag written.
		bom.writeSqlStatementsToDatabase(new ArrayList<String>(Arrays.asList(
				bom.insertStatementBoInformation(id, "1on1", "Imported", "web", "Someone", "", "", "Import", "web", 0, 0),
				bom.insertStatementBoRace(id, "Terran"), bom.insertStatementBoVersus(id, "Zerg"),
				bom.insertStatementBoItem(id, 10, 60, "Supply Depot", ""), bom.insertStatementBoTag(id, "sc2"))));
		return id;
	}

	// ---------------------------------------------------------------------------------------- jobs

	@Test
	public void opensWithMatchupTitleTabsAndStartTabFromSetting() throws Exception {
		// A start tab of 1 selects the middle tab; the last two asserts check it through the tab
		// tag and through ViewPager item 1.
		prefs("bodetailviewtab", 1);
		BoDetailViewTabPager activity = open(101, false);
		TextView title = (TextView) activity.findViewById(R.id.bo_detailview_tablayout_title);
		// The title puts the matchup string "TvPZR" before the build order name.
		assertEquals("TvPZR - Proxy 2 Rax", title.getText().toString());
		// The title view keeps the screen on while the detail view is shown.
		assertTrue(title.getKeepScreenOn());
		// (under Robolectric the tabs are kept by its TabHost shadow)
		TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
		// Checks that the indicator of each of the three tabs shows its label and nothing else.
		for (int label : new int[] { R.string.general_information, R.string.general_buildorder, R.string.general_replays })
			assertEquals("[" + app.getString(label) + "]", texts(shadowOf(shadowOf(tabs).getSpecByTag(app.getString(label))).getIndicatorAsView()));
		assertEquals(app.getString(R.string.general_buildorder), tabs.getCurrentTabTag());
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.bo_detailview_tablayout_viewpager)).getCurrentItem());
	}

	@Test
	public void informationShowsBuildOrderAndProductionSummaryAndOpensQuickAction() throws Exception {
		prefs("showworker", false);
		BoDetailViewTabPager activity = open(9, false);
		View root = activity.getWindow().getDecorView();
		assertEquals("SC2BO", text(root, R.id.bo_detailview_viewpager_buildorderinformation_author));
		assertEquals("SC2BO built-in", text(root, R.id.bo_detailview_viewpager_buildorderinformation_source));
		String[] tags = text(root, R.id.bo_detailview_viewpager_buildorderinformation_tags).split(", ");
		// The tags are sorted before comparing, so only the set of tags is tested, not their
		// display order.
		Arrays.sort(tags);
		assertEquals(Arrays.asList("Links/VODs/Replays", "Macro", "Medium", "Timing"), Arrays.asList(tags));
		assertTrue(text(root, R.id.bo_detailview_viewpager_buildorderinformation_summary).startsWith("Hatchery first into three bases"));
		assertTrue(text(root, R.id.bo_detailview_viewpager_buildorderinformation_description).startsWith("Two pairs of Zerglings"));
		RatingBar rating = (RatingBar) activity.findViewById(R.id.bo_detailview_viewpager_buildorderinformation_rating);
		// The stored rating appears as 4 stars.
		assertEquals(4f, rating.getRating(), 0f);
		// one row per production, most frequent first, each with its icon; the Drone is left out
		ViewGroup summary = (ViewGroup) activity.findViewById(R.id.bo_detailview_viewpager_buildorderinformation_productionsummary);
		// Twelve rows; the first row has count 3 with one of three productions, which the regex
		// allows because they share that count.
		assertEquals(12, summary.getChildCount());
		assertTrue(texts(summary).matches("\\[3\\]\\[(Queen|Overlord|Extractor)\\].*"));
		assertFalse(texts(summary).contains("Drone"));
		for (int i = 0; i < summary.getChildCount(); i++) {
			ImageView icon = (ImageView) summary.getChildAt(i).findViewById(R.id.bo_detailview_productionsummary_icon);
			// The cast fails unless each icon is a BitmapDrawable, and a missing bitmap fails the
			// assert.
			assertNotNull(((BitmapDrawable) icon.getDrawable()).getBitmap());
		}
		// star tap: quick action Like / Rate
		activity.findViewById(R.id.bo_detailview_viewpager_buildorderinformation_favorite).performClick();
		// Before the like the popup offers Like; after it the stored favorite is 1 and the same
		// popup, this time opened from the rating bar, offers Dislike.
		assertEquals("[Like][Rate]", texts(popupItems()));
		clickPopup("Like");
		assertEquals(1, dbInt(9, "favorite"));
		rating.performClick();
		assertEquals("[Dislike][Rate]", texts(popupItems()));
		clickPopup("Rate");
		// Rate opens a dialog that holds the rating bar.
		assertNotNull(dialog().findViewById(R.id.bo_popup_rating_ratingbar));
	}

	@Test
	public void playbackRunsFillsBarsRingsEarlyScrollsAndFinishes() throws Exception {
		// no TTS: the chosen notification sound is played; the device's media store has it, the ringer is not muted
		Uri sound = Uri.parse("content://media/internal/audio/media/12");
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		prefs("bodetailviewtab", 1, "usetts", false, "notificationsound", sound.toString());
		// Registers the sound's data source with a 500 ms duration and no preparation delay, so a
		// MediaPlayer can load it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(500, 0));
		final List<MediaPlayer> rung = new ArrayList<MediaPlayer>();
		// Every MediaPlayer created afterwards is collected, so rung.size() counts the
		// notifications played.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> rung.add(player));
		BoDetailViewTabPager activity = open(103, false);
		ListView list = itemList(activity);
		View first = list.getChildAt(0);
		assertEquals("[9][00:22][Overlord]", texts(first));
		// A tap on a row starts playback.
		list.performItemClick(first, 0, 0);
		// Faster (the default): one game second each 725 ms; the Overlord at 0:22 is announced 5 s early
		play(11);
		first = list.getChildAt(0);
		// After 11 device seconds the first row reads 16 of 22 game seconds; its sound is due at
		// game second 17 (0:22 minus 5 s), so nothing has rung yet.
		assertEquals("00:16 / 00:22", text(first, R.id.bo_detailview_item_time));
		ProgressBar bar = (ProgressBar) first.findViewById(R.id.bo_detailview_item_progressbar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(16, bar.getProgress());
		// The bar's maximum is the item's time, 22, and its progress the elapsed 16.
		assertEquals(22, bar.getMax());
		assertEquals(0, rung.size());
		play(1);
		// One more device second reaches the announcement: exactly one player was created, and it
		// is playing.
		assertEquals(1, rung.size());
		assertTrue(rung.get(0).isPlaying());
		// 5 s after 0:22 the Overlord scrolls away
		play(7);
		assertEquals(1, list.getFirstVisiblePosition());
		// 150 more seconds run the build order to its end; the finished toast appears and ten
		// sounds were played in total.
		play(150);
		assertEquals(app.getString(R.string.boDvBoItems_boFinished), ShadowToast.getTextOfLatestToast());
		assertEquals(10, rung.size());
	}

	@Test
	public void playbackSpeaksProductionsWhenTtsIsOn() throws Exception {
		// usetts is left unset, so speech is used.
		prefs("bodetailviewtab", 1);
		BoDetailViewTabPager activity = open(103, false);
		ListView list = itemList(activity);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The engine has not reported ready yet, so the tap only shows this toast; the timings
		// below follow the second tap.
		assertEquals(app.getString(R.string.boDvBoItems_ttsNotLoaded), ShadowToast.getTextOfLatestToast());
		// the speech engine reports that it is ready
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Calling the stored init listener with SUCCESS stands for the engine becoming ready.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		list.performItemClick(list.getChildAt(0), 0, 0);
		play(11);
		assertTrue(shadowOf(tts).getSpokenTextList().isEmpty());
		play(1);
		// Only the production name is spoken, at the same point where the sound rang in the test
		// above.
		assertEquals(Arrays.asList("Overlord"), shadowOf(tts).getSpokenTextList());
		// pause, leave and come back: the list reloads but the one engine is kept and speaks again
		list.performItemClick(list.getChildAt(0), 0, 0);
		controller.pause().resume();
		idle();
		// The resume keeps the speech engine it created earlier instead of making a new one.
		assertSame(tts, ShadowTextToSpeech.getLastTextToSpeechInstance());
		list.performItemClick(list.getChildAt(0), 0, 0);
		// After the reload, playback runs from the start again: 12 s reach the Overlord
		// announcement a second time.
		play(12);
		assertEquals(Arrays.asList("Overlord", "Overlord"), shadowOf(tts).getSpokenTextList());
	}

	@Test
	public void overflowStartPauseStopAndGameSpeed() throws Exception {
		// Speech is off, so only the time display matters here.
		prefs("bodetailviewtab", 1, "usetts", false);
		BoDetailViewTabPager activity = open(101, false);
		// Build order 101 has no timings, so Start answers with the no-timings toast.
		overflow(activity, R.string.boDvTabPagerStart);
		assertEquals(app.getString(R.string.boDvBoItems_noTimings), ShadowToast.getTextOfLatestToast());

		// A second activity is opened; the test continues on it.
		activity = open(102, false);
		ListView list = itemList(activity);
		overflow(activity, R.string.boDvTabPagerStart);
		play(10);
		// Start from the overflow; at Faster 10 device seconds show 00:14 of 00:28.
		assertEquals("00:14 / 00:28", text(list.getChildAt(0), R.id.bo_detailview_item_time));
		overflow(activity, R.string.boDvTabPagerPause);
		play(10);
		// While paused, 10 more seconds leave the time unchanged.
		assertEquals("00:14 / 00:28", text(list.getChildAt(0), R.id.bo_detailview_item_time));
		overflow(activity, R.string.boDvTabPagerStop);
		// Stop resets the time to 00:00 and hides the progress bar.
		assertEquals("00:00 / 00:28", text(list.getChildAt(0), R.id.bo_detailview_item_time));
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.bo_detailview_item_progressbar).getVisibility());

		overflow(activity, R.string.boDvTabPagerSetGamespeed);
		Dialog speedDialog = dialog();
		ListView speeds = (ListView) speedDialog.findViewById(R.id.bo_detailviewedit_production_lv);
		// The five speeds are listed slowest first.
		assertEquals("[Slower][Slow][Normal][Fast][Faster]", texts(speeds));
		// Position 2 is Normal; choosing it closes the dialog and stores gamespeed 2 as an int.
		speeds.performItemClick(speeds.getChildAt(2), 2, 2);
		idle();
		assertFalse(speedDialog.isShowing());
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("gamespeed", -1));
		// Normal: one game second each second, from now on
		overflow(activity, R.string.boDvTabPagerStart);
		play(10);
		// At Normal, 10 device seconds are 10 game seconds.
		assertEquals("00:10 / 00:28", text(list.getChildAt(0), R.id.bo_detailview_item_time));
	}

	@Test
	public void replaysOpenOnTapAndShareOnLongPress() throws Exception {
		// A start tab of 2 opens on the Replays page.
		prefs("bodetailviewtab", 2);
		BoDetailViewTabPager activity = open(201, false);
		ListView list = (ListView) activity.findViewById(R.id.bo_detailview_viewpager_buildorderreplays_listview);
		// Each replay row shows its title and its hoster in parentheses.
		assertEquals("[VODs on YouTube][(YouTube)][Liquipedia strategy article][(Liquipedia)]", texts(list));
		// Tapping a row starts an ACTION_VIEW with the row's link.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://liquipedia.net/starcraft2/index.php?search=Reaper+Expand", view.getDataString());

		// The long click listener is called directly; it returns true, so the long press is
		// consumed.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0));
		// The started activity is a chooser; the ACTION_SEND it wraps sits in EXTRA_INTENT.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(app.getString(R.string.boDvBoReplaysMailSubject), send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The mail text is the body string followed by "title // hoster // link".
		assertEquals(app.getString(R.string.boDvBoReplaysMailBody) + "VODs on YouTube // YouTube // "
				+ "https://www.youtube.com/results?search_query=starcraft+2+reaper+expand+tvz+hots", send.getStringExtra(Intent.EXTRA_TEXT));

		// no app can open the link
		shadowOf(app).checkActivities(true);
		// With activity checking on, nothing can handle the link, so the tap ends with the
		// malformed URL toast.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(app.getString(R.string.boDvBoReplaysMalformedURL), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void overflowLikeRateEditAndDelete() throws Exception {
		// The menu key opens the same quick action as the overflow button.
		BoDetailViewTabPager activity = open(5, false);
		// the menu key opens the same quick action; the Information tab lists its own group first
		activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		// On the Information tab, the build order's own actions come before the playback actions.
		assertEquals("[Like][Rate][Edit][Delete][Export][Share by mail][Upload to web][Start][Stop][Game speed]", texts(popupItems()));
		clickPopup("Like");
		// Like sets favorite to 1 in the database; the next popup then offers Dislike, which sets
		// it back to 0.
		assertEquals(1, dbInt(5, "favorite"));
		overflow(activity, R.string.general_quickActionDislike);
		assertEquals(0, dbInt(5, "favorite"));

		overflow(activity, R.string.general_quickActionRate);
		Dialog rate = dialog();
		((RatingBar) rate.findViewById(R.id.bo_popup_rating_ratingbar)).setRating(2.5f);
		rate.findViewById(R.id.alertdialog_positivebutton).performClick();
		// The rating is stored as twice the stars: 2.5 stars are written as 5, and the toast shows
		// 5.
		assertEquals(5, dbInt(5, "rating"));
		assertEquals(app.getString(R.string.general_ratingDialogRatingSet) + " 5", ShadowToast.getTextOfLatestToast());
		// The Information tab's bar is updated to the new 2.5 stars.
		assertEquals(2.5f, ((RatingBar) activity.findViewById(R.id.bo_detailview_viewpager_buildorderinformation_rating)).getRating(), 0f);

		// Edit starts the editor with the build order id and an el of 99.
		overflow(activity, R.string.general_quickActionEdit);
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(BoDetailViewEditViewPager.class.getName(), edit.getComponent().getClassName());
		assertEquals(5, edit.getIntExtra("boid", -1));
		assertEquals(99, edit.getIntExtra("el", -1));

		overflow(activity, R.string.general_quickActionDelete);
		Dialog confirm = dialog();
		assertEquals(app.getString(R.string.general_deleteBo), text(confirm.getWindow().getDecorView(), R.id.alertdialog_title));
		// Confirming the delete removes the information row (dbInt gives -1) and finishes the
		// activity.
		confirm.findViewById(R.id.alertdialog_positivebutton).performClick();
		assertEquals(-1, dbInt(5, "favorite"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void overflowExportMailAndWebRunIOManager() throws Exception {
		// Build order 201 is used for all three export paths.
		BoDetailViewTabPager activity = open(201, false);
		String ok = app.getString(R.string.boImport_exportSuccessful), failed = app.getString(R.string.boImport_exportFailed);
		overflow(activity, R.string.general_quickActionExport);
		// Export runs in the background; the test waits for its toast.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("[" + app.getString(R.string.boImport_exportBo) + "]", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
		// The last dialog carried the export text and has been dismissed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Either the success or the failure toast is accepted.
		assertTrue(Arrays.asList(ok, failed).contains(ShadowToast.getTextOfLatestToast()));
		// Clearing the toasts keeps a toast left from the export out of the mail check below.
		ShadowToast.reset();

		overflow(activity, R.string.general_quickActionShareMail);
		// Waits until the progress dialog closes; then either a chooser was started or the failure
		// toast was shown.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertTrue(chooser != null ? Intent.ACTION_CHOOSER.equals(chooser.getAction()) : failed.equals(ShadowToast.getTextOfLatestToast()));

		// the upload is handed to IOManager's background task; its server round trip belongs to the import/export tests
		final List<Runnable> background = new ArrayList<Runnable>();
		// Tasks handed to the background executor are collected instead of run, so the upload
		// never reaches a server.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		overflow(activity, R.string.general_quickActionShareWeb);
		assertEquals("[" + app.getString(R.string.boImport_uploadBo) + "]", texts(dialog().getWindow().getDecorView()));
		// The upload shows its dialog and queues exactly one background task.
		assertEquals(1, background.size());
	}

	@Test
	public void backAfterImportAsksToKeepAndDiscardDeletes() throws Exception {
		insertPlainBo();
		// The imported build order's id is taken as one below the next free id.
		int imported = bom.getNewBoID() - 1;
		BoDetailViewTabPager activity = open(imported, true);
		// Back on an imported build order is consumed (true) and opens the keep dialog instead of
		// leaving.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Dialog keep = dialog();
		assertEquals(app.getString(R.string.boDvTabPagerKeepBo), text(keep.getWindow().getDecorView(), R.id.alertdialog_title));
		// The negative button keeps the build order: the activity stays and the row is still there
		// (favorite 0).
		keep.findViewById(R.id.alertdialog_negativbutton).performClick();
		assertFalse(activity.isFinishing());
		assertEquals(0, dbInt(imported, "favorite"));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The neutral button discards it: the row is deleted (-1) and the activity finishes.
		dialog().findViewById(R.id.alertdialog_neutralbutton).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(-1, dbInt(imported, "favorite"));
	}

	// --------------------------------------------------------------------------------------- rules

	@Test
	public void informationShowsNoneTextsForEmptySummaryDescriptionAndHiddenTags() throws Exception {
		BoDetailViewTabPager activity = open(insertPlainBo(), false);
		// With an empty summary, an empty description and only the "sc2" tag, each of the three
		// fields shows its "none" string.
		assertEquals(app.getString(R.string.boDvBoInformation_nosummary), text(activity.getWindow().getDecorView(), R.id.bo_detailview_viewpager_buildorderinformation_summary));
		assertEquals(app.getString(R.string.boDvBoInformation_nodescription), text(activity.getWindow().getDecorView(), R.id.bo_detailview_viewpager_buildorderinformation_description));
		assertEquals(app.getString(R.string.boDvBoInformation_notags), text(activity.getWindow().getDecorView(), R.id.bo_detailview_viewpager_buildorderinformation_tags));
	}

	@Test
	public void detailAdapterTimeFormats() {
		Cursor items = bom.cursorBuildorderItemsForID(1, true); // first row: Supply Depot at 0:50
		// true asks for timings, so the time view is visible.
		BoDetailAdapter adapter = new BoDetailAdapter(app, items, true);
		FrameLayout parent = new FrameLayout(app);
		assertEquals("00:50", text(adapter.getView(0, null, parent), R.id.bo_detailview_item_time));
		// With hideAfter 5 and 14 of 50 seconds run: mode 0 counts down (50 - 14 = 36), mode 1
		// adds the total, mode 2 shows elapsed over total and mode 3 the plain time.
		String[] expected = { "- 00:36", "- 00:36 / 00:50", "00:14 / 00:50", "00:50" };
		for (int mode = 0; mode < 4; mode++) {
			adapter.initializeUpdateProgress(mode, 5);
			adapter.setTimeRun(14);
			assertEquals(expected[mode], text(adapter.getView(0, null, parent), R.id.bo_detailview_item_time));
		}
		// passed, but less than hideAfter seconds ago: plain time, full bar
		adapter.setTimeRun(52);
		// At 52 the item is 2 s past its time, less than hideAfter 5, so the row shows the plain
		// time and a full bar.
		View row = adapter.getView(0, null, parent);
		ProgressBar bar = (ProgressBar) row.findViewById(R.id.bo_detailview_item_progressbar);
		assertEquals("00:50", text(row, R.id.bo_detailview_item_time));
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(bar.getMax(), bar.getProgress());
		// At 55, exactly 50 + 5, the bar is hidden, so reaching hideAfter already counts as done.
		adapter.setTimeRun(55);
		assertEquals(View.GONE, adapter.getView(0, null, parent).findViewById(R.id.bo_detailview_item_progressbar).getVisibility());
		// without timings the time is not shown
		assertEquals(View.GONE, new BoDetailAdapter(app, items, false).getView(0, null, parent).findViewById(R.id.bo_detailview_item_time).getVisibility());
		// The same cursor served both adapters, so it is closed only here.
		items.close();
	}

	/**
	 * Reads the production column of every row and closes the cursor, so a cursor passed in can't
	 * be used again.
	 */
	private List<String> productions(Cursor c) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < c.getCount(); i++) {
			c.moveToPosition(i);
			list.add(c.getString(c.getColumnIndex("production")));
		}
		c.close();
		return list;
	}

	@Test
	public void itemQueriesFilterWorkersAndKeepTheirOrder() {
		// Adds a Terran SCV at supply 11 to build order 1 and a Zerg Drone with a note to build
		// order 9.
		bom.writeSqlStatementsToDatabase(new ArrayList<String>(Arrays.asList(
				bom.insertStatementBoItem(1, 11, 60, "SCV", ""), bom.insertStatementBoItem(9, 11, 70, "Drone", "pulled back"))));
		// Terran: ordered by supply, SCV left out without workers
		List<String> terran = productions(bom.cursorBuildorderItemsForID(1, true));
		// The Terran query sorts by supply, so the new SCV at 11 lands between the Supply Depot
		// and the Barracks.
		assertEquals(Arrays.asList("Supply Depot", "SCV", "Barracks"), terran.subList(0, 3));
		// Without workers exactly one row is missing, and it is the SCV.
		assertEquals(terran.size() - 1, productions(bom.cursorBuildorderItemsForID(1, false)).size());
		assertFalse(productions(bom.cursorBuildorderItemsForID(1, false)).contains("SCV"));
		// Zerg: stored order, Drones left out without workers
		List<String> zerg = productions(bom.cursorBuildorderItemsForZergForID(9, true));
		// The Zerg query keeps the stored order, so the appended Drone comes last.
		assertEquals("Drone", zerg.get(zerg.size() - 1));
		List<String> zergNoWorker = productions(bom.cursorBuildorderItemsForZergForID(9, false));
		// Without workers two rows are gone for build order 9, and no Drone is left.
		assertEquals(zerg.size() - 2, zergNoWorker.size());
		assertFalse(zergNoWorker.contains("Drone"));
		assertTrue(productions(bom.cursorGroupedProductionsForID(9, true)).contains("Drone"));
		// The grouped query for the production summary drops the Drone in the same way.
		assertFalse(productions(bom.cursorGroupedProductionsForID(9, false)).contains("Drone"));
	}

	@Test
	public void everyProductionOfTheDataAndTheArraysHasAnIcon() {
		// A raw query through the content provider URI, with the SQL passed as the selection,
		// gives every production used in any build order.
		List<String> names = productions(app.getContentResolver().query(eu.jalberio.sc2bo.contentprovider.BoContentProvider.URI_QUERY,
				null, "SELECT DISTINCT production FROM items;", null, null));
		// The productions of all nine race and level arrays are added to those names.
		for (String array : new String[] { "p_terran", "p_protoss", "p_zerg", "p_terran_hots", "p_protoss_hots", "p_zerg_hots",
				"p_terran_lotv", "p_protoss_lotv", "p_zerg_lotv" })
			names.addAll(Arrays.asList(app.getResources().getStringArray(app.getResources().getIdentifier(array, "array", app.getPackageName()))));
		AssetProvider assets = AssetProvider.getInstance(app.getAssets());
		// The three section headers of the arrays are skipped because they have no icon.
		for (String name : names)
			if (!name.equals(app.getString(R.string.general_units)) && !name.equals(app.getString(R.string.general_buildings))
					&& !name.equals(app.getString(R.string.general_upgrades)))
				assertNotNull(name, assets.getProductionIcon(name.replaceAll("[_|-|\\s|(|)]*", "").toLowerCase()));
	}
}
