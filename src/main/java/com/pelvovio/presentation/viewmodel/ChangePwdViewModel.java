/*
 * Sends a password change through the HTTP gate. It reports the server's Integer result or the
 * error to the observer under TASK_CHANGE_PWD, and the lifecycle hooks are empty.
 */
package com.pelvovio.presentation.viewmodel;

import com.pelvovio.data.http.PBHttpGate;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.viewmodel.ITaskObserver;
import com.torletor.presentation.viewmodel.IViewModel;

public class ChangePwdViewModel implements IViewModel {

    private ChangePwdObsever mObserver;

    public ChangePwdViewModel(ChangePwdObsever observer) {
        mObserver = observer;
    }

    @Override
    public void start() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void destroy() {

    }

    public void changePwd(String originPassword, String newPassword) {
        // Both passwords are passed as given. No empty or equality checks happen here, so callers
        // must validate them first.
        PBHttpGate.getInstance().changePwd(originPassword, newPassword, new ICallback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                mObserver.onExecuteSuccess(ChangePwdObsever.TASK_CHANGE_PWD, data);
            }

            @Override
            public void onFail(Throwable e) {
                mObserver.onExecuteFail(ChangePwdObsever.TASK_CHANGE_PWD, e);
            }
        });
    }


    /**
     * Observer contract for changePwd.
     */
    public interface  ChangePwdObsever extends ITaskObserver {
        int TASK_CHANGE_PWD= 555;
    }
}
