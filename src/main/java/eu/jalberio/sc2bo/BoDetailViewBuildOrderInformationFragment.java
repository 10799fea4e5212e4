/*
 * Shows the header data of a single build order: favorite star, rating, author, source, tags,
 * summary, description and a per-production count list. It also lets the user change the favorite
 * flag, rate, edit or delete that build order. On every resume it reads the build order id from
 * the intent or from its arguments, then restarts three cursor loaders. Each loader runs a query
 * built by BuildorderManager through BoContentProvider, and onLoadFinished routes the cursor by
 * loader id to a fill method. Taps on the star or the rating bar open a quick action menu. The
 * host pager also calls the onOptionItem methods. Every change goes back to the database through
 * BuildorderManager.
 */
package eu.jalberio.sc2bo;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import eu.jalberio.sc2bo.contentprovider.BoContentProvider;
import eu.jalberio.sc2bo.quickaction.ActionItem;
import eu.jalberio.sc2bo.quickaction.QuickAction;
import eu.jalberio.sc2bo.utilities.AssetProvider;
import eu.jalberio.sc2bo.utilities.BuildorderManager;
import eu.jalberio.sc2bo.utilities.PreferenceConnector;
import eu.jalberio.sc2bo.utilities.SC2Dialog;
import eu.jalberio.sc2bo.utilities.SC2Log;

/**
 * Serves the host tab pager as the callback target for its option menu items, and serves itself as
 * the callback for its own cursor loaders.
 */
public class BoDetailViewBuildOrderInformationFragment extends Fragment implements BoDetailViewTabPager.OnBuildOrderInformationFragmentListener,
        LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = BoDetailViewBuildOrderInformationFragment.class.getSimpleName();
    /**
     * Loader ids; onCreateLoader and onLoadFinished both switch on them, so each id pairs one
     * query with one fill method.
     */
    private static final int CURSOR_INFORMATION = 0, CURSOR_TAGS = 1, CURSOR_GROUPEDPRODUCTIONS = 2;
    private Context mContext;
    private BuildorderManager buildOrderManager;

    private ImageView mIvFavorite;
    private RatingBar mRatingbar;

    private TextView mTvAuthor, mTvSource, mTvTags, mTvSummary, mTvDescription;
    private LinearLayout mProductionSummaryLayout;

    /**
     * boId is read from the extras on every resume; iFavorite holds the last favorite flag seen, 0
     * or 1, and decides which way updateFavorite toggles.
     */
    private int boId, iFavorite;
    /**
     * Kept on the database scale, which is twice the stars shown, e.g. 3.5 stars is 7.
     */
    private Float rating;

    /**
     * Rebuilt on every tap, so its items always reflect the current favorite state.
     */
    private QuickAction quickAction;

    @Override
    public View onCreateView(LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.bo_detailview_viewpager_buildorderinformation, null);

        // /////////////////////////////////
        // initialize layout ids
        // /////////////////////////////////
        mProductionSummaryLayout = (LinearLayout) contentView.findViewById(R.id.bo_detailview_viewpager_buildorderinformation_productionsummary);

        mIvFavorite = (ImageView) contentView.findViewById(R.id.bo_detailview_viewpager_buildorderinformation_favorite);
        mRatingbar = (RatingBar) contentView.findViewById(R.id.bo_detailview_viewpager_buildorderinformation_rating);

        mTvAuthor = (TextView) contentView.findViewById(R.id.bo_detailview_viewpager_buildorderinformation_author);
        mTvSource = (TextView) contentView.findViewById(R.id.bo_detailview_viewpager_buildorderinformation_source);
        mTvTags = (TextView) contentView.findViewById(R.id.bo_detailview_viewpager_buildorderinformation_tags);
        mTvSummary = (TextView) contentView.findViewById(R.id.bo_detailview_viewpager_buildorderinformation_summary);
        mTvDescription = (TextView) contentView.findViewById(R.id.bo_detailview_viewpager_buildorderinformation_description);

        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Created here, before onResume runs, because the loaders and every update method use it
        // to build queries and write changes.
        buildOrderManager = new BuildorderManager(mContext, getActivity().getAssets());
    }

    @Override
    public void onResume() {
        super.onResume();
        getView();
        // The id must be read before the loaders restart, because onCreateLoader builds each query
        // from boId.
        getIntentExtras();
        // Restarting rather than just initializing the loaders reruns all three queries on each
        // resume, so changes made in the edit screen show up when the user returns.
        getLoaderManager().restartLoader(CURSOR_INFORMATION, null, this);
        getLoaderManager().restartLoader(CURSOR_TAGS, null, this);
        getLoaderManager().restartLoader(CURSOR_GROUPEDPRODUCTIONS, null, this);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // createQuickAction must run first, because it assigns the quickAction field that
                // createActionItems fills and show then displays.
                createQuickAction();
                createActionItems();
                quickAction.show(v);
                quickAction.setAnimStyle(5);
            }
        };

        mIvFavorite.setOnClickListener(onClickListener);
        mRatingbar.setOnClickListener(onClickListener);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void getIntentExtras() {
        // The host activity may pass the id inside a "bundle" intent extra; otherwise the id is
        // taken from the fragment's own arguments.
        Bundle bundle = getActivity().getIntent().getBundleExtra("bundle");
        if (bundle == null) {
            bundle = getArguments().getBundle("bundle");
        }

        boId = bundle.getInt("boid");
    }

    private void createRatingDialog() {
        View ratingDialogView = LayoutInflater.from(mContext).inflate(R.layout.bo_rating_popup, null);
        final RatingBar ratingDialogRatingBar = (RatingBar) ratingDialogView.findViewById(R.id.bo_popup_rating_ratingbar);
        // Starts from the stored rating the bar shows, so stars moved in a cancelled dialog are
        // dropped. Converts the stored value to stars, e.g. 8 → 4 stars.
        rating = mRatingbar.getRating() * 2;
        ratingDialogRatingBar.setRating(rating / 2);

        // Tracks the dialog's bar on the doubled scale, e.g. 2.5 stars gives 5; nothing is stored
        // until the positive button is pressed.
        ratingDialogRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float ratingNew, boolean fromUser) {
                rating = ratingNew * 2;
            }
        });

        final SC2Dialog ratingDialog = new SC2Dialog(mContext);
        final Resources res = getActivity().getApplicationContext().getResources();
        ratingDialog.setTitle(res.getString(R.string.general_ratingDialogRatingTitle)).setPositiveButton(res.getString(R.string.general_ratingDialogPositiveButton), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the doubled value as an int, then mirrors it on the screen bar by halving
                // it, e.g. 5 is stored and the bar shows 2.5 stars.
                buildOrderManager.updateRatingForID(rating.intValue(), boId);
                Toast.makeText(mContext, res.getString(R.string.general_ratingDialogRatingSet) + " " + rating.intValue(), Toast.LENGTH_SHORT).show();
                mRatingbar.setRating(rating / 2);
                ratingDialog.dismiss();
            }
        }).setNegativeButton(res.getString(R.string.general_ratingDialogNegativeButton), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratingDialog.cancel();
            }
        }).setView(ratingDialogView).show();

    }

    private void createQuickAction() {
        quickAction = new QuickAction(mContext);
        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                // Dispatches on position, not on action id; position 0 is the favorite item and
                // position 1 the rating item, matching the order in which createActionItems adds
                // them.
                switch (pos) {
                case 0:
                    updateFavorite(iFavorite);
                    break;
                case 1:
                    createRatingDialog();
                    break;
                }
            }
        });

    }

    private void createActionItems() {
        Resources res = mContext.getResources();

        // create favorite action item
        ActionItem aiFavorite = new ActionItem();
        // When the build order is not a favorite, the item offers "like" with the filled star;
        // otherwise it offers "dislike" with the empty star.
        if (iFavorite == 0) {
            aiFavorite.setTitle(res.getString(R.string.general_quickActionLike));
            aiFavorite.setIcon(res.getDrawable(android.R.drawable.btn_star_big_on));
        }
        else {
            aiFavorite.setTitle(res.getString(R.string.general_quickActionDislike));
            aiFavorite.setIcon(res.getDrawable(android.R.drawable.btn_star_big_off));
        }

        // create rating action item
        ActionItem aiRating = new ActionItem();
        aiRating.setTitle(res.getString(R.string.general_quickActionRate));
        aiRating.setIcon(res.getDrawable(R.drawable.rate_star_small_on_3));

        // This order fixes the positions that the click listener in createQuickAction switches on.
        quickAction.addActionItem(aiFavorite);
        quickAction.addActionItem(aiRating);
    }

    /**
     * updates the favorite flag and changes the favorite star in the view
     * 
     * @param oldFavoriteStatus current database favorite status
     */
    private void updateFavorite(int oldFavoriteStatus) {
        // Writes the flipped flag to the database, swaps the star icon and updates iFavorite, so
        // the next toggle goes the other way. Values other than 0 and 1 change nothing.
        switch (oldFavoriteStatus) {
        case 0:
            buildOrderManager.updateFavoriteForID(1, boId);
            mIvFavorite.setImageDrawable(mContext.getResources().getDrawable(android.R.drawable.btn_star_big_on));
            iFavorite = 1;
            break;
        case 1:
            buildOrderManager.updateFavoriteForID(0, boId);
            mIvFavorite.setImageDrawable(mContext.getResources().getDrawable(android.R.drawable.btn_star_big_off));
            iFavorite = 0;
            break;
        }
    }

    /**
     * Inflates one row of the production summary. The production name picks the row's icon, and
     * isLast hides the row's divider.
     */
    private View getProductionSummaryView(String production, String productionCount, boolean isLast) {
        View productionSummaryTemplate = LayoutInflater.from(mContext).inflate(R.layout.bo_detailview_productionsummary_item, null);
        ImageView icon = (ImageView) productionSummaryTemplate.findViewById(R.id.bo_detailview_productionsummary_icon);
        TextView productionText = (TextView) productionSummaryTemplate.findViewById(R.id.bo_detailview_productionsummary_production);
        TextView productionCountText = (TextView) productionSummaryTemplate.findViewById(R.id.bo_detailview_productionsummary_productioncount);

        AssetProvider assetProvider = AssetProvider.getInstance(mContext.getAssets());
        // Builds the icon key by removing underscores, pipes, whitespace and parentheses and then
        // lowercasing, e.g. "Supply Depot" becomes "supplydepot".
        icon.setImageBitmap(assetProvider.getProductionIcon(production.replaceAll("[_|-|\\s|(|)]*", "").toLowerCase()));

        productionText.setText(production);
        productionCountText.setText(productionCount);

        if (isLast)
            productionSummaryTemplate.findViewById(R.id.bo_detailview_productionsummary_divider).setVisibility(View.GONE);

        return productionSummaryTemplate;
    }

    
    @Override
    public void onOptionItemFavorite() {
        // Both branches make the same call; updateFavorite flips the flag whichever value it has.
        if (iFavorite == 0) {
            updateFavorite(iFavorite);
        }
        else {
            updateFavorite(iFavorite);
        }
    }

    @Override
    public void onOptionItemRate() {
        createRatingDialog();
    }

    @Override
    public void onOptionItemEdit() {
        // Opens the editor for this build order and passes EXPANSIONLEVEL_NOTSET as the "el"
        // extra.
        Intent intent = new Intent(mContext, BoDetailViewEditViewPager.class);
        intent.putExtra("boid", boId);
        intent.putExtra("el", BuildorderManager.EXPANSIONLEVEL_NOTSET);
        startActivity(intent);
    }

    @Override
    public void onOptionItemDelete() {
        // Asks for confirmation only when the user's preference requires it. In both paths the
        // activity finishes after the delete, so the deleted build order is never shown.
        if (PreferenceConnector.getConfirmDeleteBo(mContext)) {
            final SC2Dialog deleteDialog = new SC2Dialog(mContext);
            deleteDialog.setTitle(getString(R.string.general_deleteBo)).setPositiveButton(getString(R.string.general_btn_yes), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buildOrderManager.deleteBuildorderForId(boId);
                    deleteDialog.dismiss();
                    getActivity().finish();
                }
            }).setNegativeButton(getString(R.string.general_btn_no), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.cancel();
                }
            }).show();
        }
        else {
            buildOrderManager.deleteBuildorderForId(boId);
            getActivity().finish();
        }
    }

    private void fillBoInformation(Cursor cursor) {
        // Only the first row is read; the query is for a single build order id.
        cursor.moveToFirst();

        // system specific information
        // fill favorite information
        iFavorite = cursor.getInt(cursor.getColumnIndex("favorite"));
        if (iFavorite == 0)
            mIvFavorite.setImageResource(android.R.drawable.btn_star_big_off);
        else
            mIvFavorite.setImageResource(android.R.drawable.btn_star_big_on);

        // fill rating information (move the ratin by a factor of 2)
        rating = cursor.getInt(cursor.getColumnIndex("rating")) * 1f ;
        // The database rating is on a doubled scale, so halving it gives stars, e.g. 7 becomes
        // 3.5.
        mRatingbar.setRating(rating / 2);

        // fill author and source information
        mTvAuthor.setText(cursor.getString(cursor.getColumnIndex("author")));
        mTvSource.setText(cursor.getString(cursor.getColumnIndex("source")));

        // fill summary information
        String tempText = cursor.getString(cursor.getColumnIndex("summary"));
        // An empty summary shows a placeholder text instead of a blank field; the description
        // below is handled the same way.
        if (tempText.equals(""))
            mTvSummary.setText(getString(R.string.boDvBoInformation_nosummary));
        else
            mTvSummary.setText(tempText);

        // fill description information
        tempText = cursor.getString(cursor.getColumnIndex("description"));
        if (tempText.equals(""))
            mTvDescription.setText(getString(R.string.boDvBoInformation_nodescription));
        else
            mTvDescription.setText(tempText);
    }

    /**
     * Joins the tags into one comma-separated line and skips the internal markers "edited", "sc2",
     * "sc2_addon_1" and "sc2_addon_2". If every row is one of these markers, the tag text is left
     * unchanged. The "no tags" text appears only when the cursor has no rows at all.
     */
    private void fillTagInformation(Cursor cursor) {
        String currentTag = "";
        boolean firstTag = true;
        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                currentTag = cursor.getString(cursor.getColumnIndex("tag"));

                if ((!currentTag.equals("edited") && !currentTag.equals("sc2") && !currentTag.equals("sc2_addon_1") && !currentTag
                        .equals("sc2_addon_2"))) {
                    if (firstTag) {
                        mTvTags.setText(currentTag);
                        firstTag = false;
                    }
                    else
                        mTvTags.setText(mTvTags.getText().toString() + ", " + currentTag);

                }
            }
        }
        else
            mTvTags.setText(getString(R.string.boDvBoInformation_notags));
    }

    private void fillProductionSummary(Cursor cursor) {
        // Clearing first keeps rows from piling up, because this runs again each time the loader
        // delivers.
        mProductionSummaryLayout.removeAllViews();
        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                // Only the final row gets isLast true; with three rows, rows 0 and 1 keep their
                // dividers and row 2 hides its divider.
                if (i < cursor.getCount() - 1)
                    mProductionSummaryLayout.addView(getProductionSummaryView(cursor.getString(cursor.getColumnIndex("production")),
                            cursor.getString(cursor.getColumnIndex("count")), false));
                else
                    mProductionSummaryLayout.addView(getProductionSummaryView(cursor.getString(cursor.getColumnIndex("production")),
                            cursor.getString(cursor.getColumnIndex("count")), true));
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
        CursorLoader loader = null;
        // All three loaders query the same provider URI and pass a full statement from
        // BuildorderManager in the selection slot. An id not listed here returns null.
        switch (id) {
        case CURSOR_INFORMATION:
            // get the buildorder header information
            loader = new CursorLoader(mContext, BoContentProvider.URI_QUERY, null, buildOrderManager.queryStatementBuildOrderInformationForID(boId), null, null);
            break;

        case CURSOR_TAGS:
            // get the buildorder tags information
            loader = new CursorLoader(mContext, BoContentProvider.URI_QUERY, null, buildOrderManager.queryStatementTagsForID(boId), null, null);
            break;

        case CURSOR_GROUPEDPRODUCTIONS:
            // get the grouped production description
            loader = new CursorLoader(mContext, BoContentProvider.URI_QUERY, null, buildOrderManager
                    .queryStatementGroupedProductionsForID(boId, PreferenceConnector.getShowWorker(mContext)), null, null);
            break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Routes each finished cursor to the fill method that matches the loader that produced it.
        switch (loader.getId()) {
        case CURSOR_INFORMATION:
            fillBoInformation(cursor);
            break;

        case CURSOR_TAGS:
            fillTagInformation(cursor);
            break;

        case CURSOR_GROUPEDPRODUCTIONS:
            fillProductionSummary(cursor);
            break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only logs the rotation; the views and loaders are not rebuilt here.
        super.onConfigurationChanged(newConfig);
        SC2Log.d(TAG, "screen rotated");
    }
}
