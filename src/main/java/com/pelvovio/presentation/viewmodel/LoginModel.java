/*
 * Drives sign-in through the LoginService singleton, which reports back through
 * onLoginStatusChanged. Password and MD5 logins first keep the account and a lowercase MD5 of the
 * password in fields. When the login succeeds with a valid user, that pair is saved through
 * AccountManagerHelper before TASK_LOGIN succeeds. A failed login reports TASK_LOGIN failure and
 * saves only the account name. The model registers itself as the service listener in the
 * constructor, in start, and before each password or MD5 login call.
 */
package com.pelvovio.presentation.viewmodel;

import android.text.TextUtils;
import android.util.Log;

import com.dortera.transo.util.MD5Util;
import com.pelvovio.utils.AccountManagerHelper;
import com.torletor.SocialContext;
import com.torletor.data.LoginService;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.viewmodel.BaseViewModel;
import com.torletor.presentation.viewmodel.ITaskObserver;
import com.torletor.utils.UserCenter;

import java.util.List;

public class LoginModel extends BaseViewModel<LoginModel.LoginObserver> implements LoginService.LoginListener {

    public interface LoginObserver extends ITaskObserver {

    }

    /**
     * These mark in mType how the password was supplied. Both values lead to the same save step.
     */
    private final int IS_NOT_MD5 = 1000;
    private final int IS_MD5 = 2000;

    private String mAccount;
    private String mMd5Pwd;
    private int mType;

    private final String TAG = getClass().getSimpleName();

    public LoginModel(LoginObserver observer) {
        super(observer, false);
        LoginService.getInstance().setListener(this);
    }

    @Override
    public void start() {
        super.start();
        LoginService.getInstance().setListener(this);
    }


    public void login(String account, String pwd) {
        mAccount = account;
        // An empty or null password stores a null hash. Otherwise the hash is lowercased, while
        // the raw password still goes to the service.
        mMd5Pwd = TextUtils.isEmpty(pwd) ? null : MD5Util.MD5(pwd).toLowerCase();
        mType = IS_NOT_MD5;
        // Registering again just before the call makes this instance the one that receives the
        // result, even if another listener was set on the shared service since construction.
        LoginService.getInstance().setListener(this);
        LoginService.getInstance().login(account, pwd);
    }


    public void loginPlatform(String platform,String uid,String token,String userName,String extra){
        LoginService.getInstance().loginPlatform(platform,uid,token,userName,extra);
    }


    public void loginWithMD5(String account, String md5Pwd) {
        mAccount = account;
        mMd5Pwd = md5Pwd;
        mType = IS_MD5;
        LoginService.getInstance().setListener(this);
        LoginService.getInstance().loginWithMD5(account, md5Pwd);
    }

    private void initUserRelations(){
        UserCenter.getInstance().getAll(new UpIdsCallBack(),true);
    }

    private class UpIdsCallBack implements ICallback<List<String>>{

        @Override
        public void onFail(Throwable throwable) {
            mObserver.onExecuteFail(LoginObserver.TASK_LOGIN,throwable);
        }

        @Override
        public void onSuccess(List<String> strings) {
            switch (mType) {
                case IS_NOT_MD5:
                case IS_MD5:
                    if(mAccount != null) {
                        AccountManagerHelper.getInstance().saveAccountPwd(mAccount, mMd5Pwd);
                    }
                    break;
            }
            mObserver.onExecuteSuccess(LoginObserver.TASK_LOGIN);
        }
    }

    protected void onLogin() {
        if (SocialContext.getInstance().isValidUser()) {
            Log.i(TAG, "Current user: " + SocialContext.getInstance().getCurrentUser());
            switch (mType) {
                case IS_NOT_MD5:
                case IS_MD5:
                    if(mAccount != null) {
                        AccountManagerHelper.getInstance().saveAccountPwd(mAccount, mMd5Pwd);
                    }
                    break;
            }
            mObserver.onExecuteSuccess(LoginObserver.TASK_LOGIN);

        } else {
            Log.i(TAG, "Get anonymous login");
        }
    }

    protected void onLoginFail(Throwable throwable) {
        mObserver.onExecuteFail(LoginObserver.TASK_LOGIN, throwable);
        // After a failure only the account name is kept, with no password hash.
        AccountManagerHelper.getInstance().saveAccount(mAccount);
    }


    @Override
    public void onLoginStatusChanged(int status, Object data) {
        // A logged-out status is ignored. Success is acted on only when the user is valid. Every
        // other status counts as failure, and data is used as the cause only when it is a
        // Throwable, otherwise null.
        switch (status) {
            case LoginService.STATUS_LOGGED_OUT:
                break;
            case LoginService.STATUS_SUCCESS:
                Log.i(TAG, "On Login ,Current user: " + SocialContext.getInstance().getCurrentUser());
                if (SocialContext.getInstance().isValidUser()) {
                    onLogin();
                }
                break;

            default:
                Throwable throwable = null;
                if (data instanceof Throwable) {
                    throwable = (Throwable) data;
                }
                onLoginFail(throwable);
        }
    }

}
