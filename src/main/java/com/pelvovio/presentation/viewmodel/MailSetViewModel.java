/*
 * Asks the social HTTP gate whether an account already exists and reports the answer to a
 * MailSetObserver as a boolean under TASK_IF_EXIST.
 */
package com.pelvovio.presentation.viewmodel;

import com.torletor.data.http.ICallback;
import com.torletor.data.http.SocialHttpGate;

public class MailSetViewModel extends MeViewModel {
    public MailSetViewModel(MailSetObserver observer) {
        super(observer);
        // The subclass keeps its own typed observer reference, set after the super constructor has
        // already registered the user-info event handler.
        this.mObserver = observer;
    }

    public interface MailSetObserver extends MeViewModel.MeObserver {
        int TASK_BIND_MAIL = 541;
        int TASK_IF_EXIST = 542;
    }

    private final int EXIST = 1;
    private final int NOT_EXIST = 0;
    private MailSetObserver mObserver;

    public void bindMail(String mail,String code) {

    }

    public void ifExistMailNum(String account) {
        SocialHttpGate.getInstance().ifExistAccount(account, new ICallback<Integer>() {
            @Override
            public void onFail(Throwable throwable) {
                mObserver.onExecuteFail(MailSetObserver.TASK_IF_EXIST, throwable);
            }

            @Override
            public void onSuccess(Integer integer) {
                // Only a server value equal to EXIST (1) gives true; any other number gives false.
                if (EXIST == integer) {
                    mObserver.onExecuteSuccess(MailSetObserver.TASK_IF_EXIST, true);
                } else {
                    mObserver.onExecuteSuccess(MailSetObserver.TASK_IF_EXIST,false);
                }
            }
        });
    }


}
