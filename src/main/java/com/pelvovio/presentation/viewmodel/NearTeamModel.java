/*
 * Searches the server for teams near a location and delivers the results to a NearTeamObserver
 * under TASK_GET_TEAM. DataUtils turns the location into a string, which is sent with the type
 * "team" and the paging parameters. TeamCallback unpacks the response.
 */
package com.pelvovio.presentation.viewmodel;

import com.pelvovio.data.bean.team.TeamArrayResp;
import com.pelvovio.data.http.PBHttpGate;
import com.torletor.data.bean.http.param.BaseParam;
import com.torletor.data.http.ICallback;
import com.torletor.location.DLocation;
import com.torletor.presentation.viewmodel.BaseViewModel;
import com.torletor.utils.DataUtils;

import java.util.Arrays;

public class NearTeamModel extends BaseViewModel<NearTeamObserver> {


    public NearTeamModel(NearTeamObserver observer) {
        super(observer);
    }

    public void getNearTeam(DLocation location, BaseParam param){
        String longLat = DataUtils.getLongLat(location);
        PBHttpGate.getInstance().searchLocationInfo(longLat,"team",param,new TeamCallback(),TeamArrayResp.class);
    }


    private class TeamCallback implements ICallback<TeamArrayResp> {

        @Override
        public void onFail(Throwable throwable) {
            mObserver.onExecuteFail(NearTeamObserver.TASK_GET_TEAM,throwable);

        }

        @Override
        public void onSuccess(TeamArrayResp resp) {
            // A null or empty result array signals success with no payload. Otherwise the observer
            // gets a list view of the array, the page count and the total.
            if(resp.getResult() == null
                    || resp.getResult().length <= 0){
                mObserver.onExecuteSuccess(NearTeamObserver.TASK_GET_TEAM);
                return;
            }
            mObserver.onExecuteSuccess(NearTeamObserver.TASK_GET_TEAM, Arrays.asList(resp.getResult()),resp.getCount(),resp.getTotal());

        }
    }
}
