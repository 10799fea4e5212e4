/*
 * Robolectric tests that drive BoImport, the build-order detail view and Main through their real
 * views, dialogs and popups to check exporting to files, mail and the web database, importing from
 * files, links, QR codes, replays and the web list, and deleting uploads. setUp prepares a fresh
 * sc2bo folder tree on one shared temporary external storage and starts the local WebDbServer, so
 * every test starts from empty folders and a reset server. Much of the work runs off the main
 * thread, so the tests poll with waitUntil, which also idles the main looper, instead of asserting
 * right after a click. Stored build orders are compared through describe, tags and items, which
 * flatten database cursors into sorted strings.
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
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import eu.jalberio.sc2bo.boio.Export;
import eu.jalberio.sc2bo.boio.IOManager;
import eu.jalberio.sc2bo.boio.Import;
import eu.jalberio.sc2bo.boio.web.json.webdb.JBuildorder;
import eu.jalberio.sc2bo.stub.WebDbServer;
import eu.jalberio.sc2bo.utilities.BuildorderManager;
import eu.jalberio.sc2bo.utilities.PreferenceConnector;

/**
 * Import and export (BoImport, IOManager, Import, Export): files on external storage, the web build-order database
 * (the replacement server WebDbServer on 127.0.0.1:80, which only this class starts), QR codes, links and replays.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {

	/**
	 * One external storage for all tests, mounted, as on a device: IOManager and Export keep its path in static fields
	 * from their first use, while Robolectric gives each test another, unmounted, one.
	 */
	private static File sdcard;
	/**
	 * Set anew by every setUp; the count() assertions rely on reset() being called right after the
	 * start.
	 */
	private static WebDbServer server;
	private Application app;
	/**
	 * Reads and writes the app's build-order database; getNewBoID, read before an import, gives
	 * the id that the import is then expected to open.
	 */
	private BuildorderManager bm;

	/**
	 * Runs before each test: it points Robolectric's environment at the shared folder again,
	 * because the shadow environment is reset between tests. It then wipes and rebuilds the sc2bo
	 * tree, stores the app's versionCode and starts the web stub.
	 */
	@Before
	public void setUp() throws Exception {
		// Only the first test creates the folder, so the path that IOManager and Export kept stays
		// valid for later tests.
		if (sdcard == null)
			sdcard = Files.createTempDirectory("sdcard").toFile();
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Removes files left by an earlier test, so checks such as "exactly one file in export"
		// hold.
		deleteAll(new File(sdcard, "sc2bo"));
		// what Main's first start leaves: the app's folders and the stored versionCode
		for (String dir : new String[] { "export", "download", "replay", ".config" })
			new File(sdcard, "sc2bo/" + dir).mkdirs();
		app = RuntimeEnvironment.getApplication();
		bm = new BuildorderManager(app, app.getAssets());
		PreferenceConnector.setAppVersion(app, app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
		// startServer retries while the port is busy; reset() then gives this test an empty web
		// database.
		server = startServer();
		server.reset();
	}

	/**
	 * Runs once after the last test. A test may stop the server in the middle, and the next setUp
	 * starts it again.
	 */
	@AfterClass
	public static void tearDown() {
		WebDbServer.stop(); // port 80 is free again for other runs
	}

	// ---------------------------------------------------------------------------------------------- jobs

	@Test
	public void exportFromDetailViewWritesFile() throws Exception {
		// Opens the detail view of local build order 201 and picks Export from its overflow popup.
		Activity detail = Robolectric.buildActivity(BoDetailViewTabPager.class,
				new Intent(app, BoDetailViewTabPager.class).putExtra("BuildOrderID", 201)).setup().get();
		detail.findViewById(R.id.bo_detailview_tablayout_menuoverflow).performClick();
		clickPopupItem(app.getString(R.string.general_quickActionExport));
		// The export finishes asynchronously; the toast is the sign that it is done.
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.boImport_exportSuccessful), ShadowToast.getTextOfLatestToast());
		String[] files = new File(sdcard, "sc2bo/export").list();
		assertEquals(1, files.length);
		// The name is a timestamp of digits, year-month-day_hour-minute-second, then the build
		// order's title and the .sc2bo extension.
		assertTrue(files[0], files[0].matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d_Reaper Expand into 3 Rax\\.sc2bo"));
	}

	@Test
	public void fileBrowserBrowsesDeletesAndImportsExportBackEqual() throws Exception {
		// Writes the one .sc2bo file that the browser later imports.
		new Export().exportBuildOrderForId(app, bm, 201, Export.MODE_WRITETOFILE, 1);
		write("sc2bo/notes.txt", "x");
		write("sc2bo/export-copy.sc2bo", "x"); // sorts between "export" and "export/"
		write("sc2bo/export/game.SC2Replay", "x");
		// Tab 0 is the file browser.
		BoImport act = startImport(new Intent().putExtra("starttab", 0).putExtra("el", 1));
		ListView lv = act.findViewById(R.id.bo_import_filebrowser_lvfiles);
		TextView path = act.findViewById(R.id.bo_import_currentpath);
		// The start folder is shown with a trailing slash; a folder entered later is shown without
		// one.
		assertEquals("Current path: " + sdcard + "/sc2bo/", path.getText().toString());
		clickRow(lv, "notes.txt");
		// A .txt file is refused with a toast and does not leave the folder.
		assertEquals(app.getString(R.string.boImport_noValidFile), ShadowToast.getTextOfLatestToast());
		clickRow(lv, "export/");
		assertEquals("Current path: " + sdcard + "/sc2bo/export", path.getText().toString());
		// long press on a replay: asks, deletes, and is no tap (no import starts)
		int dialogs = ShadowDialog.getShownDialogs().size();
		// true means the long press consumed the event, so no tap (and no import) followed it.
		assertTrue(longClickRow(lv, "game.SC2Replay"));
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
		clickButton(dialog(app.getString(R.string.general_deleteFile)), R.id.alertdialog_positivebutton);
		assertFalse(new File(sdcard, "sc2bo/export/game.SC2Replay").exists());
		assertEquals(app.getString(R.string.general_fileDeleted), ShadowToast.getTextOfLatestToast());
		// Three rows remain, one of them the "/..." row that goes back up.
		assertEquals(3, lv.getAdapter().getCount());
		clickRow(lv, "/...");
		assertEquals("Current path: " + sdcard + "/sc2bo/", path.getText().toString());
		clickRow(lv, "export/");
		// Read before the import, this is the id that the imported copy must get.
		int newId = bm.getNewBoID();
		// Chosen by position, because the exported file's name carries a timestamp.
		clickRow(lv, lv.getAdapter().getItem(2).toString());
		// A file import finishes BoImport once the build order is opened.
		waitUntil(act::isFinishing);
		assertOpened(act, newId);
		assertEquals(app.getString(R.string.boImport_importSuccessful), ShadowToast.getTextOfLatestToast());
		assertEquals(describe(201), describe(newId));
		// A local file import adds the Import tag; only imports from the web database also add
		// Cloud.
		assertTrue(tags(newId).contains("Import"));
		assertFalse(tags(newId).contains("Cloud"));
	}

	@Test
	public void shareByMailSendsExportedFile() throws Exception {
		Activity detail = Robolectric.buildActivity(BoDetailViewTabPager.class,
				new Intent(app, BoDetailViewTabPager.class).putExtra("BuildOrderID", 201)).setup().get();
		detail.findViewById(R.id.bo_detailview_tablayout_menuoverflow).performClick();
		clickPopupItem(app.getString(R.string.general_quickActionShareMail));
		// The chooser is started asynchronously after the file has been written.
		waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real SEND intent, which carries the mail type and the attachment.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("application/sc2bo", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("file", stream.getScheme());
		assertTrue(new File(stream.getPath()).isFile());
		assertTrue(stream.getPath().startsWith(sdcard + "/sc2bo/export/"));
	}

	@Test
	public void uploadStoresBoShowsDeleteKeyAndRefusesDuplicate() throws Exception {
		Activity detail = Robolectric.buildActivity(BoDetailViewTabPager.class,
				new Intent(app, BoDetailViewTabPager.class).putExtra("BuildOrderID", 201)).setup().get();
		detail.findViewById(R.id.bo_detailview_tablayout_menuoverflow).performClick();
		// Share to web uploads build order 201; the success dialog appears once the server has
		// stored it.
		clickPopupItem(app.getString(R.string.general_quickActionShareWeb));
		waitUntil(() -> dialog(app.getString(R.string.boImport_uploadBoSuccessful)) != null);
		assertEquals(1, server.count());
		// Delete keys are read back from the key file on external storage; one upload left one
		// key.
		String[] keys = new IOManager().getDeleteKeys();
		assertEquals(1, keys.length);
		// the key is random, not the upload time
		assertFalse(keys[0], keys[0].startsWith(String.valueOf(System.currentTimeMillis()).substring(0, 7)));
		Dialog uploaded = dialog(app.getString(R.string.boImport_uploadBoSuccessful));
		assertNotNull(findText(uploaded.getWindow().getDecorView(),
				app.getString(R.string.boTabContent_noteDeleteKey) + "\n\n" + keys[0]));
		// The negative button mails the key: the chooser's inner intent carries the key as text
		// and the title in the subject.
		clickButton(uploaded, R.id.alertdialog_negativbutton);
		Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(keys[0], send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(app.getString(R.string.boTabContent_mailDeleteKeySubject) + " Reaper Expand into 3 Rax",
				send.getStringExtra(Intent.EXTRA_SUBJECT));
		// the same build order again
		detail.findViewById(R.id.bo_detailview_tablayout_menuoverflow).performClick();
		clickPopupItem(app.getString(R.string.general_quickActionShareWeb));
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		// A second upload of the same build order is refused before anything reaches the server.
		assertEquals(app.getString(R.string.general_boDuplicate), ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.count());
		// storage unmounted: nothing to upload, and the upload says it failed
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		detail.findViewById(R.id.bo_detailview_tablayout_menuoverflow).performClick();
		clickPopupItem(app.getString(R.string.general_quickActionShareWeb));
		// With storage unmounted, the upload reports its exception toast and the server count
		// stays at 1.
		waitUntil(() -> app.getString(R.string.boImport_uploadBoException).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.count());
	}

	@Test
	public void webTabListsFiltersSearchesAndPages() throws Exception {
		// Tab 1 is the web list.
		BoImport act = startImport(new Intent().putExtra("starttab", 1).putExtra("el", 1));
		upload(act, 201, 202, 203, 204, 205, 206, 207, 208, 209, 210, 211, 212);
		// Its expansion level differs from the one requested with "el" 1, so the totals below
		// count 12, not 13.
		upload(act, 101); // other expansion level
		TextView title = act.findViewById(R.id.bo_import_webfrontend_title);
		ListView lv = act.findViewById(R.id.bo_tab_content_lv01);
		// The title reads "race vs versus (shown/total)"; before the first refresh nothing is
		// loaded, so it shows 0/0.
		assertEquals("All vs All (0/0)", title.getText().toString());
		// The first page holds 10 of the 12 matching build orders.
		refresh(act, "All vs All (10/12)");
		assertEquals(10, webRows(lv).size());
		assertEquals("15 Pool 16 Hatch vs Random", webRows(lv).get(0).getTitle());
		// show more
		TextView footer = act.findViewById(R.id.bo_import_webfrontend_footerview_text);
		assertEquals(app.getString(R.string.boImport_showMore), footer.getText().toString().trim());
		((View) footer.getParent()).performClick();
		waitUntil(() -> title.getText().toString().equals("All vs All (12/12)"));
		assertEquals(12, webRows(lv).size());
		// race and versus filters
		act.findViewById(R.id.bo_import_webfrontend_race).performClick();
		clickPopupItem("Terran");
		act.findViewById(R.id.bo_import_webfrontend_versus).performClick();
		clickPopupItem("Random");
		// Only one uploaded build order is Terran vs Random.
		refresh(act, "Terran vs Random (1/1)");
		assertEquals("Reaper Expand vs Random", webRows(lv).get(0).getTitle());
		// text search
		act.findViewById(R.id.bo_import_menuoverflow).performClick();
		// Search mode shows the clearable text field; the filters are set back to All first so
		// that only the text narrows the result.
		clickPopupItem(app.getString(R.string.general_quickActionSearch));
		act.findViewById(R.id.bo_import_webfrontend_race).performClick();
		clickPopupItem(app.getString(R.string.boImport_raceVersusAll));
		act.findViewById(R.id.bo_import_webfrontend_versus).performClick();
		clickPopupItem(app.getString(R.string.boImport_raceVersusAll));
		EditText search = act.findViewById(R.id.clearable_edit);
		assertEquals(View.VISIBLE, act.findViewById(R.id.bo_import_webfrontend_clearableet).getVisibility());
		search.setText("blink");
		refresh(act, "All vs All (1/1)");
		assertEquals("Blink Stalker Expand", webRows(lv).get(0).getTitle());
		// no result, no server
		search.setText("nothing like this");
		// Clicking the title reloads the list; with no hits the list is hidden and a toast says
		// so.
		title.performClick();
		waitUntil(() -> app.getString(R.string.boImport_noBuildorders).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.INVISIBLE, lv.getVisibility());
		// With the server gone, the next reload shows the connection toast.
		WebDbServer.stop();
		title.performClick();
		waitUntil(() -> app.getString(R.string.boImport_couldnConnect).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void tapOnWebRowImportsAndOpensIt() throws Exception {
		BoImport act = startImport(new Intent().putExtra("starttab", 1).putExtra("el", 1));
		upload(act, 206);
		refresh(act, "All vs All (1/1)");
		int newId = bm.getNewBoID();
		ListView lv = act.findViewById(R.id.bo_tab_content_lv01);
		// A tap on a web row imports it and opens the detail view, but unlike a file or link
		// import, BoImport stays open.
		lv.performItemClick(null, 0, 0);
		waitUntil(() -> shadowOf(act).peekNextStartedActivity() != null);
		assertOpened(act, newId);
		assertEquals(app.getString(R.string.boImport_importSuccessful), ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());
		assertEquals(describe(206), describe(newId));
		// A web import carries both Import and Cloud.
		assertTrue(tags(newId).containsAll(List.of("Import", "Cloud")));
	}

	@Test
	public void deleteOwnUploadWithKeyFileOrTypedKey() throws Exception {
		BoImport act = startImport(new Intent().putExtra("starttab", 1).putExtra("el", 1));
		upload(act, 201, 202);
		String[] keys = new IOManager().getDeleteKeys();
		assertEquals(2, keys.length); // newest first
		refresh(act, "All vs All (2/2)");
		ListView lv = act.findViewById(R.id.bo_tab_content_lv01);
		// Row 0 is 202 and row 1 is 201, which is the row deleted next.
		assertEquals("1 Rax FE into Stim Timing", webRows(lv).get(0).getTitle());
		// key of 201 is in the key file: deleted, only 202's key stays
		longClickWebRow(lv, 1);
		clickPopupItem(app.getString(R.string.general_quickActionDelete));
		waitUntil(() -> app.getString(R.string.boImport_boDeleted).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.count());
		// Only 202's key, the first in newest-first order, remains in the key file.
		assertEquals(List.of(keys[0]), List.of(new IOManager().getDeleteKeys()));
		waitUntil(() -> act.<TextView>findViewById(R.id.bo_import_webfrontend_title).getText().toString().equals("All vs All (1/1)"));
		// key file lost: the key dialog asks
		new IOManager().writeDeleteKeyList(new ArrayList<String>());
		longClickWebRow(lv, 0);
		clickPopupItem(app.getString(R.string.general_quickActionDelete));
		waitUntil(() -> dialog(app.getString(R.string.boTabContent_enterDeleteKey)) != null);
		// With no stored key, a toast says so and the dialog asks for the key.
		assertEquals(app.getString(R.string.boImport_noDeleteKey), ShadowToast.getTextOfLatestToast());
		Dialog keyDialog = dialog(app.getString(R.string.boTabContent_enterDeleteKey));
		EditText key = keyDialog.findViewById(R.id.bo_import_webfrontend_deletekey_edittext);
		CheckBox ok = keyDialog.findViewById(R.id.bo_import_webfrontend_deletekey_checkbox);
		// A wrong key is refused with a toast, and the checkbox stays unchecked.
		key.setText("123");
		clickButton(keyDialog, R.id.alertdialog_positivebutton);
		assertEquals(app.getString(R.string.boTabContent_wrongDeleteKey), ShadowToast.getTextOfLatestToast());
		assertFalse(ok.isChecked());
		key.setText(keys[0]);
		// The checkbox is ticked as soon as the typed text matches the stored key, before any
		// button is pressed.
		assertTrue(ok.isChecked());
		clickButton(keyDialog, R.id.alertdialog_positivebutton);
		// Deleting with the typed key removes the last build order from the server.
		waitUntil(() -> server.count() == 0);
	}

	@Test
	public void importAllNewImportsEachOnce() throws Exception {
		BoImport act = startImport(new Intent().putExtra("starttab", 1).putExtra("el", 1));
		upload(act, 201, 206, 211);
		int newId = bm.getNewBoID();
		// Imports every web build order of this expansion level that has not been imported before,
		// then lists the results in a dialog.
		act.findViewById(R.id.bo_import_webfrontend_importallnewbos).performClick();
		waitUntil(() -> dialog("Imported bulid orders") != null);
		Dialog result = dialog("Imported bulid orders");
		assertNotNull(findText(result.getWindow().getDecorView(), "3 build orders successful imported"));
		assertNotNull(findText(result.getWindow().getDecorView(), "0 bulid orders are already imported"));
		// The three imports take consecutive ids from newId on, and each carries Import, Cloud and
		// the expansion tag.
		for (int id = newId; id < newId + 3; id++)
			assertTrue(tags(id).containsAll(List.of("Import", "Cloud", "sc2_addon_1")));
		findText(result.getWindow().getDecorView(), "PvP - Blink Stalker Expand").performClick();
		// The dialog's second entry, 206 (uploaded second), opens id newId + 1.
		assertEquals(newId + 1, shadowOf(act).getNextStartedActivity().getIntExtra("BuildOrderID", -1));
		clickButton(result, R.id.alertdialog_positivebutton);
		act.findViewById(R.id.bo_import_webfrontend_importallnewbos).performClick();
		waitUntil(() -> dialog("Imported bulid orders") != null);
		// A second run finds all three already imported and creates nothing, so the next free id
		// is still newId + 3.
		assertNotNull(findText(dialog("Imported bulid orders").getWindow().getDecorView(), "3 bulid orders are already imported"));
		assertEquals(newId + 3, bm.getNewBoID());
	}

	@Test
	public void reportShowQrCodeAndScanQrCode() throws Exception {
		// Registers a scanner app for both zxing actions, so the QR entries can start it.
		installScanner("com.google.zxing.client.android.ENCODE", "com.google.zxing.client.android.SCAN");
		BoImport act = startImport(new Intent().putExtra("starttab", 1).putExtra("el", 1));
		upload(act, 206);
		refresh(act, "All vs All (1/1)");
		ListView lv = act.findViewById(R.id.bo_tab_content_lv01);
		longClickWebRow(lv, 0);
		clickPopupItem(app.getString(R.string.boImport_reportBo));
		Intent report = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, report.getAction());
		// The report mail names the web id, title and author.
		assertTrue(report.getStringExtra(Intent.EXTRA_TEXT).contains("webBoID: 1\nBlink Stalker Expand by "));
		longClickWebRow(lv, 0);
		clickPopupItem(app.getString(R.string.boImport_showQRCode));
		Intent share = shadowOf(act).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.ENCODE", share.getAction());
		assertEquals("sc2bo://get.bo/id/1", share.getStringExtra("ENCODE_DATA"));
		// scan
		act.findViewById(R.id.bo_import_menuoverflow).performClick();
		clickPopupItem(app.getString(R.string.boImport_scanQRCode));
		Intent scan = shadowOf(act).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		int newId = bm.getNewBoID();
		// Feeding the scan result back imports web build order 1 and opens it.
		shadowOf(act).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "sc2bo://get.bo/id/1").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
		waitUntil(() -> shadowOf(act).peekNextStartedActivity() != null);
		assertOpened(act, newId);
	}

	@Test
	public void openedByOtherAppImportsLinkFileAndIdThenCloses() throws Exception {
		// sc2bo:// link or QR code
		BoImport seeder = startImport(new Intent().putExtra("starttab", 1).putExtra("el", 1));
		upload(seeder, 206);
		int newId = bm.getNewBoID();
		BoImport act = startImport(new Intent(Intent.ACTION_VIEW, Uri.parse("sc2bo://get.bo/id/1")));
		waitUntil(act::isFinishing);
		assertOpened(act, newId);
		assertEquals(describe(206), describe(newId));
		// An id that the server does not hold ends with a not-found toast, and BoImport still
		// finishes.
		act = startImport(new Intent(Intent.ACTION_VIEW, Uri.parse("sc2bo://get.bo/id/7")));
		waitUntil(act::isFinishing);
		assertEquals(app.getString(R.string.boImport_boNotFound), ShadowToast.getTextOfLatestToast());
		// http link to a .sc2bo file
		new Export().exportBuildOrderForId(app, bm, 209, Export.MODE_WRITETOFILE, 1);
		// setUp emptied the export folder, so the only file there is 209's export.
		File exported = new File(sdcard, "sc2bo/export").listFiles()[0];
		// Port 0 lets the system pick a free port, so this server does not clash with the web
		// stub.
		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Serves the exported file whatever path is asked for, so the link's file name is
		// arbitrary.
		web.createContext("/", exchange -> {
			byte[] body = Files.readAllBytes(exported.toPath());
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		web.start();
		Uri link = Uri.parse("http://127.0.0.1:" + web.getAddress().getPort() + "/files/zvt.sc2bo");
		try {
			act = startImport(new Intent(Intent.ACTION_VIEW, link));
			waitUntil(act::isFinishing);
		} finally {
			// Stopped in finally, so that a timed-out wait does not leave the port bound; the next
			// part needs it gone.
			web.stop(0);
		}
		assertOpened(act, newId + 1);
		assertEquals(describe(209), describe(newId + 1));
		// A downloaded file is kept as temp.sc2bo in the download folder and imported from there.
		assertTrue(new File(sdcard, "sc2bo/download/temp.sc2bo").isFile());
		// the link again, its server gone: the download fails and says so (the last download stays unimported); menu and back keys
		act = startImport(new Intent(Intent.ACTION_VIEW, link));
		waitUntil(() -> app.getString(R.string.boImport_otherException).equals(ShadowToast.getTextOfLatestToast()));
		// The failed download used no id: the two earlier imports took newId and newId + 1.
		assertEquals(newId + 2, bm.getNewBoID());
		pressKey(act, KeyEvent.KEYCODE_MENU);
		pressKey(act, KeyEvent.KEYCODE_BACK);
		// Menu does not close BoImport; back does.
		assertTrue(act.isFinishing());
		// file, also as the mail attachment's type; a content:// URI is no file path and isn't claimed
		assertEquals(1, app.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VIEW)
				.setDataAndType(Uri.fromFile(exported), "application/sc2bo"), 0).size());
		assertEquals(0, app.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VIEW)
				.setDataAndType(Uri.parse("content://mail/x.sc2bo"), "application/sc2bo"), 0).size());
		act = startImport(new Intent(Intent.ACTION_VIEW, Uri.fromFile(exported)));
		waitUntil(act::isFinishing);
		assertOpened(act, newId + 2);
		assertEquals(describe(209), describe(newId + 2));
	}

	@Test
	public void replayImportStoresChosenPlayersBuild() throws Exception {
		// The replay file holds the JSON that the replay import reads: game info and each player's
		// race, result and production list.
		write("sc2bo/replay/ladder.SC2Replay", "{\"metainfo\":{\"type\":\"1v1\",\"map\":\"Daybreak\",\"realm\":\"EU\","
				+ "\"filename\":\"ladder.SC2Replay\",\"gameversion\":\"2.0.8\",\"date\":\"2013-05-01\",\"gamelength\":\"12:30\"},"
				+ "\"playerList\":[{\"name\":\"Alice\",\"race\":\"Zerg\",\"apm\":20,\"won\":true,"
				+ "\"productionList\":[{\"time\":0,\"production\":\"Drone\"},{\"time\":65,\"production\":\"Spawning Pool\"}]},"
				+ "{\"name\":\"Bob\",\"race\":\"Terran\",\"apm\":140,\"won\":false,\"productionList\":[{\"time\":5,\"production\":\"SCV\"}]}]}");
		BoImport act = startImport(new Intent().putExtra("starttab", 0).putExtra("el", 1));
		ListView lv = act.findViewById(R.id.bo_import_filebrowser_lvfiles);
		clickRow(lv, "replay/");
		clickRow(lv, "ladder.SC2Replay");
		waitUntil(() -> dialog(app.getString(R.string.boImport_replayPlayerChoose)) != null);
		ListView players = dialog(app.getString(R.string.boImport_replayPlayerChoose)).findViewById(R.id.bo_detailviewedit_production_lv);
		// Player rows show the name, the race and "(Winner)" for the player who won.
		assertEquals("Alice (Zerg) (Winner)", players.getAdapter().getItem(0));
		assertEquals("Bob (Terran)", players.getAdapter().getItem(1));
		int newId = bm.getNewBoID();
		// Choosing the first player stores Alice's build.
		players.performItemClick(null, 0, 0);
		waitUntil(act::isFinishing);
		assertOpened(act, newId);
		// Race comes from the chosen player and versus from the opponent. Each item reads "supply
		// time production note"; here supply is 0 and the note is empty.
		assertEquals("Zerg|Terran|0 0 Drone |0 65 Spawning Pool |", column(bm.cursorRaceVersusForID(newId), "race") + "|"
				+ column(bm.cursorVersusForId(newId), "versus") + "|" + items(newId));
		// The replay import adds a fixed set of tags besides Import.
		assertEquals(List.of("Bronze-proof", "Easy", "Import", "SC2Replay", "Timing", "sc2"), tags(newId));
		Cursor info = bm.cursorBuildorderInformationForID(newId);
		info.moveToFirst();
		assertEquals("Alice", info.getString(info.getColumnIndex("author")));
		// The title pairs both players with their races, and the author is the chosen player.
		assertEquals("Alice (Zerg) vs Bob (Terran)", info.getString(info.getColumnIndex("title")));
		info.close();
	}

	@Test
	public void newBoCountOnMainImportEntry() throws Exception {
		BoImport seeder = startImport(new Intent().putExtra("starttab", 1).putExtra("el", 1));
		upload(seeder, 201, 202);
		// Turns on the count of new web build orders shown on Main's import entry.
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("loadnewbocount", true).commit();
		assertEquals("2", newBoCountOnMain());
		upload(seeder, 203);
		// After one more upload the bubble shows 1, not 3, so it counts only uploads since the
		// previous Main start.
		assertEquals("1", newBoCountOnMain());
	}


	// ---------------------------------------------------------------------------------------------- rules

	@Test
	public void importVersionWindow() throws Exception {
		// A minimal JSON body with title, race, one versus and no tags.
		String json = "{\"title\":\"V\",\"source\":\"\",\"author\":\"\",\"summary\":\"\",\"description\":\"\",\"race\":\"Zerg\",\"versusList\":[{\"versus\":\"Zerg\"}],\"tagList\":[]}";
		Import imp = new Import(app);
		// Versions 10 and 9 import; 11 asks for an app update, while version 0 and a lone empty
		// part fail.
		assertEquals(Import.STATUS_OK, imp.importCustomBuildOrder(exportParts("10", json), bm, 0, false));
		assertEquals(Import.STATUS_OK, imp.importCustomBuildOrder(exportParts("9", json), bm, 0, false));
		assertEquals(Import.STATUS_NEEDTOUPDATE, imp.importCustomBuildOrder(exportParts("11", json), bm, 0, false));
		assertEquals(Import.STATUS_ERROR, imp.importCustomBuildOrder(exportParts("0", json), bm, 0, false));
		assertEquals(Import.STATUS_ERROR, imp.importCustomBuildOrder(new String[] { "" }, bm, 0, false));
		// a file for a newer app: the update dialog offers the store
		write("sc2bo/new.sc2bo", String.join(IOManager.encryptString(IOManager.DIVIDER), exportParts("11", json)));
		BoImport act = startImport(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(sdcard, "sc2bo/new.sc2bo"))));
		waitUntil(() -> dialog(app.getString(R.string.boImport_needAppUpdateTitle)) != null);
		clickButton(dialog(app.getString(R.string.boImport_needAppUpdateTitle)), R.id.alertdialog_positivebutton);
		// The positive button of the update dialog opens the app's store page.
		assertEquals("market://details?id=eu.jalberio.sc2bo", shadowOf(act).getNextStartedActivity().getDataString());
	}

	@Test
	public void legacyTokenFileImports() throws Exception {
		// A legacy file is a flat token stream with markers and placeholders for empty values. The
		// expected result shows that emptyRace and emptyVersus become Terran, empty text becomes
		// "" and a link without a URL is dropped.
		String[] tokens = { "8", "_BUILDORDER_", "1on1", "Old Rush", "emptySource", "Me", "Sum", "emptyDescription", "emptyCategory",
				"emptyFilname", "_RACE_", "emptyRace", "_VERSUS_", "Zerg", "_VERSUS_", "emptyVersus", "_ITEM_", "10", "45", "Barracks",
				"emptyNote", "_ITEM_", "12", "80", "emptyProduction", "scout", "_TAG_", "Timing", "_LINK_", "http://example.com/v",
				"emptyHoster", "emptyReplaytitle", "_LINK_", "no url", "H", "T", "endoffile" };
		StringBuilder file = new StringBuilder();
		// Each token and each divider is encoded on its own, as the legacy format stores them.
		for (String token : tokens)
			file.append(IOManager.encryptString(token)).append(IOManager.encryptString(IOManager.DIVIDER));
		write("sc2bo/old.sc2bo", file.toString());
		int newId = bm.getNewBoID();
		BoImport act = startImport(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(sdcard, "sc2bo/old.sc2bo"))));
		waitUntil(act::isFinishing);
		assertOpened(act, newId);
		assertEquals("title=Old Rush;author=Me;source=;summary=Sum;description=;|race=Terran;|versus=Terran;|versus=Zerg;|"
				+ "10 45 Barracks |12 80  scout|link=http://example.com/v;hoster=;replaytitle=;|[Timing]", describe(newId));
		// The legacy tags are kept, and Import is added.
		assertEquals(List.of("Import", "Timing"), tags(newId));
	}

	@Test
	public void importAllTakesOnlyCloudImportsWithSameTitleAsDuplicates() throws Exception {
		// a local build order with the title and matchup of a web one is no duplicate; an imported one is, whatever its title's signs
		String title = "Rax (fast) v1.0/2 'x'";
		List<String> statements = new ArrayList<String>();
		int id = bm.getNewBoID();
		statements.add(bm.insertStatementBoInformation(id, "1on1", title, "", "Me", "", "", "", "", 0, 0));
		statements.add(bm.insertStatementBoRace(id, "Terran"));
		statements.add(bm.insertStatementBoVersus(id, "Zerg"));
		// The expansion tag puts it in the "el" 1 listing once uploaded.
		statements.add(bm.insertStatementBoTag(id, "sc2_addon_1"));
		bm.writeSqlStatementsToDatabase(new ArrayList<String>(statements));
		BoImport act = startImport(new Intent().putExtra("starttab", 1).putExtra("el", 1));
		upload(act, id);
		act.findViewById(R.id.bo_import_webfrontend_importallnewbos).performClick();
		waitUntil(() -> dialog("Imported bulid orders") != null);
		// The local original does not count as a duplicate, so the web copy is imported.
		assertNotNull(findText(dialog("Imported bulid orders").getWindow().getDecorView(), "1 build orders successful imported"));
		clickButton(dialog("Imported bulid orders"), R.id.alertdialog_positivebutton);
		act.findViewById(R.id.bo_import_webfrontend_importallnewbos).performClick();
		waitUntil(() -> dialog("Imported bulid orders") != null);
		// The second run treats the Cloud import as a duplicate.
		assertNotNull(findText(dialog("Imported bulid orders").getWindow().getDecorView(), "1 bulid orders are already imported"));
	}

	// ---------------------------------------------------------------------------------------------- helpers

	private static WebDbServer startServer() throws InterruptedException {
		// other test runs on this machine may hold port 80 for a while
		for (int i = 0; ; i++) {
			try {
				return WebDbServer.start();
			} catch (IllegalStateException e) {
				if (i == 600)
					throw e;
				Thread.sleep(200);
			}
		}
	}

	private BoImport startImport(Intent intent) {
		// setClass keeps the intent's action, data and extras and only fixes the target.
		intent.setClass(app, BoImport.class);
		// setup() runs create, start and resume; idle() then runs the work those posted to the
		// main thread.
		BoImport act = Robolectric.buildActivity(BoImport.class, intent).setup().get();
		idle();
		return act;
	}

	/** uploads local build orders as the detail view's "upload to web" does */
	private void upload(Activity act, int... ids) throws InterruptedException {
		for (int id : ids) {
			// The count and the number of shown dialogs are read before each upload, so every
			// upload waits only for its own result.
			int count = server.count();
			int shown = ShadowDialog.getShownDialogs().size();
			new IOManager().exportBuildOrderToWebDbForID(act, bm, id);
			// An upload is done when the server holds one more build order and two more dialogs
			// have been shown.
			waitUntil(() -> server.count() == count + 1 && ShadowDialog.getShownDialogs().size() == shown + 2);
		}
	}

	private static void refresh(Activity act, String expectedTitle) throws InterruptedException {
		TextView title = act.findViewById(R.id.bo_import_webfrontend_title);
		// The title is the list's refresh control; the wait ends when it shows the expected
		// counts.
		title.performClick();
		waitUntil(() -> title.getText().toString().equals(expectedTitle));
	}

	private static List<JBuildorder> webRows(ListView lv) {
		List<JBuildorder> rows = new ArrayList<JBuildorder>();
		// Footer views such as the show-more row are counted by the adapter but hold no
		// JBuildorder, so they are left out.
		for (int i = 0; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++)
			rows.add((JBuildorder) lv.getAdapter().getItem(i));
		return rows;
	}

	private static void longClickWebRow(ListView lv, int position) {
		View row = lv.getAdapter().getView(position, null, lv);
		((ViewGroup) lv.getRootView()).addView(row); // an attached anchor for the quick action
		// Calls the listener directly with the attached row, and asserts that the long press was
		// consumed.
		assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, row, position, position));
		idle();
	}

	private static void clickRow(ListView lv, String text) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Rows are matched by their adapter item, so the text must equal the row's file name
			// exactly.
			if (text.equals(lv.getAdapter().getItem(i))) {
				// Passes a real row view and then idles, so what the click posts has run before
				// the caller checks.
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static boolean longClickRow(ListView lv, String text) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (text.equals(lv.getAdapter().getItem(i))) {
				// Calls the listener with no view; the returned flag tells whether the press was
				// consumed.
				boolean consumed = lv.getOnItemLongClickListener().onItemLongClick(lv, null, i, i);
				idle();
				return consumed;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static void pressKey(Activity act, int keyCode) {
		// A key press is sent as a down and an up event.
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		idle();
	}

	private void assertOpened(Activity act, int boId) {
		// getNextStartedActivity removes the intent it returns, so each call checks the next
		// activity started, in order.
		Intent detail = shadowOf(act).getNextStartedActivity();
		assertEquals(new ComponentName(app, BoDetailViewTabPager.class), detail.getComponent());
		assertEquals(boId, detail.getIntExtra("BuildOrderID", -1));
		// Every import path checked here opens the detail view with this extra.
		assertEquals("fromweb", detail.getStringExtra("fromweb"));
	}

	private String newBoCountOnMain() throws InterruptedException {
		// A new Main instance loads the count anew.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		AdapterView<?> menu = main.findViewById(R.id.main_listview_menu);
		// The menu adapter is set asynchronously.
		waitUntil(() -> menu.getAdapter() != null);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			View row = menu.getAdapter().getView(i, null, menu);
			// The import entry is found by its label, not by its position.
			if (findText(row, app.getString(R.string.main_import)) != null) {
				TextView bubble = row.findViewById(R.id.main_race_select_countbubble_text);
				// The bubble becomes visible once the count has arrived.
				waitUntil(() -> row.findViewById(R.id.main_race_select_countbubble_layout).getVisibility() == View.VISIBLE);
				return bubble.getText().toString();
			}
		}
		throw new AssertionError("no import entry");
	}

	private void installScanner(String... actions) {
		for (String action : actions) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = "com.google.zxing.client.android";
			info.activityInfo.name = "com.google.zxing.client.android.Scanner";
			// Implicit activity starts resolve with the default category, so each scanner action
			// is registered with it.
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action).addCategory(Intent.CATEGORY_DEFAULT), info);
		}
	}

	/** the parts Import reads from an export string of the given version */
	private static String[] exportParts(String version, String json) {
		// The version part is encoded while the JSON part is plain, which is the shape
		// importCustomBuildOrder reads.
		return new String[] { IOManager.encryptString(version), json };
	}

	private List<String> tags(int boId) {
		List<String> tags = new ArrayList<String>();
		Cursor c = bm.cursorTagsForID(boId);
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
			tags.add(c.getString(c.getColumnIndex("tag")));
		c.close();
		// Sorted, so comparisons do not depend on the database's row order.
		Collections.sort(tags);
		return tags;
	}

	private String items(int boId) {
		StringBuilder sb = new StringBuilder();
		Cursor c = bm.cursorBuildorderItemsForID(boId, true);
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
			sb.append(c.getInt(c.getColumnIndex("supply")) + " " + c.getInt(c.getColumnIndex("time")) + " "
					+ c.getString(c.getColumnIndex("production")) + " " + c.getString(c.getColumnIndex("note")) + "|");
		c.close();
		return sb.toString();
	}

	/** a build order's stored content except tags Import and Cloud, rows sorted */
	private String describe(int boId) {
		List<String> tags = tags(boId);
		tags.removeAll(List.of("Import", "Cloud"));
		// The parts come in a fixed order: information, race, versus, items, replays, then the tag
		// list printed as, for example, "[Timing]".
		return rows(bm.cursorBuildorderInformationForID(boId), "title", "author", "source", "summary", "description")
				+ rows(bm.cursorRaceVersusForID(boId), "race") + rows(bm.cursorVersusForId(boId), "versus") + items(boId)
				+ rows(bm.cursorReplaysForID(boId), "link", "hoster", "replaytitle") + tags;
	}

	private static String rows(Cursor c, String... columns) {
		// A TreeSet sorts the rows and merges equal ones, so versus rows compare regardless of
		// their stored order.
		java.util.TreeSet<String> rows = new java.util.TreeSet<String>();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			StringBuilder row = new StringBuilder();
			for (String column : columns)
				row.append(column).append('=').append(c.getString(c.getColumnIndex(column))).append(';');
			// A race row, for example, becomes "race=Terran;|".
			rows.add(row.append('|').toString());
		}
		c.close();
		return String.join("", rows);
	}

	private static String column(Cursor c, String column) {
		List<String> values = new ArrayList<String>();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
			values.add(c.getString(c.getColumnIndex(column)));
		c.close();
		// Values are joined by commas in cursor order, so two rows give "a,b".
		return String.join(",", values);
	}

	private static void write(String relativePath, String text) throws Exception {
		File file = new File(sdcard, relativePath);
		// Creates missing folders, so a test can place files in any subfolder.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** the latest shown SC2Dialog with that title */
	private static Dialog dialog(String title) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Searches from the newest dialog back and skips closed ones, so a dismissed dialog with
		// the same title is not returned.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			TextView tv = dialogs.get(i).findViewById(R.id.alertdialog_title);
			if (dialogs.get(i).isShowing() && tv != null && title.equals(tv.getText().toString()))
				return dialogs.get(i);
		}
		// null means not yet shown, which lets waitUntil poll for it.
		return null;
	}

	private static void clickButton(Dialog dialog, int buttonId) {
		dialog.findViewById(buttonId).performClick();
		idle();
	}

	private static void idle() {
		// Runs every task queued on the main looper, including those posted by background threads
		// before this call.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// Polls up to 2000 times, 10 ms apart, about 20 seconds, running main-thread tasks between
		// checks.
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		// Checks the condition once more, so the timeout shows up as a failed assertion.
		assertTrue("timed out", done.getAsBoolean());
	}

	private static void clickPopupItem(String title) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The popup's label is found by its exact text.
		View item = findText(popup.getContentView(), title);
		assertNotNull(title, item);
		// Labels sit inside a clickable container, so the search climbs to the nearest ancestor
		// with a click listener.
		while (!item.hasOnClickListeners())
			item = (View) item.getParent();
		item.performClick();
		idle();
	}

	private static View findText(View v, String text) {
		// Depth-first search; the first view whose whole text matches is returned.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findText(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	private static void deleteAll(File f) {
		// listFiles returns null for a plain file or a missing folder, which ends the recursion;
		// files are deleted before their folder.
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				deleteAll(c);
		f.delete();
	}
}
