/*
 * Resolves a named subdirectory for the app's files, using external storage when it is mounted and
 * the app's internal storage otherwise; getInternalDataFileDir always uses internal storage. Each
 * method creates the directory when it is missing and returns it without checking whether mkdirs
 * succeeded.
 */
package com.dortera.transo.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtil {
    public static File getCacheDir(Context context,String type) {
        File file;
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            file=new File(context.getCacheDir(),type);
        }else {
            file=new File(context.getExternalCacheDir(),type);
        }
        if(!file.exists()){
            file.mkdirs();
        }
        return file;
    }
    public static File getDataFileDir(Context context,String type) {
        File file;
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            file=new File(context.getFilesDir(),type);
        }else {
            file=new File(context.getExternalFilesDir(null),type);
        }
        if(!file.exists()){
            file.mkdirs();
        }
        return file;
    }
    public static File getFileDir(Context context,String type) {
        File file;
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            file=new File(context.getFilesDir(),type);
        }else {
            // The external case is a folder named after the package at the root of external
            // storage, not the app-specific external files directory that getDataFileDir uses.
            file=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+context.getPackageName(),type);
        }
        if(!file.exists()){
            file.mkdirs();
        }
        return file;
    }
    public static File getInternalDataFileDir(Context context,String type) {
        File file=new File(context.getFilesDir(),type);

        if(!file.exists()){
            file.mkdirs();
        }
        return file;
    }
}
