/*
 * Feeds a ListView with build orders held as JSC2BuildsBo objects, one row per array element. Each
 * row shows a scaled icon for the build's race, a scaled icon for the opposing races, the title,
 * the author, and a line with difficulty and patch. getDrawableForRace and getDrawableForVersus
 * turn race names into resource drawables. Both scale them through the BuildorderManager made in
 * the constructor, using one shared factor. getItemId returns the row position, while getBoID
 * returns the build order's own id.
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
import eu.jalberio.sc2bo.boio.web.json.sc2builds.JSC2BuildsBo;
import eu.jalberio.sc2bo.utilities.BuildorderManager;

public class BoImportSC2BuildsAdapter extends BaseAdapter {
	private static final String TAG = BoImportSC2BuildsAdapter.class.getSimpleName();
	private JSC2BuildsBo[] mJSC2BuildsBos;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Passed to every getScaledDrawable call, so race and matchup icons all come out at the same
	 * scale.
	 */
	private double scaleFactorIcons = 0.55;
	private Resources res;
	
	/**
	 * Used only to scale the icon drawables.
	 */
	private BuildorderManager boManager;

	public BoImportSC2BuildsAdapter(Context c, JSC2BuildsBo[] jsc2BuildsBos) {
		mContext = c;
		mInflater = LayoutInflater.from(c);

		mJSC2BuildsBos = jsc2BuildsBos;
		boManager = new BuildorderManager(c, c.getAssets());
		
		res = c.getResources();
	}

	@Override
	public int getCount() {
		return mJSC2BuildsBos.length;
	}

	/**
	 * Same element as getItem, but typed, so callers need no cast.
	 */
	public JSC2BuildsBo getJBuildorder(int position) {
		return mJSC2BuildsBos[position];
	}

	@Override
	public Object getItem(int position) {
		return mJSC2BuildsBos[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the ID of the Buildorder for the specified position of the Adapter.
	 * @param position
	 * @return ID of the Buildorder
	 */
	public int getBoID(int position) {
		// Unlike getItemId, which is just the position, this is the id stored in the build order
		// itself.
		return mJSC2BuildsBos[position].getId();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A reused row view is filled again below, because every icon and text is set on each call
		// and no stale build shows through.
		if (view == null) {
			view = mInflater.inflate(R.layout.bo_import_webfrontend_item, null);
		}

		ImageView ivRace = (ImageView) view.findViewById(R.id.bo_import_webfrontend_item_iv_race);
		ImageView ivVersus = (ImageView) view.findViewById(R.id.bo_import_webfrontend_item_iv_versus);
		TextView tvVersus = (TextView) view.findViewById(R.id.bo_import_webfrontend_item_tv_versus);
		TextView tvTitle = (TextView) view.findViewById(R.id.bo_import_webfrontend_item_tv_title);
		TextView tvAuthorSubmitter = (TextView) view.findViewById(R.id.bo_import_webfrontend_item_tv_author_submitter);
		TextView tvUploaded = (TextView) view.findViewById(R.id.bo_import_webfrontend_item_tv_uploaded);
		
		Resources res = mContext.getResources();
		
		// getDrawableForRace returns null for a race other than the three known names, and that
		// clears the race icon's background.
		ivRace.setBackgroundDrawable(getDrawableForRace(mJSC2BuildsBos[position].getRace()));
		ivVersus.setBackgroundDrawable(getDrawableForVersus(mJSC2BuildsBos[position].getVersus()));
		tvVersus.setText(mContext.getString(R.string.boImport_versus));
		
		tvTitle.setText(mJSC2BuildsBos[position].getTitle());
		
		// The text reads as the localized "by" label followed by the author, and the next line
		// follows the pattern "<difficulty label>: value / <patch label>: value".
		tvAuthorSubmitter.setText(mContext.getString(R.string.boImport_by) + " " + mJSC2BuildsBos[position].getAuthor());
		tvUploaded.setText(mContext.getString(R.string.boImport_difficulty) + ": " + mJSC2BuildsBos[position].getDifficulty()
		        + " / " + mContext.getString(R.string.boImport_patch) + ": " + mJSC2BuildsBos[position].getPatch());
		
		return view;
	}

	/**
	 * Returns the Drawable of the provides drawables in res/drawable-*dpi with the given String for the choosen Race.
	 * @param race - Current race
	 * @return resizedDrawable for current race.
	 */
	private Drawable getDrawableForRace(String race) {
		Resources res = mContext.getResources();
		// Stays null unless race exactly matches one of the three names. The comparison is
		// case-sensitive, so "terran" also yields null.
		Drawable d = null;
		
		if(race.equals("Terran"))
		{
			d = boManager.getScaledDrawable(res.getDrawable(R.drawable.ic_terra_selected), scaleFactorIcons);
		}
		else if(race.equals("Protoss"))
		{
			d = boManager.getScaledDrawable(res.getDrawable(R.drawable.ic_toss_selected), scaleFactorIcons);
		}
		else if(race.equals("Zerg")) {
			d = boManager.getScaledDrawable(res.getDrawable(R.drawable.ic_zerg_selected), scaleFactorIcons);
		}
		
		
		return d;
	}
	
	/**
	 * Returns the Drawable mapping to the submitted String.
	 * @param versus
	 * @return resizedDrawable for current versus
	 */
	private Drawable getDrawableForVersus(String versus) {		
		// Each flag records whether its name appears anywhere in the comma-separated list, so the
		// order of names and repeats do not change the result.
		boolean t = false, p = false, z = false, r = false;
		
		// Tokens are not trimmed. "Terran, Zerg" sets only t, because " Zerg" with its leading
		// space matches nothing, and other unknown tokens are skipped as well.
		for(String s : versus.split(","))
		{
			if(s.equals("Terran"))
			{
				t = true;
			}
			else if(s.equals("Protoss"))
			{
				p = true;
			}
			else if(s.equals("Zerg"))
			{
				z = true;
			}
			else if(s.equals("Random"))
			{
				r = true;
			}
		}
		
		// A single race maps to its own icon, and the pairs Terran+Protoss, Terran+Zerg and
		// Protoss+Zerg map to the combined tp, tz and pz icons. Three or four races, and any set
		// that includes Random, map to the random icon. A list with no known name, such as an
		// empty string, maps to the unselected random icon. For example, "Protoss,Zerg" gives pz,
		// while "Terran,Protoss,Zerg" and "Zerg,Random" give the random icon.
		if(t && !p && !z && !r)
		{
			// T
			return boManager.getScaledDrawable(res.getDrawable(R.drawable.ic_terra_selected), scaleFactorIcons);
		}
		else if(t && (p || z || r))
		{
			// T + _
			if(t && p && !z && !r)
			{
				// TP
				return boManager.getScaledDrawable(res.getDrawable(R.drawable.tp), scaleFactorIcons);
			}
			else if(t && !p && z && !r)
			{
				// TZ
				return boManager.getScaledDrawable(res.getDrawable(R.drawable.tz), scaleFactorIcons);
			}
			else if(t && !p && !z && r)
			{
				// TR
				return boManager.getScaledDrawable(res.getDrawable(R.drawable.ic_random_selected), scaleFactorIcons);
			}
			else if(t && p && z && !r)
			{
				// TPZ
				return boManager.getScaledDrawable(res.getDrawable(R.drawable.ic_random_selected), scaleFactorIcons);
			}
			else if(t && p && !z && r)
			{
				// TPR
				return boManager.getScaledDrawable(res.getDrawable(R.drawable.ic_random_selected), scaleFactorIcons);
			}
			else if(t && !p && z && r)
			{
				// TZR
				return boManager.getScaledDrawable(res.getDrawable(R.drawable.ic_random_selected), scaleFactorIcons);
			}
			else if(t && p && z && r)
			{
				// TPZR
				return boManager.getScaledDrawable(res.getDrawable(R.drawable.ic_random_selected), scaleFactorIcons);
			} // end case 'T + _'
		}
		else if(!t && p && !z && !r)
		{
			// P
			return boManager.getScaledDrawable(res.getDrawable(R.drawable.ic_toss_selected), scaleFactorIcons);
		}
		else if(!t && p && (z || r))
		{
			// P + _
			if(!t && p && z && !r)
			{
				// PZ
				return boManager.getScaledDrawable(res.getDrawable(R.drawable.pz), scaleFactorIcons);
			}
			else if(!t && p && !z && r)
			{
				// PR
				return boManager.getScaledDrawable(res.getDrawable(R.drawable.ic_random_selected), scaleFactorIcons);
			}
			else if(!t && p && z && r)
			{
				// PZR
				return boManager.getScaledDrawable(res.getDrawable(R.drawable.ic_random_selected), scaleFactorIcons);
			} // end case 'P + _'
		}
		else if(!t && !p && z && !r)
		{
			// Z
			return boManager.getScaledDrawable(res.getDrawable(R.drawable.ic_zerg_selected), scaleFactorIcons);
		}
		else if(!t && !p && z && r)
		{
			// Z + R
			return boManager.getScaledDrawable(res.getDrawable(R.drawable.ic_random_selected), scaleFactorIcons);
		}
		else if(!t && !p && !z && r)
		{
			// R
			return boManager.getScaledDrawable(res.getDrawable(R.drawable.ic_random_selected), scaleFactorIcons);
		}
		else if(!t && !p && !z && !r)
		{
			// Unknown
			return boManager.getScaledDrawable(res.getDrawable(R.drawable.ic_random_unselected), scaleFactorIcons);
		}

		// else
		return boManager.getScaledDrawable(res.getDrawable(R.drawable.ic_random_unselected), scaleFactorIcons);
	}
}
