/*
 * Shows a checkable list of tags and tracks which ones are ticked. The constructor marks a tag as
 * checked when it equals any entry of the given filter list. Clicks flip both the stored flag and
 * the view. getFilteredTags and itemsChecked read the flags back.
 */
package eu.jalberio.sc2bo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import eu.jalberio.sc2bo.R;

import java.util.ArrayList;

public class TagBaseAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	/**
	 * Parallel to itemChecked: index i of both lists describes the same tag.
	 */
	private ArrayList<String> list = new ArrayList<String>();

	private ArrayList<Boolean> itemChecked = new ArrayList<Boolean>();

	/**
	 * Konstruktor
	 * 
	 * @param saTags
	 */
	public TagBaseAdapter(Context context, String[] saTags,
			ArrayList<String> filteredTags) {

		mInflater = LayoutInflater.from(context);

		for (int i = 0; i < saTags.length; i++) {

			itemChecked.add(i, false);

			list.add(i, saTags[i]);

			// filteredTags must not be null; an empty list leaves every tag unchecked.
			if (filteredTags.size() > 0) {

				for (String tag : filteredTags) {

					if (list.get(i).equals(tag)) {

						itemChecked.set(i, true);

					}

				}

			}

		}

	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.bo_tab_content_filter_item, null);
		}

		CheckedTextView ctv = (CheckedTextView) convertView
				.findViewById(R.id.bo_tab_content_filter_item_ctv);

		// A new listener is set on every bind so it captures this call's position, not one from
		// the row's earlier use.
		ctv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				CheckedTextView ctv = (CheckedTextView) view
						.findViewById(R.id.bo_tab_content_filter_item_ctv);

				// Updates the flag and the view together, so the state survives when the row
				// scrolls away and is rebound from itemChecked.
				if (ctv.isChecked()) {
					itemChecked.set(position, false);
					ctv.setChecked(false);
				}

				else if (!ctv.isChecked()) {
					itemChecked.set(position, true);
					ctv.setChecked(true);
				}

			}

		});

		ctv.setChecked(itemChecked.get(position));
		ctv.setText(list.get(position));

		return convertView;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return list.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the checked tags in their original order, e.g. tags A, B, C with B and C ticked give
	 * [B, C].
	 */
	public ArrayList<String> getFilteredTags() {

		ArrayList<String> filteredTags = new ArrayList<String>();

		for (int i = 0; i < list.size(); i++) {

			if (itemChecked.get(i).equals(true))
				filteredTags.add(list.get(i));

		}

		return filteredTags;
	}

	/**
	 * True as soon as one tag is checked; false for an empty tag list.
	 */
	public boolean itemsChecked() {

		boolean itemClicked = false;

		for (boolean item : itemChecked) {
			if (item) {
				itemClicked = true;
				break;
			}
		}

		return itemClicked;

	}

}
