/*
 * Uploads images to remote storage through the upload helper and reports the outcome through
 * UploadImageCallBack. upLoadAlbum fetches a token and uploads several paths on a background
 * thread, then passes the resulting URLs as a list. uploadAvatar and uploadBadge compress a bitmap
 * into bytes on the calling thread, then upload it under a per-user or random file name. Each
 * upload attaches a success callback and a failure callback to the returned future. An IOException
 * while compressing, or while starting the album upload, reports failed and stops.
 */
package com.pelvovio.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.dortera.transo.ThreadExecutor;
import com.torletor.SocialContext;
import com.torletor.data.qiniu.QiNiuCallback;
import com.torletor.data.qiniu.QiNiuFuture;
import com.torletor.data.qiniu.QiNiuHelper;
import com.torletor.data.qiniu.QiNiuToken;
import com.torletor.utils.BitmapHelper;
import com.torletor.utils.glide.GlideUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;

public class UploadImageUtil {

    private static final String TAG = "UploadImageUtil";
    public static final String AVATAR_PREFIX = "avatar";


    public interface UploadImageCallBack {
        void success(Object... args);

        void failed();
    }

    /**
     * An avatar name is the prefix plus the user id, so user 42 gets avatar42 and every later
     * upload reuses that name. An empty or null id throws.
     */
    public static String createAvatarFileName(String userId) {
        if (TextUtils.isEmpty(userId))
            throw new NullPointerException("Invalid user id.");

        return AVATAR_PREFIX + userId;
    }

    public static void upLoadAlbum(final String[] picPaths, final UploadImageCallBack callBack) {
        // The token fetch and the start of the upload run off the calling thread; the callbacks
        // below are attached once the future exists.
        ThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                QiNiuFuture future = null;
                try {
                    String newToken = QiNiuToken.getToken("pelvovio");
                    future = QiNiuHelper
                            .uploadImgs(picPaths, newToken, "http://img.cdn.example/");
                } catch (IOException e) {
                    e.printStackTrace();
                    if (callBack != null) {
                        callBack.failed();
                    }
                    return;
                }

                // The URL array is wrapped with Arrays.asList, so success receives one List
                // argument rather than separate strings.
                future.onSuccess(new QiNiuCallback<String[]>() {
                    @Override
                    public QiNiuFuture<String[]> call(QiNiuFuture<String[]> future) {
                        String[] paths = future.getResult();
                        callBack.success(Arrays.asList(paths));
                        return future;
                    }
                });

                future.onFailure(new QiNiuCallback<String[]>() {
                    @Override
                    public QiNiuFuture<String[]> call(QiNiuFuture<String[]> future) {
                        Log.e("tl", "球队相册上传七牛失败" + future.getResult());
                        callBack.failed();
                        return future;
                    }
                });

            }
        });

    }

    /**
     * 上传头像
     * @param bitmap    图片
     * @param cb        上传回调
     */
    public static void uploadAvatar(final Bitmap bitmap, final UploadImageCallBack cb) {
        //压缩图片
        byte[] bytes = null;
        // The bytes are copied out before the stream is reset and closed, so the upload below does
        // not depend on the stream.
        try {
            ByteArrayOutputStream outputStream = 
                    BitmapHelper.compressToOutput(bitmap, 100, false);
            bytes = outputStream.toByteArray();
            outputStream.reset();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (cb != null) {
                cb.failed();
            }
            return;
        }

        // The file name is built from the current user id, so this throws when no user id is
        // available.
        final String userId = SocialContext.getInstance().getCurrentUserId();
        String fileName = createAvatarFileName(userId);
        QiNiuFuture<String> future = QiNiuHelper.uploadFile(bytes, 
                fileName, 
                QiNiuToken.getToken("pelvovio", fileName), 
                "http://img.cdn.example/");

        //成功回调
        future.onSuccess(new QiNiuCallback<String>() {
            @Override
            public QiNiuFuture<String> call(QiNiuFuture<String> f) {
                // A timestamp query is appended so the URL changes on each upload even though the
                // file name stays the same: a result of X becomes X?ts= followed by the current
                // milliseconds. GlideUtil.cacheAvatar is then given that URL together with the
                // local bitmap.
                final String url = f.getResult()
                        + "?ts=" + Calendar.getInstance().getTimeInMillis(); //url+时间戳避免旧缓存
                GlideUtil.cacheAvatar(url, bitmap);
                Log.d(TAG, "上传七牛成功:");
                cb.success(url);
                return f;
            }

        });

        //失败回调
        future.onFailure(new QiNiuCallback<String>() {
            @Override
            public QiNiuFuture<String> call(QiNiuFuture<String> f) {
                Log.d(TAG, "上传七牛失败");
                cb.failed();
                return f;
            }
        });
    }

    /**
     * 上传队徽
     * @param originalBitmap    图片
     * @param cb                回调
     */
    public static void uploadBadge(final Bitmap originalBitmap, final UploadImageCallBack cb) {
        //压缩图片
        byte[] bytes = null;
        try {
            ByteArrayOutputStream outputStream = 
                    BitmapHelper.compressToOutput(originalBitmap, 200, false);
            bytes = outputStream.toByteArray();
            outputStream.reset();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (cb != null) {
                cb.failed();
            }
            return;
        }

        // Each badge upload gets a fresh file name, so the success URL is passed on without the
        // timestamp query that avatars need.
        final String fileName = com.torletor.utils.FileUtil.getUUIDFileName();
        //使用uuid文件名
        QiNiuFuture<String> future = QiNiuHelper.uploadFile(bytes, 
                fileName, 
                QiNiuToken.getToken("pelvovio", fileName), 
                "http://img.cdn.example/");

        future.onSuccess(new QiNiuCallback<String>() {

            @Override
            public QiNiuFuture<String> call(QiNiuFuture<String> f) {
                String photoUrl = f.getResult();
                Log.d(TAG, "队徽上传七牛成功" + photoUrl);
                cb.success(photoUrl);
                return f;
            }
        });

        future.onFailure(new QiNiuCallback<String>() {

            @Override
            public QiNiuFuture<String> call(QiNiuFuture<String> f) {
                Log.e("tl", "队徽上传七牛失败" + f.getResult());
                cb.failed();
                return f;
            }
        });


    }

}
