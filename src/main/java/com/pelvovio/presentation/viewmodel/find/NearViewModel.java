/*
 * Fetches nearby or recommended teams, users or sites, with the kind fixed at construction by
 * mType. Both request methods choose the resource string, callback and response class from mType
 * and hand them to PBHttpGate; each inner callback turns the result array into a list and reports
 * it under its own task id. A type other than TYPE_NEAR_TEAM or TYPE_NEAR_USER, TYPE_NEWR_SITE or
 * any unknown value alike, is treated as a site request. No results are kept, and a null or empty
 * array becomes a success callback with no data.
 */
package com.pelvovio.presentation.viewmodel.find;

import com.pelvovio.data.bean.others.SearchRecommendParam;
import com.pelvovio.data.bean.place.SiteArrayResp;
import com.pelvovio.data.bean.team.TeamArrayResp;
import com.pelvovio.data.http.PBHttpGate;
import com.torletor.data.bean.http.param.BaseParam;
import com.torletor.data.bean.user.UserArrayResp;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.viewmodel.ITaskObserver;
import com.torletor.presentation.viewmodel.IViewModel;

import java.util.Arrays;

public class NearViewModel implements IViewModel {

    private NearTeamObserver mObserver;
    /**
     * The TYPE_ values are what mType is compared against; KEY_TYPE is not read anywhere in this
     * class.
     */
    public static final String KEY_TYPE = "near_type";
    public static final int TYPE_NEAR_TEAM = 1;
    public static final int TYPE_NEAR_USER = 2;
    public static final int TYPE_NEWR_SITE = 3;

    /**
     * Set once in the constructor, so a single instance only ever asks for one kind of item.
     */
    private int mType;

    public NearViewModel(NearTeamObserver observer, int type) {
        this.mObserver = observer;
        this.mType = type;
    }

    @Override
    public void start() {

    }

    // nearby teams, users or sites, depending on the type
    public void getNearInfoIds(String loc, BaseParam param) {
        // Example: with type 2 the call sends "user", a UserCallBack and UserArrayResp.class, and
        // the result arrives under TASK_NEAR_USER.
        if (TYPE_NEAR_TEAM == mType) {
            PBHttpGate.getInstance().searchLocationInfo(loc, "team", param, new TeamCallback(), TeamArrayResp.class);
        } else if (TYPE_NEAR_USER == mType) {
            PBHttpGate.getInstance().searchLocationInfo(loc, "user", param, new UserCallBack(), UserArrayResp.class);
        } else {
            PBHttpGate.getInstance().searchLocationInfo(loc, "site", param, new SiteCallBack(), SiteArrayResp.class);
        }
    }

    // get recommended teams, users or sites, depending on the type
    public void getRecommendInfo(SearchRecommendParam param) {
        // Same dispatch as getNearInfoIds, and the same callbacks report, so nearby and
        // recommended results share task ids and the observer cannot tell them apart by id.
        if (TYPE_NEAR_TEAM == mType) {
            PBHttpGate.getInstance().getRecommendInfo(param, new TeamCallback(), TeamArrayResp.class);
        } else if (TYPE_NEAR_USER == mType) {
            PBHttpGate.getInstance().getRecommendInfo(param, new UserCallBack(), UserArrayResp.class);
        } else {
            PBHttpGate.getInstance().getRecommendInfo(param, new SiteCallBack(), SiteArrayResp.class);
        }
    }

    @Override
    public void stop() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }

    public interface NearTeamObserver extends ITaskObserver {
        public static final int TASK_NEAR_TEAM = 1202;
        public static final int TASK_NEAR_USER = 1203;
        public static final int TASK_NEAR_IDS = 1204;
        public static final int TASK_NEAR_SITE = 1205;
    }

    /**
     * Serves both nearby and recommended team requests, reporting success and failure under
     * TASK_NEAR_TEAM.
     */
    private class TeamCallback implements ICallback<TeamArrayResp> {

        @Override
        public void onFail(Throwable error) {
            mObserver.onExecuteFail(NearTeamObserver.TASK_NEAR_TEAM, error);
        }

        @Override
        public void onSuccess(TeamArrayResp resp) {
            // A null array is tested first, so length is read only on a real array.
            if (resp.getResult() == null || resp.getResult().length <= 0) {
                mObserver.onExecuteSuccess(NearTeamObserver.TASK_NEAR_TEAM);
                return;
            }
            // The list is a fixed-size view over the response array, passed with the response's
            // count and total.
            mObserver.onExecuteSuccess(NearTeamObserver.TASK_NEAR_TEAM, Arrays.asList(resp.getResult()), resp.getCount(), resp.getTotal());
        }


    }

    /**
     * Same shape as TeamCallback, reporting under TASK_NEAR_USER.
     */
    private class UserCallBack implements ICallback<UserArrayResp> {

        @Override
        public void onFail(Throwable error) {
            mObserver.onExecuteFail(NearTeamObserver.TASK_NEAR_USER, error);
        }

        @Override
        public void onSuccess(UserArrayResp resp) {
            if (resp.getResult() == null || resp.getResult().length <= 0) {
                mObserver.onExecuteSuccess(NearTeamObserver.TASK_NEAR_USER);
                return;
            }
            mObserver.onExecuteSuccess(NearTeamObserver.TASK_NEAR_USER, Arrays.asList(resp.getResult()), resp.getCount(), resp.getTotal());
        }


    }

    /**
     * Same shape as TeamCallback, reporting under TASK_NEAR_SITE; it also serves every type not
     * matched as team or user.
     */
    private class SiteCallBack implements ICallback<SiteArrayResp> {

        @Override
        public void onFail(Throwable error) {
            mObserver.onExecuteFail(NearTeamObserver.TASK_NEAR_SITE, error);
        }

        @Override
        public void onSuccess(SiteArrayResp resp) {
            if (resp.getResult() == null || resp.getResult().length <= 0) {
                mObserver.onExecuteSuccess(NearTeamObserver.TASK_NEAR_SITE);
                return;
            }
            mObserver.onExecuteSuccess(NearTeamObserver.TASK_NEAR_SITE, Arrays.asList(resp.getResult()), resp.getCount(), resp.getTotal());
        }


    }

}
