/*
 * Creates a personal appointment for the signed-in user and announces it to the rest of the app.
 */
package com.pelvovio.presentation.viewmodel.appoint;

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

public class CreatePersonalAppointModel extends BaseViewModel<CreatePersonalAppointObserver> {

    public CreatePersonalAppointModel(CreatePersonalAppointObserver observer) {
        super(observer);
    }

    public void createAppoint(AddAppointParam param) {
        // The type is always forced to personal. Contact id, phone, reference id, avatar and
        // nickname all come from the current user, overwriting anything the caller set.
        param.setType(AppointType.PERSONAL);
        User me = SocialContext.getInstance().getCurrentUser();
        param.setContactId(me.getId());
        param.setPhone(me.getPhone());
        param.setReferenceId(me.getId());
        param.setAvatar(me.getAvatar());
        param.setNickName(me.getNickName());
        PBHttpGate.getInstance().addAppoint(param, new ICallback<Appointment>() {

            @Override
            public void onFail(Throwable throwable) {
                mObserver.onExecuteFail(CreatePersonalAppointObserver.TASK_CREATE_APPOINT,
                        throwable);
            }

            @Override
            public void onSuccess(Appointment resp) {
                // The created appointment is broadcast under APPOINT_CREATED with the key "data"
                // before the observer hears of success. The list models read that key, so
                // listeners may already be reloading when the observer runs.
                Bundle data = new Bundle();
                data.putParcelable("data", resp);
                AppEventHub.getInstance().dispatch(new Event(PBEvent.APPOINT_CREATED, data));
                mObserver.onExecuteSuccess(CreatePersonalAppointObserver.TASK_CREATE_APPOINT, resp);
            }
        });
    }
}
