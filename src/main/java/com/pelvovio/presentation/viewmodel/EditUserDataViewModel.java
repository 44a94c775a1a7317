/*
 * Sends a profile edit for the signed-in user to the social HTTP gate and reports the result to
 * the observer under whichever task code the caller passed in. It inherits MeViewModel's user-info
 * event handler, so destroy must still be called to unregister it.
 */
package com.pelvovio.presentation.viewmodel;

import com.torletor.SocialContext;
import com.torletor.data.bean.user.ModifyUserParam;
import com.torletor.data.http.ICallback;
import com.torletor.data.http.SocialHttpGate;

public class EditUserDataViewModel extends MeViewModel {

    /**
     * These are task codes a screen passes to editInfo so it can tell which field's edit finished.
     * editInfo treats all of them the same way.
     */
    public interface EditUserDataObesever extends MeObserver {
        int TASK_EDIT_USER_DATA = 503;
        int TASK_EDIT_GENDER = 504;
        int TASK_EDIT_HEAD = 505;
        int TASK_EDIT_BIRTHDAY = 506;
        int TASK_EDIT_HOMETOWN = 507;
        int TASK_EDIT_DESCRIPTION = 508;
        int TASK_EDIT_NIC = 510;
        int TASK_EDIT_WEIGH = 5001;
        int TASK_EDIT_HEIGH = 5002;
        int TASK_EDIT_LOCATION = 5003;
        int TASK_EDIT_NUMBER = 5004;
    }

    private EditUserDataObesever mObesever;

    public EditUserDataViewModel(EditUserDataObesever observer) {
        super(observer);
        this.mObesever = observer;
    }

    public void editInfo(ModifyUserParam uparam, final int task) {
        // The user id is always overwritten with the current user's id, so any id the caller set
        // is replaced.
        uparam.setUserId(SocialContext.getInstance().getCurrentUserId());
        SocialHttpGate.getInstance().editUserInfo(uparam, new ICallback<Integer>() {
            @Override
            public void onFail(Throwable throwable) {
                mObesever.onExecuteFail(task, throwable);
            }

            @Override
            public void onSuccess(Integer integer) {
                mObesever.onExecuteSuccess(task, integer);
            }
        });
    }
}
