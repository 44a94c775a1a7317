/*
 * Renders every schedule of a single round as a vertical stack of ScheduleCardView cards. The
 * round and the schedule data come from the BaseCompScheduleFragment accessors. The empty panel is
 * shown whenever the session, the schedules or a valid round is missing, or whenever no card gets
 * added. Clicking a card opens the match detail for its game.
 */
package com.pelvovio.presentation.view.fragment.competition;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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

import java.util.List;

public class PointsScheduleFragment extends BaseCompScheduleFragment {
    private LinearLayout mContainer;
    private LinearLayout.LayoutParams mLayoutParams;

    /**
     * Creates the shared card layout params lazily: full width, fitted height and a dp_10 bottom
     * margin. It depends on mContainer being set.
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
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContainer = (LinearLayout) findViewById(R.id.Container);

        refresh();
    }

    @Override
    public void refresh() {
        // refresh may run before onViewCreated has found the container; it then returns without
        // doing anything.
        if (mContainer == null) {
            return;
        }
        mContainer.removeAllViews();

        ScheduleArrayResp allSchedules = getAllSchedules();
        Session session = getSession();
        int round = getRound();
        // Rounds count from 1, so a round below 1 is treated the same as having no data.
        if (session == null || allSchedules == null || round < 1) {
            showView(R.id.EmptyPanel, true);
            return;
        }

        List<Schedule> schedules = allSchedules.getScheduleByRound(round);
        if (schedules == null || schedules.size() <= 0) {
            showView(R.id.EmptyPanel, true);
            return;
        }

        checkLayoutParam();

        Context context = mContentView.getContext();
        for (final Schedule item : schedules) {
            // Looks up the schedule's section through its target id. The card label depends on
            // whether a section is found.
            Section group = getSectionById(item.getTargetId());

            ScheduleCardView card = new ScheduleCardView(context);
            card.bindData(item, 0);
            String txt = ConvertUtil.getRoundName(context, round);

            TextView groupView = card.GroupView;
            if (group != null) {
                // Without a section the label is just the round name. With one, the group name and
                // the round name are joined through the DividedText format string.
                txt = context.getString(R.string.DividedText, group.getName(), txt);
            }
            groupView.setText(txt);

            mContainer.addView(card, mLayoutParams);

            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cards with no game id ignore clicks.
                    if (!TextUtils.isEmpty(item.getGameId())) {
                        PBNavigator.getInstance().goMatchDetail(getActivity(), item.getGameId());
                    }
                }
            });
        }

        // Hides the empty panel as soon as at least one card was added.
        showView(R.id.EmptyPanel, mContainer.getChildCount() == 0);
    }
}
