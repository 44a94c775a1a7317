/*
 * Creates a personal appointment for the signed-in user and announces it. createAppoint fills the
 * param from the current user and sends it through PBHttpGate. On success it broadcasts
 * APPOINT_CREATED on AppEventHub before telling the observer; on failure it passes the throwable
 * to the observer unwrapped.
 */
package com.pelvovio.presentation.viewmodel;

import android.os.Bundle;

import com.dortera.transo.event.Event;
import com.pelvovio.app.PBEvent;
import com.pelvovio.data.bean.appoint.AddAppointParam;
import com.pelvovio.data.bean.appoint.Appointment;
import com.pelvovio.data.bean.config.AppointType;
import com.pelvovio.data.http.PBHttpGate;
import com.torletor.SocialContext;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.viewmodel.BaseViewModel;

public class CreatePersonalAppointModel extends BaseViewModel<CreatePersonalAppointObserver>{

    public CreatePersonalAppointModel(CreatePersonalAppointObserver observer) {
        super(observer);
    }

    public void createAppoint(AddAppointParam param) {

        // The type is forced to PERSONAL whatever the caller set.
        param.setType(AppointType.PERSONAL);

        // A current user is required; its id serves as both the contact id and the reference id.
        User currentUser = SocialContext.getInstance().getCurrentUser();
        param.setContactId(currentUser.getId());
        param.setPhone(currentUser.getPhone());
        param.setReferenceId(currentUser.getId());
        param.setAvatar(currentUser.getAvatar());
        param.setNickName(currentUser.getNickName());

        PBHttpGate.getInstance().addAppoint(param, new ICallback<Appointment>() {
            @Override
            public void onFail(Throwable throwable) {
                mObserver.onExecuteFail(CreatePersonalAppointObserver.TASK_CREATE_APPOINT, throwable);
            }

            @Override
            public void onSuccess(Appointment result) {
                Bundle event = new Bundle();
                // The list models read the created appointment back from this "data" key to decide
                // which list to reload.
                event.putParcelable("data", result);
                // Dispatched before the observer's success callback runs.
                AppEventHub.getInstance().dispatch(new Event(PBEvent.APPOINT_CREATED, event));

               mObserver.onExecuteSuccess(CreatePersonalAppointObserver.TASK_CREATE_APPOINT, result);
            }
        });
    }
}
