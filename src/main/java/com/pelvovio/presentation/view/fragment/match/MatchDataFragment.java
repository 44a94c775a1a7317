/*
 * Shows a match's statistics as a list under a header with team badges, names, colour and tag, and
 * offers score confirmation and a playback button. onViewCreated binds the views, fills the list
 * from an empty MatchStats so the layout appears at once, then initData asks the server for stats.
 * The result is kept in mStats and turned into list items by createDataItem on the UI thread. The
 * playback button is enabled by updatePlaybackView when the records task succeeds. On tap it
 * navigates only once the match, at least one record and mStats are all present; otherwise it
 * requests the missing piece and shows a retry toast.
 */
package com.pelvovio.presentation.view.fragment.match;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.match.GetMatchStatsParam;
import com.pelvovio.data.bean.match.IMatchRecord;
import com.pelvovio.data.bean.match.MatchStats;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.adapter.match.MatchDataItemAdapter;
import com.pelvovio.presentation.viewmodel.match.MatchDataItem;
import com.pelvovio.presentation.viewmodel.match.MatchDetailModel;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.view.widget.CommonDialog;
import com.torletor.utils.glide.GlideUtil;
import com.widget.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：比赛数据
 */
public class MatchDataFragment extends BaseMatchInfoFragment implements View.OnClickListener {

    private XListView mListView;
    /**
     * Created with the fragment, so it exists before the list is bound; updateDataItem replaces
     * its whole contents on each update.
     */
    private MatchDataItemAdapter mAdapter = new MatchDataItemAdapter();
    /**
     * At most one confirmation dialog is kept; hideScoreDialog dismisses and clears it before a
     * new one is built.
     */
    private CommonDialog mScoreDialog;
    private ImageView mHomeBadgeView;
    private ImageView mAwayBadgeView;
    private TextView mCommitScoreBTN;
    private TextView mPlayBTN;
    /**
     * Last stats returned by the server, null until a request succeeds; initData and the playback
     * tap both fetch again while it is null.
     */
    private MatchStats mStats;

    /**
     * A null argument becomes an empty MatchStats, so the converter always gets an object. The
     * home team id, or null when no match is loaded, is passed so ConvertUtil can tell the two
     * sides apart.
     */
    private void createDataItem(MatchStats pStats) {
        MatchStats match = (pStats != null) ? pStats : new MatchStats();
        TeamMatch teamMatch = getMatch();
        String homeId = (teamMatch != null) ? teamMatch.getHomeId() : null;
        List<MatchDataItem> items = ConvertUtil.createDataItems(mListView.getContext(), match, homeId);
        updateDataItem(items);
    }

    /**
     * Without a match id no request is sent and the list is filled from empty stats instead. Both
     * the success and the failure path end by hiding the empty panel.
     */
    private void getStats() {
        String matchId = getMatchId();
        if(TextUtils.isEmpty(matchId)) {
            createDataItem(new MatchStats());
            showView(R.id.EmptyPanel, false);
            return;
        }
        GetMatchStatsParam param = new GetMatchStatsParam();
        param.setGameId(matchId);
        PBHttpGate.getInstance().getMatchStats(param, new ICallback<MatchStats>() {
            @Override
            public void onSuccess(MatchStats pEntity) {
                // Stored before switching threads; the list itself is only touched inside
                // runOnUiThread.
                mStats = pEntity;
                runOnUiThread(()->{showStats(pEntity);});
            }
            @Override
            public void onFail(Throwable pThrowable) {
                // A failed request falls back to empty stats, so the list still shows its
                // placeholder rows and mStats stays null for a later retry.
                runOnUiThread(()->{createDataItem(new MatchStats()); showView(R.id.EmptyPanel, false);});
            }
            void showStats(MatchStats pEntity) {
                createDataItem(pEntity);
                showView(R.id.EmptyPanel, false);
            }
        });
    }

    /**
     * Nulling the field lets the next showCommitScoreDialog build a fresh dialog.
     */
    private void hideScoreDialog() {
        if(mScoreDialog != null) {
            mScoreDialog.dismiss();
            mScoreDialog = null;
        }
    }

    /**
     * Skipped before onViewCreated has bound the list. Otherwise it fetches when the adapter has
     * no items or no stats have been received yet.
     */
    private void initData() {
        if(mListView != null && 
            ((mAdapter.getCount() == 0) || mStats == null)) {
            getStats();
        }
    }

    /**
     * The title shows the match's current score. Confirm sends confirmScore for this match id
     * through the model, and cancel hands over to the provider's edit-score dialog. Nothing is
     * shown when no match is loaded.
     */
    private void showCommitScoreDialog() {
        hideScoreDialog();
        TeamMatch match = getMatch();
        if(match != null) {
            mScoreDialog = new CommonDialog(getActivity())
                    .setContentView(R.layout.dialog_common_confirm)
                    .setText(R.id.title_tv, "主客双方比分为" + match.getScore())
                    .setText(R.id.confirm_tv, "确认比分")
                    .setText(R.id.cancel_tv, "比分有误")
                    .setOnClickListener(new CommonDialog.OnClickListener() {
                        @Override
                        public void onDialogClick(View v, Dialog d) {
                            switch (v.getId()) {
                                case R.id.confirmLayout:
                                    getModel().confirmScore(match.getId());
                                    break;
                                case R.id.cancelLayout:
                                    mMatchProvider.showEditScoreDialog();
                                    break;
                            }
                            // Reached after either branch and for any other clicked id, so every
                            // tap closes the dialog.
                            d.dismiss();
                        }
                    });
            mScoreDialog.show();
        }
    }

    /**
     * Needs bound badge views. Nothing is changed while no match is loaded. A badge is
     * left unchanged when its URL is empty. The score is only written for a finished match, and
     * "VS" is shown when the score is empty.
     */
    private void updateMatch() {
        TeamMatch match = getMatch();
        if(match == null) {
            return;
        }
        Context context = mAwayBadgeView.getContext();
        ImageView badgeView1 = mHomeBadgeView;
        ImageView badgeView2 = mAwayBadgeView;
        TextView scoreView = (TextView)findViewById(R.id.ScoreView);
        TextView tagView = (TextView)findViewById(R.id.MatchTagView);

        if(!TextUtils.isEmpty(match.getHomeBadge())) {
            GlideUtil.displayImage(match.getHomeBadge(), badgeView1);
        }
        if(!TextUtils.isEmpty(match.getAwayBadge())) {
            GlideUtil.displayImage(match.getAwayBadge(), badgeView2);
        }
        // For an unfinished match the score view keeps whatever text it already has.
        if(match.isFinished()) {
            scoreView.setText(TextUtils.isEmpty(match.getScore()) ? "VS" : match.getScore());
        }
        ((TextView)findViewById(R.id.HomeNameView)).setText(match.getHomeName());
        ((TextView)findViewById(R.id.AwayNameView)).setText(match.getAwayName());
        ((ImageView)findViewById(R.id.HomeColorView)).setColorFilter(ConvertUtil.getUniformColor(context, match.getHomeUniform()));
        tagView.setText(ConvertUtil.getDisplayText(context, match.getTag()));

        // The same listeners are also set in onViewCreated; setting them again here changes
        // nothing.
        findViewById(R.id.HomeBadgeLayout).setOnClickListener(this);
        findViewById(R.id.AwayBadgeLayout).setOnClickListener(this);
    }

    /**
     * Without a match, or when hasLocus is false, the button shows the no-playback text and cannot
     * be clicked. Otherwise it is enabled only if a home or away record has a non-empty data URL.
     * For example, two home records without URLs and one away record with a URL give hasData true.
     */
    private void updatePlaybackView() {
        TeamMatch match = getMatch();
        if(match == null || !match.hasLocus()) {
            mPlayBTN.setText(R.string.NoPlaybackData);
            mPlayBTN.setClickable(false);
            mPlayBTN.setActivated(false);
            return;
        }
        MatchDetailModel model = getModel();
        // The model's lists are cast to ArrayList; a null list is skipped below.
        ArrayList<IMatchRecord> homeRecords = ArrayList.class.cast(model.getHomeRecords());
        ArrayList<IMatchRecord> awayRecords = ArrayList.class.cast(model.getAwayRecords());
        ArrayList<IMatchRecord> records = new ArrayList<>();

        if(homeRecords != null) {
            records.addAll(homeRecords);
        }
        if(awayRecords != null) {
            records.addAll(awayRecords);
        }
        boolean hasData = false;
        // Stops at the first record with a URL; once true, hasData stays true.
        for(IMatchRecord iterator : records) {
            hasData |= !TextUtils.isEmpty(iterator.getDataUrl());
            if(hasData) {
                break;
            }
        }
        mPlayBTN.setText(hasData ? "比赛回放" : mPlayBTN.getContext().getString(R.string.NoPlaybackData));
        mPlayBTN.setClickable(hasData);
        mPlayBTN.setActivated(hasData);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_match_data;
    }

    @Override
    public void onClick(View v) {
        MatchDetailModel model = getModel();
        TeamMatch match = getMatch();
        switch(v.getId()) {
            // Tapping the empty panel retries the stats request.
            case R.id.EmptyPanel:
                getStats();
                break;
            case R.id.CommitScoreBTN:
                showCommitScoreDialog();
                break;
            case R.id.HomeBadgeLayout:
                if(match.getHomeId() != null) {
                    PBNavigator.getInstance().goTeamDetail(getActivity(), match.getHomeId());
                }
                break;
            case R.id.AwayBadgeLayout:
                if(match.getAwayId() != null) {
                    PBNavigator.getInstance().goTeamDetail(getActivity(), match.getAwayId());
                }
                break;
            case R.id.PlayBTN:
                ArrayList<IMatchRecord> homeRecords = ArrayList.class.cast(model.getHomeRecords());
                ArrayList<IMatchRecord> awayRecords = ArrayList.class.cast(model.getAwayRecords());
                ArrayList<IMatchRecord> records = new ArrayList<>();
                if(homeRecords != null) {
                    records.addAll(homeRecords);
                }
                if(awayRecords != null) {
                    records.addAll(awayRecords);
                }
                // The ball record, when present, is added after the home and away records;
                // updatePlaybackView does not count it when deciding whether to enable the button.
                if(model.getBallRecord() != null) {
                    records.add(model.getBallRecord());
                }

                // Checked in order: missing match first, then no records, then missing stats. Each
                // gap is requested from its source with the same retry toast. Only when all three
                // are present are match, stats and records passed to the playback screen.
                if(match == null) {
                    model.getMatchInfo(getMatchId());
                    showToast("数据准备中，请稍后重试");
                } else if(records.size() == 0) {
                    model.getRecords();
                    showToast("数据准备中，请稍后重试");
                } else if(mStats == null) {
                    getStats();
                    showToast("数据准备中，请稍后重试");
                } else {
                    PBNavigator.getInstance().goPlaybackMatch(getActivity(), match, mStats, records);
                }
                break;
        }
    }

    @Override
    public void onExecuteSuccess(int pTag, Object... args) {
        super.onExecuteSuccess(pTag, args);
        // Only the records task is handled here. The button refresh is posted with runOnUiThread
        // because it changes views.
        switch(pTag) {
            case TASK_GET_RECORDS:
                runOnUiThread(()->{updatePlaybackView();});
                break;
        }
    }

    @Override
    public void onViewCreated(View pView, @Nullable Bundle pBundle) {
        super.onViewCreated(pView, pBundle);

        mListView = (XListView)findViewById(R.id.ListView);
        // Both pull gestures are turned off, so the list never reloads itself from a drag.
        mListView.setPullLoadEnableStrictly(false);
        mListView.setPullRefreshEnable(false);
        mListView.setAdapter(mAdapter);
        mListView.addHeaderView(LayoutInflater.from(pView.getContext()).inflate(R.layout.header_match, null));

        // An empty footer whose only content is bottom padding of the dp_50 dimension, adding
        // space after the last row.
        LinearLayout bottomLayout = new LinearLayout(pView.getContext());
        bottomLayout.setPadding(0, 0, 0, pView.getResources().getDimensionPixelSize(R.dimen.dp_50));
        mListView.addFooterView(bottomLayout);

        mHomeBadgeView = (ImageView)findViewById(R.id.HomeBadgeView);
        mAwayBadgeView = (ImageView)findViewById(R.id.AwayBadgeView);        
        mCommitScoreBTN = (TextView)findViewById(R.id.CommitScoreBTN);
        mPlayBTN = (TextView)findViewById(R.id.PlayBTN);

        mPlayBTN.setOnClickListener(this);
        mCommitScoreBTN.setOnClickListener(this);
        findViewById(R.id.HomeBadgeLayout).setOnClickListener(this);
        findViewById(R.id.AwayBadgeLayout).setOnClickListener(this);
        // The bottom bar is drawn at 85% opacity.
        findViewById(R.id.BottomBar).setAlpha(0.85F);
        updateMatch();

        createDataItem(new MatchStats());
        showView(R.id.EmptyPanel, false);

        initData();
    }

    /**
     * The adapter is emptied before the new items are added, then redrawn once, so each call
     * replaces the list rather than appending to it.
     */
    public void updateDataItem(List<MatchDataItem> pItemList) {
        MatchDataItemAdapter adapter = mAdapter;
        adapter.removeAll();
        adapter.add(pItemList);
        adapter.notifyDataSetChanged();
    }
}
