/*
 * Process-wide singleton for the "app" preferences file. The file is opened lazily in private mode
 * with the application context on first access, so SocialContext only needs to be ready by then.
 * After rebuild, the next access opens it again.
 */
package com.torletor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.torletor.SocialContext;

/**
 * App-wide preferences, shared by every user.
 */
public class AppSP extends AbstractSPProvider {
    private static final AppSP INSTANCE = new AppSP();

    public static AppSP getInstance() {
        return INSTANCE;
    }

    @Override
    public String generateName() {
        return "app";
    }

    @Override
    public SharedPreferences getDB() {
        if (mDB == null) {
            mDB = initDB(SocialContext.getAppContext(), generateName(), Context.MODE_PRIVATE);
        }
        return mDB;
    }
}
