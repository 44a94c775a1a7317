/*
 * Starts background reloads of the current user's teams, team matches and personal match records
 * through PBHttpGate, and announces each outcome as a global event on AppEventHub. The singleton
 * keeps one in-flight flag per kind of refresh, so calls made while that request is pending are
 * ignored. A shared discard flag lets callers drop results that arrive after discard(), and
 * refreshAll clears that flag before starting. Response data is not kept here; listeners react
 * only to the success and fail events.
 */
package com.pelvovio.data.misc;

import com.dortera.transo.event.Event;
import com.pelvovio.app.PBEvent;
import com.pelvovio.data.bean.match.SearchTeamMatchParam;
import com.pelvovio.data.bean.match.SearchTeamMatchRecordParam;
import com.pelvovio.data.bean.match.TeamMatchArrayResp;
import com.pelvovio.data.bean.match.TeamMatchRecordArrayResp;
import com.pelvovio.data.bean.team.SearchTeamParam;
import com.pelvovio.data.bean.team.TeamArrayResp;
import com.pelvovio.data.http.PBHttpGate;
import com.torletor.SocialContext;
import com.torletor.data.bean.http.param.BaseParam;
import com.torletor.data.http.ICallback;
import com.torletor.event.AppEventHub;

public class DataRefreshHelper {
    private static DataRefreshHelper INSTANCE;

    private boolean mRefreshingPersonal;
    private boolean mRefreshingTeam;
    private boolean mRefreshingMatch;
    private boolean mDiscard = false;

    /**
     * Attached to every request param. It answers false while the discard flag is set, and true
     * again once refreshAll has cleared it.
     */
    private final BaseParam.Hook mRequestHook = new BaseParam.Hook() {
        @Override
        public boolean shouldProcessResult(BaseParam param) {
            return !isDiscard();
        }
    };

    private DataRefreshHelper() {
    }

    private void dispatchEvent(int code) {
        Event event = new Event(code);
        AppEventHub.getInstance().dispatch(event);
    }

    public static DataRefreshHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (DataRefreshHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DataRefreshHelper();
                }
            }
        }

        return INSTANCE;
    }

    /**
     * Starts two threads that each call refreshMatch. Because refreshMatch is synchronized and
     * checks mRefreshingMatch, the second call sends no request if the first is still pending.
     */
    public static void main(String[] args) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataRefreshHelper.getInstance().refreshMatch();
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                DataRefreshHelper.getInstance().refreshMatch();
            }
        }).start();
    }

    /**
     * Only sets the flag: requests already sent still complete, and their callbacks clear the
     * in-flight flags but skip the events.
     */
    public void discard() {
        mDiscard = true;
    }

    protected boolean isDiscard() {
        return mDiscard;
    }

    public void refreshAll() {
        // Clearing discard first means results of the three new requests, and of any request still
        // pending, produce events again.
        mDiscard = false;

        refreshTeam();
        refreshMatch();
        refreshPersonalMatch();
    }

    public synchronized void refreshMatch() {
        // Calls made while a match request is out return immediately. Both callbacks clear the
        // flag so that a later call can refresh again.
        if (mRefreshingMatch) {
            return;
        }

        mRefreshingMatch = true;
        String userId = SocialContext.getInstance().getCurrentUserId();

        SearchTeamMatchParam param = new SearchTeamMatchParam();
        param.setRequestHook(mRequestHook);
        param.setUserId(userId);
        // Integer.MAX_VALUE as the limit puts no practical cap on the page size.
        param.setLimit(Integer.MAX_VALUE);

        PBHttpGate.getInstance().searchTeamMatchsByUserId(param, new ICallback<TeamMatchArrayResp>() {
            @Override
            public void onFail(Throwable t) {
                // The flag is reset before the discard check, so a discarded request never blocks
                // later refreshes.
                mRefreshingMatch = false;
                if (isDiscard()) {
                    return;
                }

                dispatchEvent(PBEvent.TYPE_GLOBAL_REFRESH_MATCH_FAIL);
            }

            @Override
            public void onSuccess(TeamMatchArrayResp data) {
                mRefreshingMatch = false;
                if (isDiscard()) {
                    return;
                }

                dispatchEvent(PBEvent.TYPE_GLOBAL_REFRESH_MATCH_SUCCESS);
            }
        });
    }

    public synchronized void refreshPersonalMatch() {
        if (mRefreshingPersonal) {
            return;
        }

        mRefreshingPersonal = true;

        SearchTeamMatchRecordParam param = new SearchTeamMatchRecordParam();
        param.setRequestHook(mRequestHook);
        param.setUserId(SocialContext.getInstance().getCurrentUserId());

        PBHttpGate.getInstance().searchMatchRecords(param, new ICallback<TeamMatchRecordArrayResp>() {
            @Override
            public void onFail(Throwable t) {
                mRefreshingPersonal = false;
                if (isDiscard()) {
                    return;
                }

                dispatchEvent(PBEvent.TYPE_GLOBAL_REFRESH_PERSONAL_MATCH_FAIL);
            }

            @Override
            public void onSuccess(TeamMatchRecordArrayResp data) {
                mRefreshingPersonal = false;
                if (isDiscard()) {
                    return;
                }

                dispatchEvent(PBEvent.TYPE_GLOBAL_REFRESH_PERSONAL_MATCH_SUCCESS);
            }
        });
    }

    public synchronized void refreshTeam() {
        if (mRefreshingTeam) {
            return;
        }

        mRefreshingTeam = true;

        SearchTeamParam param = new SearchTeamParam();
        param.setRequestHook(mRequestHook);
        param.setOffset(0);
        param.setLimit(Integer.MAX_VALUE);
        param.setUserId(SocialContext.getInstance().getCurrentUserId());

        PBHttpGate.getInstance().searchTeamByUserId(param, new ICallback<TeamArrayResp>() {
            @Override
            public void onFail(Throwable t) {
                mRefreshingTeam = false;
                if (isDiscard()) {
                    return;
                }

                dispatchEvent(PBEvent.TYPE_GLOBAL_REFRESH_TEAM_FAIL);
            }

            @Override
            public void onSuccess(TeamArrayResp data) {
                mRefreshingTeam = false;
                if (isDiscard()) {
                    return;
                }

                // Team success is announced only when the result array is non-empty. A null or
                // empty result sends neither a success nor a fail event.
                if (data != null && data.getResult() != null && data.getResult().length > 0) {
                    dispatchEvent(PBEvent.TYPE_GLOBAL_REFRESH_TEAM_SUCCESS);
                }
            }
        });
    }
}
