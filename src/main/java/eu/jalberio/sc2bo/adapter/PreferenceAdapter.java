/*
 * Shows a settings list whose rows are category headers, buttons, checkboxes, single-choice lists
 * or text fields, and writes changes to the app's default SharedPreferences. The constructor binds
 * the item list and a single editor shared by all rows. getView first resets the styling common to
 * every row and then applies type-specific styling and a click listener. Checkbox values are
 * written when the row is clicked, list values when an entry is picked in a dialog, and text
 * values when the dialog's OK button is pressed. Each write commits at once.
 */
package eu.jalberio.sc2bo.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import eu.jalberio.sc2bo.R;
import eu.jalberio.sc2bo.objects.PreferenceItem;
import eu.jalberio.sc2bo.utilities.SC2Dialog;
import eu.jalberio.sc2bo.utilities.SC2Log;

import java.util.ArrayList;

public class PreferenceAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * Rows in display order; position in getView indexes straight into this list.
	 */
	private ArrayList<PreferenceItem> mPreferenceItems;

	private SharedPreferences mPreferences;
	/**
	 * One editor reused by every listener; each listener calls commit right after its put, so no
	 * write waits on another.
	 */
	private SharedPreferences.Editor mPreferenceEditor;

	/**
	 * Caches the row's child views in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {

		TextView title;

		ImageView titleDivider;

		TextView summary;

		CheckBox checkBox;

	}

	public PreferenceAdapter(Context context,
			ArrayList<PreferenceItem> preferenceItems) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mPreferenceItems = preferenceItems;
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		mPreferenceEditor = mPreferences.edit();
	}

	public int getCount() {
		return mPreferenceItems.size();
	}

	public Object getItem(int position) {
		return mPreferenceItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		final PreferenceItem preferenceItem = mPreferenceItems.get(position);

		ViewHolder viewHolder;

		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.preference_item, null);

			viewHolder = new ViewHolder();

			viewHolder.title = (TextView) convertView
					.findViewById(R.id.preference_item_title);

			viewHolder.titleDivider = (ImageView) convertView
					.findViewById(R.id.preference_item_titledivider);

			viewHolder.summary = (TextView) convertView
					.findViewById(R.id.preference_item_summary);

			viewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.preference_item_checkbox);

			convertView.setTag(viewHolder);
		}

		else
			viewHolder = (ViewHolder) convertView.getTag();

		// Final copy so the anonymous listeners below can reach the holder of the row they were
		// attached to.
		final ViewHolder finalHolder = viewHolder;

		// Title, colour, size and visibility are reset on every call because a recycled row may
		// still carry a category row's larger blue title or hidden summary.
		viewHolder.title.setText(preferenceItem.getTitle());

		viewHolder.title.setTextColor(mContext.getResources().getColor(
				R.color.weiss));

		viewHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

		viewHolder.title.setVisibility(View.VISIBLE);

		viewHolder.summary.setVisibility(View.VISIBLE);

		viewHolder.titleDivider.setBackgroundColor(mContext.getResources()
				.getColor(R.color.sc2_dunkelblau));

		// Item types not matched by any case keep the defaults above, along with the checkbox
		// state and click listener left from the recycled row.
		switch (preferenceItem.getType()) {
		case PreferenceItem.TYPE_CATEGORY:

			viewHolder.title.setTextColor(mContext.getResources().getColor(
					R.color.sc2_hellblau));

			viewHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

			viewHolder.titleDivider.setVisibility(View.VISIBLE);

			viewHolder.titleDivider.setBackgroundColor(mContext.getResources()
					.getColor(R.color.sc2_hellblau));

			viewHolder.checkBox.setVisibility(View.GONE);

			// A category with an empty summary shows only its title and divider.
			if (preferenceItem.getSummary().equals("")) {
				viewHolder.summary.setVisibility(View.GONE);
			}

			else {
				viewHolder.summary.setVisibility(View.VISIBLE);
				viewHolder.summary.setText(preferenceItem.getSummary());
			}

			viewHolder.title.setText(preferenceItem.getTitle());

			// Replaces any listener left from a recycled row, so a click on a header does nothing.
			convertView.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

				}

			});

			break;

		case PreferenceItem.TYPE_BUTTON:

			viewHolder.checkBox.setVisibility(View.GONE);

			viewHolder.summary.setVisibility(View.VISIBLE);

			viewHolder.summary.setText(preferenceItem.getSummary());

			// Button rows hand clicks straight to the listener supplied by the item.
			convertView.setOnClickListener(preferenceItem.getOnClickListener());

			break;

		case PreferenceItem.TYPE_CHECKBOX:

			viewHolder.checkBox.setVisibility(View.VISIBLE);

			viewHolder.summary.setText(preferenceItem.getSummary());

			SC2Log.d("eu.sc2bo.preferenceadapter",
					"key: " + preferenceItem.getPreferenceKey() + " set: "
							+ mPreferences.getBoolean(preferenceItem.getPreferenceKey(), preferenceItem.getDefaultValueBoolean()));

			// The checkbox reflects the stored boolean, or the item's default when the key has
			// never been written.
			viewHolder.checkBox.setChecked(mPreferences.getBoolean(
					preferenceItem.getPreferenceKey(), preferenceItem.getDefaultValueBoolean()));

			convertView.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					// Toggling first and then reading isChecked gives the new value to store;
					// clicking a checked box writes false.
					finalHolder.checkBox.toggle();

					mPreferenceEditor.putBoolean(
							preferenceItem.getPreferenceKey(),
							finalHolder.checkBox.isChecked());

					mPreferenceEditor.commit();
					
					
					SC2Log.d("eu.sc2bo.preferenceadapter",
							"write key: " + preferenceItem.getPreferenceKey() + " set: "
									+ finalHolder.checkBox.isChecked());
				}

			});

			// The checkbox itself ignores touches so every tap goes through the row listener
			// above, keeping the view and the stored value in step.
			viewHolder.checkBox.setClickable(false);

			break;

		case PreferenceItem.TYPE_LIST:

			viewHolder.checkBox.setVisibility(View.GONE);

			viewHolder.summary.setVisibility(View.VISIBLE);

			viewHolder.summary.setText(preferenceItem.getSummary());

			convertView.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// The dialog body reuses the production-chooser layout only for its ListView.
					final View dialogView = mInflater.inflate(
							R.layout.bo_detailviewedit_production, null);

					final ListView lv = (ListView) dialogView
							.findViewById(R.id.bo_detailviewedit_production_lv);

					final SC2Dialog dialog = new SC2Dialog(mContext);

					final String[] items = mContext.getResources()
							.getStringArray(preferenceItem.getResIdEntries());

					final int[] values = mContext.getResources()
							.getIntArray(preferenceItem.getResIdEntryValues());

					// The stored int is read as an index into the entries array, so it must lie
					// between 0 and the array length minus one, or the lookup throws.
					String highlightedString = items[mPreferences.getInt(
							preferenceItem.getPreferenceKey(), preferenceItem.getDefaultValueInt())];

					// The current entry is passed as the highlighted string, so the list marks it.
					AdvancedSimpleListAdapter adapter = new AdvancedSimpleListAdapter(
							mContext, items, null, highlightedString);

					lv.setAdapter(adapter);

					lv.setOnItemClickListener(new OnItemClickListener() {

						public void onItemClick(AdapterView<?> a, View v,
								int position, long id) {

							// Stores the value at the clicked position, not its label, then closes
							// the dialog.
							mPreferenceEditor.putInt(
									preferenceItem.getPreferenceKey(),
									values[position]);

							mPreferenceEditor.commit();

							dialog.dismiss();

						}

					});

					// Cancel closes the dialog without writing, so the stored value stays as it
					// was.
					dialog.setTitle(preferenceItem.getTitle())
							.setView(dialogView)
							.setNegativeButton(R.string.general_btn_cancel,
									new OnClickListener() {
										public void onClick(View v) {
											dialog.cancel();
										}
									}).show();
				}

			});

			break;

		case PreferenceItem.TYPE_EDITTEXT:

			viewHolder.checkBox.setVisibility(View.GONE);

			viewHolder.summary.setVisibility(View.VISIBLE);

			viewHolder.summary.setText(preferenceItem.getSummary());

			convertView.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					final View dialogView = mInflater.inflate(
							R.layout.preference_item_edittext, null);

					final EditText et = (EditText) dialogView
							.findViewById(R.id.preference_item_edittext_et);

					// get value from preferences an set it to editview
					et.setText(mPreferences.getString(
							preferenceItem.getPreferenceKey(), preferenceItem.getDefaultValueString()));

					// set inputtype
					et.setInputType(preferenceItem.getEtInputType());

					final SC2Dialog dialog = new SC2Dialog(mContext);

					dialog.setTitle(preferenceItem.getTitle())
							.setView(dialogView)
							.setPositiveButton(R.string.general_btn_ok,
									new OnClickListener() {
										public void onClick(View v) {

											// Only the OK button saves; whatever text is in the
											// field is stored as typed, including an empty string.
											mPreferenceEditor.putString(
													preferenceItem
															.getPreferenceKey(),
													et.getText().toString());

											mPreferenceEditor.commit();

											dialog.dismiss();
										}

									})
							.setNegativeButton(R.string.general_btn_cancel,
									new OnClickListener() {
										public void onClick(View v) {
											dialog.cancel();
										}
									}).show();
				}

			});

			break;
		}

		return convertView;
	}

}
