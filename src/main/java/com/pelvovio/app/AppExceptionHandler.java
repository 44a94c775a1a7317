/*
 * Installs itself as the process-wide uncaught exception handler and, when a thread dies, logs the
 * stack trace and hands the throwable to ExceptionWriter. When Config.DEBUG is set, the report is
 * written to a file and the process is ended. Otherwise the text is sent to Umeng analytics and
 * the previously installed handler then receives the crash.
 */
package com.pelvovio.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelvovio.consts.Config;
import com.umeng.analytics.MobclickAgent;

public class AppExceptionHandler implements Thread.UncaughtExceptionHandler
{
    private Context mContext;

    private Thread.UncaughtExceptionHandler mDefaultHandler = null;

    public AppExceptionHandler(final Application app)
    {
        mContext = app;
        // The old handler must be captured before this one is installed; in the reverse order
        // mDefaultHandler would point back to this object and recurse.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    protected boolean handleException(final Thread t, final Throwable ex)
    {
        boolean result = false;
        ExceptionWriter writer = new ExceptionWriter("AppCrash", ex);
        if (Config.DEBUG)
        {
            // 写到文件
            writer.write(mContext);
            result = true;
        }
        else
        {
            result = false;
            MobclickAgent.reportError(mContext, writer.makeExceptionInfo(mContext));
        }
        return result;
    }

    protected void restartApp(final Context context)
    {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK is needed because the context passed in need not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("bool", true);
        context.startActivity(intent);
    }

    @Override
    public void uncaughtException(final Thread t, final Throwable ex)
    {
        Log.i("App", "Uncaught Exception: " + System.currentTimeMillis());
        ex.printStackTrace();

        if (!handleException(t, ex))
        {
            if (mDefaultHandler != null)
            {
                mDefaultHandler.uncaughtException(t, ex);
            }
        }
        else
        {
            RuntimeContext.getInstance().exit();

            System.exit(0);
        }
    }
}
