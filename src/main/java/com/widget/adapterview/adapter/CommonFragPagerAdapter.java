/*
 * Serves a fixed array of fragments to a ViewPager, one per page, with optional page titles taken
 * from a parallel array.
 */
package com.widget.adapterview.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * <pre>
 *     desc   : 普通FragmentPagerAdapter实现类
 * </pre>
 */

public class CommonFragPagerAdapter<F extends Fragment> extends FragmentPagerAdapter {
    /**
     * Page order and page count come straight from this array.
     */
    public final F[] Fragments;
    public final String[] Titles;

    public CommonFragPagerAdapter(FragmentManager p_manager,F[] p_items) {
        super(p_manager);
        Fragments = p_items;
        Titles = null;
    }

    public CommonFragPagerAdapter(FragmentManager p_manager, F[] p_items, String[] p_titles) {
        super(p_manager);
        Fragments = p_items;
        Titles = p_titles;
    }

    @Override
    public Fragment getItem(int position) {
        return Fragments[position];
    }

    @Override
    public int getCount() {
        return Fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Without titles the base class default is used; with titles, the array needs an entry for
        // every page index that is requested.
        return (Titles == null) ?  super.getPageTitle(position) : Titles[position];
    }
}
