/*
 * Shows the knockout schedules of one round as a column of cards. refresh() clears the container,
 * reads the schedule response and round from the arguments and the session from the base, then
 * adds one card per schedule of that round, labelled with its section and round name. Round totals
 * come from the schedule's section when it is found, otherwise from the session. Missing data or
 * an empty round shows the empty panel.
 */
package com.pelvovio.presentation.view.fragment.competition;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelvovio.R;
import com.pelvovio.data.bean.competition.Schedule;
import com.pelvovio.data.bean.competition.ScheduleArrayResp;
import com.pelvovio.data.bean.competition.Section;
import com.pelvovio.data.bean.competition.Session;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.widget.ScheduleCardView;
import com.torletor.presentation.viewmodel.IViewModel;

import java.util.List;

public class OutScheduleFragment extends BaseCompScheduleFragment {

    private LinearLayout mContainer;
    private LinearLayout.LayoutParams mLayoutParams;

    /**
     * Built once on first use and shared by every card added. It needs mContainer set to read the
     * dp_10 margin.
     */
    private void checkLayoutParam() {
        if (mLayoutParams == null) {
            mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mLayoutParams.bottomMargin = mContainer.getResources().getDimensionPixelSize(R.dimen.dp_10);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_linear_container;
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle bundle) {
        super.onViewCreated(rootView, bundle);
        mContainer = (LinearLayout) findViewById(R.id.Container);
        refresh();
    }

    @Override
    public void refresh() {
        // refresh() may run before onViewCreated has found the container, so it returns quietly.
        if (mContainer == null) {
            return;
        }

        // Clearing first keeps repeated refreshes from stacking duplicate cards.
        mContainer.removeAllViews();
        ScheduleArrayResp scheduleArrayResp = getAllSchedules();
        Session session = getSession();
        int round = getRound();

        // Round 0 means the "id" argument was missing.
        if (session == null || scheduleArrayResp == null || round <= 0) {
            showView(R.id.EmptyPanel, true);
            return;
        }

        List<Schedule> schedules = scheduleArrayResp.getScheduleByRound(round);
        if (schedules != null && schedules.size() > 0) {
            checkLayoutParam();
            Context context = mContentView.getContext();

            for (final Schedule item : schedules) {
                int roundCount;
                int currentRound;
                Section section = getSectionById(item.getTargetId());

                // For example, a schedule whose target section is not in the section list takes
                // the session's round count and current round.
                if (section != null) {
                    roundCount = section.getRoundCount();
                    currentRound = section.getCurrentRound();
                } else {
                    roundCount = session.getRoundCount();
                    currentRound = session.getCurrentRound();
                }

                ScheduleCardView view = new ScheduleCardView(context);
                view.bindData(item, 0);
                String round_name = ConvertUtil.getOutRoundName(context, roundCount, currentRound, round);
                // With a section, the DividedText string combines the section name and the round
                // name; without one, only the round name shows.
                view.GroupView.setText(section != null ? context.getString(R.string.DividedText, section.getName(), round_name) : round_name);
                mContainer.addView(view, mLayoutParams);
                // item is final so the listener can capture it. The tap opens match detail only
                // when the schedule has a game id.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(item.getGameId())) {
                            PBNavigator.getInstance().goMatchDetail(getActivity(), item.getGameId());
                        }
                    }
                });
            }

            // One card is added per schedule, so the panel is hidden on this path.
            showView(R.id.EmptyPanel, mContainer.getChildCount() == 0);
        } else {
            showView(R.id.EmptyPanel, true);
        }
    }

}
