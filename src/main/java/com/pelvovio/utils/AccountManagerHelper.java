/*
 * Stores one saved login account and password in a private SharedPreferences file through a lazily
 * created singleton. The file is opened on construction, and getDB opens it again if its handle is
 * null. Reads and writes go through helpers inherited from AbstractSPProvider. Saving an empty
 * value removes the key instead of writing it. The combined save and remove methods handle the
 * account first, then the password.
 */
package com.pelvovio.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelvovio.app.RuntimeContext;
import com.pelvovio.presentation.utils.AbstractSPProvider;

public class AccountManagerHelper extends AbstractSPProvider {
    private SharedPreferences mDb;
    private final String NAME = "pelvovio@account";
    private final String ACCOUT = "account";
    private final String PASSWORD = "password";

    /**
     * The constructor is private, so instances come only from getInstance.
     */
    private AccountManagerHelper() {
        build();
    }

    private static AccountManagerHelper INSTANCE;

    private void build() {
        // MODE_PRIVATE keeps the preference file readable only by this app.
        mDb = initDB(RuntimeContext.getAppContext(), generateName(), Context.MODE_PRIVATE);
    }

    /**
     * This is double-checked locking. The outer check skips the lock once the instance exists; the
     * inner check stops two threads that both saw null from each building an instance.
     */
    public static AccountManagerHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (AccountManagerHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AccountManagerHelper();
                }
            }
        }

        return INSTANCE;
    }

    /**
     * This is the preference file name that build passes to initDB.
     */
    public String generateName() {
        return NAME;
    }

    public String getAccount() {
        // Returns null when no account has been saved.
        return getString(ACCOUT, null);
    }

    @Override
    public SharedPreferences getDB() {
        // Rebuilds the handle on demand whenever it is null.
        if (mDb == null) {
            build();
        }

        return mDb;
    }

    public String getPassword() {
        return getString(PASSWORD, null);
    }

    public void removeAccount(){
        remove(ACCOUT);
    }

    public void removeAccountPwd(){
        removeAccount();
        removePassword();
    }

    public void removePassword(){
        remove(PASSWORD);
        // Also removes a second key, "ss", together with the password.
        remove("ss");
    }

    public void saveAccount(String account){
        // Null and "" both count as empty, so saving an empty account clears the stored one rather
        // than writing an empty string.
        if(TextUtils.isEmpty(account)){
            remove(ACCOUT);
            return;
        }
        putCommit(ACCOUT, account);
    }

    public void saveAccountPwd(String account, String password){
        saveAccount(account);
        savePassword(password);
    }

    public void savePassword(String password){
        if(TextUtils.isEmpty(password)){
            remove(PASSWORD);
            return;
        }
        putCommit(PASSWORD, password);
    }
}
