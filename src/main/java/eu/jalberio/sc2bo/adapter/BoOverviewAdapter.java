/*
 * Binds rows of a build-order cursor to list items. newView inflates the item layout, and bindView
 * fills the title, summary, favorite star and rating bar from the cursor's title, summary,
 * favorite and rating columns, which the cursor must contain.
 */
package eu.jalberio.sc2bo.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import eu.jalberio.sc2bo.R;

public class BoOverviewAdapter extends CursorAdapter
{
    private LayoutInflater mInflater;

    /**
     * Static, so every instance shares these two drawables, and each new adapter reloads them from
     * its own context.
     */
    private static Drawable btn_star_big_on;
    private static Drawable btn_star_big_off;

    public BoOverviewAdapter(Context context, Cursor c)
    {
        // false turns off the cursor's automatic requery.
        super(context, c, false);
        mInflater = LayoutInflater.from(context);

        btn_star_big_on = context.getResources().getDrawable(android.R.drawable.btn_star_big_on);
        btn_star_big_off = context.getResources().getDrawable(android.R.drawable.btn_star_big_off);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        View inflatedView = mInflater.inflate(R.layout.bo_tab_content_item, null);
        return inflatedView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        TextView boTitle = (TextView) view.findViewById(R.id.bo_tab_content_item_title);
        TextView boSummary = (TextView) view.findViewById(R.id.bo_tab_content_item_summary);
        ImageView boFavorite = (ImageView) view.findViewById(R.id.bo_tab_content_item_favorite);
        RatingBar boRating = (RatingBar) view.findViewById(R.id.bo_tab_content_item_ratingbar);

        boTitle.setText(cursor.getString(cursor.getColumnIndex("title")));
        boSummary.setText(cursor.getString(cursor.getColumnIndex("summary")));
        // Only 0 shows the empty star; any other value counts as a favorite.
        if (cursor.getInt(cursor.getColumnIndex("favorite")) == 0)
        {
            boFavorite.setImageDrawable(btn_star_big_off);
        } else
        {
            boFavorite.setImageDrawable(btn_star_big_on);
        }
        // The stored integer counts half stars, so 7 becomes a rating of 3.5.
        float rating = cursor.getInt(cursor.getColumnIndex("rating")) / 2.0f;
        boRating.setRating(rating);
    }
}
