/*
 * Loads a team's matches for one calendar month. getSchedule turns any instant within a month into
 * a range from its first to its last millisecond. It tells the observer the task has started, then
 * queries TeamMatchAccess inside a Runnable given to ThreadExecutor and passes the list back along
 * with the requested time. The team id is fixed at construction.
 */
package com.pelvovio.presentation.viewmodel.team;

import android.util.Log;

import com.dortera.transo.ThreadExecutor;
import com.pelvovio.data.DaoAccess.TeamMatchAccess;
import com.pelvovio.data.bean.match.TeamMatch;
import com.torletor.presentation.viewmodel.BaseViewModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class TeamScheduleModel extends BaseViewModel<TeamScheduleObserver> {


    private String mTeamId;

    public TeamScheduleModel(TeamScheduleObserver observer, String teamId) {
        super(observer);
        mTeamId = teamId;
    }

    public void getSchedule(Calendar month) {

        final Calendar start = Calendar.getInstance();
       // The unmodified request time is kept so the success callback can tell which month the
       // result belongs to.
       final long targetTime = month.getTimeInMillis();
        start.setTimeInMillis(targetTime);
        mObserver.onStartExecuting(TeamScheduleObserver.TASK_GET_SCHEDULE);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // For a 30-day month, any day and time maps to day 1 at 00:00:00.000.
        start.set(Calendar.DAY_OF_MONTH, start.getActualMinimum(Calendar.DAY_OF_MONTH));
        final long startTime = start.getTimeInMillis();

        // last millisecond of the month
        start.set(Calendar.DAY_OF_MONTH, start.getActualMaximum(Calendar.DAY_OF_MONTH));
        // From day 30 at midnight, adding a day rolls over to the next month's first midnight, and
        // subtracting 1 ms gives day 30 23:59:59.999.
        start.add(Calendar.DAY_OF_MONTH, 1);
        start.add(Calendar.MILLISECOND, -1);
        final long endTime = start.getTimeInMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
       Log.i("Schedule", "Time range: " + format.format(startTime) + "---" + format.format(endTime));
        ThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<TeamMatch> matchs=TeamMatchAccess.getInstance().getScheduleByTeamId(getTeamId(),startTime,endTime);
                // The reported time is the caller's original instant, not the normalized start.
                mObserver.onExecuteSuccess(TeamScheduleObserver.TASK_GET_SCHEDULE,matchs,targetTime);
            }
        });
    }

    public String getTeamId() {
        return mTeamId;
    }
}
