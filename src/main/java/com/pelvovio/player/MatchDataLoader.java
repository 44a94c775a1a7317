/*
 * Makes sure each source's data is available as a local file before playback, and then delivers
 * the combined result on the main thread. For each source it looks in the app cache directory for
 * a file named after the last segment of the source URI. It reuses that file if it exists;
 * otherwise it creates it and downloads the content asynchronously with OkHttp. Every outcome goes
 * through onFillData, which counts results under a lock because download callbacks run on OkHttp
 * threads. Once all sources are accounted for, it posts one message to a main-looper Handler that
 * calls the listener. A successful source has its URI rewritten to the local path.
 */
package com.pelvovio.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dortera.transo.util.FileUtil;
import com.pelvovio.app.RuntimeContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@Deprecated
public class MatchDataLoader {

    /**
     * Outcomes of a single source, passed to onFillData.
     */
    private static final int TYPE_FILL_SUCCESS = 1;
    private static final int TYPE_FILL_FAIL = 2;
    private static final String LOCUS_DATA_DIR = "LocusData";

    /**
     * Message codes for the final result posted to mResultHandler.
     */
    private static final int RESULT_SUCCESS = 1;
    private static final int RESULT_FAIL = 2;

    private DataListener mDataListener;
    private List<BaseSource> mSuccessData;
    private List<BaseSource> mFailData;
    /**
     * Counters for one loadData call; they are reset at its start and compared to decide when
     * every source has reported.
     */
    private int mNeedLoadCount;
    private int mSuccessCount;
    private int mFailCount;
    /**
     * Bound to the main looper so listener callbacks always run on the UI thread, whichever thread
     * finished the last source.
     */
    private Handler mResultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESULT_SUCCESS:
                    mDataListener.onLoaded(mSuccessData);
                    break;
                case RESULT_FAIL:
                    mDataListener.onFailure(MatchDataLoader.this, mFailData);
                    break;
            }
        }
    };

    public interface DataListener {
        void onLoaded(List<BaseSource> data);
        void onFailure(MatchDataLoader loader, List<BaseSource> failData);
    }

    public void setDataListener(DataListener dataListener) {
        mDataListener = dataListener;
    }

    private void downloadData(final BaseSource source, final String filePath) {

        // A new client per download; the call is enqueued, so the callbacks arrive on OkHttp's
        // threads.
        new OkHttpClient().newCall(new Request.Builder().url(source.getUri()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The file made by realData is deleted on a network failure, so the next attempt
                // does not see it and treat it as cached.
                new File(filePath).delete();
                onFillData(TYPE_FILL_FAIL, source);
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                byte[] buf = new byte[1024];
                int len = 0;
                FileOutputStream fos = null;
                // Copies the body to the cache file in 1024-byte chunks; the streams are nulled
                // after closing so the finally block does not close them again.
                if (response.isSuccessful()) {
                    is = response.body().byteStream();
                    try {
                        fos = new FileOutputStream(filePath);
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                        fos.flush();
                        fos.close();
                        fos = null;
                        is.close();
                        is = null;
                        // The URI is switched to the local path only after the full body is
                        // written, so a failed copy leaves the remote URI in place.
                        source.setUri(filePath);
                        onFillData(TYPE_FILL_SUCCESS, source);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new File(filePath).delete();
                        onFillData(TYPE_FILL_FAIL, source);
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // A non-2xx response body is closed and the placeholder file removed before
                    // the failure is reported.
                    response.close();
                    new File(filePath).delete();
                    onFillData(TYPE_FILL_FAIL, source);
                }
            }
        });
    }

    private String getFileNameByPath(String path) {
        // Returns everything after the last '/'; with no slash lastIndexOf gives -1, so the whole
        // string is returned, e.g. "a/b/c.dat" → "c.dat".
        return path.substring(path.lastIndexOf("/") + 1);
    }

    private String makeDir() {
        return FileUtil.getCacheDir(RuntimeContext.getAppContext(), LOCUS_DATA_DIR).getAbsolutePath();
    }

    /**
     * Synchronized because cache hits report on the calling thread while downloads report from
     * callbacks. Results are posted only when a listener is set and a load is in progress.
     */
    private synchronized void onFillData(int type, BaseSource source) {
        switch (type) {
            case TYPE_FILL_SUCCESS:
                mSuccessCount++;
                mSuccessData.add(source);
                break;
            case TYPE_FILL_FAIL:
                mFailCount++;
                mFailData.add(source);
                break;
        }
        // With 3 sources, three successes post RESULT_SUCCESS; two successes and one failure reach
        // a total of 3 and post RESULT_FAIL. Both branches fire only when the last source reports.
        if (mDataListener != null && mNeedLoadCount > 0) {
            if (mSuccessCount == mNeedLoadCount) {
                mResultHandler.sendEmptyMessage(RESULT_SUCCESS);
            } else if (mFailCount + mSuccessCount == mNeedLoadCount) {
                mResultHandler.sendEmptyMessage(RESULT_FAIL);
            }
        }
    }

    /**
     * A null source or a source with an empty URI counts as a failure at once, so the totals can
     * still reach mNeedLoadCount.
     */
    private void realData(final BaseSource source) {
        if (source != null && !TextUtils.isEmpty(source.getUri())) {
            String dirPath = makeDir();
            String fileName = getFileNameByPath(source.getUri());
            String filePath  = dirPath + File.separator + fileName;
            File file = new File(filePath);
            // An existing file of that name counts as already downloaded and is used without
            // checking its contents.
            if (file.exists()) {
                source.setUri(filePath);
                onFillData(TYPE_FILL_SUCCESS, source);
            } else {
                try {
                    // The file is created before the download starts, and the download writes into
                    // it; if creation returns false or throws, the source is reported as failed
                    // instead.
                    if (file.createNewFile()) {
                        downloadData(source, filePath);
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                onFillData(TYPE_FILL_FAIL, source);
            }
        } else {
            onFillData(TYPE_FILL_FAIL, source);
        }
    }

    /**
     * Wraps a single source in a list; a null source is ignored and produces no callback.
     */
    public void loadData(BaseSource source) {
        if (source != null) {
            List<BaseSource> data = new ArrayList<>(1);
            data.add(source);
            loadData(data);
        }
    }

    /**
     * An empty or null list does nothing and never calls the listener. Each call replaces the
     * result lists and counters, so starting a new load while another is still downloading mixes
     * the two sets of counts.
     */
    public void loadData(List<? extends BaseSource> sources) {
        if (sources != null && sources.size() > 0) {
            mSuccessData = new ArrayList<>(sources.size());
            mFailData = new ArrayList<>(sources.size());
            mNeedLoadCount = sources.size();
            mSuccessCount = 0;
            mFailCount = 0;
            for (BaseSource source : sources) {
                realData(source);
            }
        }
    }


}
