/*
 * Backs a list of build orders fetched from the web, one row per JBuildorder. The constructor
 * copies the given array into an ArrayList, addData appends more arrays to that same list, and
 * getView reads each entry to fill its row. A row shows a race icon, an opponent icon built from
 * all of the entry's versus values, the title, an author and submitter line, and the timestamp.
 * Both icons pass through BuildorderManager.getScaledDrawable with one shared scale factor. That
 * BuildorderManager is created in the constructor, before any row can be drawn.
 */
package eu.jalberio.sc2bo.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.jalberio.sc2bo.R;
import eu.jalberio.sc2bo.boio.web.json.webdb.JBuildorder;
import eu.jalberio.sc2bo.boio.web.json.webdb.JVersus;
import eu.jalberio.sc2bo.utilities.BuildorderManager;
import eu.jalberio.sc2bo.widgets.ScrollingTextView;

import java.util.ArrayList;

public class BoImportWebFrontendAdapter extends BaseAdapter
{
    private final static String TAG = BoImportWebFrontendAdapter.class.getSimpleName();

    private Context mContext;
    private ArrayList<JBuildorder> mJBuildorders;
    private LayoutInflater mInflater;

    /**
     * Factor passed to every getScaledDrawable call for both the race icon and the versus icon, so
     * changing it resizes both together.
     */
    private double scaleFactorIcons = 0.55;

    private Resources res;
    /**
     * Built once in the constructor and reused by both drawable helpers on every bind.
     */
    private BuildorderManager boManager;

    /**
     * Copies the array element by element, so addData later grows the adapter's own list and not
     * the caller's array. A null array throws in the for-each loop.
     */
    public BoImportWebFrontendAdapter(Context context, JBuildorder[] jBuildorders)
    {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);

        mJBuildorders = new ArrayList<JBuildorder>();
        for (JBuildorder jBuildorder : jBuildorders)
        {
            mJBuildorders.add(jBuildorder);
        }

        boManager = new BuildorderManager(mContext, mContext.getAssets());
        res = mContext.getResources();
    }

    @Override
    public int getCount()
    {
        return mJBuildorders.size();
    }

    /**
     * Typed twin of getItem. Both index the list directly, so a position outside 0..getCount()-1
     * throws.
     */
    public JBuildorder getJBuildorder(int position)
    {
        return mJBuildorders.get(position);
    }

    @Override
    public Object getItem(int position)
    {
        return mJBuildorders.get(position);
    }

    /**
     * Returns the live list, not a copy, so changes the caller makes to it show in the adapter.
     */
    public ArrayList<JBuildorder> getData()
    {
        return mJBuildorders;
    }

    /**
     * Keeps the given list reference itself, so later addData calls append to the caller's list.
     * Neither this nor addData calls notifyDataSetChanged, so a visible list redraws only when the
     * caller triggers it.
     */
    public void setData(ArrayList<JBuildorder> jBuildorders)
    {
        mJBuildorders = jBuildorders;
    }

    public void addData(JBuildorder[] jBuildorders)
    {
        for (JBuildorder jBuildorder : jBuildorders)
        {
            mJBuildorders.add(jBuildorder);
        }
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;

        // A new row is inflated only when no recycled view is passed in. A recycled row keeps its
        // old contents until overwritten, so every field below is set on each call.
        if (v == null)
        {
            v = mInflater.inflate(R.layout.bo_import_webfrontend_item, null);
        }

        ImageView ivRace = (ImageView) v.findViewById(R.id.bo_import_webfrontend_item_iv_race);
        ImageView ivVersus = (ImageView) v.findViewById(R.id.bo_import_webfrontend_item_iv_versus);
        TextView tvVersus = (TextView) v.findViewById(R.id.bo_import_webfrontend_item_tv_versus);
        ScrollingTextView tvTitle = (ScrollingTextView) v.findViewById(R.id.bo_import_webfrontend_item_tv_title);
        TextView tvAuthorSubmitter = (TextView) v.findViewById(R.id.bo_import_webfrontend_item_tv_author_submitter);
        TextView tvUploaded = (TextView) v.findViewById(R.id.bo_import_webfrontend_item_tv_uploaded);

        Resources res = mContext.getResources();

        // A race other than exactly Terran, Protoss or Zerg yields null, which removes the icon's
        // background.
        ivRace.setBackgroundDrawable(getDrawableForRace(mJBuildorders.get(position).getRace()));
        ivVersus.setBackgroundDrawable(getDrawableForVersus(mJBuildorders.get(position).getVersusList()));
        tvVersus.setText(mContext.getString(R.string.boImport_versus));
        tvTitle.setText(mJBuildorders.get(position).getTitle());
        // Joins the localized "by" and "from" strings with the author and submitter using single
        // spaces, for example "<by> Alice <from> Bob".
        tvAuthorSubmitter.setText(mContext.getString(R.string.boImport_by) + " " + mJBuildorders.get(position).getAuthor() + " " + mContext.getString(R.string.boImport_from) + " " +
                mJBuildorders.get(position).getSubmitter());
        tvUploaded.setText(mJBuildorders.get(position).getTimestamp());

        return v;
    }

    /**
     * Compares the exact, case-sensitive race names in turn. A null race throws, because equals is
     * called on it.
     */
    private Drawable getDrawableForRace(String race)
    {
        Resources res = mContext.getResources();

        if (race.equals("Terran"))
            return boManager.getScaledDrawable(res.getDrawable(R.drawable.ic_terra_selected), scaleFactorIcons);
        else if (race.equals("Protoss"))
            return boManager.getScaledDrawable(res.getDrawable(R.drawable.ic_toss_selected), scaleFactorIcons);
        else if (race.equals("Zerg"))
            return boManager.getScaledDrawable(res.getDrawable(R.drawable.ic_zerg_selected), scaleFactorIcons);
        return null;
    }

    /**
     * Reduces the versus entries to four flags, so order and duplicates don't matter and unknown
     * strings are ignored. It then picks one icon per flag combination. A single race gets its own
     * icon, and the pairs T+P, T+Z and P+Z get combined icons. Any combination with Random, or
     * with all three races, gets the selected random icon, and no flags give the unselected random
     * icon. Example: the entries Zerg, Protoss, Zerg set only the P and Z flags and return the pz
     * drawable.
     */
    private Drawable getDrawableForVersus(ArrayList<JVersus> jVersus)
    {
        boolean versusTerran = false;
        boolean versusProtoss = false;
        boolean versusZerg = false;
        boolean versusRandom = false;

        for (JVersus versus : jVersus)
        {
            if (versus.getVersus().equals("Terran"))
                versusTerran = true;
            else if (versus.getVersus().equals("Protoss"))
                versusProtoss = true;
            else if (versus.getVersus().equals("Zerg"))
                versusZerg = true;
            else if (versus.getVersus().equals("Random"))
                versusRandom = true;
        }

        // Each condition fixes all four flags, so no two of them can match at once and their order
        // in the chain doesn't change the result.
        if (versusTerran && (!versusProtoss) && (!versusZerg) && (!versusRandom))   // T
            return boManager.getScaledDrawable(res.getDrawable(R.drawable.ic_terra_selected), scaleFactorIcons);
        else if (versusTerran && versusProtoss && (!versusZerg) && (!versusRandom)) // T + P
            return boManager.getScaledDrawable(res.getDrawable(R.drawable.tp), scaleFactorIcons);
        else if (versusTerran && (!versusProtoss) && versusZerg && (!versusRandom)) // T + Z
            return boManager.getScaledDrawable(res.getDrawable(R.drawable.tz), scaleFactorIcons);
        else if (versusTerran && (!versusProtoss) && (!versusZerg) && versusRandom) // T + R
            return boManager.getScaledDrawable(res.getDrawable(R.drawable.ic_random_selected), scaleFactorIcons);
        else if (versusTerran && versusProtoss && versusZerg && (!versusRandom))    // T + P + Z
            return boManager.getScaledDrawable(res.getDrawable(R.drawable.ic_random_selected), scaleFactorIcons);
        else if (versusTerran && versusProtoss && (!versusZerg) && versusRandom)    // T + P + R
            return boManager.getScaledDrawable(res.getDrawable(R.drawable.ic_random_selected), scaleFactorIcons);
        else if (versusTerran && (!versusProtoss) && versusZerg && versusRandom)    // T + Z + R
            return boManager.getScaledDrawable(res.getDrawable(R.drawable.ic_random_selected), scaleFactorIcons);
        else if (versusTerran && versusProtoss && versusZerg && versusRandom)       // T + P + Z + R
            return boManager.getScaledDrawable(res.getDrawable(R.drawable.ic_random_selected), scaleFactorIcons);
        else if ((!versusTerran) && versusProtoss && (!versusZerg) && (!versusRandom))  // P
            return boManager.getScaledDrawable(res.getDrawable(R.drawable.ic_toss_selected), scaleFactorIcons);
        else if ((!versusTerran) && versusProtoss && versusZerg && (!versusRandom))     // P + Z
            return boManager.getScaledDrawable(res.getDrawable(R.drawable.pz), scaleFactorIcons);
        else if ((!versusTerran) && versusProtoss && (!versusZerg) && versusRandom)     // P + R
            return boManager.getScaledDrawable(res.getDrawable(R.drawable.ic_random_selected), scaleFactorIcons);
        else if ((!versusTerran) && (versusProtoss) && versusZerg && versusRandom)      // P + Z + R
            return boManager.getScaledDrawable(res.getDrawable(R.drawable.ic_random_selected), scaleFactorIcons);
        else if ((!versusTerran) && (!versusProtoss) && versusZerg && (!versusRandom))  // Z
            return boManager.getScaledDrawable(res.getDrawable(R.drawable.ic_zerg_selected), scaleFactorIcons);
        else if ((!versusTerran) && (!versusProtoss) && versusZerg && versusRandom)     // Z + R
            return boManager.getScaledDrawable(res.getDrawable(R.drawable.ic_random_selected), scaleFactorIcons);
        else if ((!versusTerran) && (!versusProtoss) && (!versusZerg) && versusRandom)  // R
            return boManager.getScaledDrawable(res.getDrawable(R.drawable.ic_random_selected), scaleFactorIcons);
        else if ((!versusTerran) && (!versusProtoss) && (!versusZerg) && (!versusRandom))    // ALL unselected
            return boManager.getScaledDrawable(res.getDrawable(R.drawable.ic_random_unselected), scaleFactorIcons);
        else
            return boManager.getScaledDrawable(res.getDrawable(R.drawable.ic_random_unselected), scaleFactorIcons);
    }
}
