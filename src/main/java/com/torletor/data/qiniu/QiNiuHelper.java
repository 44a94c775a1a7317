/*
 * Starts uploads through one shared Qiniu UploadManager and reports each one through a QiNiuFuture
 * that the SDK's completion handler completes. Each call reads the settings again, so a changed
 * upload host rebuilds the manager and a changed prefix applies to uploads that finish afterwards.
 * Images are first scaled and recompressed to JPEG in memory. uploadImgs chains uploads so that
 * each starts from the previous one's success callback.
 */
package com.torletor.data.qiniu;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dortera.transo.util.DeviceUtil;
import com.qiniu.android.common.AutoZone;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.telnevan.Options;
import com.torletor.SocialContext;
import com.torletor.data.http.FileTransfer;
import com.torletor.utils.BitmapHelper;
import com.torletor.utils.FileUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Uploads to Qiniu storage. The upload host ("qiniuUpHost", host[:port]) and the public URL prefix
 * of the uploaded files ("qiniuUrlPrefix") are settings of assets/config.hzh; without them the
 * SDK finds the host itself and the caller's prefix is used. The URL of a file is prefix + key.
 */
public class QiNiuHelper {
    /**
     * The prefix of the "pelvovio" bucket, which uploadImgs uses.
     */
    private static final String DEFAULT_URL_PREFIX = "http://img.cdn.example/";

    private static UploadManager sUploader;
    private static String sUpHost;

    /**
     * Calls DeviceUtil.loadOptions on each call and passes def on to Options.getValue.
     */
    static String getSetting(String key, String def) {
        Options options = DeviceUtil.loadOptions(SocialContext.getAppContext());
        return options.getValue(key, def);
    }

    /**
     * The zone of the configured upload host, else the automatic one.
     */
    public static Zone getZone() {
        return getZone(getSetting("qiniuUpHost", null));
    }

    private static Zone getZone(String upHost) {
        // Null or empty means automatic zone lookup; otherwise a fixed zone is built with the one
        // configured host.
        return TextUtils.isEmpty(upHost) ? AutoZone.autoZone : new FixedZone(new String[]{upHost});
    }

    /**
     * One for the configured upload host, made again when the setting changes.
     */
    private static synchronized UploadManager getUploader() {
        String upHost = getSetting("qiniuUpHost", null);
        // TextUtils.equals treats two nulls as equal, so with no host set the first manager is
        // kept. Switching the setting from one host to another builds a new manager with the new
        // zone.
        if (sUploader == null || !TextUtils.equals(upHost, sUpHost)) {
            Configuration config = new Configuration.Builder()
                    .connectTimeout(10)
                    .responseTimeout(60)
                    .zone(getZone(upHost))
                    .build();
            sUploader = new UploadManager(config);
            sUpHost = upHost;
        }
        return sUploader;
    }

    private static String getUrlPrefix(String urlPrefix) {
        // The setting wins over the caller's prefix, which is only the fallback.
        return getSetting("qiniuUrlPrefix", urlPrefix);
    }

    private static UpCompletionHandler complete(final QiNiuFuture<String> future, final String urlPrefix) {
        return new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // The prefix is read when the upload finishes, not when it starts. Example: prefix
                // P and key k give the success result P + k, while a failed response becomes an
                // IOException carrying its status code and error.
                if (info.isOK()) {
                    future.setSuccess(getUrlPrefix(urlPrefix) + key);
                } else {
                    future.setFailure(new IOException("Upload failed: " + info.statusCode + " " + info.error));
                }
            }
        };
    }

    private static String checkKey(String key) {
        // A null or empty key is replaced by FileUtil.getUUIDFileName().
        return TextUtils.isEmpty(key) ? FileUtil.getUUIDFileName() : key;
    }

    public static QiNiuFuture<String> uploadFile(String path, String key, String token, String urlPrefix) {
        QiNiuFuture<String> future = new QiNiuFuture<>();
        // The future is returned before the upload ends; the completion handler completes it
        // later.
        getUploader().put(path, checkKey(key), token, complete(future, urlPrefix), null);
        return future;
    }

    public static QiNiuFuture<String> uploadFile(byte[] data, String key, String token, String urlPrefix) {
        QiNiuFuture<String> future = new QiNiuFuture<>();
        getUploader().put(data, checkKey(key), token, complete(future, urlPrefix), null);
        return future;
    }

    /**
     * Uploads the image scaled into 1280x720 as JPEG, under a new key.
     */
    public static QiNiuFuture<String> uploadImage(String path, String token, String urlPrefix) throws IOException {
        Bitmap bitmap = BitmapHelper.compressToBitmap(path, FileTransfer.MAX_IMAGE_SIZE,
                FileTransfer.MAX_IMAGE_WIDTH, FileTransfer.MAX_IMAGE_HEIGHT);
        // A file that does not decode fails here by throwing, not through the returned future.
        if (bitmap == null) {
            throw new IOException("Not an image: " + path);
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
        // The JPEG bytes are already in bos, so the bitmap is no longer needed.
        bitmap.recycle();
        return uploadFile(bos.toByteArray(), null, token, urlPrefix);
    }

    /**
     * Uploads the images one after another; the result holds their URLs in order. The first
     * failure fails the whole.
     */
    public static QiNiuFuture<String[]> uploadImgs(final String[] paths, final String token) throws IOException {
        return uploadImgs(paths, token, DEFAULT_URL_PREFIX);
    }

    public static QiNiuFuture<String[]> uploadImgs(String[] paths, String token, String urlPrefix) throws IOException {
        final QiNiuFuture<String[]> all = new QiNiuFuture<>();
        final String[] urls = new String[paths.length];
        // Empty paths complete at once with an empty array. A first image that does not decode
        // throws from here instead of failing the future.
        next(all, paths, urls, 0, token, urlPrefix);
        return all;
    }

    private static void next(final QiNiuFuture<String[]> all, final String[] paths, final String[] urls,
                             final int index, final String token, final String urlPrefix) throws IOException {
        // Example with two paths: index 0 uploads the first image, and its success stores urls[0]
        // and calls next with 1. That upload's success stores urls[1], and index 2 completes the
        // whole with both URLs.
        if (index >= paths.length) {
            all.setSuccess(urls);
            return;
        }
        uploadImage(paths[index], token, urlPrefix).onSuccess(new QiNiuCallback<String>() {
            @Override
            public QiNiuFuture<String> call(QiNiuFuture<String> future) {
                urls[index] = future.getResult();
                try {
                    next(all, paths, urls, index + 1, token, urlPrefix);
                } catch (IOException e) {
                    // A later image that does not decode fails the whole here, since its throw
                    // happens inside a callback.
                    all.setFailure(e);
                }
                return future;
            }
        }).onFailure(new QiNiuCallback<String>() {
            @Override
            public QiNiuFuture<String> call(QiNiuFuture<String> future) {
                // The remaining paths are not uploaded.
                all.setFailure(future.cause());
                return future;
            }
        });
    }
}
