/*
 * Boots the app under Robolectric, waits until its background start-up hands a menu to the main
 * thread, then renders the window at 480 by 800 into a PNG and prints the visible texts of the
 * window and of any open dialog.
 */
package eu.jalberio.sc2bo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import eu.jalberio.sc2bo.stub.WebDbServer;

/**
 * Starts the app as its launcher would, on Robolectric as the host: the replacement web
 * database server, then Main. Saves the screen to target/launch.png and prints the texts shown.
 * Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void launch() throws Exception {
		WebDbServer.start();
		// setup() runs the activity through create, start and resume, so its views exist for the
		// lookups below.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		View menu = main.findViewById(R.id.main_listview_menu);
		View grid = main.findViewById(R.id.main_gridview_menu);
		// the init thread fills the database, then posts the menu set-up to the main looper
		for (int i = 0; i < 600 && ((android.widget.AdapterView<?>) menu).getAdapter() == null
				&& ((android.widget.AdapterView<?>) grid).getAdapter() == null; i++) {
			// Polls at most 600 times 50 ms, about 30 seconds, and stops once either menu has an
			// adapter; on timeout the test carries on and captures whatever is shown. Idling runs
			// the tasks queued on the main looper.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Runs tasks posted after the last poll.
		shadowOf(Looper.getMainLooper()).idle();
		View decor = main.getWindow().getDecorView();
		// Exact specs fix the view tree at the 480 by 800 size of the bitmap below; the two must
		// match.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/launch.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to " + png.getAbsolutePath());
		System.out.println("Texts shown:");
		printTexts(decor);
		// Only the most recent dialog is checked; null means none was created.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog shown:");
			printTexts(dialog.getWindow().getDecorView());
		}
	}

	/**
	 * Walks depth first, skipping an invisible or gone view together with all its children, and
	 * prints only non-empty texts.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
