/*
 * Shows the current user's avatar, match count and total range from a MatchSummary loaded over
 * HTTP. The summary is requested on resume and whenever the fragment becomes visible to the user,
 * but only until one has been stored and only after the views exist. A loading flag stops
 * overlapping requests, and the response is applied on the UI thread. A user-info-changed event
 * from AppEventHub redraws the avatar alone.
 */
package com.pelvovio.presentation.view.fragment.home;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortera.transo.event.Event;
import com.dortera.transo.event.EventHandler;
import com.pelvovio.R;
import com.pelvovio.data.bean.others.MatchSummary;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.view.activity.match.StatisticsActivity;
import com.torletor.SocialContext;
import com.torletor.data.http.ICallback;
import com.torletor.event.AppEvent;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.view.fragment.BaseFragment;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.glide.GlideUtil;

public class HomePersonalFragment extends BaseFragment implements View.OnClickListener,EventHandler {

    private TextView mDistance;
    private TextView mMatchTime;
    private ImageView mAvatar;

    private MatchSummary mSummary;
    /**
     * Set under a lock before a request starts and cleared in both callbacks, so only one summary
     * request runs at a time.
     */
    private boolean mLoading = false;

    private void initData() {
        // setUserVisibleHint can fire before initView has run, so a null mAvatar means the views
        // are not ready and nothing is loaded yet.
        if(mSummary == null && mAvatar != null){
            getSummaryDetailInfo();
        }
    }

    private void setAvatar() {
        String avatar = SocialContext.getInstance().getCurrentUser().getAvatar();
        GlideUtil.displayImage(avatar, mAvatar);
    }

    /**
     * The summary is stored even when it is null, which leaves mSummary empty so the next resume
     * or visibility change requests it again.
     */
    private void updateSummary(MatchSummary summary) {
        mSummary = summary;
        if( summary == null )
            return;

        setAvatar();
        // Match count is shown as a plain integer, for example 12 shows "12"; total range is
        // formatted by convertM.
        mMatchTime.setText(String.format("%d", summary.getMatchCount()));
        mDistance.setText(ConvertUtil.convertM(summary.getTotalRange()));
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_home_personal;
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initView() {
        findViewById(R.id.personalData_ll).setOnClickListener(this);
        mAvatar = (ImageView) findViewById(R.id.avatar_iv);
        mDistance = (TextView) findViewById(R.id.distance_tv);
        mMatchTime = (TextView) findViewById(R.id.matchTime_tv);
        // Registered here and removed in onDestroy, so avatar updates arrive only while the views
        // exist.
        AppEventHub.getInstance().register(this, AppEvent.TYPE_USER_INFO_CHANGED);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.personalData_ll:
                startActivity(new Intent(getContext(), StatisticsActivity.class));
                break;
        }
    }

    @Override
    public int handle(Event event) {
        switch (event.Type){
            case AppEvent.TYPE_USER_INFO_CHANGED:
                setAvatar();
                break;
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppEventHub.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loading is tried only when the fragment becomes visible, not when it is hidden.
        if (isVisibleToUser) {
            initData();
        }
    }

    public void getSummaryDetailInfo() {
        // Checking and setting the flag inside one lock stops two callers from both seeing false
        // and starting two requests.
        synchronized (HomePersonalFragment.this) {
            if (mLoading) {
                return;
            } else {
                mLoading = true;
            }
        }

        final String userId = SocialContext.getInstance().getCurrentUserId();
        PBHttpGate.getInstance().getSummaryInfo(userId, new ICallback<MatchSummary>() {

            @Override
            public void onSuccess(final MatchSummary summary) {
                // The callback may run off the main thread, so the view update is posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateSummary(summary);
                    }
                });

                // Cleared right after posting, possibly before updateSummary has run on the UI
                // thread.
                mLoading = false;
            }

            @Override
            public void onFail(Throwable t) {
                mLoading = false;
            }
        });
    }
}
