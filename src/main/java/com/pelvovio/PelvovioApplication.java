/*
 * Runs RuntimeContext's pre-initialization when the Application is created, after the framework's
 * own onCreate.
 */
package com.pelvovio;

import android.app.Application;

import com.pelvovio.app.RuntimeContext;

public class PelvovioApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        RuntimeContext.getInstance().preInit(this);
    }
}
