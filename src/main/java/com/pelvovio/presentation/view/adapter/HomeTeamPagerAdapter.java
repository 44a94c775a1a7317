/*
 * Pages a list of teams as HomeTeamFragment.TeamItem views inside a PagerAdapter container. Page
 * views are cached in mPages by position and reused when that position is instantiated again. Each
 * reuse refreshes the page with that position's team and a click listener that reports the view
 * and the position. getItemPosition returns POSITION_NONE for every page, so after
 * notifyDataSetChanged the pages are recreated and rebound from mData.
 */
package com.pelvovio.presentation.view.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.pelvovio.data.bean.team.Team;
import com.pelvovio.presentation.view.fragment.home.HomeTeamFragment;

import java.util.ArrayList;
import java.util.List;

public class HomeTeamPagerAdapter extends PagerAdapter {
    private List<Team> mData;
    private List<View> mPages;
    private OnItemClickListener mListener;

    public HomeTeamPagerAdapter(List<Team> data, OnItemClickListener l) {
        super();
        mData = data;
        // The size is only an initial capacity: the list starts empty and grows as pages are
        // instantiated. It does need a non-null data list.
        mPages = new ArrayList<>(mData.size());
        mListener = l;
    }

    private View createView(ViewGroup container, final int position) {
        HomeTeamFragment.TeamItem item;
        // The new page is stored at index position. Positions not yet instantiated hold null.
        if (position >= mPages.size() || mPages.size() == 0) {
            item = new HomeTeamFragment.TeamItem(container.getContext());
            // Padding with nulls keeps the list index equal to the position. For example,
            // instantiating position 2 first on an empty list adds null, null and then the item at
            // index 2.
            while (mPages.size() < position) {
                mPages.add(null);
            }
            mPages.add(item);
        } else {
            // A cached page is reused; a null slot is padding and gets a new item.
            item = (HomeTeamFragment.TeamItem) mPages.get(position);
            if (item == null) {
                item = new HomeTeamFragment.TeamItem(container.getContext());
                mPages.set(position, item);
            }
        }
        item.setData(mData.get(position));
        final HomeTeamFragment.TeamItem finalTeamItem = item;
        // The listener is replaced on every instantiate, so it captures this call's position.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onItemClick(finalTeamItem, position);
                }
            }
        });
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is taken from the passed object.
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager destroy and re-instantiate each page on a data
        // change, which is how a list passed to setData reaches pages already shown.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createView(container, position);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Only swaps the list reference; pages already shown pick it up after notifyDataSetChanged.
     */
    public void setData(List<Team> data) {
        mData = data;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }
}
