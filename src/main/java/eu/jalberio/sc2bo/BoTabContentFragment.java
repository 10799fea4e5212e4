/*
 * Shows the build orders of one matchup, or of all matchups when the race selection is empty, as a
 * list filled by a CursorLoader. The loader's query combines the race, the versus race, the typed
 * search text and the chosen tags. Search typing, the tag dialog, favorite, rating and delete
 * actions, and each resume restart loader 0. onCreateLoader shows the spinner and builds the
 * query, and onLoadFinished swaps in the new cursor, optionally reselects the chosen build order,
 * and writes the row count into the matchup header. A tap opens the build order in its own
 * activity, or, when the activity has the detail title view, fills three detail panes and rebuilds
 * a row of icon buttons for playing, deleting, editing and sharing it.
 */
package eu.jalberio.sc2bo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import eu.jalberio.sc2bo.adapter.BoOverviewAdapter;
import eu.jalberio.sc2bo.adapter.TagBaseAdapter;
import eu.jalberio.sc2bo.boio.IOManager;
import eu.jalberio.sc2bo.contentprovider.BoContentProvider;
import eu.jalberio.sc2bo.quickaction.ActionItem;
import eu.jalberio.sc2bo.quickaction.QuickAction;
import eu.jalberio.sc2bo.utilities.BuildorderManager;
import eu.jalberio.sc2bo.utilities.PreferenceConnector;
import eu.jalberio.sc2bo.utilities.SC2Dialog;
import eu.jalberio.sc2bo.utilities.SC2Log;
import eu.jalberio.sc2bo.widgets.ClearableEditText;
import eu.jalberio.sc2bo.widgets.ScrollingTextView;

import java.util.ArrayList;

/**
 * Implements the pager's listener so the hosting activity can forward search, filter, back and
 * menu events, and LoaderCallbacks for the single list loader, whose id is 0 in every
 * restartLoader call here.
 */
public class BoTabContentFragment extends Fragment implements BoOverViewTabPager.OnBoTabContentFragmentListener, LoaderManager.LoaderCallbacks<Cursor> {

	private static final String							TAG							= BoTabContentFragment.class.getSimpleName();

	/**
	 * Expansion level from the "el" extra. onCreateLoader passes it to the manager before each
	 * query, and the edit screen receives it as "el".
	 */
	private int													mExpansionLevel;

	/**
	 * The hosting activity, captured in onCreate. It is used for dialogs, toasts, preferences and
	 * the loader.
	 */
	private Context											mContext;

	/**
	 * Tablet detail title and the three detail fragments, set only on the tablet path of
	 * createShowBuildOrderIntent; onResume uses them to rebuild the action bar.
	 */
	private ScrollingTextView								mTitleView;
	private BoDetailViewBuildOrderInformationFragment		mInformationFragment;
	private BoDetailViewBuildOrderReplaysFragment			mReplayFragment;
	private BoDetailViewBuildOrderItemsFragment				mBoItemsFragment;
	/**
	 * Static, set in every onCreateView and cleared in onDestroy, so no destroyed activity is
	 * kept; backPressed uses it to finish the activity when getActivity() already returns null.
	 */
	private static Activity								tabContentActivity;

	/**
	 * Created in onCreateView. Every read, write and query text for build orders goes through it.
	 */
	private BuildorderManager								buildOrderManager;
	/**
	 * Cursor of the latest finished load, also held by the adapter. Click handlers move it to the
	 * tapped position to read _id, favorite and rating. It is closed when replaced, in onDestroy
	 * and in onLoaderReset.
	 */
	private Cursor												mCursor;
	private ProgressBar									mLoadingSpinner;

	private TextView											matchup;
	/**
	 * Race from the intent or argument bundle. An empty string makes updateMatchupCountView show
	 * the browse-all header and set browseBos.
	 */
	private String												raceSelection;
	private String												versus;
	/**
	 * Favorite flag of the last tapped or long-pressed row; 0 and 1 are the values the popup
	 * handles.
	 */
	private int												favoriteStatus;
	/**
	 * Rating of the long-pressed row in stars, half the stored int, except inside
	 * createRatingDialog, where it holds the doubled stored value.
	 */
	private Float												ratingStatus;
	private int												selectedBuildOrderId;
	/**
	 * Scratch id used while scanning the new cursor in onLoadFinished.
	 */
	private int												tempBoId;
	/**
	 * List position restored with setSelection after every load and when the view is rebuilt.
	 * Clicks, scrolling and the id search in onLoadFinished update it.
	 */
	private int												listviewClickedPosition;
	/**
	 * Typed search text passed to the query; empty means no text filter. getIntentExtras sets it
	 * on its first call, which onResume relies on when it calls equals.
	 */
	private String												constraint;
	/**
	 * findBoId asks the next load to look up the row of selectedBuildOrderId; browseBos is true in
	 * browse-all mode and picks the delete call; mTablet is set once the detail panes were used,
	 * so onResume refreshes them, and cleared when the delete button removes the shown build order.
	 */
	private boolean											findBoId, browseBos, mPlayBo = false, mTablet = false;
	private ClearableEditText								filterEdtitText;
	private InputMethodManager							mgr;
	private ImageView										menuOverflowButton;
	/**
	 * quickAction is the per-row popup, rebuilt on each long press. quickActionMuView is the
	 * header popup with search and filter.
	 */
	private QuickAction										quickAction, quickActionMuView;
	private ListView											listview;
	private BoOverviewAdapter									mCursorAdapter;
	/**
	 * Tags the list is filtered by. The tag dialog reads and replaces it, and onCreateLoader
	 * replaces it with whatever setExpansionLevel returns.
	 */
	private ArrayList<String>								filteredTags;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	
		// In onCreate the fragment is already attached, so getActivity() returns the host here.
		mContext = getActivity();
		findBoId = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		tabContentActivity = this.getActivity();
		View view = inflater.inflate(R.layout.bo_tab_content, null);

		// matchup and filterEdtitText must be looked up before getIntentExtras, which may clear
		// the search field, and before the listener setups below that use them.
		matchup = (TextView) view.findViewById(R.id.bo_tab_content_matchup);
		filterEdtitText = (ClearableEditText) view.findViewById(R.id.bo_tab_content_clearableet);

		getIntentExtras();
		// The manager needs the activity's assets, so it is created here rather than in onCreate.
		buildOrderManager = new BuildorderManager(mContext, getActivity().getAssets());

		// The text watcher is added only after getIntentExtras, so clearing the field there does
		// not restart the loader. The field is hidden again each time the view is built.
		createSearchDialog();
		setMatchupCountViewOnClickListener();
		setMatchupCountViewOnLongClickListener();
		setupMenuOverflowButton(view.findViewById(R.id.bo_tab_content_menuoverflow));

		mLoadingSpinner = (ProgressBar) view.findViewById(R.id.bo_tab_content_spinner);
		
		// LISTVIEW INITIALIZATION
		listview = (ListView) view.findViewById(R.id.bo_tab_content_lv01);
		listview.setTextFilterEnabled(true);
		// The adapter starts without a cursor; onLoadFinished swaps one in.
		mCursorAdapter = new BoOverviewAdapter(mContext, null);
		listview.setAdapter(mCursorAdapter);
		listviewOnItemClickListener();
		listviewOnItemLongClickListener();
		
		listview.setFastScrollEnabled(true);

		// Applies the remembered position when onCreateView runs again on the same instance;
		// onLoadFinished applies it again once rows exist.
		listview.setSelection(listviewClickedPosition);
		// REMEMBER THE FIRST VISIBLE ITEM AS POSITION TO RESTORE
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView listview, int state) {
			}

			@Override
			public void onScroll(AbsListView listview, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Records the first visible row, so a later setSelection returns to the scroll
				// position rather than only to the last clicked row.
				listviewClickedPosition = firstVisibleItem;
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads on every resume so changes made in other screens appear. restartLoader drops any
		// earlier load with id 0 and calls onCreateLoader again.
		getLoaderManager().restartLoader(0, null, this);

		// REOPEN FILTERTEXTVIEW IF IT WAS OPEN
		if(!constraint.equals("")) {
			filterEdtitText.setVisibility(View.VISIBLE);
		}

		// LOAD TABLET STUFF
		if(mTablet) {
			updateTabletTitleView();
			if(mInformationFragment != null) {
				setupTabletActionBar(mPlayBo, mTitleView, mInformationFragment, mReplayFragment, mBoItemsFragment);
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Playback state is not kept across a pause; onResume rebuilds the tablet action bar from
		// this false value.
		mPlayBo = false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the static reference so the destroyed activity is no longer held.
		tabContentActivity = null;
		
		if(mCursor != null) {
			mCursor.close();
		}

		// RESET FILTERVIEW
		constraint = "";
		if(filterEdtitText != null) {
			filterEdtitText.setText(constraint);
		}

		// RESET FILTERTAGS
		filteredTags = new ArrayList<String>();
	}
	
	/** INTENT HANDLING */
	private void getIntentExtras() {
		Bundle bundle;

		// The "bundle" extra of the activity intent takes precedence. Only when it is absent is
		// the "bundle" inside the fragment arguments used. Either must hold non-null
		// "raceselection" and "versus" strings, since equals is called on them.
		if(getActivity().getIntent().getBundleExtra("bundle") == null) {
			bundle = getArguments().getBundle("bundle");
		} else {
			bundle = getActivity().getIntent().getBundleExtra("bundle");
		}

		String _racesSelection = bundle.getString("raceselection");
		String _versus = bundle.getString("versus");
		int _expansionLevel = bundle.getInt("el");

		// A different race or versus race resets the scroll position, search text and tags. This
		// always happens on the first call, because the fields are still null. The same matchup
		// keeps its filters.
		if(!_racesSelection.equals(raceSelection) || !_versus.equals(versus)) {
			listviewClickedPosition = 0;

			constraint = "";
			filterEdtitText.setText(constraint);
			filteredTags = new ArrayList<String>();
		}

		raceSelection = _racesSelection;
		versus = _versus;
		mExpansionLevel = _expansionLevel;
	}

	private void updateMatchupCountView(boolean loading) {
		// While a load runs, or before the first cursor arrives, the overflow button is hidden,
		// the spinner is shown and the header has no count. Afterwards the count is appended, e.g.
		// race, the versus word, versus race and "  (12)" for twelve rows. Both branches also set
		// browseBos from whether raceSelection is empty, which picks the delete call.
		if(mCursor == null || loading) {
				menuOverflowButton.setVisibility(View.GONE);
				mLoadingSpinner.setVisibility(View.VISIBLE);
				if (!raceSelection.equals("")) {
					matchup.setText(raceSelection + " " +  getString(R.string.general_versus) + " " + versus);
					browseBos = false;
				} else {
					matchup.setText((getString(R.string.boTabContent_browseAllBo) ));
					browseBos = true;
				}

		} else {
			mLoadingSpinner.setVisibility(View.GONE);
			menuOverflowButton.setVisibility(View.VISIBLE);
			if (!raceSelection.equals("")) {
				matchup.setText(raceSelection + " " + getString(R.string.general_versus) + " " + versus + "  (" + mCursor.getCount() + ")");
				browseBos = false;
			} else {
				matchup.setText((getString(R.string.boTabContent_browseAllBo)) + "  (" + mCursor.getCount() + ")");
				browseBos = true;
			}
		}
	}

	private void setMatchupCountViewOnClickListener() {
		quickActionMuView = new QuickAction(getActivity().getApplicationContext(), QuickAction.VERTICAL);
		quickActionMuView.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			public void onItemClick(QuickAction source, int pos, int actionId) {
				// pos follows the order of addActionItem below: 0 search, 1 filter.
				switch (pos) {
					case 0: // SEARCH
						// The search field is shown 100 ms later through a Handler on this thread
						// instead of directly inside the popup callback.
						Handler mHandler = new Handler();
						Runnable mShowSearchDialog = new Runnable() {
							public void run() {
								showSearchDialog();
							}
						};

						mHandler.postDelayed(mShowSearchDialog, 100);

						break;
					case 1: // FILTER
						createTagFilterDialog();
						break;
					default:
						break;
				}
			}
		});

		ActionItem aiSearch = new ActionItem();
		aiSearch.setTitle(getString(R.string.general_quickActionSearch));
		aiSearch.setIcon(getResources().getDrawable(R.drawable.ic_menu_search));

		ActionItem aiFilter = new ActionItem();

		aiFilter.setTitle(getString(R.string.general_quickActionFilter));
		aiFilter.setIcon(getResources().getDrawable(R.drawable.ic_menu_filter));

		// Adding order defines pos in the listener above, so swapping these lines swaps the
		// actions.
		quickActionMuView.addActionItem(aiSearch);
		quickActionMuView.addActionItem(aiFilter);

		matchup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				quickActionMuView.show(v);
			}
		});
	}

	private void setMatchupCountViewOnLongClickListener() {
		matchup.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				// The preference picks the long-press action: 1 opens search, 2 opens the tag
				// filter and any other value does nothing. Returning true consumes the press, so
				// no click follows.
				switch (PreferenceConnector.getLongClickMatchup(mContext)) {
					case 1: // SHOW SEARCH DIALOG
						showSearchDialog();
						break;
					case 2: // SHOW FILTER DIALOG
						createTagFilterDialog();
						break;
					default:
						break;
				}

				return true;
			};
		});
	}

	private void setupMenuOverflowButton(View overflow) {
		menuOverflowButton = (ImageView) overflow;
		// Opens the same header popup as a tap on the matchup text; menuPressed clicks this button
		// programmatically.
		menuOverflowButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				quickActionMuView.show(v);
			}
		});
	}

	private void createSearchDialog() {
		filterEdtitText.setVisibility(View.GONE);
		// Each text change stores the text as constraint and restarts the loader, so the list
		// filters while the user types, with one query per change.
		filterEdtitText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				SC2Log.d(TAG, "onTextChanged with constraint: " + s.toString());
				constraint = s.toString();
				getLoaderManager().restartLoader(0, null, BoTabContentFragment.this);
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void afterTextChanged(Editable s) {
			}
		});

		// Styles the inner EditText: centered text, the dark edit background, 15sp and the
		// R.color.weiss color.
		EditText et = filterEdtitText.getEditText();
		et.setGravity(Gravity.CENTER_HORIZONTAL);
		et.setBackgroundResource(R.drawable.edit_text_holo_dark);
		et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		et.setTextColor(getResources().getColor(R.color.weiss));
	}

	private void showSearchDialog() {
		filterEdtitText.setVisibility(View.VISIBLE);
		// The hint toast appears only when no search text is in effect yet.
		if (constraint.equals("")) {
			Toast.makeText(mContext, getString(R.string.general_startTypingSearch), Toast.LENGTH_SHORT).show();
		}

		// Looks the field up again in the current view, so getView() must be non-null here. The
		// soft keyboard is then toggled for the field's window and the field takes focus.
		filterEdtitText = (ClearableEditText) getView().findViewById(R.id.bo_tab_content_clearableet);
		mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.toggleSoftInputFromWindow(filterEdtitText.getWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);
		filterEdtitText.requestFocusFromTouch();
	}

	/** LISTVIEW HANDLING */
	private void listviewOnItemClickListener() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignored before the first load. The cursor is moved to the tapped row to read the
				// id and favorite flag that createShowBuildOrderIntent uses.
				if (mCursor != null) {
					listviewClickedPosition = position;
					mCursor.moveToPosition(position);
					selectedBuildOrderId = mCursor.getInt(mCursor.getColumnIndex("_id")); // GET BUILDORDER ID OF THE SELECTED BO;
					favoriteStatus = mCursor.getInt(mCursor.getColumnIndex("favorite"));
					
					createShowBuildOrderIntent();
				}
			}
		});
	}

	private void listviewOnItemLongClickListener() {
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (mCursor != null) {
					listviewClickedPosition = position;
					mCursor.moveToPosition(position);
					selectedBuildOrderId = mCursor.getInt(mCursor.getColumnIndex("_id")); // GET BUILDORDER ID OF THE SELECTED BO;
					favoriteStatus = mCursor.getInt(mCursor.getColumnIndex("favorite"));
					// The stored rating is twice the star count; e.g. 7 becomes 3.5 stars.
					ratingStatus = mCursor.getInt(mCursor.getColumnIndex("rating")) / 2.0F;

					// createActionItems adds to the popup that createQuickAction just made, so
					// this order is required. A fresh popup per press keeps the favorite item in
					// step with this row and avoids adding the items twice.
					createQuickAction();
					createActionItems();
					quickAction.show(view);
					quickAction.setAnimStyle(5);
				}

				// Returning true consumes the long press, so the item click listener is not also
				// run.
				return true;
			}

		});

	}

	/** DIALOG HANDLING */

	private void createRatingDialog() {
		final SC2Dialog ratingDialog = new SC2Dialog(mContext);

		// ratingStatus arrives in stars and is doubled back to the stored scale, and the bar shows
		// half of it. Example: stored 7, then 3.5 stars, then 7 here, and the bar shows 3.5.
		ratingStatus = (ratingStatus * 2);

		// ADDS A RATINGBAR TO THE DIALOG VIEW
		View ratingDialogView = LayoutInflater.from(mContext).inflate(R.layout.bo_rating_popup, null);
		RatingBar ratingDialogRatingBar = (RatingBar) ratingDialogView.findViewById(R.id.bo_popup_rating_ratingbar);
		ratingDialogRatingBar.setRating(ratingStatus / 2);
		ratingDialogRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// Moving the bar to 4 stars sets 8, which the positive button saves with intValue
				// and shows in the toast.
				ratingStatus = rating * 2;
			}
		});

		ratingDialog.setTitle(getString(R.string.general_ratingDialogRatingTitle)).setPositiveButton(getString(R.string.general_ratingDialogPositiveButton), new View.OnClickListener() {
			public void onClick(View view) {
				buildOrderManager.updateRatingForID(ratingStatus.intValue(), selectedBuildOrderId);

				Toast.makeText(mContext, getResources().getString(R.string.general_ratingDialogRatingSet) + " " + ratingStatus.intValue(), Toast.LENGTH_SHORT).show();
				// Reloading with true makes onLoadFinished look up this id and keep its row
				// selected.
				reinitializeListview(true);

				// UPDATES INFORMATIONFRAGMENT, IF TABLETMODE
				if (getActivity().findViewById(R.id.bo_overview_tablayout_detailview_actionbar) != null) {
					Bundle buildOrderId = new Bundle();
					buildOrderId.putInt("boid", selectedBuildOrderId);
					Bundle bundle = new Bundle();
					bundle.putBundle("bundle", buildOrderId);
					BoDetailViewBuildOrderInformationFragment informationFragment = new BoDetailViewBuildOrderInformationFragment();
					informationFragment.setArguments(bundle);

					getFragmentManager().beginTransaction().replace(R.id.bo_overview_tablayout_detailview_information, informationFragment).commit();
				}

				ratingDialog.dismiss();
			}
		}).setNegativeButton(getString(R.string.general_ratingDialogNegativeButton), new View.OnClickListener() {
			public void onClick(View view) {
				ratingDialog.cancel();
			}
		}).setView(ratingDialogView).show();
	}

	/** QUICKACTION HANDLING */

	private void createQuickAction() {
		quickAction = new QuickAction(mContext);
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			public void onItemClick(QuickAction source, int pos, int actionId) {
				// pos matches the order in which createActionItems adds items: 0 favorite toggle,
				// 1 rate, 2 delete, 3 edit, 4 export to file, 5 share by mail, 6 share to web db.
				switch (pos) {
					case 0: // MARK AS FAVORITE AND UNFAVORITE
						// favoriteStatus 0 writes 1 and 1 writes 0; any other value changes
						// nothing. Both branches reload with true so the list stays on this row
						// and refresh the tablet information pane in the same way as the rating
						// dialog.
						switch (favoriteStatus) {
							case 0: // MARKING: NON FAVORITE AS FAVORITE
								buildOrderManager.updateFavoriteForID(1, selectedBuildOrderId);

								Toast.makeText(mContext, getString(R.string.general_boAddedToFavorites), Toast.LENGTH_SHORT).show();
								reinitializeListview(true);

								// UPDATES INFORMATIONFRAGMENT, IF TABLETMODE
								if (getActivity().findViewById(R.id.bo_overview_tablayout_detailview_actionbar) != null) {
									Bundle buildOrderId = new Bundle();
									buildOrderId.putInt("boid", selectedBuildOrderId);
									Bundle bundle = new Bundle();
									bundle.putBundle("bundle", buildOrderId);
									BoDetailViewBuildOrderInformationFragment informationFragment = new BoDetailViewBuildOrderInformationFragment();
									informationFragment.setArguments(bundle);

									getFragmentManager().beginTransaction().replace(R.id.bo_overview_tablayout_detailview_information, informationFragment).commit();
								}

								break;

							case 1: // MARKING: FAVORITE AS NON FAVORITE
								buildOrderManager.updateFavoriteForID(0, selectedBuildOrderId);

								Toast.makeText(mContext, getString(R.string.general_boRemovedFromFavorites), Toast.LENGTH_SHORT).show();
								reinitializeListview(true);

								// UPDATES INFORMATIONFRAGMENT, IF TABLETMODE
								if (getActivity().findViewById(R.id.bo_overview_tablayout_detailview_actionbar) != null) {
									Bundle buildOrderId = new Bundle();
									buildOrderId.putInt("boid", selectedBuildOrderId);
									Bundle bundle = new Bundle();
									bundle.putBundle("bundle", buildOrderId);
									BoDetailViewBuildOrderInformationFragment informationFragment = new BoDetailViewBuildOrderInformationFragment();
									informationFragment.setArguments(bundle);

									getFragmentManager().beginTransaction().replace(R.id.bo_overview_tablayout_detailview_information, informationFragment).commit();
								}

								break;
						}

						break;

					case 1: // RATE THE ACTUAL BO
						createRatingDialog();

						break;

					case 2: // DELETE THE ACTUAL BO VERSUS
						// The preference decides whether a yes/no dialog comes first. browseBos,
						// set by updateMatchupCountView, picks deleteBuildorderForId in browse-all
						// mode, and otherwise deleteBuildorderVersusForId with the current versus
						// race. The reload passes false, so no search for the deleted id runs and
						// the list keeps listviewClickedPosition.
						final boolean confirmation = PreferenceConnector.getConfirmDeleteBo(mContext);

						if (confirmation) {
							final SC2Dialog deleteConfirmationDialog = new SC2Dialog(mContext);

							deleteConfirmationDialog.setTitle(R.string.general_deleteBo).setPositiveButton(R.string.general_btn_yes, new View.OnClickListener() {
								public void onClick(View view) {
									if (browseBos == true) { // FOR BROWSING MATCHUPS
										buildOrderManager.deleteBuildorderForId(selectedBuildOrderId);
										reinitializeListview(false);
									} else { // FOR BO OF A SPECIFIC RACE AND VERSUS RACE
										buildOrderManager.deleteBuildorderVersusForId(selectedBuildOrderId, versus);
										reinitializeListview(false);
									}
									deleteConfirmationDialog.dismiss();
								}
							}).setNegativeButton(R.string.general_btn_no, new View.OnClickListener() {
								public void onClick(View view) {
									deleteConfirmationDialog.cancel();
								}
							}).show();
						} else {
							if (browseBos == true) { // FOR BROWSING MATCHUPS
								buildOrderManager.deleteBuildorderForId(selectedBuildOrderId);
								reinitializeListview(false);
							} else { // FOR BO OF A SPECIFIC RACE AND VERSUS RACE
								buildOrderManager.deleteBuildorderVersusForId(selectedBuildOrderId, versus);
								reinitializeListview(false);
							}
						}

						break;

					case 3: // EDIT SELECTED BO
						// Opens the edit screen with the id and expansion level; the reload in
						// onResume shows any changes when it returns.
						Intent intent = new Intent(mContext, BoDetailViewEditViewPager.class);

						intent.putExtra("boid", selectedBuildOrderId);
						intent.putExtra("el", mExpansionLevel);
						startActivity(intent);
						break;

					case 4: // EXPORT TO FILE
						// Cases 4 to 6 each hand the context, the shared manager and the id to a
						// new IOManager for one kind of export.
						IOManager ioManager = new IOManager();
						ioManager.exportBuildOrderToFileForID(mContext, buildOrderManager, selectedBuildOrderId);
						break;

					case 5: // SHARE VIA MAIL;
						IOManager ioManager2 = new IOManager();
						ioManager2.exportBuildOrderToSharingForID(mContext, buildOrderManager, selectedBuildOrderId);
						break;

					case 6: // SHARE TO WEB DB
						IOManager ioManager3 = new IOManager();
						ioManager3.exportBuildOrderToWebDbForID(mContext, buildOrderManager, selectedBuildOrderId);
						break;

					default:
						break;
				}
			}
		});
	}

	private void createActionItems() {
		Resources res = getResources();
		ActionItem aiFavorite = new ActionItem();

		// Label and icon follow the row: favoriteStatus 0 offers like with the filled star, and
		// any other value offers dislike with the empty star.
		if (favoriteStatus == 0) {
			aiFavorite.setTitle(res.getString(R.string.general_quickActionLike));
			aiFavorite.setIcon(res.getDrawable(android.R.drawable.btn_star_big_on));
		} else {
			aiFavorite.setTitle(res.getString(R.string.general_quickActionDislike));
			aiFavorite.setIcon(res.getDrawable(android.R.drawable.btn_star_big_off));
		}

		ActionItem aiRating = new ActionItem();
		aiRating.setTitle(res.getString(R.string.general_quickActionRate));
		aiRating.setIcon(res.getDrawable(R.drawable.rate_star_small_on_3));

		ActionItem aiDelete = new ActionItem();
		aiDelete.setTitle(res.getString(R.string.general_quickActionDelete));
		aiDelete.setIcon(res.getDrawable(R.drawable.ic_menu_delete));

		ActionItem aiEdit = new ActionItem();
		aiEdit.setTitle(getString(R.string.general_quickActionEdit));
		aiEdit.setIcon(res.getDrawable(R.drawable.ic_menu_edit));

		ActionItem aiExport = new ActionItem();
		aiExport.setTitle(getString(R.string.general_quickActionExport));
		aiExport.setIcon(getResources().getDrawable(R.drawable.ic_menu_export));

		ActionItem aiMail = new ActionItem();
		aiMail.setTitle(getString(R.string.general_quickActionShareMail));
		aiMail.setIcon(res.getDrawable(R.drawable.ic_menu_sharemail));

		ActionItem aiWeb = new ActionItem();
		aiWeb.setTitle(getString(R.string.general_quickActionShareWeb));
		aiWeb.setIcon(res.getDrawable(R.drawable.ic_menu_cloud));

		// Seven items. The order of these calls fixes the pos values handled in createQuickAction,
		// so reordering them changes which action runs.
		quickAction.addActionItem(aiFavorite);
		quickAction.addActionItem(aiRating);
		quickAction.addActionItem(aiDelete);
		quickAction.addActionItem(aiEdit);
		quickAction.addActionItem(aiExport);
		quickAction.addActionItem(aiMail);
		quickAction.addActionItem(aiWeb);
	}

	/** INTENTS */
	private void createShowBuildOrderIntent() {
		// Without the detail title view in the activity, the detail activity is opened with id and
		// favorite flag. findBoId is set so the reload in onResume reselects this build order by
		// id.
		if(getActivity().findViewById(R.id.bo_overview_tablayout_detailview_title) == null) {
			Intent intent = new Intent(mContext, BoDetailViewTabPager.class);
			intent.putExtra("BuildOrderID", selectedBuildOrderId);
			intent.putExtra("favorite", favoriteStatus);
			startActivity(intent);
			findBoId = true;
		} else {
			// Tablet path: the detail layouts are shown, then three panes are filled with
			// fragments that share one argument bundle, "bundle" holding "boid" with the selected
			// id.
			mTablet = true;

			LinearLayout tempLayout = (LinearLayout) getActivity().findViewById(R.id.bo_overview_tablayout_detailviewlayout);
			tempLayout.setVisibility(View.VISIBLE);

			tempLayout = (LinearLayout) getActivity().findViewById(R.id.bo_overview_tablayout_detailview_information_replays_layout);
			tempLayout.setVisibility(View.VISIBLE);
			tempLayout = (LinearLayout) getActivity().findViewById(R.id.bo_overview_tablayout_detailview_buildorder_layout);
			tempLayout.setVisibility(View.VISIBLE);

			// HANDLE THE INFORMATIONFRAGMENT
			Bundle buildOrderId = new Bundle();
			buildOrderId.putInt("boid", selectedBuildOrderId);

			Bundle bundle = new Bundle();
			bundle.putBundle("bundle", buildOrderId);

			mInformationFragment = new BoDetailViewBuildOrderInformationFragment();
			mInformationFragment.setArguments(bundle);

			getFragmentManager().beginTransaction().replace(R.id.bo_overview_tablayout_detailview_information, mInformationFragment).commit();

			// HANDLE THE REPLAYFRAGMENT
			Cursor tempCursor = buildOrderManager.cursorReplaysForID(selectedBuildOrderId);

			LinearLayout replayLayout = (LinearLayout) getActivity().findViewById(R.id.bo_overview_tablayout_detailview_replays);
			TextView replayTitlte = (TextView) getActivity().findViewById(R.id.bo_overview_tablayout_detailview_replay_title);
			ImageView replayUpperDivider = (ImageView) getActivity().findViewById(R.id.bo_overview_tablayout_detailview_replay_upperdivider);
			ImageView replayLowerDivider = (ImageView) getActivity().findViewById(R.id.bo_overview_tablayout_detailview_replay_lowerdivider);
			mReplayFragment = new BoDetailViewBuildOrderReplaysFragment();
			mReplayFragment.setArguments(bundle);

			if(tempCursor.getCount() > 0) {
				replayLayout.setVisibility(View.VISIBLE);
				replayTitlte.setVisibility(View.VISIBLE);
				replayUpperDivider.setVisibility(View.VISIBLE);
				replayLowerDivider.setVisibility(View.VISIBLE);
				getFragmentManager().beginTransaction().replace(R.id.bo_overview_tablayout_detailview_replays, mReplayFragment).commit();
			} else {
				replayLayout.setVisibility(View.GONE);
				replayTitlte.setVisibility(View.GONE);
				replayUpperDivider.setVisibility(View.GONE);
				replayLowerDivider.setVisibility(View.GONE);
			}
			tempCursor.close();

			// HANDLE THE BOITEMSFRAGMENT
			mBoItemsFragment = new BoDetailViewBuildOrderItemsFragment();
			mBoItemsFragment.setArguments(bundle);
			getFragmentManager().beginTransaction().replace(R.id.bo_overview_tablayout_detailview_buildorder, mBoItemsFragment).commit();

			// HANDLE THE TITLEVIEW
			mPlayBo = false;
			setupTabletTitleView(mInformationFragment, mReplayFragment, mBoItemsFragment);
			
			// Kept in the field so onResume can pass it to setupTabletActionBar.
			mTitleView = (ScrollingTextView) getActivity().findViewById(R.id.bo_overview_tablayout_detailview_title);
			
			setupTabletActionBar(mPlayBo, mTitleView, mInformationFragment, mReplayFragment, mBoItemsFragment);
		}
	}

	private void changePlayBoStatus() {
		// Flips mPlayBo. The action bar is rebuilt from it, so the first button alternates between
		// play and pause.
		if(mPlayBo) {
			mPlayBo = false;
		} else {
			mPlayBo = true;
		}
	}

	/** 
	 * TABLET HANDLING FOR THE ACTIONBAR
	 **/
	private void setupTabletTitleView(final BoDetailViewBuildOrderInformationFragment informationFragment, final BoDetailViewBuildOrderReplaysFragment replayFragment, final BoDetailViewBuildOrderItemsFragment boItemsFragment) {
		// The title joins the manager's short matchup text and the "title" column of the
		// information cursor's first row. That cursor must hold a row for selectedBuildOrderId.
		String matchupShort = buildOrderManager.getMatchupShortFullForID(selectedBuildOrderId);

		Cursor cursor = buildOrderManager.cursorBuildorderInformationForID(selectedBuildOrderId);
		cursor.moveToFirst();
		String boTitle = cursor.getString(cursor.getColumnIndex("title"));
		cursor.close();

		final ScrollingTextView title = (ScrollingTextView) getActivity().findViewById(R.id.bo_overview_tablayout_detailview_title);
		title.setText(matchupShort + " - " + boTitle);
		// The keep-screen-on preference is applied to the title view, so it holds while that view
		// is shown.
		title.setKeepScreenOn(PreferenceConnector.getKeepScreenOn(mContext));

		// Tapping the title starts playback through the captured items fragment, flips mPlayBo and
		// rebuilds the action bar so its first icon matches.
		title.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boItemsFragment.onPlayBo();
				mPlayBo =! mPlayBo;
				setupTabletActionBar(mPlayBo, title, informationFragment, replayFragment, boItemsFragment);
			}
		});
	}

	private void updateTabletTitleView() {
		// Writes the same title text as setupTabletTitleView but leaves the listener and
		// keep-screen-on untouched. It is called on resume so a renamed build order shows its new
		// title.
		String matchupShort = buildOrderManager.getMatchupShortFullForID(selectedBuildOrderId);

		Cursor cursor = buildOrderManager.cursorBuildorderInformationForID(selectedBuildOrderId);
		cursor.moveToFirst();
		String boTitle = cursor.getString(cursor.getColumnIndex("title"));
		cursor.close();

		ScrollingTextView title = (ScrollingTextView) getActivity().findViewById(R.id.bo_overview_tablayout_detailview_title);
		title.setText(matchupShort + " - " + boTitle);
	}

	private void setupTabletActionBar(boolean playBo, final ScrollingTextView title, final BoDetailViewBuildOrderInformationFragment informationFragment, final BoDetailViewBuildOrderReplaysFragment replayFragment, final BoDetailViewBuildOrderItemsFragment boItemsFragment) {
		final LinearLayout actionBar = (LinearLayout) getActivity().findViewById(R.id.bo_overview_tablayout_detailview_actionbar);
		// Old buttons are removed first, so each rebuild leaves eight: play or pause, stop, game
		// speed, delete, edit, export, mail and web. Handlers use the fragments passed in; playBo
		// only chooses the first icon.
		actionBar.removeAllViews();

		// Both icons call onOptionItemPlay and flip mPlayBo; only the icon differs, pause while
		// playing.
		if(playBo) {
			actionBar.addView(getActionBarView(R.drawable.ic_menu_pause, new View.OnClickListener() {
				public void onClick(View v) {
					boItemsFragment.onOptionItemPlay();

					changePlayBoStatus();
					setupTabletActionBar(mPlayBo, title, informationFragment, replayFragment, boItemsFragment);
				}
			}));
		} else {
			actionBar.addView(getActionBarView(R.drawable.ic_menu_play, new View.OnClickListener() {
				public void onClick(View v) {
					boItemsFragment.onOptionItemPlay();
					
					changePlayBoStatus();
					setupTabletActionBar(mPlayBo, title, informationFragment, replayFragment, boItemsFragment);
				}
			}));
		}

		actionBar.addView(getActionBarView(R.drawable.ic_menu_stop, new View.OnClickListener() {
			public void onClick(View v) {
				boItemsFragment.onOptionItemStopPlayBo();

				// Stop always returns to the stopped state, so the first button shows play again.
				mPlayBo = false;
				setupTabletActionBar(mPlayBo, title, informationFragment, replayFragment, boItemsFragment);
			}
		}));

		actionBar.addView(getActionBarView(R.drawable.ic_menu_gamespeed, new View.OnClickListener() {
			public void onClick(View v) {
				boItemsFragment.onOptionItemGamespeed();
			}
		}));

		actionBar.addView(getActionBarView(R.drawable.ic_menu_delete, new View.OnClickListener() {
			public void onClick(View view) {
				// Same confirmation preference and browseBos choice of delete call as the popup's
				// delete item.
				final boolean confirmation = PreferenceConnector.getConfirmDeleteBo(mContext);

				if (confirmation) {
					final SC2Dialog deleteConfirmationDialog = new SC2Dialog(mContext);

					deleteConfirmationDialog.setTitle(R.string.general_deleteBo).setPositiveButton(R.string.general_btn_yes, new View.OnClickListener() {
						public void onClick(View view) {
							if (browseBos == true) { // FOR BROWSING MATCHUPS
								buildOrderManager.deleteBuildorderForId(selectedBuildOrderId);
								reinitializeListview(false);
							} else { // FOR BO OF A SPECIFIC RACE AND VERSUS RACE
								buildOrderManager.deleteBuildorderVersusForId(selectedBuildOrderId, versus);
								reinitializeListview(false);
							}
							deleteConfirmationDialog.dismiss();

							// After a confirmed delete the detail panes are emptied and hidden,
							// since the build order no longer exists; onResume no longer refreshes
							// them.
							mTablet = false;
							title.setText("");
							actionBar.removeAllViews();

							// The information/replays group and the build order group are hidden
							// once the build order is gone.
							LinearLayout tempLayout = (LinearLayout) getActivity().findViewById(R.id.bo_overview_tablayout_detailview_information_replays_layout);
							tempLayout.setVisibility(View.GONE);
							tempLayout = (LinearLayout) getActivity().findViewById(R.id.bo_overview_tablayout_detailview_buildorder_layout);
							tempLayout.setVisibility(View.GONE);
							
							try {
								// Each fragment is removed in its own commit, and any exception
								// from these removals is ignored. The replay fragment is removed
								// even when it was never added.
								getFragmentManager().beginTransaction().remove(boItemsFragment).commit();
								getFragmentManager().beginTransaction().remove(informationFragment).commit();
								getFragmentManager().beginTransaction().remove(replayFragment).commit();
							} catch (Exception e) {}
						}
					}).setNegativeButton(R.string.general_btn_no, new View.OnClickListener() {
						public void onClick(View view) {
							deleteConfirmationDialog.cancel();
						}
					}).show();
				} else {
					if (browseBos == true) { // FOR BROWSING MATCHUPS
						buildOrderManager.deleteBuildorderForId(selectedBuildOrderId);
						reinitializeListview(false);
					} else { // FOR BO OF A SPECIFIC RACE AND VERSUS RACE
						buildOrderManager.deleteBuildorderVersusForId(selectedBuildOrderId, versus);
						reinitializeListview(false);
					}
					// As after a confirmed delete, onResume no longer refreshes the panes.
					mTablet = false;
				}
			}
		}));

		actionBar.addView(getActionBarView(R.drawable.ic_menu_edit, new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, BoDetailViewEditViewPager.class);

				intent.putExtra("boid", selectedBuildOrderId);
				intent.putExtra("el", mExpansionLevel);
				startActivity(intent);
			}
		}));

		actionBar.addView(getActionBarView(R.drawable.ic_menu_export, new View.OnClickListener() {
			public void onClick(View v) {
				IOManager ioManager = new IOManager();
				ioManager.exportBuildOrderToFileForID(mContext, buildOrderManager, selectedBuildOrderId);
			}
		}));

		actionBar.addView(getActionBarView(R.drawable.ic_menu_sharemail, new View.OnClickListener() {
			public void onClick(View v) {
				IOManager ioManager = new IOManager();
				ioManager.exportBuildOrderToSharingForID(mContext, buildOrderManager, selectedBuildOrderId);
			}
		}));

		actionBar.addView(getActionBarView(R.drawable.ic_menu_cloud, new View.OnClickListener() {
			public void onClick(View v) {
				IOManager ioManager = new IOManager();
				ioManager.exportBuildOrderToWebDbForID(mContext, buildOrderManager, selectedBuildOrderId);
			}
		}));
	}

	private View getActionBarView(int iconID, View.OnClickListener ocl) {
		// Inflates the popup item layout with no parent and hides its text so only the icon shows.
		// The handler is set on the whole item, not only the icon.
		View actionBarItem = getActivity().getLayoutInflater().inflate(R.layout.action_item_vertical, null);

		ImageView icon = (ImageView) actionBarItem.findViewById(R.id.iv_icon);
		TextView text = (TextView) actionBarItem.findViewById(R.id.tv_title);

		text.setVisibility(View.GONE);
		icon.setImageResource(iconID);

		actionBarItem.setOnClickListener(ocl);

		return actionBarItem;
	}

	private void createTagFilterDialog() {
		// Lists every entry of the tags array. The adapter receives the current filteredTags, and
		// the header checkbox only displays tags.itemsChecked(), because it cannot be clicked.
		final String[] saTags = getResources().getStringArray(R.array.tags);
		final TagBaseAdapter tags = new TagBaseAdapter(mContext, saTags, filteredTags);
		View tagsView = LayoutInflater.from(mContext).inflate(R.layout.bo_tab_content_filter, null);
		ListView tagsLv = (ListView) tagsView.findViewById(R.id.bo_tab_content_filter_lv);

		tagsLv.setAdapter(tags);
		TextView filterTitle = (TextView) tagsView.findViewById(R.id.bo_tab_content_filter_title);
		filterTitle.setText(getString(R.string.general_filterByTags));

		CheckBox filterCB = (CheckBox) tagsView.findViewById(R.id.bo_tab_content_filter_cb);
		filterCB.setClickable(false);

		filterCB.setChecked(tags.itemsChecked());
		final SC2Dialog filterDialog = new SC2Dialog(mContext);

		// SETTING THE DIALOG AND ITS LISTENERS
		filterDialog.setPositiveButton(getString(R.string.general_btn_ok), new View.OnClickListener() {
			public void onClick(View view) {
				// OK takes the adapter's selection as the new filter and reloads. Cancel only
				// closes, without reloading.
				filterDialog.dismiss();

				filteredTags = tags.getFilteredTags();
				getLoaderManager().restartLoader(0, null, BoTabContentFragment.this);
			}
		}).setNegativeButton(getString(R.string.general_btn_cancel), new View.OnClickListener() {
			public void onClick(View v) {
				filterDialog.dismiss();
			}
		}).setView(tagsView).show();
	}

	/** CALLBACK HANDLING */
	private void backPressed() {
		// With the view built, back first hides a visible search field and finishes the activity
		// only when the field is already hidden. Hiding the field does not clear the search text,
		// so its filter stays in effect.
		if(filterEdtitText != null) {
			if(filterEdtitText.getVisibility() == View.VISIBLE) {
				filterEdtitText.setVisibility(View.GONE);
			} else {
				getActivity().finish();
			}
		} else {
			if(getActivity() != null) {
				getActivity().finish();
			} else {
				tabContentActivity.finish();
			}
		}
	}

	private void menuPressed() {
		// The button is null before onCreateView; the menu key then does nothing.
		if(menuOverflowButton != null) {
			menuOverflowButton.performClick();
		}
	}

	/** GENERAL HANDLING */
	private void reinitializeListview(boolean findBoID) {
		// true makes onLoadFinished look up the selected id and reselect its row; false leaves
		// listviewClickedPosition as it is.
		findBoId = findBoID;
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Nothing is rebuilt here; rotation is only logged.
		SC2Log.d(TAG, "screen rotated");
	}

	/** CALLBACKS */
	@Override
	public void onOptionItemSearch() {
		// These listener methods are entry points for the hosting pager, and each one calls the
		// same helper as the fragment's own buttons.
		showSearchDialog();
	}

	@Override
	public void onOptionItemFilter() {
		createTagFilterDialog();
	}

	@Override
	public void onSearchRequested() {
		showSearchDialog();
	}

	@Override
	public void onBackPressed() {
		backPressed();
	}

	@Override
	public void onMenuPressed() {
		menuPressed();
	}

	/** LOADERCALLBACKS */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		// The cursor from the previous load stays with the list and the click handlers until
		// onLoadFinished closes it and swaps in the new one.
		updateMatchupCountView(true);

		// setExpansionLevel receives the level and the current tag list, and its result replaces
		// filteredTags before the query is built. The tag dialog later starts from that list.
		filteredTags = buildOrderManager.setExpansionLevel(mExpansionLevel, filteredTags);

		SC2Log.d(TAG, "expansionLevel: " + mExpansionLevel);
		
		// The provider's query URI with no projection, selection arguments or sort order. The
		// whole selection text comes from queryStatementMatchupQuery with race, versus race,
		// search text and tags.
		CursorLoader cursorLoader = new CursorLoader(mContext, BoContentProvider.URI_QUERY, null,
				buildOrderManager.queryStatementMatchupQuery(raceSelection, versus, constraint, filteredTags), null, null);

		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// The previous cursor is closed before the new one is stored.
		if(mCursor != null) {
			mCursor.close();
		}

		mCursor = cursor;

		if (findBoId) { // FIND THE POSITION OF THE SELECTED BO
			tempBoId = 0;
			// Example: ids 4, 9, 2 with selected id 9 stop at i = 1. If the id is missing, each
			// miss writes 0, so the list goes to the top. On an empty cursor the loop does not run
			// and the old position stays.
			for (int i = 0; i < mCursor.getCount(); i++) {
				mCursor.moveToPosition(i);
				tempBoId = mCursor.getInt(mCursor.getColumnIndex("_id"));
				if (tempBoId == selectedBuildOrderId) {
					listviewClickedPosition = i;
					break;
				} else {
					listviewClickedPosition = 0;
				}
			}
			// Cleared so later loads, such as those from typing, keep the current position instead
			// of searching again.
			findBoId = false;
		}

		mCursorAdapter.swapCursor(cursor);
		listview.setSelection(listviewClickedPosition);

		// Hides the spinner and shows the overflow button and the new row count.
		updateMatchupCountView(false);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Detaches the cursor from the adapter before closing it, so the list does not read a
		// closed cursor.
		mCursorAdapter.swapCursor(null);
		mCursor.close();
	}
}
