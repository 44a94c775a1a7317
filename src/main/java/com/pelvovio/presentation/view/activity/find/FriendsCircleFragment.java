/*
 * Friends-circle page with two child fragments, ChoiceFragment and WeiboFragment, in a ViewPager
 * with a TabLayout. onViewCreated reuses saved children or creates new ones, and it stores them in
 * mFragments in that order. onSessionChange and setUserVisibleHint both depend on that order. The
 * left action-bar image opens SearchTeamOrPlayerActivity with type 2, and the right one opens
 * weibo publishing for the current user.
 */
package com.pelvovio.presentation.view.activity.find;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.pelvovio.R;
import com.pelvovio.presentation.view.fragment.find.ChoiceFragment;
import com.pelvovio.presentation.view.fragment.find.WeiboFragment;
import com.torletor.SocialContext;
import com.torletor.presentation.view.fragment.ActionBarFragmentBase;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.FragmentUtils;
import com.torletor.utils.ISessionSensitive;
import com.torletor.utils.SocialNavigator;
import com.widget.adapterview.adapter.CommonFragPagerAdapter;

/**
 * @remark 好友圈
 */
public class FriendsCircleFragment extends ActionBarFragmentBase implements ISessionSensitive {

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_friends_circle;
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    protected void onActionBarViewClicked(View v) {
        switch (v.getId()) {
            case R.id.IV_Left:
                // Type 2 is the search mode passed to the team-or-player search screen.
                SearchTeamOrPlayerActivity.startActivity(getContext(), 2);
                break;

            case R.id.IV_Right:
                SocialNavigator.getInstance().goPublishWeiboGate(getActivity(), SocialContext.getInstance().getCurrentUserId());
                break;

            default:
                super.onActionBarViewClicked(v);
                break;
        }
    }

    @Override
    public void onSessionChange() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Before onViewCreated, mFragments is null and there is nothing to refresh.
                if (mFragments == null) {
                    return;
                }

                // The casts depend on the order ChoiceFragment, WeiboFragment. Any exception is
                // printed and swallowed, so a refresh that fails does not crash the page.
                try {
                    ((ChoiceFragment) mFragments[0]).onRefresh();
                    ((WeiboFragment) mFragments[1]).refresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mActionBar != null) {
            mActionBar.setTheme(2);
            mActionBar.jumpStatusbar(false);
            mActionBar.setRightImage(R.drawable.ic_take_pic);
            mActionBar.setLeftImage(R.drawable.ic_add_friends);
            ((ImageView) mActionBar.findViewById(R.id.IV_Left)).setColorFilter(0xffffffff);
            ((ImageView) mActionBar.findViewById(R.id.IV_Right)).setColorFilter(0xffffffff);
            mActionBar.setShowTitle(false);
        }

        mViewPager = (ViewPager) findViewById(R.id.ViewPager);
        mTab = (TabLayout) findViewById(R.id.TabLayout);

        FragmentManager fm = getChildFragmentManager();
        // Reuses children that the child fragment manager kept after a restore, so the pages are
        // not duplicated. It returns null when they are not found.
        Fragment[] fragments = FragmentUtils.getSavedFragments(fm, ChoiceFragment.class, WeiboFragment.class);
        if (fragments == null) {
            fragments = new Fragment[]{new ChoiceFragment(), new WeiboFragment()};

            Bundle args = new Bundle();
            args.putString("id", SocialContext.getInstance().getCurrentUserId());
            // fragments has two entries here, so the current user id goes as "id" to index 1, the
            // WeiboFragment.
            fragments[fragments.length > 1 ? 1 : 0].setArguments(args);
        }
        mFragments = fragments;

        CommonFragPagerAdapter adapter = new CommonFragPagerAdapter(fm, fragments, new String[]{"精选", "动态"});
        mViewPager.setAdapter(adapter);
        // The offscreen limit equals the page count, 2. Both pages therefore stay created, and
        // both can be refreshed together in onSessionChange.
        mViewPager.setOffscreenPageLimit(adapter.getCount());
        mTab.setupWithViewPager(mViewPager);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        try {
            if (mActionBar != null) {
                mActionBar.jumpStatusbar(false);
            }
            if (mFragments != null) {
                mFragments[mViewPager.getCurrentItem()].setUserVisibleHint(isVisibleToUser);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private ViewPager mViewPager;
    private TabLayout mTab;
    /**
     * Stays null until onViewCreated, and every reader checks for that null first.
     */
    private Fragment[] mFragments = null;
}
