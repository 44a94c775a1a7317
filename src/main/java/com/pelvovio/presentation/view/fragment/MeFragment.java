/*
 * Builds the personal page. A list view with an empty adapter serves as the container, with an
 * inflated header holding the menu rows and a child UserCardFragment in the banner container.
 * onViewCreated runs initView and then initParams, which registers for app events until onDestroy
 * unregisters. A user info change, or a session change to a valid user, makes the card refresh its
 * user info on the UI thread. Row clicks open the team list, appointments, data, achievement and
 * setting screens.
 */
package com.pelvovio.presentation.view.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dortera.transo.event.Event;
import com.dortera.transo.event.EventHandler;
import com.pelvovio.R;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.utils.PBSPHelper;
import com.pelvovio.presentation.view.activity.data.DataActivity;
import com.pelvovio.presentation.view.activity.own.AchievementActivity;
import com.pelvovio.presentation.view.activity.setting.SettingActivity;
import com.pelvovio.presentation.view.activity.team.TeamListActivity;
import com.torletor.SocialContext;
import com.torletor.event.AppEvent;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.view.adapter.EmptyAdapter;
import com.torletor.presentation.view.fragment.FragmentBase;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.FragmentUtils;
import com.torletor.utils.ISessionSensitive;
import com.widget.pulltorefresh.XListView;

public class MeFragment extends FragmentBase implements EventHandler, ISessionSensitive, XListView.IXListViewListener, View.OnClickListener {
    private RelativeLayout achievement;
    private RelativeLayout mTeamItem;
    private RelativeLayout setting;
    private XListView mListView;
    private UserCardFragment mUserCardFragment;

    @Override
    protected int getLayoutRes() {
        return R.layout.refresh_container;
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    /**
     * A user info change refreshes the card on the UI thread. The know-message event stores false
     * under the new_fan_in_meFrag key. Other registered types take no action here. Always returns
     * 0.
     */
    @Override
    public int handle(Event event) {
        switch (event.Type) {
            case AppEvent.TYPE_USER_INFO_CHANGED:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Non-null here because initView assigns the card before initParams
                        // registers this handler.
                        mUserCardFragment.refreshUserInfo();
                    }
                });
                break;
            case AppEvent.TYPE_KNOW_MSG:
                PBSPHelper.getInstance().putCommit("new_fan_in_meFrag", false);
                break;
        }
        return 0;
    }

    /**
     * Registers this fragment for three event types; onDestroy removes the registration.
     */
    protected void initParams() {
        AppEventHub
                .getInstance()
                .register(this,
                        AppEvent.TYPE_BEI_FOLLOW,
                        AppEvent.TYPE_KNOW_MSG,
                        AppEvent.TYPE_USER_INFO_CHANGED
                );
    }

    protected void initView() {
        View view = mContentView;
        Resources res = view.getResources();
        mListView = (XListView) findViewById(R.id.ListView);
        // A shared empty adapter, so the list shows only its header. Pull to refresh and load more
        // are both switched off, so onRefresh is reached only through onSessionChange.
        mListView.setAdapter(EmptyAdapter.getInstance());
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnableStrictly(false);
        mListView.setXListViewListener(this);
        mListView.addHeaderView(LayoutInflater.from(mListView.getContext()).inflate(R.layout.header_user_own_frag, null));
        View header = findViewById(R.id.HeaderView);
        if (header != null) {
            header.setBackgroundColor(res.getColor(R.color.main_black_bg));
        }

        achievement = (RelativeLayout) view.findViewById(R.id.achievement);
        mTeamItem = (RelativeLayout) view.findViewById(R.id.my_team);
        setting = (RelativeLayout) view.findViewById(R.id.setting);

        FragmentManager fm = getChildFragmentManager();
        // Reuses a card the child fragment manager has kept, so a second card is not added to the
        // container when the view is built again.
        UserCardFragment fragment = FragmentUtils.getSavedFragment(fm, UserCardFragment.class);
        if (fragment != null) {
            mUserCardFragment = fragment;
        } else {
            mUserCardFragment = new UserCardFragment();
            fm.beginTransaction()
                    .add(R.id.Container_Banner, mUserCardFragment)
                    .commit();
        }

        achievement.setOnClickListener(this);
        mTeamItem.setOnClickListener(this);
        setting.setOnClickListener(this);

        findViewById(R.id.Item_Data).setOnClickListener(this);
        findViewById(R.id.Item_MyAppoint).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ignores clicks once the fragment has no activity, since every target needs an activity
        // or context.
        if (getActivity() == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.my_team://我的球队
                // Opens mode 1 of the team list with the current user's id.
                TeamListActivity.startActivity(getContext(), 1, SocialContext.getInstance().getCurrentUserId());
                break;
            case R.id.Item_MyAppoint://我的约球
                PBNavigator.getInstance().goMyAppoint(getActivity(), 1);
                break;
            case R.id.Item_Data:
                startActivity(new Intent(getActivity(), DataActivity.class));
                break;
            case R.id.achievement: //成就
                AchievementActivity.startActivity(getActivity());
                break;
            case R.id.setting: //设置
                SettingActivity.startActivity(getActivity());
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppEventHub.getInstance().unregister(this);
    }

    /**
     * Load more is switched off on this list, so nothing needs to happen here.
     */
    @Override
    public void onLoadMore() {

    }

    /**
     * Refreshes the card and stops the list's indicators only once initView has created the card;
     * before that the call does nothing.
     */
    @Override
    public void onRefresh() {
        if (mUserCardFragment != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mUserCardFragment.refreshUserInfo();
                }
            });
            stopRefreshView();
        }
    }

    @Override
    public void onSessionChange() {
        // Only a valid user triggers a refresh; otherwise the card is left as it is.
        if (SocialContext.getInstance().isValidUser()) {
            onRefresh();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initParams();
    }

    /**
     * Both stop calls are posted through runOnUiThread and use mListView, which initView must
     * already have set.
     */
    protected void stopRefreshView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListView.stopRefresh();
                mListView.stopLoadMore();
            }
        });
    }
}
