/*
 * Checks whether an account exists for a number. When the result matches what the caller expects,
 * it requests a verification code and starts a countdown on the given Button or TextView.
 * checkNumber stores the number, the expectation and the view in fields, which the two callbacks
 * read when the server responds. A failure at either step goes to the observer with a task id that
 * tells which step failed.
 */
package com.pelvovio.utils;

import android.widget.Button;
import android.widget.TextView;

import com.torletor.data.http.ICallback;
import com.torletor.data.http.SocialHttpGate;
import com.torletor.presentation.viewmodel.ITaskObserver;
import com.torletor.utils.ChatException;

/**
 * 校验账号并获取验证码
 *
 */

public class GetVirefyCodeHelper {
    private GetVirefyCodeHelperObserver mObserver;
    /**
     * These are the states returned by ifExistAccount: 1 for an existing account, 0 for none.
     */
    private final int EXIST = 1;
    private final int NOTEXIST = 0;
    private String mNumber;
    /**
     * These fields are shared by the whole instance, so a second checkNumber before a response
     * overwrites what the first callback will read.
     */
    private boolean shouldExist;
    private SocialHttpGate mHttp;
    private PelvoVioCountTimer countTimer;
    private Button button;
    private TextView textView;
    public GetVirefyCodeHelper(GetVirefyCodeHelperObserver observer){
        mObserver = observer;
        mHttp = SocialHttpGate.getInstance();
    }

    public void checkNumber(String number, boolean exist,Button button){
        this.mNumber = number;
        this.shouldExist = exist;
        this.button = button;
        mHttp.ifExistAccount(number, new VerifyNumCallback());
    }

    public void checkNumber(String number, boolean exist,TextView textView){
        this.mNumber = number;
        this.shouldExist = exist;
        this.textView = textView;
        mHttp.ifExistAccount(number, new VerifyNumCallback());
    }

    private class VerifyNumCallback implements ICallback<Integer>{

        @Override
        public void onFail(Throwable throwable) {
            mObserver.onExecuteFail(GetVirefyCodeHelperObserver.TASK_CHECK_NUM, new ChatException(throwable));
        }

        @Override
        public void onSuccess(Integer state) {
            // When shouldExist is true, only an existing account leads to getVerification; when it
            // is false, only a missing one does. Any state other than 0 or 1 triggers neither a
            // code request nor a failure report.
            if(shouldExist){
                if(state == EXIST){
                    mHttp.getVerification(mNumber, new SendCodeCallback());
                }else if(state == NOTEXIST){
                    mObserver.onExecuteFail(GetVirefyCodeHelperObserver.TASK_CHECK_NUM,
                            new ChatException("当前用户已存在！", 2));

                }
            }else {
                if(state == EXIST){
                    mObserver.onExecuteFail(GetVirefyCodeHelperObserver.TASK_CHECK_NUM,
                            new ChatException("当前用户已存在！", 2));

                }else if(state == NOTEXIST){
                    mHttp.getVerification(mNumber, new SendCodeCallback());
                }
            }

        }
    }

    private class SendCodeCallback implements ICallback<Integer>{

        @Override
        public void onFail(Throwable throwable) {
            // The failure is reported under TSSK_GET_CODE so the observer can tell it apart from a
            // check failure.
            mObserver.onExecuteFail(GetVirefyCodeHelperObserver.TSSK_GET_CODE, throwable);
        }

        @Override
        public void onSuccess(Integer status) {
            // button and textView are never cleared, so if earlier calls set both, the TextView
            // timer wins. At least one of them must have been set by checkNumber.
            if(button!=null){
                countTimer = new PelvoVioCountTimer(PelvoVioCountTimer.TOTAL_TIME, PelvoVioCountTimer.SPACE_TIME, button);
            }
            if(textView!=null){
                countTimer = new PelvoVioCountTimer(PelvoVioCountTimer.TOTAL_TIME, PelvoVioCountTimer.SPACE_TIME, textView);
            }
            countTimer.start();

        }
    }

    /**
     * The observer receives failures tagged TASK_CHECK_NUM (601) or TSSK_GET_CODE (602).
     */
    public interface GetVirefyCodeHelperObserver extends ITaskObserver{
        int TASK_CHECK_NUM = 601;
        int TSSK_GET_CODE = 602;
    }
}
