/*
 * Provides ground area images in two forms. getAreaImage yields a file URI: it reuses a file
 * already at the path derived from the URL's file name, or downloads the image, merges it with a
 * drawable resource and a fixed green at the requested size, saves it and reports the URI.
 * getRawAreaImage yields a Bitmap: it looks the URL up in an LRU file cache, or downloads it,
 * scales it to the requested width keeping its aspect ratio, saves it to the same derived path and
 * records it in the cache.
 */
package com.pelvovio.presentation.viewmodel.match;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.pelvovio.R;
import com.pelvovio.utils.FileUtil;
import com.torletor.data.LRUFileCache;
import com.torletor.presentation.viewmodel.BaseViewModel;
import com.torletor.presentation.viewmodel.ITaskObserver;
import com.torletor.utils.BitmapUtil;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RunAreaModel extends BaseViewModel<RunAreaModel.IObserver> {
    /**
     * Maps image URLs to saved file paths; only getRawAreaImage uses it, and destroy closes it.
     */
    private LRUFileCache mCache;

    public RunAreaModel(IObserver observer) {
        super(observer);
        mCache = new LRUFileCache("area_files", 5);
    }

    //region interface
    public interface IObserver extends ITaskObserver {
        int TASK_GET_IMAGE = 0;
        int TASK_GET_RAW_IMAGE = 1;
    }
    //endregion

    //region override
    @Override
    public void destroy() {
        // The cache is closed before the base teardown, and no request should use it after this
        // call.
        mCache.close();
        super.destroy();
    }
    //endregion

    //region get and set

    public void getAreaImage(final String uri, final int width, final int height) {
        // Files are keyed by the last path segment of the URL alone, so two URLs ending in the
        // same name share one file.
        final String path = getPath(uri);
        if (FileUtil.checkFile(path)) {
            mObserver.onExecuteSuccess(IObserver.TASK_GET_IMAGE, "file://" + path);
        } else {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(uri).build();
            // OkHttp runs these callbacks on its own thread, so the observer is called off the
            // caller's thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mObserver.onExecuteFail(IObserver.TASK_GET_IMAGE, e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        InputStream bodyInput = response.body().byteStream();
                        Bitmap bitmap = BitmapFactory.decodeStream(bodyInput);
                        // The body is fully decoded before the response is closed; closing first
                        // would leave nothing to read.
                        response.close();
                        Bitmap tempBitmap = BitmapUtil.mergeBitmap(BitmapFactory.decodeResource(mObserver.getViewContext().getResources(), R.drawable.ic_ground_vertical), bitmap, Color.parseColor("#167f16"), width, height);

                        try {
                            FileUtil.saveAreaImg(tempBitmap, path);
                            BitmapUtil.recycleBitmap(tempBitmap);
                            String imagePath = "file://" + FileUtil.getExternalFilesAreaDir() + "/" + FileUtil.getFileNameByPath(uri);
                            mObserver.onExecuteSuccess(IObserver.TASK_GET_IMAGE, imagePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mObserver.onExecuteFail(IObserver.TASK_GET_IMAGE, e);
                        }
                    } else {
                        response.close();
                        mObserver.onExecuteFail(IObserver.TASK_GET_IMAGE, new Throwable());
                    }
                }
            });
        }
    }

    public String getPath(String uri) {
        return FileUtil.getExternalFilesAreaDir() + "/" + FileUtil.getFileNameByPath(uri);
    }

    public void getRawAreaImage(final String uri, final int width, final int height) {
        String filePath = mCache.get(uri);
        // A cached path is used only if the file still exists and decodes; otherwise the method
        // falls through to a new download.
        if (null != filePath && FileUtil.checkFile(filePath)) {
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            if (null != bitmap) {
                mObserver.onExecuteSuccess(IObserver.TASK_GET_RAW_IMAGE,bitmap);
                return;
            }
        }

        final String path = getPath(uri);
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(uri).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mObserver.onExecuteFail(IObserver.TASK_GET_RAW_IMAGE, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        Bitmap srcBitmap = BitmapFactory.decodeStream(response.body().byteStream());

                        // Height follows the source's aspect ratio at the requested width, e.g. an
                        // 800x400 source with width 600 gives scale 2.0 and height 300.
                        float scale = (float) srcBitmap.getWidth() / (float) srcBitmap.getHeight();
                        int newHeight = (int) ((float) width / scale);

                        Bitmap bitmap = Bitmap.createScaledBitmap(srcBitmap, width, newHeight, false);
                        srcBitmap.recycle();

                        FileUtil.saveAreaImg(bitmap, path);
                        // The cache entry is added only after the file is written, so a failed
                        // save leaves no entry behind.
                        mCache.put(uri, path);

                        mObserver.onExecuteSuccess(IObserver.TASK_GET_RAW_IMAGE, bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mObserver.onExecuteFail(IObserver.TASK_GET_RAW_IMAGE, e);
                    } finally {
                        // Closes the response on both the success path and the exception path.
                        response.close();
                    }
                } else {
                    response.close();
                    mObserver.onExecuteFail(IObserver.TASK_GET_RAW_IMAGE, new Throwable("Request fail"));
                }

            }
        });
    }
    //endregion
}
