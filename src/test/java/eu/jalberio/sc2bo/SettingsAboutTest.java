/*
 * Drives the settings screen (PreferenceViewPager) and the About screen under Robolectric, mostly
 * reached the way Main's menu reaches them. startMain waits for Main's init thread to fill the
 * menu and dismisses any changelog dialog; clickMenu then finds an entry by its visible text and
 * returns the started intent. Settings rows are found by title on one of the pager's five tabs.
 * List settings open a choice dialog in which the current value has a dark blue background; text
 * settings open an edit dialog. Tests check the stored values through PreferenceConnector or the
 * raw SharedPreferences keys, the database through BuildorderManager, and the intents, toasts and
 * dialogs each action produces.
 */
package eu.jalberio.sc2bo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import eu.jalberio.sc2bo.objects.PreferenceItem;
import eu.jalberio.sc2bo.utilities.BuildorderManager;
import eu.jalberio.sc2bo.utilities.PreferenceConnector;

@RunWith(RobolectricTestRunner.class)
public class SettingsAboutTest {

	/**
	 * Page indexes of the first three tabs, matching the tab title order in job1; Import and
	 * Export sit at 3 and 4.
	 */
	private static final int GENERAL = 0, VIEW = 1, EDIT = 2;

	/**
	 * Sleeps 20 ms of real time so background threads can progress, then advances the paused
	 * looper clock by 50 ms to run the tasks that became due.
	 */
	private static void idle() throws InterruptedException {
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/**
	 * The default preferences file; tests read raw keys from it and expect the same values
	 * PreferenceConnector returns.
	 */
	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Main as the launcher starts it, after its init thread has built the menu. */
	private static ActivityController<Main> startMain() throws Exception {
		// setup runs create, start and resume; the menu adapter arrives later from Main's init
		// thread, hence the wait.
		ActivityController<Main> c = Robolectric.buildActivity(Main.class).setup();
		waitFor(() -> visibleMenu(c.get()).getAdapter() != null);
		Dialog changelog = ShadowDialog.getLatestDialog();
		// A changelog may pop up after an update; dismissing it keeps later latestDialog calls
		// pointed at the test's own dialogs. getLatestDialog is null when none was shown.
		if (changelog != null) {
			changelog.dismiss();
		}
		return c;
	}

	private static AdapterView<?> visibleMenu(Main main) {
		View list = main.findViewById(R.id.main_ll_main_listview);
		// The menu layout setting decides which container is visible, so this returns the list or
		// the dashboard grid, whichever is live.
		return main.findViewById(list.getVisibility() == View.VISIBLE ? R.id.main_listview_menu : R.id.main_gridview_menu);
	}

	private static void waitFor(BooleanSupplier condition) throws Exception {
		// Up to 600 rounds of idle, each sleeping at least 20 ms, so the wait lasts at least
		// twelve seconds before it fails.
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Clicks the main menu entry with this title and returns the intent Main started. */
	private static Intent clickMenu(Main main, int title) {
		AdapterView<?> menu = visibleMenu(main);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			// Each row is freshly bound by the adapter, so matching uses the entry's texts, not
			// the views on screen.
			View row = menu.getAdapter().getView(i, null, menu);
			if (texts(row).contains(str(title))) {
				// Passes the position as the id too, the same values the click test in Main's test
				// uses.
				menu.performItemClick(row, i, i);
				return shadowOf(main).getNextStartedActivity();
			}
		}
		throw new AssertionError("no menu entry " + str(title));
	}

	/**
	 * Walks the view tree depth first and joins the texts of visible TextViews, buttons included,
	 * with '|'. A hidden group's children are still visited, because only the view's own
	 * visibility is checked.
	 */
	private static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** Settings as Main's menu starts it. */
	private static PreferenceViewPager openSettings() throws Exception {
		// An intent with no extras, as Main's menu sends it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreferenceViewPager.class);
		PreferenceViewPager a = Robolectric.buildActivity(PreferenceViewPager.class, intent).setup().get();
		idle();
		return a;
	}

	private static ListView page(Activity a, int tab) {
		ViewPager pager = a.findViewById(R.id.preference_viewpager);
		// Takes the pager child at that index as the tab's page, so it relies on the pages being
		// added in tab order and kept attached.
		return pager.getChildAt(tab).findViewById(R.id.preference_viewpager_listview);
	}

	/** The row (as the list shows it) of the setting with this title on that tab. */
	private static View row(Activity a, int tab, int title) {
		ListView lv = page(a, tab);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Matches the PreferenceItem title against the string resource, so the lookup does not
			// depend on row order.
			if (((PreferenceItem) lv.getAdapter().getItem(i)).getTitle().equals(str(title))) {
				// Returns a newly bound row, so its checkbox reflects the stored value at the time
				// of this call.
				return lv.getAdapter().getView(i, null, lv);
			}
		}
		throw new AssertionError("no row " + str(title));
	}

	/** A finger drawn from right to left across the pager. */
	private static void swipeLeft(View pager) throws Exception {
		// All events share the down time t; each event's own time is t plus an offset.
		long t = SystemClock.uptimeMillis();
		int y = pager.getHeight() / 2;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		// Fourteen moves from x = 280 to 20 in 20 px steps, timed from t+160 to t+290 ms. The 280
		// px leftward drag makes the pager settle on the next page.
		for (int x = 280; x >= 20; x -= 20) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - x / 2, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 20, y, 0));
		idle();
	}

	/**
	 * Counts the cursor's rows and closes it, so callers can pass a cursor inline.
	 */
	private static int rows(Cursor c) {
		int n = c.getCount();
		c.close();
		return n;
	}

	private static Dialog latestDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	/** Opens a list setting, checks the highlighted entry and picks another. */
	private static void pick(Activity a, int tab, int title, String highlighted, String choice) throws Exception {
		// Clicking the row opens a dialog titled like the setting, listing its choices.
		row(a, tab, title).performClick();
		idle();
		Dialog d = latestDialog();
		assertEquals(str(title), ((TextView) d.findViewById(R.id.alertdialog_title)).getText().toString());
		ListView lv = d.findViewById(R.id.bo_detailviewedit_production_lv);
		int blue = a.getResources().getColor(R.color.sc2_dunkelblau);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View item = lv.getAdapter().getView(i, null, lv);
			String text = ((TextView) item.findViewById(R.id.advancedsimplelistadapter_item_tv)).getText().toString();
			// The current choice is marked only by a ColorDrawable background in sc2_dunkelblau.
			boolean marked = item.getBackground() instanceof ColorDrawable && ((ColorDrawable) item.getBackground()).getColor() == blue;
			// Exactly the highlighted text must be marked. Items after the choice are not checked,
			// because the loop returns once the choice is clicked.
			assertEquals(text, text.equals(highlighted), marked);
			if (text.equals(choice)) {
				// Clicking a choice stores it and closes the dialog at once, with no OK button.
				lv.performItemClick(item, i, i);
				idle();
				assertFalse(d.isShowing());
				return;
			}
		}
		throw new AssertionError("no choice " + choice);
	}

	/** Opens a text setting, checks the shown text and enters a new one. */
	private static void enter(Activity a, int tab, int title, String shown, String text) throws Exception {
		row(a, tab, title).performClick();
		idle();
		Dialog d = latestDialog();
		EditText et = d.findViewById(R.id.preference_item_edittext_et);
		// The dialog opens with the stored text, so callers pass the current value or its default.
		assertEquals(shown, et.getText().toString());
		et.setText(text);
		// Only the positive button stores the entered text; cancelling keeps the old value, as the
		// cancel test shows.
		d.findViewById(R.id.alertdialog_positivebutton).performClick();
		idle();
		assertFalse(d.isShowing());
	}

	@Test
	public void job1_fiveTabsInStepWithTitlesSummariesAndCheckboxes() throws Exception {
		ActivityController<Main> main = startMain();
		Intent intent = clickMenu(main.get(), R.string.main_menu_settings);
		assertEquals(PreferenceViewPager.class.getName(), intent.getComponent().getClassName());
		// Starts settings from the very intent Main produced.
		ActivityController<PreferenceViewPager> settings = Robolectric.buildActivity(PreferenceViewPager.class, intent).setup();
		PreferenceViewPager a = settings.get();
		TabHost tabs = a.findViewById(android.R.id.tabhost);
		ViewPager pager = a.findViewById(R.id.preference_viewpager);
		int[] titles = { R.string.prefTabGeneral, R.string.prefTabView, R.string.prefTabEdit, R.string.prefTabImport, R.string.prefTabExport };
		assertEquals(5, pager.getAdapter().getCount());
		swipeLeft(pager);
		// The swipe moves the tab host along with the pager: both show index 1.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, tabs.getCurrentTab());
		for (int t = 0; t < 5; t++) {
			tabs.setCurrentTab(t); // a tap on the tab
			assertEquals(t, pager.getCurrentItem());
			assertEquals(str(titles[t]), tabs.getCurrentTabTag());
		}
		// turning the device keeps the screen and its tab
		RuntimeEnvironment.setQualifiers("+land");
		// The same activity instance after the change means the screen handles the rotation itself
		// instead of being recreated.
		settings.configurationChange();
		assertSame(a, settings.get());
		// The pager is still on 4, the last tab selected in the loop above.
		assertEquals(4, pager.getCurrentItem());
		for (int t = 0; t < 5; t++) {
			ListView lv = page(a, t);
			for (int i = 0; i < lv.getAdapter().getCount(); i++) {
				PreferenceItem item = (PreferenceItem) lv.getAdapter().getItem(i);
				View row = lv.getAdapter().getView(i, null, lv);
				TextView title = row.findViewById(R.id.preference_item_title);
				TextView summary = row.findViewById(R.id.preference_item_summary);
				CheckBox box = row.findViewById(R.id.preference_item_checkbox);
				assertFalse(title.getText().toString().isEmpty());
				// Type 0 rows have no summary; every other type shows a non-empty one.
				assertEquals(item.getType() != 0, summary.getVisibility() == View.VISIBLE && summary.getText().length() > 0);
				// Only type 2 rows show a checkbox.
				assertEquals(item.getType() == 2, box.getVisibility() == View.VISIBLE);
			}
		}
		// Ads default to on and the status bar to off.
		assertTrue(((CheckBox) row(a, GENERAL, R.string.prefShowAdsTitle).findViewById(R.id.preference_item_checkbox)).isChecked());
		assertFalse(((CheckBox) row(a, GENERAL, R.string.prefStatusbarLayoutTitle).findViewById(R.id.preference_item_checkbox)).isChecked());
		prefs().edit().putBoolean("showstatusbar", true).commit();
		// A freshly bound row picks up a value written straight to the preferences.
		assertTrue(((CheckBox) row(a, GENERAL, R.string.prefStatusbarLayoutTitle).findViewById(R.id.preference_item_checkbox)).isChecked());
	}

	@Test
	public void job2_eachKindOfSettingStoresAndItsScreensFollow() throws Exception {
		ActivityController<Main> main = startMain();
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.main_ll_main_listview).getVisibility());
		// With showads on, the ad container holds one child view.
		assertEquals(1, ((ViewGroup) main.get().findViewById(R.id.adlayout)).getChildCount());
		PreferenceViewPager a = Robolectric.buildActivity(PreferenceViewPager.class, clickMenu(main.get(), R.string.main_menu_settings)).setup().get();
		View ads = row(a, GENERAL, R.string.prefShowAdsTitle);
		ads.performClick();
		assertFalse(((CheckBox) ads.findViewById(R.id.preference_item_checkbox)).isChecked());
		assertFalse(prefs().getBoolean("showads", true));
		// Dashboard is choice 1, so mainmenulayout changes from its default 0 to 1.
		pick(a, GENERAL, R.string.prefMenuLayoutTitle, "List", "Dashboard");
		assertEquals(1, prefs().getInt("mainmenulayout", 0));
		// Game speeds are stored by position: the default Faster is 4 and Normal is 2.
		pick(a, VIEW, R.string.prefGameSpeedTitle, "Faster", "Normal");
		assertEquals(2, PreferenceConnector.getGamespeed(a));
		// Races by position: Terran 0, Protoss 1, Zerg 2.
		pick(a, EDIT, R.string.prefDefaultRaceTitle, "Terran", "Zerg");
		assertEquals(2, PreferenceConnector.getDefaultRace(a));
		enter(a, EDIT, R.string.prefDefaultAuthorTitle, "Anonymous", "Tester");
		assertEquals("Tester", PreferenceConnector.getDefaultAuthor(a));
		// back to Main: dashboard menu, no ad
		main.pause().stop().restart().start().resume();
		View dashboard = main.get().findViewById(R.id.main_ll_main_dashboard);
		waitFor(() -> dashboard.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, main.get().findViewById(R.id.main_ll_main_listview).getVisibility());
		// With ads now off, the container is empty.
		assertEquals(0, ((ViewGroup) main.get().findViewById(R.id.adlayout)).getChildCount());
		// a new build order takes the default race and author
		Intent add = clickMenu(main.get(), R.string.main_addBo);
		BoDetailViewEditViewPager editor = Robolectric.buildActivity(BoDetailViewEditViewPager.class, add).setup().get();
		View pb = editor.findViewById(R.id.bo_detailviewedit_viewpager_progressbar);
		// The editor loads in the background; its progress bar turns GONE once the fields are
		// filled.
		waitFor(() -> pb.getVisibility() == View.GONE);
		assertEquals("Tester", ((TextView) editor.findViewById(R.id.bo_detailviewedit_buildorderinformation_et_author)).getText().toString());
		assertEquals("Zerg", ((Button) editor.findViewById(R.id.bo_detailviewedit_buildorderinformation_button_race)).getText().toString());
	}

	@Test
	public void job3_notificationSoundPickerOrTtsToast() throws Exception {
		PreferenceViewPager a = openSettings();
		row(a, VIEW, R.string.prefNotificationSoundTitle).performClick();
		// Text-to-speech is on by default, so the sound row only shows this toast and opens no
		// picker.
		assertEquals(str(R.string.prefUseTTSDependency), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		row(a, VIEW, R.string.prefUseTTSTitle).performClick(); // TTS off
		row(a, VIEW, R.string.prefNotificationSoundTitle).performClick();
		Intent picker = shadowOf(a).getNextStartedActivity();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		assertEquals(RingtoneManager.TYPE_NOTIFICATION, picker.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, -1));
		Uri sound = Uri.parse("content://media/internal/audio/media/7");
		// The result goes back to the settings screen's result handler, which stores the picked
		// URI.
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
		assertEquals(sound.toString(), PreferenceConnector.getNotificationSoundURI(a));
		// the picker opens again with the stored sound marked
		row(a, VIEW, R.string.prefNotificationSoundTitle).performClick();
		Intent again = shadowOf(a).getNextStartedActivity();
		// The stored sound is passed as the picker's existing URI, so it shows as marked.
		assertEquals(sound, again.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
	}

	@Test
	public void job4_restoreDatabaseBringsBackTheBuiltInBuildOrders() throws Exception {
		ActivityController<Main> main = startMain();
		BuildorderManager bom = new BuildorderManager(main.get(), main.get().getAssets());
		int builtIn = bom.countBuildorder();
		assertTrue(builtIn > 0);
		// getNewBoID is one past the highest stored id, so userId - 1 is the highest id before the
		// insert.
		int userId = bom.getNewBoID();
		java.util.ArrayList<String> sql = new java.util.ArrayList<>();
		sql.add(bom.insertStatementBoInformation(userId, "buildorder", "Mine", "", "me", "", "", "", "mine.sc2bo", 0, 0));
		sql.add(bom.insertStatementBoRace(userId, "Terran"));
		bom.writeSqlStatementsToDatabase(sql);
		// Adding one and deleting one leaves the count unchanged, but the database now differs
		// from the built-in set.
		bom.deleteBuildorderForId(userId - 1);
		assertEquals(builtIn, bom.countBuildorder());
		PreferenceViewPager a = Robolectric.buildActivity(PreferenceViewPager.class, clickMenu(main.get(), R.string.main_menu_settings)).setup().get();
		row(a, GENERAL, R.string.prefRestoreDatabaseTitle).performClick();
		Dialog ask = latestDialog();
		assertEquals(str(R.string.general_restoreDatabaseTitle), ((TextView) ask.findViewById(R.id.alertdialog_title)).getText().toString());
		assertTrue(texts(ask.getWindow().getDecorView()).contains(str(R.string.general_restoreDatabaseText)));
		ask.findViewById(R.id.alertdialog_positivebutton).performClick();
		// The restore runs behind a progress dialog and reports with a toast, so the test waits
		// for the toast.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(str(R.string.general_restoringDatabaseSuccess), ShadowToast.getTextOfLatestToast());
		assertFalse(ask.isShowing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress dialog
		assertEquals(builtIn, bom.countBuildorder());
		// Restoring drops the user-added build order and brings back the deleted one.
		assertEquals(0, rows(bom.cursorBuildorderInformationForID(userId)));
		// The build order deleted before the restore is stored again.
		assertEquals(1, rows(bom.cursorBuildorderInformationForID(userId - 1)));
	}

	@Test
	public void job5_changelogAboutYoutubeDonateAndVersion() throws Exception {
		PreferenceViewPager a = openSettings();
		row(a, GENERAL, R.string.prefChangelogTitle).performClick();
		Dialog d = latestDialog();
		assertEquals(str(R.string.prefChangelogTitle), ((TextView) d.findViewById(R.id.alertdialog_title)).getText().toString());
		assertTrue(texts(d.getWindow().getDecorView()).contains(str(R.string.general_changelog)));
		assertFalse(str(R.string.general_changelog).contains(str(R.string.LOTV))); // not released: no built-in build orders
		d.findViewById(R.id.alertdialog_neutralbutton).performClick();
		assertFalse(d.isShowing());
		row(a, GENERAL, R.string.prefAboutTitle).performClick();
		Intent about = shadowOf(a).getNextStartedActivity();
		assertEquals(About.class.getName(), about.getComponent().getClassName());
		About shown = Robolectric.buildActivity(About.class, about).setup().get();
		// About has four sections, checked one by one in job6.
		assertEquals(4, ((ViewGroup) shown.findViewById(R.id.about_layout)).getChildCount());
		row(a, GENERAL, R.string.prefYoutubeVideoTitle).performClick();
		Intent video = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("www.youtube.com", video.getData().getHost());
		row(a, GENERAL, R.string.prefDonateTitle).performClick();
		assertEquals("www.paypal.com", shadowOf(a).getNextStartedActivity().getData().getHost());
		View version = row(a, GENERAL, R.string.prefVersionTitle);
		// The version row's summary is the installed package's versionName.
		String name = a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionName;
		assertEquals(name, ((TextView) version.findViewById(R.id.preference_item_summary)).getText().toString());
		version.performClick();
		// The version row is display only: a click starts nothing.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void job6_aboutSectionsToggleAndLinkButtonsSendIntents() throws Exception {
		ActivityController<Main> main = startMain();
		Intent intent = clickMenu(main.get(), R.string.main_about);
		About a = Robolectric.buildActivity(About.class, intent).setup().get();
		ViewGroup layout = a.findViewById(R.id.about_layout);
		int[] titles = { R.string.about_devteam, R.string.about_feedback, R.string.about_donate, R.string.about_legalinformation };
		// Buttons per section, in title order; the legal section has none. The link loop below
		// covers the 1 + 3 + 1 buttons of the first three sections.
		int[] buttons = { 1, 3, 1, 0 };
		assertEquals(4, layout.getChildCount());
		for (int s = 0; s < 4; s++) {
			View section = layout.getChildAt(s);
			TextView title = section.findViewById(R.id.about_title);
			View content = section.findViewById(R.id.about_content);
			ViewGroup buttonLayout = section.findViewById(R.id.about_button_layout);
			assertEquals(str(titles[s]), title.getText().toString());
			// Sections start collapsed, and a tap on the title toggles both the content and the
			// buttons.
			assertEquals(View.GONE, content.getVisibility());
			assertEquals(View.GONE, buttonLayout.getVisibility());
			title.performClick();
			assertEquals(View.VISIBLE, content.getVisibility());
			assertEquals(View.VISIBLE, buttonLayout.getVisibility());
			assertEquals(buttons[s], buttonLayout.getChildCount());
			// Every section but the last shows its divider.
			assertEquals(s == 3 ? View.GONE : View.VISIBLE, section.findViewById(R.id.about_divider).getVisibility());
			title.performClick();
			assertEquals(View.GONE, content.getVisibility());
		}
		String[] sent = new String[5];
		int n = 0;
		for (int s = 0; s < 3; s++) {
			ViewGroup buttonLayout = layout.getChildAt(s).findViewById(R.id.about_button_layout);
			for (int b = 0; b < buttonLayout.getChildCount(); b++) {
				buttonLayout.getChildAt(b).performClick();
				Intent i = shadowOf(a).getNextStartedActivity();
				// Mail buttons send a chooser; the wrapped ACTION_SEND intent is unpacked and its
				// first address recorded. Other buttons record their action and data.
				if (Intent.ACTION_CHOOSER.equals(i.getAction())) {
					i = i.getParcelableExtra(Intent.EXTRA_INTENT);
					sent[n++] = i.getAction() + " " + i.getStringArrayExtra(Intent.EXTRA_EMAIL)[0];
				} else {
					sent[n++] = i.getAction() + " " + i.getData();
				}
			}
		}
		assertEquals(Intent.ACTION_VIEW + " market://search?q=pub:example_publisher", sent[0]);
		assertEquals(Intent.ACTION_SEND + " feedback@mail.example", sent[1]);
		assertTrue(sent[2].contains("twitter.com"));
		assertEquals(Intent.ACTION_VIEW + " market://details?id=eu.jalberio.sc2bo", sent[3]);
		assertTrue(sent[4].contains("paypal.com"));
		// without an app store the two store buttons do nothing
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		((ViewGroup) layout.getChildAt(0).findViewById(R.id.about_button_layout)).getChildAt(0).performClick();
		((ViewGroup) layout.getChildAt(1).findViewById(R.id.about_button_layout)).getChildAt(2).performClick();
		// With checkActivities on, the shadow rejects intents that no installed activity resolves;
		// both store buttons then start nothing and the screen stays open.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
	}

	@Test
	public void listSettingsStoreTheirPositionWithAsManyChoicesAsTheirReadersKnow() throws Exception {
		PreferenceViewPager a = openSettings();
		// choices the reading code tells apart: menu layouts, long-press actions, detail tabs, game
		// speeds, time modes, editor tabs, races, opponents, half-star ratings, after-saving actions
		String[] keys = { "mainmenulayout", "longclickmatchuptext", "bodetailviewtab", "gamespeed", "botime",
				"boeditviewtab", "defaultrace", "defaultversus", "defaultrating", "actionaftersaving" };
		// Number of choices per key, in the same order as keys; each stored value is the chosen
		// position.
		int[] counts = { 2, 3, 3, 5, 4, 3, 3, 4, 11, 2 };
		int k = 0;
		for (int t = 0; t < 5; t++) {
			ListView lv = page(a, t);
			for (int i = 0; i < lv.getAdapter().getCount(); i++) {
				PreferenceItem item = (PreferenceItem) lv.getAdapter().getItem(i);
				// Type 3 rows are list settings; all others are skipped.
				if (item.getType() != 3) {
					continue;
				}
				assertEquals(keys[k], item.getPreferenceKey());
				// Picks every position from last to first, opening a fresh row and dialog each
				// time, and requires each position to be stored as given.
				for (int choice = counts[k] - 1; choice >= 0; choice--) {
					lv.getAdapter().getView(i, null, lv).performClick();
					ListView choices = latestDialog().findViewById(R.id.bo_detailviewedit_production_lv);
					assertEquals(counts[k], choices.getAdapter().getCount());
					choices.performItemClick(null, choice, choice);
					assertEquals(choice, prefs().getInt(keys[k], -1));
				}
				k++;
			}
		}
		// All ten keys were met, in tab and row order.
		assertEquals(keys.length, k);
	}

	@Test
	public void cancellingKeepsSettingsAndDatabaseAndSilentClearsTheSound() throws Exception {
		PreferenceViewPager a = openSettings();
		row(a, VIEW, R.string.prefGameSpeedTitle).performClick();
		// Cancel on a list dialog stores nothing; the game speed stays at its default 4.
		latestDialog().findViewById(R.id.alertdialog_negativbutton).performClick();
		row(a, EDIT, R.string.prefDefaultAuthorTitle).performClick();
		Dialog d = latestDialog();
		((EditText) d.findViewById(R.id.preference_item_edittext_et)).setText("Nobody");
		d.findViewById(R.id.alertdialog_negativbutton).performClick();
		assertFalse(d.isShowing());
		assertEquals(4, PreferenceConnector.getGamespeed(a));
		assertEquals("Anonymous", PreferenceConnector.getDefaultAuthor(a));
		BuildorderManager bom = new BuildorderManager(a, a.getAssets());
		int count = bom.countBuildorder();
		// Deletes the highest-id build order, so a restore would bring it back.
		bom.deleteBuildorderForId(bom.getNewBoID() - 1);
		row(a, GENERAL, R.string.prefRestoreDatabaseTitle).performClick();
		latestDialog().findViewById(R.id.alertdialog_negativbutton).performClick();
		idle();
		// No toast means the cancelled restore never ran, and the count stays one short.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(count - 1, bom.countBuildorder());
		prefs().edit().putBoolean("usetts", false).putString("notificationsound", "content://media/internal/audio/media/7").commit();
		row(a, VIEW, R.string.prefNotificationSoundTitle).performClick();
		Intent picker = shadowOf(a).getNextStartedActivity();
		// A cancelled picker keeps the stored sound.
		shadowOf(a).receiveResult(picker, Activity.RESULT_CANCELED, new Intent());
		assertEquals("content://media/internal/audio/media/7", PreferenceConnector.getNotificationSoundURI(a));
		// An OK result with a null picked URI, the picker's silent choice, clears the stored sound
		// to null.
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, (Uri) null));
		assertNull(PreferenceConnector.getNotificationSoundURI(a));
	}

	@Test
	public void menuLayoutFirstChoiceFollowsTheScreenAndIsKept() throws Exception {
		// a phone screen under 800 px gets the list and keeps it
		ActivityController<Main> main = startMain();
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.main_ll_main_listview).getVisibility());
		// The first start stores the choice it made, 0 for the list.
		assertEquals(0, prefs().getInt("mainmenulayout", 99));
		// a screen 800 px tall gets the dashboard on the first start
		prefs().edit().clear().commit();
		// At Robolectric's default mdpi density, dp equal px, so this screen is 800 px tall.
		RuntimeEnvironment.setQualifiers("w480dp-h800dp");
		main = startMain();
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.main_ll_main_dashboard).getVisibility());
		assertEquals(1, prefs().getInt("mainmenulayout", 99));
		// the stored choice is kept on a later start
		RuntimeEnvironment.setQualifiers("w320dp-h470dp");
		main = startMain();
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.main_ll_main_dashboard).getVisibility());
		// a tablet always shows the dashboard
		prefs().edit().putInt("mainmenulayout", 0).commit();
		RuntimeEnvironment.setQualifiers("sw600dp-w600dp-h960dp");
		main = startMain();
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.main_ll_main_dashboard).getVisibility());
	}
}
