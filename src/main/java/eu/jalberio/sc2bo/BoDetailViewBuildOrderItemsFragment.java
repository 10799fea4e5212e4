/*
 * Plays a build order's items as a timed countdown and announces each item ahead of its time by
 * speech or a ringtone. onResume starts a race-specific CursorLoader, and its result reaches
 * fillBuildOrder. That method groups rows sharing a time into ItemHolder objects, decides whether
 * the order has timings and binds the cursor to a BoDetailAdapter. Starting playback posts
 * mUpdateProgressTask on mHandler, and the task reposts itself once per game-speed period. Each
 * run reads the adapter's run time, announces matching holders, scrolls past old ones and stops
 * after the highest time plus hideAfter. The TextToSpeech engine starts asynchronously, and onInit
 * sets the flag that playBo waits for.
 */
package eu.jalberio.sc2bo;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import eu.jalberio.sc2bo.adapter.AdvancedSimpleListAdapter;
import eu.jalberio.sc2bo.adapter.BoDetailAdapter;
import eu.jalberio.sc2bo.contentprovider.BoContentProvider;
import eu.jalberio.sc2bo.utilities.BuildorderManager;
import eu.jalberio.sc2bo.utilities.PreferenceConnector;
import eu.jalberio.sc2bo.utilities.SC2Dialog;
import eu.jalberio.sc2bo.utilities.SC2Log;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Fragment of {@link BoDetailViewTabPager}
 *
 * Shows and used for build order items view.
 *
 * @see BoDetailViewTabPager
 * @see BoDetailViewBuildOrderReplaysFragment
 */
public class BoDetailViewBuildOrderItemsFragment extends Fragment
	implements BoDetailViewTabPager.OnBuildOrderItemFragmentListener,
	LoaderManager.LoaderCallbacks<Cursor>,
	TextToSpeech.OnInitListener {

	/**
	 * String presentation of class for logging
	 */
	private static final String TAG = BoDetailViewBuildOrderItemsFragment.class.getSimpleName();

	//	~ Fields ---------------------------------------------------------------

	private Context mContext;

	/**
	 * Handler for {@link #mUpdateProgressTask}
	 *
	 * @see Handler
	 */
	private Handler mHandler;

	/**
	 * {@link ListView} for build order items view
	 *
	 * @see BoDetailViewTabPager.OnBuildOrderItemFragmentListener
	 */
	private ListView mListView;

	/**
	 * Supplies the race lookup and the query statements used by onResume and onCreateLoader; it is
	 * created in onCreateView, which runs before onResume.
	 */
	private BuildorderManager buildOrderManager;
	/**
	 * Replaced on every load by fillBuildOrder; playBo, the stop option and each tick call into
	 * it, so they rely on a load having finished.
	 */
	private BoDetailAdapter mBoDetailAdapter;
	/**
	 * One holder per run of consecutive rows sharing a time, rebuilt on every load and emptied
	 * when the order has no timings.
	 */
	private ArrayList<ItemHolder> mBoItems;

	/**
	 * The id of buildorder which details have to shown
	 */
	private int boID, notificationSoundPreOffset, hideAfter, mGamespeed,
	mHighestTime;
	/**
	 * mHasTimings gates playback, mTTSloaded turns true once the engine calls onInit, boPlay
	 * records whether a tick chain is scheduled so playBo can toggle, and mUseTTS picks speech
	 * over the ringtone.
	 */
	private boolean mHasTimings = true, mTTSloaded = false, boPlay, mUseTTS
	 = true;;
	/**
	 * Created at most once per fragment instance, in fillBuildOrder, and shut down in onDestroy;
	 * null while speech is off or no timed order has loaded.
	 */
	private TextToSpeech mTTS;

	//	~ Static fields/initializers -------------------------------------------

	private static final int CURSOR_PRODUCTIONS_NONZERG = 0, CURSOR_PRODUCTIONS_ZERG = 1;

	/**
	 * Possible game speed values
	 * <p>
	 * Used to determine task speed
	 *
	 * @see #mUpdateProgressTask
	 */
	private static final int GAMESPEED_SLOWER = 0, GAMESPEED_SLOWER_VALUE =
	1666, GAMESPEED_SLOW = 1, GAMESPEED_SLOW_VALUE = 1250, GAMESPEED_NORMAL
	 = 2,
	GAMESPEED_NORMAL_VALUE = 1000, GAMESPEED_FAST = 3, GAMESPEED_FAST_VALUE
	 = 827,
	GAMESPEED_FASTER = 4, GAMESPEED_FASTER_VALUE = 725;
	/**
	 * Ordered like the GAMESPEED_* indices 0 to 4, so a position in the speed dialog equals the
	 * stored preference value.
	 */
	private static final String[] GAMESPEED_VALUES_TXT = { "Slower", "Slow",
	                                                       "Normal", "Fast",
	                                                       "Faster"
	                                                     };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.bo_detailview_viewpager_buildorderitems,
			null);

		mContext = getActivity()
			.getApplicationContext();
		buildOrderManager = new BuildorderManager(
			mContext, getActivity()
			.getAssets()
		);
		getIntentExtras();
		mListView = (ListView) view.findViewById(
			R.id.bo_detailview_viewpager_buildorderitems_listview
		);
		// Lead time in the same units as item times: with offset 5, an item at 25 is announced
		// when the run time reaches 20.
		notificationSoundPreOffset = PreferenceConnector.getNotificationSoundOffset(
			mContext
		);
		// Initialize game speed
		mGamespeed = PreferenceConnector.getGamespeed(mContext);
		// The preference holds an index, and this replaces it with the tick period in
		// milliseconds: index 2 (Normal) gives a 1000 ms tick and index 4 (Faster) gives 725 ms.
		switch (mGamespeed) {
		case GAMESPEED_SLOWER:
			mGamespeed = GAMESPEED_SLOWER_VALUE;
			break;
		case GAMESPEED_SLOW:
			mGamespeed = GAMESPEED_SLOW_VALUE;
			break;
		case GAMESPEED_NORMAL:
			mGamespeed = GAMESPEED_NORMAL_VALUE;
			break;
		case GAMESPEED_FAST:
			mGamespeed = GAMESPEED_FAST_VALUE;
			break;
		case GAMESPEED_FASTER:
			mGamespeed = GAMESPEED_FASTER_VALUE;
			break;
		}
		mUseTTS = PreferenceConnector.getUseTTS(mContext);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity().getApplicationContext();
		boPlay = false;
		mHighestTime = 0;
		// Created on the thread running onCreate, so every posted tick runs there and may touch
		// the views.
		mHandler = new Handler();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Zerg orders use their own query, and any other race takes the non-Zerg loader;
		// restartLoader discards an earlier result, so each resume reloads the list.
		if (buildOrderManager.getRaceForID(boID)
			.equals("Zerg")) {
			getLoaderManager().restartLoader(CURSOR_PRODUCTIONS_ZERG, null, this);
		} else {
			getLoaderManager().restartLoader(
				CURSOR_PRODUCTIONS_NONZERG, null, this
				   );
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ticking stops while paused, and playback with it: onResume reloads the list from the start.
		mHandler.removeCallbacks(mUpdateProgressTask);
		boPlay = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// mTTS stays null unless a timed order loaded with speech enabled.
		if (mTTS != null) {
			mTTS.shutdown();
		}
	}

	/**
	 * Get the necessary extras for fragment from the intent bundle or the fragment arguments
	 */
	private void getIntentExtras() {
		Bundle bundle = getActivity().getIntent()
			.getBundleExtra("bundle");
		// Falls back to the fragment arguments when the hosting activity's intent carries no
		// bundle.
		if (bundle == null) {
			bundle = getArguments().getBundle("bundle");
		}
		boID = bundle.getInt("boid");
	}

	private void playBo() {
		// Playback needs timings and, with speech on, an engine that has reached onInit; otherwise
		// a toast explains why nothing happens.
		if (mHasTimings) {
			if ((mTTSloaded && mUseTTS) || !mUseTTS) {
				// Acts as a toggle: a second call cancels the pending tick without resetting the
				// adapter's run time, unlike the stop option.
				if (boPlay) {
					mHandler.removeCallbacks(mUpdateProgressTask);
					boPlay = false;
				} else {
					boPlay = true;
					int timeMode = PreferenceConnector.getTimeFormat(mContext);
					// Both preferences are read again on each start, so changes made while stopped
					// apply to the next play.
					hideAfter = PreferenceConnector.getHideProductionAfter(mContext);
					mBoDetailAdapter.initializeUpdateProgress(
						timeMode, hideAfter
					);
					// Removing first keeps a single tick chain; the first tick fires 50 ms later.
					mHandler.removeCallbacks(mUpdateProgressTask);
					mHandler.postDelayed(mUpdateProgressTask, 50);
				}
			} else {
				Toast.makeText(
					mContext, mContext.getString(R.string.boDvBoItems_ttsNotLoaded), Toast.LENGTH_SHORT
				).show();
			}
		} else {
			Toast.makeText(mContext, getString(R.string.boDvBoItems_noTimings), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPlayBo() {
		playBo();
	}

	@Override
	public void onOptionItemPlay() {
		playBo();
	}

	@Override
	public void onOptionItemStopPlayBo() {
		mHandler.removeCallbacks(mUpdateProgressTask);
		// Resets the run time to 0 and redraws the rows at once, which the play toggle does not
		// do.
		mBoDetailAdapter.setTimeRun(0);
		boPlay = false;
		mListView.invalidateViews();
	}

	@Override
	public void onOptionItemGamespeed() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View gameSpeedView = inflater.inflate(
			R.layout.bo_detailviewedit_production, null
			    );
		ListView lvGameSpeed = (ListView) gameSpeedView.findViewById(R.id.bo_detailviewedit_production_lv);
		String highlightedGameSpeed = "";
		switch (PreferenceConnector.getGamespeed(mContext)) {
		case GAMESPEED_SLOWER:
			highlightedGameSpeed = GAMESPEED_VALUES_TXT[0];
			break;
		case GAMESPEED_SLOW:
			highlightedGameSpeed = GAMESPEED_VALUES_TXT[1];
			break;
		case GAMESPEED_NORMAL:
			highlightedGameSpeed = GAMESPEED_VALUES_TXT[2];
			break;
		case GAMESPEED_FAST:
			highlightedGameSpeed = GAMESPEED_VALUES_TXT[3];
			break;
		case GAMESPEED_FASTER:
			highlightedGameSpeed = GAMESPEED_VALUES_TXT[4];
			break;
		}
		final SC2Dialog gameSpeedDialog = new SC2Dialog(getActivity());
		String[] categorys = { "" };
		AdvancedSimpleListAdapter gameSpeedAdapter = new AdvancedSimpleListAdapter(
			mContext, GAMESPEED_VALUES_TXT, categorys, highlightedGameSpeed
		);
		lvGameSpeed.setAdapter(gameSpeedAdapter);
		lvGameSpeed.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position is the speed index itself; a running task picks up the new
				// period when it next reschedules, since it reads mGamespeed then.
				switch (position) {
				case GAMESPEED_SLOWER:
					PreferenceConnector.setGamespeed(mContext, position);
					mGamespeed = GAMESPEED_SLOWER_VALUE;
					break;
				case GAMESPEED_SLOW:
					PreferenceConnector.setGamespeed(mContext, position);
					mGamespeed = GAMESPEED_SLOW_VALUE;
					break;
				case GAMESPEED_NORMAL:
					PreferenceConnector.setGamespeed(mContext, position);
					mGamespeed = GAMESPEED_NORMAL_VALUE;
					break;
				case GAMESPEED_FAST:
					PreferenceConnector.setGamespeed(mContext, position);
					mGamespeed = GAMESPEED_FAST_VALUE;
					break;
				case GAMESPEED_FASTER:
					PreferenceConnector.setGamespeed(mContext, position);
					mGamespeed = GAMESPEED_FASTER_VALUE;
					break;
				}
				gameSpeedDialog.dismiss();
			}
		});
		gameSpeedDialog
			.setTitle(
				mContext.getString(R.string.boDvTabPagerSetGamespeedAlertDialog)
			)
			.setPositiveButton(
				mContext.getString(R.string.general_btn_ok),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						gameSpeedDialog.dismiss();
					}
				}
			)
			.setView(gameSpeedView)
			.show();
	}

	private void fillBuildOrder(Cursor cursor) {
		// lastTime starts at -1 so the first row opens a new holder; timeCount counts rows whose
		// time is 0.
		int lastTime = -1, timeCount = 0;
		mBoItems = new ArrayList<ItemHolder>();
		mHasTimings = true;
		mHighestTime = 0;
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			// The time column is read as text and parsed; a non-numeric value throws
			// NumberFormatException out of the load callback.
			int currentTime = Integer.valueOf(
				cursor
				.getString(
					cursor.getColumnIndex("time")
				)
			);
			// A row joins the previous holder only when its time equals the previous row's. Times
			// 10, 10, 25 yield (10, two productions, scrollTo 2) and (25, one production, scrollTo
			// 3).
			if (currentTime == lastTime) {
				mBoItems.get(mBoItems.size() - 1)
					.addProduction(
						cursor
						.getString(
							cursor.getColumnIndex("production")
						), i + 1
					      );
			} else {
				mBoItems.add(
					new ItemHolder(
						currentTime, cursor.getString(cursor.getColumnIndex("production")), i + 1
					)
				);
			}
			lastTime = currentTime;
			if (mHighestTime < currentTime) {
				mHighestTime = currentTime;
			}
			if (currentTime == 0) {
				timeCount++;
			}
		}
		// The order counts as timed unless every row has time 0; an empty cursor gives 0 == 0 and
		// so also counts as untimed.
		mHasTimings = timeCount != cursor.getCount();
		if (mHasTimings && mUseTTS && mTTS == null) {
			// The TTS engine is created once, only for timed orders with TTS enabled. onInit later
			// sets mTTSloaded.
			mTTS = new TextToSpeech(mContext, this);
		}
		if (!mHasTimings) {
			mBoItems.clear();
		}
		// The adapter receives the cursor itself; the holders serve only the tick.
		mBoDetailAdapter = new BoDetailAdapter(mContext, cursor, mHasTimings);
		mListView.setAdapter(mBoDetailAdapter);
		// Tapping any row toggles playback, the same as the play option.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				playBo();
			}
		});
	}

	private Runnable mUpdateProgressTask = new Runnable() {
		@Override
		public void run() {
			// Captured before the work so the next tick is timed from this tick's start.
			long millisstart = SystemClock.uptimeMillis();
			mBoDetailAdapter.updateProgress();
			int timeRun = mBoDetailAdapter.getTimeRun();
			for (ItemHolder itemHolder : mBoItems) {
				// Matches only when the item time lies exactly the pre-offset ahead of the run
				// time.
				if ((notificationSoundPreOffset + timeRun) == itemHolder.time) {
					if (mUseTTS) {
						for (int i = 0; i < itemHolder.productions.size(); i++) {
							// QUEUE_ADD speaks a holder's productions one after another rather
							// than cutting each other off.
							mTTS.speak(itemHolder.productions.get(i), TextToSpeech.QUEUE_ADD, null);
						}
						// After speaking one holder, the scan ends for this tick, so later holders
						// are not checked for announcing or scrolling until the next tick.
						break;
					} else {
						// Without TTS, a ringtone plays for each matching holder. A null URI, or one
						// that no longer resolves to a sound, stays silent.
						String notificationString = PreferenceConnector.getNotificationSoundURI(mContext);
						if (notificationString != null) {
							Uri notification = Uri.parse(notificationString);
							Ringtone ringtone = RingtoneManager.getRingtone(
								mContext, notification
							);
							if (ringtone != null) {
								ringtone.play();
							}
						}
					}
				}
				// hideAfter units past an item's time, the list moves to the holder's scrollTo.
				// With hideAfter 3, the holder at 10 with scrollTo 2 moves the list at run time
				// 13.
				if (timeRun == itemHolder.time + hideAfter) {
					final int scrollTo = itemHolder.scrollTo;
					mListView.post(new Runnable() {
						@Override
						public void run() {
							mListView.setSelection(scrollTo);

						}
					});
				}
			}
			mListView.invalidateViews();
			// Anchoring at the start time keeps the period steady: at Normal speed, a tick whose
			// work took 30 ms is followed by the next one 970 ms later.
			mHandler.postAtTime(
				mUpdateProgressTask, millisstart + mGamespeed
			);
			// Checked after rescheduling, so the removal cancels the tick just posted; with
			// highest time 300 and hideAfter 5, playback ends once the run time reaches 306.
			if (mHighestTime + hideAfter < timeRun) {
				mHandler.removeCallbacks(mUpdateProgressTask);
				Toast.makeText(
					mContext, mContext.getString(R.string.boDvBoItems_boFinished), Toast.LENGTH_SHORT
				).show();
				mBoDetailAdapter.setTimeRun(0);
				boPlay = false;
			}
		}
	};

	/**
	 * Groups the productions due at one time; scrollTo holds the 1-based row number of the last
	 * row added, later passed to setSelection.
	 */
	class ItemHolder {
		int time, scrollTo;
		ArrayList<String> productions;

		public ItemHolder(int time, String production, int scrollTo) {
			super();
			this.time = time;
			this.productions = new ArrayList<String>();
			this.productions.add(production);
			this.scrollTo = scrollTo;
		}

		public void addProduction(String production, int scrollTo) {
			this.productions.add(production);
			this.scrollTo = scrollTo;
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		// An id other than the two production loaders leaves this null.
		CursorLoader cursorLoader = null;

		switch (id) {
		case CURSOR_PRODUCTIONS_NONZERG:
			cursorLoader = new CursorLoader(
				mContext, BoContentProvider.URI_QUERY, null, buildOrderManager.queryStatementBuildorderItemsForID(
					boID, PreferenceConnector.getShowWorker(mContext)
				), null, null
			);
			break;
		case CURSOR_PRODUCTIONS_ZERG:
			cursorLoader = new CursorLoader(
				mContext, BoContentProvider.URI_QUERY, null, buildOrderManager.queryStatementBuildorderItemsForZergForID(
					boID, PreferenceConnector.getShowWorker(mContext)
				), null, null
			);
			break;
		}

		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		fillBuildOrder(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Do nothing
	}

	@Override
	public void onInit(int status) {
		// Set whatever the status, and this is what lets playBo start playback with speech on.
		mTTSloaded = true;
		try {
			// Other locales are tried only when setting English fails or throws.
			if (mTTS.setLanguage(Locale.ENGLISH) < TextToSpeech.LANG_AVAILABLE) {
				// Results below LANG_AVAILABLE mean English is missing or unsupported; throwing
				// sends that case to the same fallback as an exception.
				throw new IllegalStateException("English not available");
			}
		} catch (Exception e) {
			try {
				Locale[] locales = Locale.getAvailableLocales();
				ArrayList<Locale> localeList = new ArrayList<Locale>();
				for (Locale locale : locales) {
					// Takes the first platform locale the engine reports as LANG_AVAILABLE and
					// returns; a throwing setLanguage turns speech off in the preferences and
					// keeps scanning.
					if (mTTS.isLanguageAvailable(locale) == TextToSpeech.LANG_AVAILABLE) {
						try {
							mTTS.setLanguage(locale);
							return;
						} catch (Exception e2) {
							mUseTTS = false;
							PreferenceConnector.setUseTTS(mContext, false);
							Toast.makeText(mContext, R.string.boDvBoItems_ttsNotAvailable, Toast.LENGTH_LONG).show();
						}
					}
				}
			} catch (Exception e2) {
				// Any failure while listing or checking locales turns speech off for this fragment
				// and in the preferences, so later ticks use the ringtone instead.
				mUseTTS = false;
				PreferenceConnector.setUseTTS(mContext, false);
				Toast.makeText(mContext, R.string.boDvBoItems_ttsNotAvailable, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only logs; the views and any tick chain stay as they are.
		SC2Log.d(TAG, "screen rotated");
	}
}
