/*
 * Shows the knockout schedules that target one section, grouped by round; when the user has no
 * section it uses target id 0. The schedule response comes from the "extra_data" argument, and the
 * section and session come from the base. refresh() sorts the matching schedules, buckets them by
 * round, then adds a titled block per round holding one card per schedule. Tapping a card opens
 * its match when it has a game id.
 */
package com.pelvovio.presentation.view.fragment.competition;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.competition.Schedule;
import com.pelvovio.data.bean.competition.ScheduleArrayResp;
import com.pelvovio.data.bean.competition.Section;
import com.pelvovio.data.bean.competition.Session;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.widget.ScheduleCardView;
import com.torletor.presentation.viewmodel.IViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PointsRankOutFragment extends SectionBasedFragment {

    private LinearLayout mContainer;
    private LinearLayout.LayoutParams mLayoutParams;

    /**
     * Built once and reused for both the round blocks and the cards inside them. It needs
     * mContainer set.
     */
    private void checkLayoutParam() {
        if (mLayoutParams == null) {
            mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mLayoutParams.bottomMargin = mContainer.getResources().getDimensionPixelSize(R.dimen.dp_10);
        }
    }

    /**
     * PointsRankOutGroupFragment stores the schedules under "extra_data" and the section under
     * "data" for its pages.
     */
    private ScheduleArrayResp getAllSchedules() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            return bundle.getParcelable("extra_data");
        }

        return null;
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
        // Skips calls made before onViewCreated has found the container.
        if (mContainer == null) {
            return;
        }

        mContainer.removeAllViews();
        Section section = getMySection();
        ScheduleArrayResp scheduleArrayResp = getAllSchedules();
        Session session = getSession();

        // No section is needed here, but the session is, because it supplies the round totals when
        // there is no section.
        if (session == null || scheduleArrayResp == null) {
            showView(R.id.EmptyPanel, true);
            return;
        }

        // For example, section id 12 keeps only schedules whose target id is 12.
        List<Schedule> list = section == null ? scheduleArrayResp.getScheduleByTargetId(0) : scheduleArrayResp.getScheduleByTargetId(section.getId());
        if (list != null && list.size() > 0) {
            showView(R.id.EmptyPanel, false);
            checkLayoutParam();
            // Sorting before bucketing keeps each round's list in Schedule's natural order.
            Collections.sort(list);
            Context context = mContainer.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            // 按轮次分组
            SparseArray<List<Schedule>> array = new SparseArray<>();
            for (Schedule item : list) {
                List<Schedule> l = array.get(item.getRound());
                if (l == null) {
                    l = new ArrayList<>();
                    array.put(item.getRound(), l);
                }
                l.add(item);
            }

            int roundCount = section != null ? section.getRoundCount() : session.getRoundCount();
            int currentRound = section != null ? section.getCurrentRound() : session.getCurrentRound();
            int count = array.size();
            // SparseArray keeps its keys ascending, so round blocks appear from the lowest round
            // up. For example, rounds 3 and 1 show round 1 first.
            for (int i = 0; i < count; ++i) {
                int round = array.keyAt(i);
                // The block title uses the knockout round name built from round count and current
                // round, while each card below uses the plain round name.
                String roundTitle = ConvertUtil.getOutRoundName(context, roundCount, currentRound, round);
                // Inflated without a parent, so its sizing comes from mLayoutParams when it is
                // added.
                View logicView = inflater.inflate(R.layout.item_competition_schedules, null);
                TextView tv = (TextView) logicView.findViewById(R.id.TitleView);
                tv.setText(roundTitle);
                LinearLayout ll = (LinearLayout) logicView.findViewById(R.id.Container);
                mContainer.addView(logicView, mLayoutParams);

                List<Schedule> sl = array.get(round);
                for (final Schedule item : sl) {
                    ScheduleCardView view = new ScheduleCardView(context);
                    // Cards go into the block's own container, not into mContainer.
                    ll.addView(view, mLayoutParams);
                    view.bindData(item, 0);
                    String round_name = ConvertUtil.getRoundName(context, round);
                    view.GroupView.setText(section != null ? context.getString(R.string.DividedText, section.getName(), round_name) : round_name);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(item.getGameId())) {
                                PBNavigator.getInstance().goMatchDetail(getActivity(), item.getGameId());
                            }
                        }
                    });
                }
            }
        } else {
            showView(R.id.EmptyPanel, true);
        }
    }

}
