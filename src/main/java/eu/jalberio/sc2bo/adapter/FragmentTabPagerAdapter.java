package eu.jalberio.sc2bo.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

/**
 * Fragments as ViewPager pages with a TabHost tab for each. The TabHost (setup() already called)
 * and the ViewPager are kept in step both ways. Every page stays created, and getItem returns the
 * same fragment instance the pager shows.
 */
public class FragmentTabPagerAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener
{
	private final Context mContext;
	private final FragmentManager mFragmentManager;
	private final TabHost mTabHost;
	private final ViewPager mViewPager;
	private final Class<?>[] mClasses;
	private final Bundle[] mArgs;
	private final Fragment[] mFragments;
	private int mCount = 0;

	/**
	 * @param tabCount the number of tabs that will be added with addTab
	 */
	public FragmentTabPagerAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager, int tabCount)
	{
		super(activity.getSupportFragmentManager());
		mContext = activity;
		mFragmentManager = activity.getSupportFragmentManager();
		mTabHost = tabHost;
		mViewPager = pager;
		mClasses = new Class<?>[tabCount];
		mArgs = new Bundle[tabCount];
		mFragments = new Fragment[tabCount];
		mTabHost.setOnTabChangedListener(this);
		mViewPager.setAdapter(this);
		mViewPager.setOnPageChangeListener(this);
	}

	/**
	 * Adds a tab whose page is a fragment of class clss with the arguments args.
	 *
	 * @param tabId the position of the tab (tabs are added in order 0, 1, ...)
	 */
	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args, int tabId)
	{
		tabSpec.setContent(new TabPagerAdapter.DummyTabFactory(mContext));
		mClasses[tabId] = clss;
		mArgs[tabId] = args;
		mCount++;
		notifyDataSetChanged();
		mViewPager.setOffscreenPageLimit(mCount);
		mTabHost.addTab(tabSpec);
	}

	/**
	 * Returns the page's fragment: created once (or taken over from the fragment manager after a
	 * restore), so it is the instance the pager shows.
	 */
	@Override
	public Fragment getItem(int position)
	{
		if (mFragments[position] == null) {
			// the tag FragmentPagerAdapter gives the fragments it adds
			Fragment fragment = mFragmentManager.findFragmentByTag("android:switcher:" + mViewPager.getId() + ":" + position);
			if (fragment == null) {
				fragment = Fragment.instantiate(mContext, mClasses[position].getName(), mArgs[position]);
			}
			mFragments[position] = fragment;
		}
		return mFragments[position];
	}

	@Override
	public int getCount()
	{
		return mCount;
	}

	public int getCurrentPosition()
	{
		return mViewPager.getCurrentItem();
	}

	public void onTabChanged(String tabId)
	{
		mViewPager.setCurrentItem(mTabHost.getCurrentTab());
	}

	public void onPageSelected(int position)
	{
		TabPagerAdapter.selectTab(mTabHost, position);
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	public void onPageScrollStateChanged(int state)
	{
	}
}
