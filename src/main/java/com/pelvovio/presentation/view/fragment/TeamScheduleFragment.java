/*
 * Shows a team's schedule as a month calendar plus a list of the matches on the selected day.
 * mTargetDate is the single shared Calendar: onCalendarChange moves its year and month and reloads
 * that month, while onCalendarClick moves its day and refilters the list. A schedule result is
 * grouped by day into ScheduleEvent entries in mEventList. These entries feed the calendar's event
 * marks, and updateEventList picks the selected day's matches out of them. Loading starts once the
 * calendar view exists and the fragment resumes.
 */
package com.pelvovio.presentation.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;

import com.norreren.calendar.views.CalendarListener;
import com.pelvovio.R;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.adapter.match.MatchAdapter;
import com.pelvovio.presentation.view.widget.CycleCalendarView;
import com.pelvovio.presentation.viewmodel.ScheduleEvent;
import com.pelvovio.presentation.viewmodel.team.TeamScheduleModel;
import com.pelvovio.presentation.viewmodel.team.TeamScheduleObserver;
import com.torletor.presentation.viewmodel.IViewModel;
import com.widget.adapterview.adapter.ItemClickListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 球队赛程
 */
public class TeamScheduleFragment extends BaseTeamScheduleFragment implements TeamScheduleObserver, CalendarListener, ItemClickListener {

    /**
     * Created once in initData with the team id. Until then, loadEvent does nothing.
     */
    private TeamScheduleModel mModel;
    CycleCalendarView mCalendarView;
    ListView mListView;
    private MatchAdapter mAdapter;

    /**
     * 目前选中的日程的 小日历
     */
    private Calendar mTargetDate;
    /**
     * 当前月的 比赛
     */
    private ArrayList<ScheduleEvent> mEventList = new ArrayList<>();

    /**
     * Shows the empty panel on the UI thread when the match list has no rows. A missing adapter
     * also counts as empty.
     */
    private void checkEmpty() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean empty;

                if (mAdapter == null) {
                    empty = true;
                } else {
                    empty = mAdapter.getCount() == 0;
                }

                showView(R.id.EmptyPanel, empty);
            }
        });
    }

    private void initData() {
        // A null mCalendarView means the view is not yet created. A non-null model stops repeat
        // loads on later resumes.
        if (mModel == null && mCalendarView != null) {
            mModel = new TeamScheduleModel(this, mTeamId);
            loadEvent(mTargetDate);
        }
    }

    private void loadEvent(Calendar target) {
        if (mModel != null) {
            // The model gets a copy of the target date. Later edits to mTargetDate by calendar
            // callbacks therefore cannot change a request already sent.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(target.getTimeInMillis());

            mModel.getSchedule(calendar);
        }
    }

    private void updateEventList(Calendar target) {
        ArrayList<ScheduleEvent> mEventList = this.mEventList;
        MatchAdapter mAdapter = this.mAdapter;

        // The list is cleared first, so a day with no event, or no events loaded at all, leaves it
        // empty.
        mAdapter.removeAll();

        int size = mEventList == null ? 0 : mEventList.size();

        if (size > 0) {
            int year = target.get(Calendar.YEAR);
            int month = target.get(Calendar.MONTH);
            int day = target.get(Calendar.DAY_OF_MONTH);

            // Stops at the first event whose day matches. updateScheduleEvents makes one event per
            // day, so at most one can match.
            for (int index = 0; index < size; index++) {
                ScheduleEvent event = mEventList.get(index);

                if (event.hit(year, month, day)) {
                    if (event.getMatchList() != null) {
                        mAdapter.add(event.getMatchList());
                    }

                    break;
                }
            }
        }

        mAdapter.notifyDataSetChanged();
        checkEmpty();
    }

    private void updateScheduleEvents(List<TeamMatch> list) {
        ArrayList<ScheduleEvent> mEventList = this.mEventList;

        // The list is rebuilt in place, and the same list object is passed to the calendar view
        // below.
        mEventList.clear();

        int size = list == null ? 0 : list.size();

        if (size > 0) {
            SparseArray<ScheduleEvent> map = new SparseArray<>();
            ScheduleEvent event;
            TeamMatch match;
            Calendar daySchedule = Calendar.getInstance();
            int year, month, day;

            for (int index = 0; index < size; index++) {
                match = list.get(index);

                // Matches with status up to 1 are placed by their planned start time, and the rest
                // by their actual start time.
                if (match.getStatus() <= 1) {
                    daySchedule.setTimeInMillis(match.getPlanStartTime());
                } else {
                    daySchedule.setTimeInMillis(match.getStartTime());
                }

                year = daySchedule.get(Calendar.YEAR);
                month = daySchedule.get(Calendar.MONTH);
                day = daySchedule.get(Calendar.DAY_OF_MONTH);
                // The key packs the day as year*10000 + month*100 + day, using Calendar's
                // zero-based month, so month index 2 and day 5 add 205. Month stays below 12 and
                // day below 32, so distinct days never share a key.
                event = map.get(year * 10000 + month * 100 + day);

                if (event == null) {
                    event = new ScheduleEvent(year, month, day);
                    map.put(year * 10000 + month * 100 + day, event);

                    // Events are appended in the order their days first appear in the list, not
                    // sorted by date.
                    mEventList.add(event);
                }

                event.addMatch(match);
            }
        }

        mCalendarView.setDateEvents(mEventList);
        // Reapplies the selected date after the event marks change.
        mCalendarView.setClickDate(mTargetDate);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_team_schedule;
    }

    @Override
    protected IViewModel getViewModel() {
        return mModel;
    }

    @Override
    public void handleItemClick(View v, int p, int id) {
        // 进入赛事详情
        PBNavigator.getInstance().goMatchDetail(getContext(), mAdapter.get(p));
    }

    @Override
    public void onCalendarChange(int year, int month, int day) {
        // 选择不同月后更新日历
        Calendar current = mTargetDate;

        // Only year and month are replaced. The selected day of month is kept, capped at the new
        // month's length.
        int selectedDay = current.get(Calendar.DAY_OF_MONTH);
        // Setting day 1 before changing year and month keeps a late day from rolling into the
        // following month when the fields are recomputed. For example, day 31 moved into a 30-day
        // month ends as 30, not as the 1st of the next month.
        current.set(Calendar.DAY_OF_MONTH, 1);
        current.set(Calendar.YEAR, year);
        current.set(Calendar.MONTH, month);
        current.set(Calendar.DAY_OF_MONTH, Math.min(selectedDay, current.getActualMaximum(Calendar.DAY_OF_MONTH)));

        // Only a month change reloads. loadEvent sends a copy of the updated target.
        loadEvent(current);
    }

    @Override
    public void onCalendarClick(int year, int month, int day) {
        // 展示这天里的比赛列表
        Calendar current = mTargetDate;

        // Year and month stay as the last onCalendarChange left them. Only the day argument is
        // applied before the list is refiltered.
        current.set(Calendar.DAY_OF_MONTH, day);
        updateEventList(current);
    }

    @Override
    public void onExecuteSuccess(int taskId, Object... args) {
        switch (taskId) {
            case TASK_GET_SCHEDULE:

                // args[0] is the match list and args[1] the millis of the requested date. The
                // result is applied only when it is in mTargetDate's current year and month, so a
                // reply for a month the user has since left is dropped. No args clears the
                // calendar events.
                if (args.length > 0) {
                    final List<TeamMatch> list = (List<TeamMatch>) args[0];
                    Calendar requested = Calendar.getInstance();
                    // args[1] is unboxed as a long millis value.
                    requested.setTimeInMillis((long) args[1]);

                    if (requested.get(Calendar.YEAR) == mTargetDate.get(Calendar.YEAR)
                            && requested.get(Calendar.MONTH) == mTargetDate.get(Calendar.MONTH)) {
                        // The schedule is applied on the UI thread because it updates the calendar
                        // view.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateScheduleEvents(list);
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateScheduleEvents(null);
                        }
                    });
                }
                break;
            default:
                super.onExecuteSuccess(taskId, args);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        initData();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mCalendarView = (CycleCalendarView) findViewById(R.id.CalendarView);
        mListView = (ListView) findViewById(R.id.ListView);

        // The target starts at the current moment, and the calendar is set to it once the adapter
        // is ready.
        mTargetDate = Calendar.getInstance();
        mCalendarView.setWeekString(getResources().getStringArray(R.array.WeekName));
        mCalendarView.setListener(this);

        mAdapter = new MatchAdapter();
        // The adapter starts with an empty team map.
        mAdapter.setTeamMap(new HashMap<String, Team>());
        mListView.setAdapter(mAdapter);
        mAdapter.setItemClickListener(this);

        mCalendarView.setDate(mTargetDate);
    }

    @Override
    public void refresh() {
        super.refresh();

        // Reloads the month containing the current target date.
        loadEvent(mTargetDate);
    }
}
