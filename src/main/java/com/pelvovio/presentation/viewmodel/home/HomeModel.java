/*
 * Drives the home screen: it listens for a kick-out event, starts the login listener, and after a
 * delay runs a chained user check of avatar, then area, then location report. mCheckedUserInfo
 * guards that check: it is set on entry so overlapping calls return early, and cleared on an
 * invalid user or a failure so a later start can retry. The other methods fire one-shot requests
 * for weibo updates, team info and team matches, report bare task ids to the observer and drop
 * their failures. Kick-out notices are moved onto the UI thread before reaching the observer.
 */
package com.pelvovio.presentation.viewmodel.home;

import android.text.TextUtils;

import com.dortera.transo.ICallback;
import com.dortera.transo.ThreadExecutor;
import com.dortera.transo.TransoContext;
import com.dortera.transo.event.Event;
import com.dortera.transo.weibo.IWeiboAgent;
import com.pelvovio.data.bean.match.TeamMatchArrayResp;
import com.pelvovio.data.bean.team.SearchTeamParam;
import com.pelvovio.data.bean.team.TeamArrayResp;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.data.misc.TeamMatchHelper;
import com.pelvovio.data.task.BaseTask;
import com.pelvovio.data.task.CheckAreaTask;
import com.pelvovio.data.task.CheckAvatarTask;
import com.pelvovio.data.task.ReportLocTask;
import com.torletor.SocialContext;
import com.torletor.data.LoginService;
import com.torletor.event.AppEvent;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.viewmodel.BaseViewModel;
import com.torletor.presentation.viewmodel.ITaskObserver;

import java.util.ArrayList;
import java.util.List;

public class HomeModel extends BaseViewModel<HomeModel.IObserver> {

    /**
     * True while the user check runs or after it succeeds; setCheckedUserInfo can change it from
     * outside.
     */
    private boolean mCheckedUserInfo = false;

    /**
     * Registration happens at construction, so a kick-out can arrive before start is ever called.
     */
    public HomeModel(IObserver observer) {
        super(observer);
        // user kicked out event
        AppEventHub.getInstance().register(this, AppEvent.TYPE_KICK_OUT);
    }

    @Override
    public int handle(Event event) {
        switch (event.Type) {
            case AppEvent.TYPE_KICK_OUT:
                // Posts the call so onKickOut runs on the UI thread whatever thread dispatched the
                // event.
                ThreadExecutor.getInstance().executeOnUI(new Runnable() {
                    @Override
                    public void run() {
                        mObserver.onKickOut();
                    }
                });
                break;
            default:
                break;
        }
        // Every event, kick-out included, still goes to the base handler, whose return value is
        // passed back.
        return super.handle(event);
    }

    @Override
    public void start() {
        super.start();
        // Runs on every start, whether or not the user check has already been done.
        LoginService.getInstance().listen();

        // Tested only when scheduling; two starts inside the delay schedule two runs, and the
        // second returns early in checkUserInfo unless the first has already failed and cleared
        // the flag.
        if (!mCheckedUserInfo) {
            ThreadExecutor.getInstance().executeDelay(new Runnable() {
                @Override
                public void run() {
                    checkUserInfo();
                }
            }, 18000L);
        }
    }

    public void checkUserInfo() {
        if (mCheckedUserInfo) {
            return;
        }
        // Set before any async work, so a call arriving while the task chain runs returns at the
        // guard above.
        mCheckedUserInfo = true;

        if (!SocialContext.getInstance().isValidUser()) {
            // Cleared so that a later start can retry once the user is valid.
            mCheckedUserInfo = false;
            mObserver.onExecuteFail(IObserver.TASK_CHECK_USER_INFO,
                    new IllegalStateException("Invalid user"));
            return;
        }

        BaseTask task = new CheckAvatarTask().
                setSuspendWhenError(false);
        // The callback is attached to the avatar task only; the area and location tasks get none
        // here.
        task.setCallback(new BaseTask.ITaskCallback() {
            @Override
            public void onFail(Throwable ex) {
                mCheckedUserInfo = false;
                mObserver.onExecuteFail(IObserver.TASK_CHECK_USER_INFO, ex);
            }

            @Override
            public void onSuccess(Object resp) {
                mCheckedUserInfo = true;
                mObserver.onExecuteSuccess(IObserver.TASK_CHECK_USER_INFO, resp);
            }
        });
        // addNext returns the task it adds, so the chain reads avatar, area, location report, and
        // execute is called on the object returned by the last addNext.
        BaseTask subTask = task.addNext(new CheckAreaTask().setSuspendWhenError(true));
        subTask.addNext(new ReportLocTask()).execute();
    }

    /**
     * Lets callers mark the check done to suppress it, or clear the flag to allow another run.
     */
    public void setCheckedUserInfo(boolean checked) {
        mCheckedUserInfo = checked;
    }

    /**
     * check user's weibo update
     */
    public void checkUpdateWeibo() {
        // The weibo agent calls run on the executor rather than on the caller's thread.
        ThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                IWeiboAgent agent = TransoContext.getInstance().getWeiboAgent();
                agent.getAllWeibos(SocialContext.getInstance().getCurrentUserId(), new ICallback<IWeiboAgent.WeiboIndexResult>() {

                    // Failures are dropped; no event is dispatched and the observer hears nothing.
                    @Override
                    public void onFailed(Throwable throwable, Object o) {

                    }

                    @Override
                    public void onSucceed(IWeiboAgent.WeiboIndexResult weiboIndexResult) {
                        // new weibo status event
                        AppEventHub.getInstance().dispatch(new Event(8000));
                    }
                });

                // No callback is given, so no result of this check comes back here.
                agent.checkUpdateLikeIndex(null);
            }
        });
    }

    public void getTeamInfoById(String teamId) {
        // TextUtils.isEmpty covers null and "", and either returns with no request and no
        // callback.
        if (TextUtils.isEmpty(teamId)) {
            return;
        }
        // Recorded before the request, so the id stays recorded even if the request fails.
        TeamMatchHelper.addMyTeamId(teamId);
        List<String> teamIds = new ArrayList<>();
        teamIds.add(teamId);
        SearchTeamParam param = new SearchTeamParam();
        param.setIds(teamIds);
        PBHttpGate.getInstance().searchTeamById(param, new com.torletor.data.http.ICallback<TeamArrayResp>() {
            @Override
            public void onFail(Throwable throwable) {
            }

            @Override
            public void onSuccess(TeamArrayResp resp) {
                // Only the task id is reported; the response itself is not passed on.
                mObserver.onExecuteSuccess(IObserver.TASK_GET_TEAM_INFO_BY_ID);
            }
        });
    }

    /**
     * only get the matches of a single team.
     */
    public void getMatchInfoById(String teamId) {
        // teamId is not checked here, so whatever is passed, null included, goes into the
        // one-element list.
        List<String> teamIds = new ArrayList<>(1);
        teamIds.add(teamId);
        PBHttpGate.getInstance().searchTeamMatchs(teamIds, new com.torletor.data.http.ICallback<TeamMatchArrayResp>() {
            @Override
            public void onFail(Throwable throwable) {
            }

            @Override
            public void onSuccess(TeamMatchArrayResp teamMatchArrayResp) {
                // An empty or null result produces no callback at all, so the observer hears
                // nothing in that case.
                if (teamMatchArrayResp != null && teamMatchArrayResp.getResult() != null &&
                        teamMatchArrayResp.getResult().length > 0) {
                    mObserver.onExecuteSuccess(IObserver.TASK_GET_MATCH_INFO_BY_ID);
                }
            }
        });
    }

    /**
     * Of these ids, only TASK_GET_MATCH_INFO_BY_ID, TASK_GET_TEAM_INFO_BY_ID and
     * TASK_CHECK_USER_INFO are reported by this class.
     */
    public interface IObserver extends ITaskObserver {
        public static final int TASK_GET_TEAM_INFO = 1;
        public static final int TASK_GET_MATCH_INFO = 2;
        public static final int TASK_GET_PERSONAL_MATCH = 3;
        public static final int TASK_GET_SUMMARY_INFO = 4;
        public static final int TASK_GET_MATCH_INFO_BY_ID = 5;
        public static final int TASK_GET_TEAM_INFO_BY_ID = 6;
        public static final int TASK_CHECK_USER_INFO = 7;

        public void onKickOut();
    }
}
