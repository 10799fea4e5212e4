/*
 * Feeds the main race-select list from a list of ListViewMenuItem and reuses rows through a
 * ViewHolder kept in each view's tag. For the item whose id equals menuImportID, the first bind
 * after construction with loadNewBoCount true starts one background fetch of the new build-order
 * count through IOManager. The result is cached in mNewBoCount, and newBoCountLoaded lets later
 * binds show it in a count bubble. Items without an icon keep the icon's space and get a tinted
 * row background, while items with an icon get a transparent background.
 */
package eu.jalberio.sc2bo.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.jalberio.sc2bo.R;
import eu.jalberio.sc2bo.boio.IOManager;
import eu.jalberio.sc2bo.objects.ListViewMenuItem;

import java.util.ArrayList;

public class MainListViewMenuAdapter extends BaseAdapter
{
    private Context mContext;
    private ArrayList<ListViewMenuItem> mMenuItemList;
    private LayoutInflater mInflater;
    /**
     * Id of the one menu item that can show the count bubble.
     */
    private int menuImportID;
    /**
     * Cleared right after the task starts, so at most one fetch runs per adapter instance.
     */
    private boolean loadNewBoCount;
    private String mNewBoCount;
    /**
     * Stays false until onPostExecute. While the fetch runs, the import row takes the last branch
     * and its bubble is hidden.
     */
    private boolean newBoCountLoaded = false;

    public MainListViewMenuAdapter(Context context, ArrayList<ListViewMenuItem> menuItemList, int menuImportID, boolean loadNewBoCount)
    {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mMenuItemList = menuItemList;
        this.menuImportID = menuImportID;
        this.loadNewBoCount = loadNewBoCount;
    }

    @Override
    public int getCount()
    {
        return mMenuItemList.size();
    }

    /**
     * Returns the boxed position; getMenuItem gives the actual item.
     */
    @Override
    public Object getItem(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    public ListViewMenuItem getMenuItem(int position)
    {
        return mMenuItemList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final ViewHolder holder;

        // New rows look up their views once into the holder, and recycled rows reuse the holder
        // stored as their tag.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.main_raceselect_item, null);

            holder = new ViewHolder();
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.main_race_select_rl_layout);
            holder.title = (TextView) convertView.findViewById(R.id.main_race_select_tv_text);
            holder.icon = (ImageView) convertView.findViewById(R.id.main_race_select_iv_icon);
            holder.countBubbleLayout = (LinearLayout) convertView.findViewById(R.id.main_race_select_countbubble_layout);
            holder.countBubbleText = (TextView) convertView.findViewById(R.id.main_race_select_countbubble_text);
            convertView.setTag(holder);

        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the first bind of the import row after construction with loadNewBoCount true takes
        // this branch.
        if ((mMenuItemList.get(position).getId() == menuImportID) && (loadNewBoCount))
        {
            AsyncTask<String, String, Integer> getNewBoCount = new AsyncTask<String, String, Integer>()
            {
                @Override
                protected void onPreExecute()
                {
                    holder.countBubbleLayout.setVisibility(View.GONE);
                }

                @Override
                protected Integer doInBackground(String... params)
                {
                    // Runs off the UI thread. The count comes from IOManager.getNewBoCount, and
                    // onPostExecute turns it into text.
                    IOManager ioManager = new IOManager();
                    return ioManager.getNewBoCount(mContext);
                }

                @Override
                protected void onPostExecute(Integer result)
                {
                    mNewBoCount = result.toString();
                    holder.countBubbleText.setText(mNewBoCount);
                    holder.countBubbleLayout.setVisibility(View.VISIBLE);
                    // Set before the rebind below, so binds reuse mNewBoCount instead of fetching
                    // again.
                    newBoCountLoaded = true;
                    // The captured row may show another item by now: rebinding the rows puts the
                    // count on the import item and clears it from any other.
                    notifyDataSetChanged();
                }
            };
            // The string argument is not read by doInBackground.
            getNewBoCount.execute("");
            loadNewBoCount = false;
        } else if ((mMenuItemList.get(position).getId() == menuImportID) && (newBoCountLoaded))
        {
            holder.countBubbleText.setText(mNewBoCount);
            // Unlike the grid adapter, this one also toggles the text view's own visibility,
            // because the last branch hides that view separately.
            holder.countBubbleText.setVisibility(View.VISIBLE);
            holder.countBubbleLayout.setVisibility(View.VISIBLE);
        } else
        {
            holder.countBubbleText.setText("");
            // A recycled row may have shown the count earlier, so both the text and the bubble are
            // reset.
            holder.countBubbleText.setVisibility(View.GONE);
            holder.countBubbleLayout.setVisibility(View.GONE);
        }

        holder.title.setText(mMenuItemList.get(position).getTitle());

        // INVISIBLE, not GONE, keeps the icon's space in the layout. Such rows get the
        // R.color.sc2_dunkelblau_halbtransparent background instead.
        if (mMenuItemList.get(position).getIcon() == null)
        {
            holder.icon.setVisibility(View.INVISIBLE);
            holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.sc2_dunkelblau_halbtransparent));
        } else
        {
            // Reset to transparent because a recycled row may still carry the tinted background of
            // an icon-less item.
            holder.layout.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
            holder.icon.setBackgroundDrawable(mMenuItemList.get(position).getIcon());
            holder.icon.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class ViewHolder
    {
        RelativeLayout layout;
        TextView title;
        ImageView icon;
        LinearLayout countBubbleLayout;
        TextView countBubbleText;
    }
}
