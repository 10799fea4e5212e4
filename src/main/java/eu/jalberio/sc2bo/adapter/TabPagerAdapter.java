package eu.jalberio.sc2bo.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import eu.jalberio.sc2bo.R;

import java.util.ArrayList;

/**
 * Views as ViewPager pages with a TabHost tab for each. The TabHost (setup() already called) and
 * the ViewPager are kept in step both ways: a tab change shows the page, a page change selects
 * the tab. The adapter sets itself as the pager's adapter and page change listener; a caller that
 * installs its own page change listener forwards onPageSelected.
 */
public class TabPagerAdapter extends PagerAdapter implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener
{
	private final Context mContext;
	private final TabHost mTabHost;
	private final ViewPager mViewPager;
	private final ArrayList<View> mViews;

	/**
	 * @param numViews the number of pages that will be added with setupTab; all of them stay created
	 */
	public TabPagerAdapter(Context context, TabHost tabHost, ViewPager viewPager, int numViews)
	{
		mContext = context;
		mTabHost = tabHost;
		mViewPager = viewPager;
		mViews = new ArrayList<View>(numViews);
		mTabHost.setOnTabChangedListener(this);
		mViewPager.setAdapter(this);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setOffscreenPageLimit(Math.max(1, numViews));
	}

	/**
	 * Adds a page and its tab; the tab shows the title, which is also the tab's tag.
	 */
	public void setupTab(View view, String title)
	{
		mViews.add(view);
		notifyDataSetChanged();

		View indicator = LayoutInflater.from(mTabHost.getContext()).inflate(R.layout.bo_tab_bg, null);
		TextView tv = (TextView) indicator.findViewById(R.id.bo_tabs_text);
		tv.setText(title);
		indicator.findViewById(R.id.bo_tabs_icon).setVisibility(View.GONE);

		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(title).setIndicator(indicator);
		tabSpec.setContent(new DummyTabFactory(mContext));
		mTabHost.addTab(tabSpec);
	}

	/**
	 * Selects the tab (and so the page); an index without a tab is ignored.
	 */
	public void setCurrentTab(int index)
	{
		if (index >= 0 && index < mViews.size()) {
			mTabHost.setCurrentTab(index);
		}
	}

	public int getCurrentPosition()
	{
		return mViewPager.getCurrentItem();
	}

	@Override
	public int getCount()
	{
		return mViews.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		View view = mViews.get(position);
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	public void onTabChanged(String tabId)
	{
		mViewPager.setCurrentItem(mTabHost.getCurrentTab());
	}

	public void onPageSelected(int position)
	{
		selectTab(mTabHost, position);
	}

	/**
	 * Selects the tab of a page without letting the tab widget take the focus away from the page.
	 */
	static void selectTab(TabHost tabHost, int position)
	{
		TabWidget widget = tabHost.getTabWidget();
		int oldFocusability = widget.getDescendantFocusability();
		widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		tabHost.setCurrentTab(position);
		widget.setDescendantFocusability(oldFocusability);
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	public void onPageScrollStateChanged(int state)
	{
	}

	/**
	 * The TabHost needs content for each tab; the pages are shown by the ViewPager, so the tabs
	 * get an empty view.
	 */
	static class DummyTabFactory implements TabHost.TabContentFactory
	{
		private final Context mContext;

		public DummyTabFactory(Context context)
		{
			mContext = context;
		}

		public View createTabContent(String tag)
		{
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}
}
