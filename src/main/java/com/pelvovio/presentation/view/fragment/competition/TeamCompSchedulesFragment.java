/*
 * Lays out a linear container for a team's competition schedules and rebuilds it in
 * updateSchedules. refresh posts that work to the UI thread, passing the result of getMySchedules.
 * updateSchedules needs either the provider's section list or its session, and sorts the sections
 * from getSections(1) in their natural order. getTeamId reads the team id from the "id" argument.
 */
package com.pelvovio.presentation.view.fragment.competition;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelvovio.R;
import com.pelvovio.data.bean.competition.ScheduleArrayResp;
import com.pelvovio.data.bean.competition.Section;
import com.pelvovio.data.bean.competition.SectionArrayResp;
import com.pelvovio.data.bean.competition.Session;
import com.torletor.presentation.viewmodel.IViewModel;

import java.util.Collections;
import java.util.List;

public class TeamCompSchedulesFragment extends BaseCompScheduleGroupFragment {
    private LinearLayout mContainer;
    private LinearLayout.LayoutParams mLayoutParams;

    /**
     * Creates the shared child layout params once: full width, fitted height and a dp_10 bottom
     * margin. It requires mContainer to be set.
     */
    private void checkLayoutParam() {
        if (mLayoutParams == null) {
            mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mLayoutParams.bottomMargin = mContainer.getResources().getDimensionPixelSize(R.dimen.dp_10);
        }
    }

    /**
     * Returns null when the fragment has no arguments.
     */
    private String getTeamId() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getString("id");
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
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Unlike the other schedule fragments here, it does not call refresh when the view is
        // created.
        mContainer = (LinearLayout) findViewById(R.id.Container);
    }

    @Override
    public void refresh() {
        // Posting to the UI thread lets refresh be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateSchedules(getMySchedules());
            }
        });
    }

    protected void updateSchedules(ScheduleArrayResp resp) {
        Session session = getSession();
        SectionArrayResp data = getSection();
        // Returns only when both sources are missing. A session alone is enough to get past this
        // check.
        if (data == null && session == null) {
            return;
        }

        if (data != null) {
            List<Section> sections = data.getSections(1);
            int sz = sections == null ? 0 : sections.size();
            if (sz > 0) {
                // Collections.sort sorts in place, so Section must be Comparable. It reorders the
                // very list returned by getSections.
                Collections.sort(sections);
                for (int i = 0; i < sz; i++) {
                    Section item = sections.get(i);
                }
            }
        }
    }
}
