/*
 * Feeds a ListView with plain strings. The one item equal to the highlighted string gets a solid
 * colour, and any item equal to a category string gets a half-transparent colour, bold text and
 * extra vertical padding. getView applies the highlight first and the category styling second, so
 * a string that is both ends with the category look. setHighlightedProduction only swaps the
 * stored string, and rows show it the next time getView runs for them.
 */
package eu.jalberio.sc2bo.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.jalberio.sc2bo.R;

import java.util.ArrayList;

/**
 * ListAdapter that highlights one item and displays category items in an
 * emphasized way.
 * 
 */
public class AdvancedSimpleListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private String[] mItems;
	private String[] mCategoryItems;
	private Context mContext;
	private String mHighlightedItem;

	public AdvancedSimpleListAdapter(Context c, String[] items, String[] categoryItems, String highLightedItem) {
		mContext = c;
		mInflater = LayoutInflater.from(c);

		mItems = items;
		mCategoryItems = categoryItems;
		mHighlightedItem = highLightedItem;
	}

	public AdvancedSimpleListAdapter(Context c, ArrayList<String> items) {
		mContext = c;
		mInflater = LayoutInflater.from(c);

		mItems = new String[items.size()];
		for (int i = 0; i < items.size(); i++) {
			mItems[i] = items.get(i);
		}
		// With this constructor the highlight and the only category are both the empty string, so
		// only an empty item gets either look.
		mCategoryItems = new String[] { "" };
		mHighlightedItem = "";
	}

	@Override
	public int getCount() {
		return mItems.length;
	}

	@Override
	public Object getItem(int position) {
		return mItems[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.advancedsimplelistadapter_item, null);
		}

		LinearLayout llProduction = (LinearLayout) convertView.findViewById(R.id.advancedsimplelistadapter_item_layout);
		TextView tvProduction = (TextView) convertView.findViewById(R.id.advancedsimplelistadapter_item_tv);

		// A recycled row keeps its previous background, so both branches set one on every call.
		if (mItems[position].equals(mHighlightedItem)) {
			llProduction.setBackgroundColor(mContext.getResources().getColor(R.color.sc2_dunkelblau));
		} else {
			llProduction.setBackgroundDrawable(mContext.getResources().getDrawable(
			        R.drawable.main_lv_selector));
		}

		// The loop stops at the first matching category. With items {"Army","Marine"} and
		// categories {"Army"}, the "Army" row turns bold with 10 pixels of top and bottom padding,
		// and "Marine" is reset to normal text with no padding.
		if (mCategoryItems != null) {
			for (int i = 0; i < mCategoryItems.length; i++) {
				if (mItems[position].equals(mCategoryItems[i])) {
					llProduction.setBackgroundColor(mContext.getResources().getColor(
					        R.color.sc2_dunkelblau_halbtransparent));
					llProduction.setPadding(0, 10, 0, 10);
					tvProduction.setTypeface(null, Typeface.BOLD);
					break;
				} else {
					tvProduction.setTypeface(null, Typeface.NORMAL);
					llProduction.setPadding(0, 0, 0, 0);
				}
			}
		}

		tvProduction.setText(mItems[position]);

		return convertView;
	}

	/**
	 * @param highLightedItem item to display highlighted
	 */
	public void setHighlightedProduction(String highLightedItem) {
		// Rows already on screen keep their look until getView runs for them again.
		mHighlightedItem = highLightedItem;
	}

}
