/*
 * Provides static file helpers: existence checks, directory and file creation, choosing a cache
 * directory, paths for area images and track data, and writing a Bitmap or an input stream to
 * disk. saveLocusData builds on createDir and createFile. Both save methods close the streams they
 * use in finally blocks.
 */
package com.pelvovio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.dortera.transo.util.MD5Util;
import com.pelvovio.app.RuntimeContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件相关操作类
 */
public class FileUtil {
    private static final String LOCUS_DATA_DIR = "LocusData";
    private static final String AREA_IMG_DIR = "AreaImage";

    /**
     * 检测此路径下文件是否存在
     *
     * @param fileName 需要查找的文件路径
     */
    public static boolean checkFile(String fileName) {
        // Returns true for a directory as well as for a file.
        return new File(fileName).exists();
    }

    /**
     * 创建文件目录
     */
    public static boolean createDir(File file) {
        // Returns true when the path already exists, even if it is a plain file. Otherwise mkdirs
        // also creates any missing parents and reports whether it succeeded.
        return file.exists() || file.mkdirs();
    }

    /**
     * 创建目录
     *
     * @param fileName 目录路径
     */
    public static boolean createDir(String fileName) {
        File file = new File(fileName);
        return createDir(file);
    }

    /**
     * 创建文件
     *
     * @param fileName         目标文件路径
     */
    public static boolean createFile(String fileName) throws IOException {
        // createNewFile returns false when the file already exists, and throws IOException when
        // the parent directory is missing.
        return new File(fileName).createNewFile();
    }

    /**
     * 检测当前可以用的缓存路径
     */
    public static String getDiskCacheDir(Context context) {
        // Check if media is mounted or storage is built-in, if so, try and use external cache dir
        // otherwise use internal cache dir
        File externalCacheDir = context.getExternalCacheDir();
        // The external cache is used when storage is mounted or built in and getExternalCacheDir
        // returned a directory. Otherwise the internal cache directory is used.
        final String cachePath =
                (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                        !Environment.isExternalStorageRemovable()) && externalCacheDir != null ? externalCacheDir.getPath() :
                        context.getCacheDir().getPath();

        return cachePath;
    }

    public static String getExternalFilesAreaDir(){
        // This delegates to the library class that is also named FileUtil, hence the fully
        // qualified name.
        return com.dortera.transo.util.FileUtil.getFileDir(RuntimeContext.getAppContext(), AREA_IMG_DIR).getAbsolutePath();
    }

    public static String getExternalFilesLocusDir(){
        // This is the same directory saveLocusData writes into, but nothing is created here.
        return RuntimeContext.getAppContext().getExternalCacheDir() + "/" + LOCUS_DATA_DIR;
    }

    public static String getFileNameByPath(String filePath){
        // MD5 is deterministic, so equal paths always map to equal names.
        return MD5Util.MD5(filePath);
    }

    public static InputStream getInputStreamByPath(String path) throws FileNotFoundException {
        // The caller owns the returned stream and must close it.
        return new FileInputStream(path);
    }

    /**
     * 保存射区图片
     *
     * @param filePath 图片路径
     * @throws Exception
     */
    public static void saveAreaImg(Bitmap bitmap, String filePath) throws Exception {
        File file = new File(filePath);
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        try {
            // PNG is lossless, so compress ignores the quality value of 100. An existing file at
            // filePath is overwritten, and the output is closed in the finally block even when
            // compress or flush throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
        } finally {
            fileOutputStream.close();
        }
    }

    /**
     * 把轨迹数据保存到本地
     *
     * @param inputStream 轨迹数据输入流
     * @param name 轨迹数据文件名称
     */
    public static void saveLocusData(InputStream inputStream, String name) throws Exception {
        try {
            String dirPath = RuntimeContext.getAppContext().getExternalCacheDir() + "/" + LOCUS_DATA_DIR;
            boolean bln = createDir(dirPath);
            // Returns silently when the directory cannot be created. The outer finally still
            // closes the input stream.
            if (!bln) {
                return;
            }

            // An existing file is truncated by FileOutputStream and rewritten, not appended to.
            File file = new File(dirPath, name);
            if (!file.exists()) {
                bln = createFile(file.getAbsolutePath());
                if (!bln) {
                    return;
                }
            }

            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                byte[] buff = new byte[1024];
                int byteRead = 0;
                // Copies in 1 KB chunks until read returns -1, writing only the bytes actually
                // read each time.
                while ((byteRead = inputStream.read(buff)) != -1) {
                    fileOutputStream.write(buff, 0, byteRead);
                }

                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }
        } finally {
            // The input stream is closed on every path, including early returns and exceptions, so
            // callers must not reuse it.
            inputStream.close();
        }
    }
}
