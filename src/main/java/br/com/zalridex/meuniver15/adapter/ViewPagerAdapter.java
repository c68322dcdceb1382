/*
 * Pager adapter whose page count and titles come from the tab list it was given, while every page
 * is a new empty Fragment. Subclasses only fix the list's item type.
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the page on screen reach resumed.
 */
package br.com.zalridex.meuniver15.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import br.com.zalridex.meuniver15.sliding_tabs.PagerItem;

import java.util.List;

/**
 * One page per tab, titled with the tab's title. The pages are still blank.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    private final List<? extends PagerItem> mTabs;

    public ViewPagerAdapter(FragmentManager fm, List<? extends PagerItem> tabs) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mTabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        return new Fragment();
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabs.get(position).getTitle();
    }
}
