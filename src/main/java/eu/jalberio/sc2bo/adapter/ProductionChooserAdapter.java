/*
 * Lists production names as rows with an optional icon and highlights one chosen name. Rows whose
 * text equals a category name get a half-transparent background, bold text and no icon. Icons come
 * from AssetProvider, keyed by a cleaned-up lowercase form of the row text. The second constructor
 * copies a list into an array and sets no highlight and an empty-string category.
 */
package eu.jalberio.sc2bo.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.jalberio.sc2bo.R;
import eu.jalberio.sc2bo.utilities.AssetProvider;

import java.util.ArrayList;

public class ProductionChooserAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private String[] mItems;
	private String[] mCategoryItems;
	private String mHighlightedItem;
	private AssetProvider assetProvider;
	/**
	 * Whether the current row gets an icon; set per row by the category check in getView and then
	 * read by the icon step.
	 */
	private boolean mSetIcon = true;
	/**
	 * Fixed per adapter: false hides the icon view entirely instead of deciding per row.
	 */
	private boolean mShowIcon;

	/**
	 * Konstruktor
	 * 
	 * @param context
	 * @param items
	 * @param highLightedItem
	 */
	public ProductionChooserAdapter(Context context, String[] items,
			String[] categoryItems, String highLightedItem, boolean showIcon) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mItems = items;
		mCategoryItems = categoryItems;
		mHighlightedItem = highLightedItem;
		assetProvider = AssetProvider.getInstance(context.getAssets());
		mShowIcon = showIcon;
	}

	/**
	 * Zweiter Konstruktor
	 * 
	 * @param context
	 * @param items
	 */
	public ProductionChooserAdapter(Context context, ArrayList<String> items,
			boolean showIcon) {
		mContext = context;
		mInflater = LayoutInflater.from(context);

		mItems = new String[items.size()];

		for (int i = 0; i < items.size(); i++) {
			mItems[i] = items.get(i);
		}

		// A single empty category means only an empty row string is treated as a category.
		mCategoryItems = new String[] { "" };

		mHighlightedItem = "";

		assetProvider = AssetProvider.getInstance(context.getAssets());

		mShowIcon = showIcon;
	}

	public int getCount() {
		return mItems.length;
	}

	public Object getItem(int position) {
		return mItems[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup viewGroup) {

		ViewHolder viewHolder;

		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.productionchooseradapter_item, null);

			viewHolder = new ViewHolder();

			viewHolder.productionLayout = (LinearLayout) convertView
					.findViewById(R.id.productionchooseradapter_item_layout);

			viewHolder.productionText = (TextView) convertView
					.findViewById(R.id.productionchooser_item_tv);

			viewHolder.productionIcon = (ImageView) convertView
					.findViewById(R.id.productionchooseradapter_item_icon);


			convertView.setTag(viewHolder);

		}

		else
			viewHolder = (ViewHolder) convertView.getTag();

		// The highlight is an exact string match; with an empty highlight only an empty row would
		// match.
		if (mItems[position].equals(mHighlightedItem))
			viewHolder.productionLayout.setBackgroundColor(mContext
					.getResources().getColor(R.color.sc2_dunkelblau));

		else
			viewHolder.productionLayout.setBackgroundDrawable(mContext
					.getResources().getDrawable(R.drawable.main_lv_selector));

		// set category items to blue and bold
		if (mCategoryItems != null) {
			// The loop stops at the first matching category, so mSetIcon ends false and the text
			// bold for a category row, and true and normal for any other. With an empty array
			// neither is set, and both keep whatever the previous row left.
			for (int i = 0; i < mCategoryItems.length; i++)
				if (mItems[position].equals(mCategoryItems[i])) {
					viewHolder.productionLayout.setBackgroundColor(mContext
							.getResources().getColor(
									R.color.sc2_dunkelblau_halbtransparent));
					viewHolder.productionText.setTypeface(null, Typeface.BOLD);
					this.mSetIcon = false;
					break;
				} else {
					viewHolder.productionText.setTypeface(null, Typeface.NORMAL);
					this.mSetIcon = true;
				}
		}
		
		
		if (this.mShowIcon) {


			// Category rows use INVISIBLE rather than GONE, so their text stays aligned with rows
			// that show an icon.
			if (this.mSetIcon) {
				viewHolder.productionIcon.setVisibility(View.VISIBLE);
				// The asset key drops underscores, pipes, whitespace and parentheses and
				// lowercases the rest, e.g. "Siege Tank" becomes "siegetank".
				viewHolder.productionIcon.setImageBitmap(assetProvider
						.getProductionIcon(mItems[position]
								.replaceAll("[_|-|\\s|(|)]*", "")
								.toLowerCase()));
			} else {
				viewHolder.productionIcon.setVisibility(View.INVISIBLE);
			}
		}

		else
		{
			viewHolder.productionIcon.setVisibility(View.GONE);
			viewHolder.productionIcon.setPadding(10, 0, 0, 0);
		}

		viewHolder.productionText.setText(mItems[position]);

		return convertView;
	}

	class ViewHolder {

		LinearLayout productionLayout;

		TextView productionText;

		ImageView productionIcon;

	}

	/**
	 * The new highlight is used only by later getView calls; rows already drawn keep the old
	 * background until they are rebound.
	 */
	public void setHighlightedProduction(String highLightedItem) {
		mHighlightedItem = highLightedItem;
	}

}
