/*
 * Lists the replays stored for one build order and lets the user open a replay's link or share its
 * details as text. The build order id comes from the activity intent or the fragment arguments,
 * and onResume restarts a CursorLoader with a query that BuildorderManager builds from that id.
 * onLoadFinished keeps the cursor in mCursor and hands it to the ReplayCursorAdapter. Both list
 * listeners then read the tapped row's columns from that cursor. A tap opens the link with
 * ACTION_VIEW, and a long press sends title, hoster and link through a chooser.
 */
package eu.jalberio.sc2bo;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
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

import eu.jalberio.sc2bo.adapter.ReplayCursorAdapter;
import eu.jalberio.sc2bo.contentprovider.BoContentProvider;
import eu.jalberio.sc2bo.utilities.BuildorderManager;
import eu.jalberio.sc2bo.utilities.SC2Log;

/**
 * Fragment of {@link BoDetailViewTabPager}
 *
 * Shows and used for replay view.
 *
 * @see BoDetailViewTabPager
 * @see BoDetailViewBuildOrderItemsFragment
 */
public class BoDetailViewBuildOrderReplaysFragment extends Fragment implements
                LoaderManager.LoaderCallbacks<Cursor> {

        /**
         * String presentation of class for logging
         */
        private static final String TAG = BoDetailViewBuildOrderReplaysFragment.class
                        .getSimpleName();

        /**
         * Application context shared by the loader, the adapter and the toasts.
         */
        private Context mContext;
        private BuildorderManager buildOrderManager;
        /**
         * Latest loader result, null before the first load and after a reset; clicked positions
         * map onto its rows because the adapter shows this same cursor.
         */
        private Cursor mCursor;
        private ReplayCursorAdapter mReplayCursorAdapter;

        /**
         * The id of buildorder which details have to shown
         */
        private int boID;
        /**
         * The only loader id used here; onCreateLoader ignores the id and always builds the replay
         * query.
         */
        private static final int CURSOR_REPLAYS = 0;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
                super.onCreateView(inflater, container, savedInstanceState);
                View view = inflater.inflate(
                        R.layout.bo_detailview_viewpager_buildorderreplays, null
                );
                return view;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // Set in onCreate because onResume and onCreateLoader both need the context and
                // the manager.
                mContext = getActivity().getApplicationContext();
                buildOrderManager = new BuildorderManager(
                        mContext, getActivity().getAssets()
                );
        }

        @Override
        public void onResume() {
                super.onResume();
                // Extras are read again and listeners rebuilt on every resume, and the restarted
                // load fetches the replays for the current id.
                View contentView = getView();
                getIntentExtras();

                ListView listview = (ListView) contentView
                                .findViewById(R.id.bo_detailview_viewpager_buildorderreplays_listview);
                getLoaderManager().restartLoader(CURSOR_REPLAYS, null, this);
                // Starts without a cursor, so the list stays empty until onLoadFinished swaps one
                // in.
                mReplayCursorAdapter = new ReplayCursorAdapter(mContext, null);
                listview.setAdapter(mReplayCursorAdapter);

                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                        View view, int position, long id) {
                                // Taps before the first load or after a reset do nothing.
                                if (mCursor != null) {
                                        mCursor.moveToPosition(position);
                                        String url = mCursor.getString(mCursor
                                                        .getColumnIndex("link"));
                                        Intent urlintent = new Intent(
                                                Intent.ACTION_VIEW
                                        );
                                        urlintent.setData(Uri.parse(url));
                                        // startActivity throws ActivityNotFoundException when no
                                        // activity handles the intent; the toast reports it in
                                        // place of a crash.
                                        try {
                                                startActivity(urlintent);
                                        } catch (Exception e) {
                                                Toast.makeText(
                                                        mContext,
                                                        getString(R.string.boDvBoReplaysMalformedURL),
                                                        Toast.LENGTH_SHORT
                                                ).show();
                                        }
                                }
                        }
                });
                listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent,
                                        View view, int position, long id) {
                                if (mCursor != null) {
                                        mCursor.moveToPosition(position);
                                        String hoster = mCursor
                                                        .getString(mCursor
                                                                        .getColumnIndex("hoster"));
                                        String url = mCursor.getString(mCursor
                                                        .getColumnIndex("link"));
                                        String title = mCursor
                                                        .getString(mCursor
                                                                        .getColumnIndex("replaytitle"));

                                        String subject = getString(R.string.boDvBoReplaysMailSubject);
                                        // The body puts the fixed prefix first, then title, hoster
                                        // and link, each separated by " // ".
                                        String body = getString(R.string.boDvBoReplaysMailBody)
                                                        + title
                                                        + " // "
                                                        + hoster
                                                        + " // "
                                                        + url;

                                        Intent emailIntent = new Intent(
                                                Intent.ACTION_SEND
                                        );
                                        emailIntent.setType("text/plain");
                                        emailIntent.putExtra(
                                                android.content.Intent.EXTRA_SUBJECT,
                                                subject
                                        );
                                        emailIntent.putExtra(
                                                android.content.Intent.EXTRA_TEXT,
                                                body
                                        );
                                        // Wrapped in a chooser so the user picks the app that
                                        // sends the text.
                                        getActivity()
                                                        .startActivity(
                                                                Intent.createChooser(
                                                                        emailIntent,
                                                                        getString(R.string.boDvBoReplaysIntentChooserMail)
                                                                )
                                                        );
                                }
                                // Returning true consumes the long press, so no ordinary click
                                // follows it.
                                return true;
                        }
                });
        }

        @Override
        public void onPause() {
                super.onPause();
        }

        @Override
        public void onDestroy() {
                super.onDestroy();
        }

        /**
         * Get the necessary extras for fragment from the intent bundle or the fragment arguments
         */
        private void getIntentExtras() {
                // boID must be set before restartLoader asks onCreateLoader for the query, which
                // is why onResume calls this first.
                Bundle bundle = getActivity().getIntent().getBundleExtra(
                        "bundle"
                );
                if (bundle == null) {
                        bundle = getArguments().getBundle("bundle");
                }
                boID = bundle.getInt("boid");
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
                // The query statement goes in as the selection; projection, selection arguments
                // and sort order stay null.
                return new CursorLoader(
                        mContext,
                        BoContentProvider.URI_QUERY,
                        null,
                        buildOrderManager.queryStatementReplaysForID(boID),
                        null,
                        null
                );
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                // The loader keeps ownership of the cursor; swapCursor hands it to the adapter and
                // does not close the previous one.
                mCursor = cursor;
                mReplayCursorAdapter.swapCursor(mCursor);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
                // Cleared so the click handlers stop reading a cursor the loader is releasing.
                mCursor = null;
                mReplayCursorAdapter.swapCursor(mCursor);
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);
                SC2Log.d(TAG, "screen rotated");
        }
}
