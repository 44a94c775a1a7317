/*
 * Sends match-creation and appointment-creation requests through PBHttpGate and reports each
 * outcome to the observer under its own task code. When a match is created and the response is
 * non-null, it copies a few request fields onto the returned match and caches it locally. It then
 * records the away team in the team history and broadcasts an ACTIVITY_CREATED event before
 * notifying the observer. createAppointParam builds an appointment request from the same match
 * input, and createAppoint sends it, broadcasting APPOINT_CREATED on success.
 */
package com.pelvovio.presentation.viewmodel.match;

import android.os.Bundle;
import android.text.TextUtils;

import com.dortera.transo.event.Event;
import com.pelvovio.app.PBEvent;
import com.pelvovio.data.DaoAccess.TeamMatchAccess;
import com.pelvovio.data.bean.appoint.AddAppointParam;
import com.pelvovio.data.bean.appoint.Appointment;
import com.pelvovio.data.bean.config.AppointType;
import com.pelvovio.data.bean.match.CreateEditMatchParam;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.data.misc.TeamMatchHelper;
import com.torletor.SocialContext;
import com.torletor.data.http.ICallback;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.viewmodel.BaseViewModel;
import com.torletor.presentation.viewmodel.ITaskObserver;

public class CreateMatchModel extends BaseViewModel<CreateMatchModel.IObserver>{

	/**
	 * Task codes passed back through onExecuteSuccess and onExecuteFail, so one observer can tell
	 * which of the two requests finished.
	 */
	public interface IObserver extends ITaskObserver{
        public static final int TASK_CREATE_MATCH = 100;
        public static final int TASK_CREATE_APPOINT = 101;
    }
	
	public CreateMatchModel(IObserver observer) {
        super(observer);
    }
	
    public void createMatch(final CreateEditMatchParam createMatch){    
        PBHttpGate.getInstance().createMatch(createMatch,new ICallback<TeamMatch>() {
            @Override
            public void onFail(Throwable error) {
            	mObserver.onExecuteFail(IObserver.TASK_CREATE_MATCH,error);
            }
            
            @Override
            public void onSuccess(TeamMatch data) {
            	if(data != null){
            		// Takes the badges, site id and coordinates from the request, so the cached
            		// row and the broadcast match carry the values the user submitted.
            		data.setHomeBadge(createMatch.getHomeBadge());
            		data.setAwayBadge(createMatch.getAwayBadge());
            		data.setSiteId(createMatch.getSiteId());
            		data.setLongLat(createMatch.getLongLat());
            		// insertOrReplace overwrites any cached match with the same key instead of
            		// failing on a duplicate.
            		TeamMatchAccess.getInstance().getDao().insertOrReplace(data);
            		addHistory(data.getAwayId());
            		Bundle args = new Bundle();
					args.putParcelable("data", data);
					// The event goes out before the observer is told, and listeners read the match
					// from the bundle key "data".
					AppEventHub.getInstance().dispatch(new Event(PBEvent.ACTIVITY_CREATED, args));
            	}
            	createMatch.isScatter();
            	// Reached for a null response as well, in which case the observer gets success
            	// with a null result and nothing is cached or broadcast.
            	mObserver.onExecuteSuccess(IObserver.TASK_CREATE_MATCH,data);
            }
        });
    }
    
    public void createAppoint(AddAppointParam addAppoint){
    	PBHttpGate.getInstance().addAppoint(addAppoint, new ICallback<Appointment>(){
			
			@Override
			public void onFail(Throwable error) {
				mObserver.onExecuteFail(IObserver.TASK_CREATE_APPOINT,error);
			}
			
			@Override
			public void onSuccess(Appointment data) {
				Bundle args = new Bundle();
				args.putParcelable("data", data);
				// Listeners get the created appointment under the bundle key "data" before the
				// observer is notified.
				AppEventHub.getInstance().dispatch(new Event(PBEvent.APPOINT_CREATED, args));
				mObserver.onExecuteSuccess(IObserver.TASK_CREATE_APPOINT,data);
			}
    	});
    }
    
    /**
     * Maps the home side of a match request onto a team appointment whose reference id is the home
     * team id. The contact is the home admin when one is given. For a null or empty admin it is
     * the current user's id.
     */
    public AddAppointParam createAppointParam(CreateEditMatchParam createMatch){
    	AddAppointParam addAppoint = new AddAppointParam();
		addAppoint.setFee(createMatch.getFee());
		addAppoint.setHomeName(createMatch.getHomeName());
		addAppoint.setHomeBadge(createMatch.getHomeBadge());
		addAppoint.setLongLat(createMatch.getLongLat());
		addAppoint.setAreaCode(createMatch.getAreaCode());
		addAppoint.setStartTime(createMatch.getPlanStartTime());
		addAppoint.setEndTime(createMatch.getPlanEndTime());
		addAppoint.setGameRule(createMatch.getGameRule());
		addAppoint.setFeeType(createMatch.getFeeType());
		addAppoint.setSiteId(createMatch.getSiteId());
		addAppoint.setSiteName(createMatch.getSiteName());
		addAppoint.setUniform(createMatch.getHomeUniform());
		addAppoint.setType(AppointType.TEAM);
		addAppoint.setReferenceId(createMatch.getHomeId());
		addAppoint.setAreaCode(createMatch.getAreaCode());
		addAppoint.setLongLat(createMatch.getLongLat());
		addAppoint.setRemark(createMatch.getRemark());
		if(TextUtils.isEmpty(createMatch.getHomeAdmin())){
		    addAppoint.setContactId(SocialContext.getInstance().getCurrentUser().getId());
		}else{
		    addAppoint.setContactId(createMatch.getHomeAdmin());
		}
		addAppoint.setPhone(createMatch.getHomeAdminPhone());
		addAppoint.setWeiXin(createMatch.getWeiXin());
		addAppoint.setQQ(createMatch.getQQ());
		return addAppoint;
    }
    
    /**
     * Delegates to TeamMatchHelper, the only place this model touches the stored team history.
     */
    private void addHistory(String teamId){
    	TeamMatchHelper.addHistoryTeam(teamId);
    }
}
