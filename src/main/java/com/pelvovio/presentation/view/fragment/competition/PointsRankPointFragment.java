/*
 * Shows team rankings by points for the current session, as one titled list block per section of
 * this fragment's group, or a single untitled block for the whole session when there are no
 * sections. refresh clears the container and sends one rank request per section; each LoadCallback
 * adds its block when the response arrives. Two shared counters tie these steps together:
 * mRefreshGeneration drops responses and delayed requests left over from an earlier refresh, and
 * mRequestCounter keeps the loading indicator up until every counted request has finished.
 */
package com.pelvovio.presentation.view.fragment.competition;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dortera.transo.ThreadExecutor;
import com.pelvovio.R;
import com.pelvovio.data.bean.competition.GetTeamRanksParam;
import com.pelvovio.data.bean.competition.Section;
import com.pelvovio.data.bean.competition.SectionArrayResp;
import com.pelvovio.data.bean.competition.Session;
import com.pelvovio.data.bean.competition.TeamRank;
import com.pelvovio.data.bean.competition.TeamRankArrayResp;
import com.pelvovio.data.bean.config.SortType;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.adapter.CompetitionTeamAdapter;
import com.pelvovio.presentation.view.widget.RichListView;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.viewmodel.IViewModel;
import com.widget.adapterview.adapter.ItemClickListener;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Needs the host activity to supply the session through SectionBasedFragment, and needs
 * onViewCreated to have set mContainer before refresh or inflateRank run.
 */
public class PointsRankPointFragment extends SectionBasedFragment {
    private LinearLayout mContainer;
    private LinearLayout.LayoutParams mLayoutParams;

    // Number of pending rank requests; loading is shown while it is above zero.
    private AtomicInteger mRequestCounter = new AtomicInteger(0);

    // Bumped on every refresh; responses from an earlier refresh are not shown.
    private final AtomicInteger mRefreshGeneration = new AtomicInteger(0);

    /**
     * Builds the layout params once and reuses them for every rank block: full width, height
     * fitted to content, and a bottom margin read from dp_10. It reads resources through
     * mContainer, so it only works after onViewCreated.
     */
    private void checkLayoutParam() {
        if (mLayoutParams == null) {
            mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mLayoutParams.bottomMargin = mContainer.getResources().getDimensionPixelSize(R.dimen.dp_10);
        }
    }

    /**
     * Asks for the session's team ranks, sorted descending on "points". The target id is set only
     * for a real section, so a null section requests the whole session. Creating the LoadCallback
     * counts the request before it is sent.
     */
    private void loadRanks(final Session session, Section section) {
        GetTeamRanksParam param = new GetTeamRanksParam();
        param.setSort(SortType.DESC);
        param.setSessionId(session.getId());
        if (section != null) {
            param.setTargetId(section.getId());
        }
        param.setOrder("points");

        PBHttpGate.getInstance().getTeamRanks(param, new LoadCallback(section));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_linear_container;
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    /**
     * Skips a null response, a zero count or a null result array, so empty sections add no block
     * at all. Otherwise each call appends one more block below the ones already shown.
     */
    protected void inflateRank(Section section, TeamRankArrayResp resp) {
        if (resp == null || resp.getCount() == 0 || resp.getResult() == null)
            return;

        Context context = mContainer.getContext();
        checkLayoutParam();

        RichListView view = new RichListView(context);
        view.setBackgroundColor(context.getResources().getColor(R.color.ContentBG));
        view.setShowMoreView(false);
        // A section block is titled with the section name, and the whole-session block has its
        // title hidden.
        if (section != null) {
            view.TitleView.setText(section.getName());
        } else {
            view.setShowTitleView(false);
        }

        // Adds the column title row above the team rows.
        view.ListView.addHeaderView(LayoutInflater.from(context).inflate(R.layout.lt_comp_points_rank_title, null));

        CompetitionTeamAdapter adapter = new CompetitionTeamAdapter().setAsPoints(true);
        adapter.add(Arrays.asList(resp.getResult()));
        view.ListView.setAdapter(adapter);
        // The listener keeps the adapter so that it can turn a clicked position back into its
        // TeamRank.
        adapter.setItemClickListener(new RankClickListener(adapter));

        mContainer.addView(view, mLayoutParams);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContainer = (LinearLayout) findViewById(R.id.Container);

        refresh();
    }

    @Override
    public void refresh() {
        final Session session = getSession();
        // With no session, it returns before clearing, so any blocks already shown stay on screen.
        if (session == null) {
            return;
        }
        mContainer.removeAllViews();
        // The generation is bumped before any request is scheduled. Delayed runnables and
        // callbacks from earlier refreshes then see a different value and do nothing.
        final int generation = mRefreshGeneration.incrementAndGet();

        Section group = getMySection();
        if (group != null) {
            List<Section> sections = SectionArrayResp.getSections(group, 3);
            if (sections != null && sections.size() > 0) {
                for (final Section ct : sections) {
                    // Each section gets its own runnable delayed by 100 ms. For example, with
                    // three sections, three requests go out, unless refresh runs again within that
                    // delay; then the generation check drops all three before they send anything.
                    ThreadExecutor.getInstance().executeDelay(new Runnable() {
                        @Override
                        public void run() {
                            if (generation == mRefreshGeneration.get()) {
                                loadRanks(session, ct);
                            }
                        }
                    }, 100L);
                }
                return;
            }
        }
        // Reached when there is no group or it yields no sections: one whole-session request with
        // a null section.
        loadRanks(session, null);
    }

    /**
     * One instance per request. It records the generation current when it is created, which is the
     * moment the request is sent.
     */
    private class LoadCallback implements ICallback<TeamRankArrayResp> {
        private Section mSection;
        private final int mGeneration;

        public LoadCallback(Section section) {
            mSection = section;
            mGeneration = mRefreshGeneration.get();

            // Only the change from 0 to 1 shows the loading indicator. With three section requests
            // the counter climbs to 3, and only the third completion brings it back to 0.
            if (mRequestCounter.getAndAdd(1) == 0) {
                showLoading();
            }
        }

        @Override
        public void onFail(Throwable cause) {
            showError(cause);
            // A failure also decrements the counter, so loading is hidden once the last request
            // ends, whether it succeeded or failed.
            if (mRequestCounter.addAndGet(-1) == 0) {
                hideLoading();
            }
        }

        @Override
        public void onSuccess(final TeamRankArrayResp teamRankArrayResp) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A stale response is not drawn, but it still decrements the counter below,
                    // because the request was counted whatever its generation.
                    if (mGeneration == mRefreshGeneration.get()) {
                        inflateRank(mSection, teamRankArrayResp);
                    }

                    if (mRequestCounter.addAndGet(-1) == 0) {
                        hideLoading();
                    }
                }
            });
        }
    }

    private class RankClickListener implements ItemClickListener {
        private CompetitionTeamAdapter mAdapter;

        public RankClickListener(CompetitionTeamAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public void handleItemClick(View view, int id, int viewType) {
            TeamRank item = mAdapter.get(id);
            // Rows without a team id do nothing when clicked.
            if (!TextUtils.isEmpty(item.getTeamId())) {
                PBNavigator.getInstance().goTeamDetail(
                        PointsRankPointFragment.this.getActivity(), item.getTeamId());
            }
        }
    }
}
