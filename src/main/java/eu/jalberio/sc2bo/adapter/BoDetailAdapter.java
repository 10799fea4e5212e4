package eu.jalberio.sc2bo.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.jalberio.sc2bo.R;
import eu.jalberio.sc2bo.utilities.AssetProvider;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Adapter for displaying a Buildorder with customized views.
 * 
 */
public class BoDetailAdapter extends CursorAdapter {
	private static final String TAG = BoDetailAdapter.class.getSimpleName();

	private LayoutInflater mInflater;
	private Cursor mCursor;
	private Context mContext;

	private boolean hasTimings = false;

	/*
	 * These modes will change how the time-bar will be displayed
	 */
	public static final int BOTIMEMODE_COUNTDOWN = 0; // - 06:18
	public static final int BOTIMEMODE_COUNTDOWN_TIME = 1; // - 06:18 / 06:32
	public static final int BOTIMEMODE_COUNTUP_TIME = 2; // 00:14 / 06:32
	public static final int BOTIMEMODE_TIME = 3; // 06:32

	/**
	 * Specify the displayed timer mode (see constants)
	 */
	private int boTimeMode;

	/**
	 * Specify if and when the ProgressBar of a Build Order entry has to be
	 * hidden.
	 * (time of the Build Order entry in seconds + 'this' seconds)
	 */
	private int hideAfter;

	/**
	 * Visibility state of the ProgressBar inside the layout. Set to
	 * View.VISIBLE so ProgessBar gets displayed.
	 */
	private int visibilityProgressBar;

	/**
	 * Time counter in seconds, advanced by updateProgress().
	 */
	private int timeRun;

	/**
	 * Passing false disables automatic requery of the cursor on content changes.
	 */
	public BoDetailAdapter(Context context, Cursor cursor, boolean hasTimings) {
		super(context, cursor, false);

		// Store these for later use.
		mContext = context;
		mCursor = cursor;
		mInflater = LayoutInflater.from(context);

		// Set default values
		timeRun = 0;
		// The bar stays hidden until initializeUpdateProgress() is called.
		visibilityProgressBar = View.GONE;
		boTimeMode = BOTIMEMODE_TIME;

		this.hasTimings = hasTimings;
	}

	/**
	 * Each call to the adapter must provide a unique view so a new view will be
	 * inflated from a layout/resource file.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View inflatedView;

		inflatedView = mInflater.inflate(R.layout.bo_detailview_item, null);

		return inflatedView;
	}

	/**
	 * Adjust all data/layout inside of the inflated 'view'.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ImageView boIcon = (ImageView) view.findViewById(R.id.bo_detailview_item_icon);
		TextView boSupply = (TextView) view.findViewById(R.id.bo_detailview_item_supply);
		TextView boProduction = (TextView) view.findViewById(R.id.bo_detailview_item_production);
		TextView boTime = (TextView) view.findViewById(R.id.bo_detailview_item_time);
		TextView boNote = (TextView) view.findViewById(R.id.bo_detailview_item_note);
		ProgressBar boProgress = (ProgressBar) view.findViewById(R.id.bo_detailview_item_progressbar);

		// The supply column is read as text, and exactly "0" hides the bubble.
		String supply = cursor.getString(cursor.getColumnIndex("supply"));
		LinearLayout boSupplyBubble = (LinearLayout) view.findViewById(R.id.bo_detailview_item_bubble);

		// Only set value if supply > 0
		if (!supply.equals("0")) {
			boSupplyBubble.setVisibility(View.VISIBLE);
			boSupply.setText(supply);
		} else {
			boSupplyBubble.setVisibility(View.GONE);
		}

		boProduction.setText(cursor.getString(cursor.getColumnIndex("production")));

		String time = cursor.getString(cursor.getColumnIndex("time"));
		String note = cursor.getString(cursor.getColumnIndex("note"));

		int iTime = 0;
		if (hasTimings) {

			// Any time that fails to parse, such as the text "null", leaves iTime at 0. The
			// exception is swallowed.
			try {
				iTime = Integer.valueOf(time).intValue();
			} catch (Exception e) {
			}

			if (!time.equals("null")) {
				time = getFormatedTime(iTime);
			}

			boTime.setText((time.equals("null") || iTime == 0 ? "" : time));
		} else {
			// Without timings the time view is hidden, but the mode switch below may still write
			// text into it.
			boTime.setVisibility(View.GONE);
		}

		if (note.equals("null")) {
			note = "";
		}
		boNote.setText(note);

		String productionIcon = mCursor.getString(mCursor.getColumnIndex("production"));
		// This removes underscores, whitespace, parentheses and '|', then lowercases. For example,
		// "Spawning Pool" becomes "spawningpool".
		productionIcon = productionIcon.replaceAll("[_|-|\\s|(|)]*", "").toLowerCase();

		AssetProvider assetProvider = AssetProvider.getInstance(context.getAssets());

		boIcon.setImageBitmap(assetProvider.getProductionIcon(productionIcon));

		boProgress.setMax(iTime);
		boProgress.setVisibility(visibilityProgressBar);

		// The entry is still ahead, so the bar fills toward it. With iTime 60 and timeRun 15, the
		// bar is a quarter full.
		if (iTime >= timeRun) {
			// resetting progressbar (seems to be necessary)
			boProgress.setProgress(0);
			boProgress.setProgress(timeRun);

			// BOTIMEMODE_TIME has no case, so it keeps the "mm:ss" text set above. The *_TIME
			// modes append that text; with iTime 392 and timeRun 14 they give "- 06:18 / 06:32".
			switch (boTimeMode) {
			case BOTIMEMODE_COUNTDOWN:
				boTime.setText("- " + getFormatedTime(iTime - timeRun));
				break;
			case BOTIMEMODE_COUNTDOWN_TIME:
				boTime.setText("- " + getFormatedTime(iTime - timeRun) + " / " + boTime.getText());
				break;
			case BOTIMEMODE_COUNTUP_TIME:
				boTime.setText(getFormatedTime(timeRun) + " / " + boTime.getText());
				break;
			}

		} else {
			// entry time has passed: show the progress bar as full
			boProgress.setMax(timeRun);

			// resetting progressbar (seems to be necessary)
			boProgress.setProgress(0);
			boProgress.setProgress(timeRun);
		}

		// hide ProgressBar once the entry is hideAfter seconds past, or before the timer runs
		if (hideAfter + iTime <= timeRun || timeRun == 0) {
			boProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Takes effect on the next bind and makes the bars visible from then on.
	 */
	public void initializeUpdateProgress(int boTimeMode, int hideAfter) {
		this.boTimeMode = boTimeMode;
		this.hideAfter = hideAfter;

		// display ProgressBar
		visibilityProgressBar = View.VISIBLE;
	}

	/**
	 * This only advances the counter by one second. Rows show the new value once they are rebound.
	 */
	public void updateProgress() {
		timeRun++;
	}

	// getter/setter
	public int getTimeRun() {
		return timeRun;
	}

	public void setTimeRun(int timeRun) {
		this.timeRun = timeRun;
	}

	/**
	 * Formats a time in seconds as "mm:ss".
	 */
	public String getFormatedTime(int timeInSeconds) {
		// Values of 3600 s and more wrap because only minutes and seconds are printed. For
		// example, 3725 s gives min 62, Date turns that into 1 h 2 min, and the result is "02:05".
		int min = (int)(timeInSeconds / 60.0);
		int sec = timeInSeconds % 60;
		Date timing = new Date(0, 0, 0, 0, min, sec);
		SimpleDateFormat formater = new SimpleDateFormat("mm:ss");
		String time = formater.format(timing);

		return time;
	}
}
