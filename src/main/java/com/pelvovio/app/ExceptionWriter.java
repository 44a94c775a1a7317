/*
 * Turns a throwable plus a label into text, the label line followed by the full stack trace, and
 * either returns that text or saves it as a log file. write finds a folder named after the package
 * on external storage via makeDir. doWrite then builds the text, picks a free name from makePath
 * and writes it. Missing storage or an IOException yields null instead of the text.
 */
package com.pelvovio.app;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExceptionWriter
{
    /**
     * SimpleDateFormat keeps mutable state, so every use is guarded by synchronizing on this
     * instance.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy_MM_dd_hh_mm_ss_SSS");

    private Throwable mError;

    private String mExtraInfo;

    public ExceptionWriter(final String extraInfo, final Throwable error)
    {
        mError = error;
        mExtraInfo = extraInfo;
    }

    protected String doWrite(final Context context, final String dir) throws IOException
    {
        String result = makeExceptionInfo(context, mExtraInfo, mError);
        // Returning null here makes write return null, the same as a failed write.
        if (TextUtils.isEmpty(result))
        {
            return null;
        }

        String path = makePath(context, dir);
        File file = new File(path);

        int index = 0;
        // 找到一个未被占用的文件名
        synchronized (ExceptionWriter.class)
        {
            // On a name clash, a counter is appended after the .log suffix, e.g. X.log, X.log1,
            // X.log2. The lock covers both this search and the createNewFile call.
            while (file.exists())
            {
                file = new File(path + (++index));
            }

            file.createNewFile();
        }

        FileOutputStream fos = null;
        try
        {
            // The text is encoded with the platform default charset and replaces any existing
            // content, though the file was only just created empty.
            fos = new FileOutputStream(file, false);
            fos.write(result.getBytes());
            fos.flush();
            fos.close();
        }
        finally
        {
            if (fos != null)
            {
                fos.close();
            }
        }

        return result;
    }

    protected String makeDir(final Context context)
    {
        String result = null;

        // Storage counts as usable only when it is mounted or reported unmountable; any other
        // state leaves result null, so write logs and skips the file.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                || Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTABLE))
        {
            String dirName = context.getPackageName();
            // For the package com.pelvovio this gives <external root>/com.pelvovio; mkdirs also
            // creates any missing parent folders.
            File dir = new File(Environment.getExternalStorageDirectory(), dirName + File.separator);
            if (!dir.exists())
            {
                dir.mkdirs();
            }
            result = dir.getAbsolutePath();
        }

        return result;
    }

    public String makeExceptionInfo(final Context context)
    {
        return makeExceptionInfo(context, mExtraInfo, mError);
    }

    protected String makeExceptionInfo(final Context context, final String extraInfo, final Throwable error)
    {
        // With extraInfo "AppCrash" the text starts with "AppCrash\n"; a null label adds no line
        // at all.
        StringBuilder builder = new StringBuilder(extraInfo == null ? "" : extraInfo + "\n");

        if (error != null)
        {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            // printStackTrace includes the cause chain, so nested exceptions appear in the report
            // too.
            error.printStackTrace(pw);
            builder.append(sw.toString());
        }
        else
        {
            builder.append("Without exception");
        }

        return builder.toString();
    }

    protected String makePath(final Context context, final String dir)
    {
        // Name is the error's simple class name plus a timestamp, e.g. IOException_<stamp>.log, or
        // a generic prefix when mError is null.
        String stamp;
        synchronized (DATE_FORMAT)
        {
            stamp = DATE_FORMAT.format(new Date());
        }
        String fileName = (mError == null ? "Exception" : mError.getClass().getSimpleName()) + "_" + stamp + ".log";
        return dir + File.separator + fileName;
    }

    public String write(final Context context)
    {
        String result = null;
        String path = makeDir(context);

        if (path == null)
        {
            Log.e("Info", "No directory to write exception files.");
        }
        else
        {
            try
            {
                result = doWrite(context, path);
            }
            catch (IOException e)
            {
                // The error is only printed, and the caller gets null, the same as when storage is
                // missing.
                e.printStackTrace();
            }
        }

        return result;
    }
}
