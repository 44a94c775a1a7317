/*
 * Tests the crash handler under a plain Application, so the app's own Application does not run.
 * One test checks that constructing the handler installs it as the default handler and that it
 * forwards a crash to the previous default. The other checks the report ExceptionWriter builds and
 * the file it writes under external storage. tearDown restores the handler that was default when
 * the test instance was made.
 */
package com.pelvovio.app;

import android.app.Application;
import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppExceptionHandlerTest {
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    @Test
    public void aCrashIsReportedThenPassedToThePreviousHandler() {
        final Throwable[] seen = new Throwable[1];
        // A recording handler takes the place of the previous one, so forwarding can be seen
        // without ending the run.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                seen[0] = e;
            }
        });
        AppExceptionHandler handler = new AppExceptionHandler(RuntimeEnvironment.getApplication());
        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());

        IllegalStateException crash = new IllegalStateException("boom");
        handler.uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, seen[0]);
    }

    @Test
    public void theReportIsWrittenToALogFile() {
        // Storage is marked as mounted so the writer can put its file in the external storage
        // directory checked below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String info = new ExceptionWriter("AppCrash", new IllegalStateException("boom"))
                .write(RuntimeEnvironment.getApplication());
        assertTrue(info.startsWith("AppCrash\n"));
        File dir = new File(Environment.getExternalStorageDirectory(), "com.pelvovio");
        assertTrue(dir.list()[0].startsWith("IllegalStateException_"));
        assertTrue(info.contains("java.lang.IllegalStateException: boom"));
        assertTrue(new ExceptionWriter(null, null).makeExceptionInfo(RuntimeEnvironment.getApplication()).contains("Without exception"));
    }
}
