/*
 * Feeds a main-menu grid from a list of ListViewMenuItem and reuses cells through a ViewHolder
 * kept in each view's tag. The item whose id equals menuImportID is the one that can show a count.
 * The first time it is bound after construction with loadNewBoCount true, one background fetch of
 * the new build-order count starts through IOManager. The result is cached in mNewBoCount and
 * marked by newBoCountLoaded, and later binds show the cached number in a count bubble. Every
 * other cell has its bubble cleared and hidden.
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
import android.widget.TextView;

import eu.jalberio.sc2bo.R;
import eu.jalberio.sc2bo.boio.IOManager;
import eu.jalberio.sc2bo.objects.ListViewMenuItem;

import java.util.ArrayList;

public class MainGridViewMenuAdapter extends BaseAdapter
{
    private Context mContext;
    private ArrayList<ListViewMenuItem> mMenuItemList;
    private LayoutInflater mInflater;
    /**
     * Id of the one menu item that can show the count bubble, compared with each item's getId in
     * getView.
     */
    private int menuImportID;
    /**
     * True until the fetch has started; it is cleared right after execute, so later binds start no
     * second task.
     */
    private boolean loadNewBoCount;
    private String mNewBoCount;
    /**
     * Set only in onPostExecute. While the fetch runs, both flags are false, so the import cell
     * falls into the last branch and its bubble stays hidden.
     */
    private boolean newBoCountLoaded = false;

    public MainGridViewMenuAdapter(Context context, ArrayList<ListViewMenuItem> menuItemList, int menuImportID, boolean loadNewBoCount)
    {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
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
     * Returns the boxed position, not the menu item; getMenuItem gives the item.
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

        // A new cell has its child views looked up once and kept in the holder, and a recycled
        // cell takes the holder back from its tag.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.main_gridview_item, null);

            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.main_gridview_text);
            holder.icon = (ImageView) convertView.findViewById(R.id.main_gridview_icon);
            holder.countBubbleLayout = (LinearLayout) convertView.findViewById(R.id.main_gridview_countbubble_layout);
            holder.countBubbleText = (TextView) convertView.findViewById(R.id.main_gridview_countbubble_text);
            convertView.setTag(holder);

        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(mMenuItemList.get(position).getTitle());

        // A null icon hides both the icon and the title, leaving an empty cell.
        if (mMenuItemList.get(position).getIcon() == null)
        {
            holder.icon.setVisibility(View.GONE);
            holder.title.setVisibility(View.GONE);
        } else
        {
            holder.icon.setBackgroundDrawable(mMenuItemList.get(position).getIcon());
            holder.icon.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.VISIBLE);
        }

        if ((mMenuItemList.get(position).getId() == menuImportID) && (loadNewBoCount))
        {
            // onPreExecute and onPostExecute run on the UI thread and write to the captured
            // holder, while doInBackground only asks IOManager for the count.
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
                    IOManager ioManager = new IOManager();
                    return ioManager.getNewBoCount(mContext);
                }

                @Override
                protected void onPostExecute(Integer result)
                {
                    mNewBoCount = result.toString();
                    holder.countBubbleText.setText(mNewBoCount);
                    holder.countBubbleLayout.setVisibility(View.VISIBLE);
                    // Set before the rebind below, so binds show the cached count without fetching
                    // again.
                    newBoCountLoaded = true;
                    // The captured row may show another item by now: rebinding the rows puts the
                    // count on the import item and clears it from any other.
                    notifyDataSetChanged();
                }
            };
            // doInBackground never reads this string argument.
            getNewBoCount.execute("");
            loadNewBoCount = false;
        } else if ((mMenuItemList.get(position).getId() == menuImportID) && (newBoCountLoaded))
        {
            holder.countBubbleText.setText(mNewBoCount);
            holder.countBubbleLayout.setVisibility(View.VISIBLE);
        } else
        {
            // A recycled cell may have been the import cell before, so its bubble text and
            // visibility are reset here.
            holder.countBubbleText.setText("");
            holder.countBubbleLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder
    {
        TextView title;
        ImageView icon;
        LinearLayout countBubbleLayout;
        TextView countBubbleText;
    }
}
