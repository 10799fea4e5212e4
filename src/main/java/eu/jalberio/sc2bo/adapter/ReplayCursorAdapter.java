/*
 * Binds replay rows from a database cursor, showing the hoster in parentheses, a play icon and the
 * replay title. Views are inflated in newView and filled in bindView for each cursor row.
 */
package eu.jalberio.sc2bo.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import eu.jalberio.sc2bo.R;

public class ReplayCursorAdapter extends CursorAdapter {

	private Context mContext;

	private Cursor mCursor;
	
	private LayoutInflater mInflater;

	public ReplayCursorAdapter(Context context, Cursor c) {
		// The false flag turns off automatic requery, so the list shows new data only when a new
		// cursor is supplied.
		super(context, c, false);
		mContext = context;
		mCursor = c;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View inflatedView;
		inflatedView = mInflater.inflate(R.layout.bo_detailview_replayitem,
				null);
		return inflatedView;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView boReplayHoster = (TextView) view
				.findViewById(R.id.bo_detailview_replayitem_hoster_text);

		ImageView boReplayiv = (ImageView) view
				.findViewById(R.id.bo_detailview_replayitem_hoster_icon);

		TextView boReplayTitle = (TextView) view
				.findViewById(R.id.bo_detailview_replayitem_title_text);

		// Columns are looked up by name on every bind; a hoster "abc" is shown as "(abc)".
		boReplayHoster.setText("(" + cursor.getString(cursor.getColumnIndex("hoster")) + ")");

		boReplayiv.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.ic_menu_play));
		
		boReplayTitle.setText( cursor.getString(cursor.getColumnIndex("replaytitle")));

	}
}
