/*
 * Downloads the file behind each source of a LocusData one after another, and reports the whole
 * batch through one callback. load hands the source list to an inner Processor, which steps
 * through it by index and calls downloadData for each source. downloadData reuses a path cached in
 * LocusDataService or fetches the URL with OkHttp into a per-URL file, and its callback starts the
 * next step. Counts are kept on the shared LocusData, and after the last source the cache is
 * stored and the caller is notified.
 */
package com.pelvovio.data.misc;

import android.util.Log;

import com.dortera.transo.util.FileUtil;
import com.dortera.transo.util.MD5Util;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.data.bean.match.IMatchRecord;
import com.pelvovio.player.BaseSource;
import com.torletor.data.http.ICallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LocusLoader {
    private LocusData mData;
    private ICallback<LocusData> mCB;
    private Processor mProcessor;
    /**
     * Volatile because cancel may run on a different thread from the OkHttp worker whose callbacks
     * read this flag.
     */
    private volatile boolean mCancel;

    protected LocusLoader(LocusData data, ICallback<LocusData> CB) {
        mData = data;
        mCB = CB;
        mCancel = false;
    }

    /**
     * A download already in flight still finishes, but the next step then returns at once, so the
     * loader's callback is never called.
     */
    public void cancel() {
        mCancel = true;
    }

    protected void downloadData(final BaseSource source, final ICallback<BaseSource> cb) {
        final String url = source.getUri();
        if (url == null) {
            cb.onFail(new NullPointerException("Null url for source: " + url));
            return;
        }

        // On a cache hit nothing is downloaded, and cb runs synchronously on the caller's thread.
        File locusFile = LocusDataService.getInstance().get(url);
        if (locusFile != null) {
            source.setPath(locusFile.getAbsolutePath());
            cb.onSuccess(source);
            return;
        }

        // The name is the MD5 of the URL plus .dat in the app's locus directory, so a given URL
        // always maps to the same file.
        locusFile = new File(FileUtil.getFileDir(RuntimeContext.getAppContext(), "locus"),
                MD5Util.MD5(url) + ".dat");
        final File targetFile = locusFile;

        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                cb.onFail(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A non-2xx status closes the response to release it and reports failure without
                // writing anything.
                if (!response.isSuccessful()) {
                    response.close();
                    cb.onFail(new IllegalStateException("Fail to download locus data"));
                    return;
                }

                byte[] buffer = new byte[2048];
                FileOutputStream stream = null;
                InputStream in = response.body().byteStream();
                try {
                    // write to a temporary file first, then move it to the target name
                    File file = new File(targetFile.getAbsolutePath() + ".tmp");
                    file.createNewFile();

                    stream = new FileOutputStream(file);
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        stream.write(buffer, 0, len);
                    }
                    stream.flush();
                    stream.close();
                    in.close();

                    file.renameTo(targetFile);
                    source.setPath(targetFile.getAbsolutePath());
                    cb.onSuccess(source);
                } catch (Exception e) {
                    e.printStackTrace();
                    cb.onFail(e);
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Without data (no records were given) it reports failure. An empty source list reports
     * success at once; otherwise sources are handled in list order.
     */
    public void load() {
        if (mData == null) {
            notifyFail(new NullPointerException("No locus data"));
            return;
        }
        List<BaseSource> sources = mData.SourceList;
        if (sources.size() > 0) {
            mProcessor = new Processor(sources);
            mProcessor.process();
        } else {
            notifyOk();
        }
    }

    protected void notifyFail(Throwable t) {
        if (mCB != null) {
            mCB.onFail(t);
        }
    }

    protected void notifyOk() {
        // store runs before the caller's callback, so entries cached during the walk are stored
        // first.
        LocusDataService.getInstance().store();
        if (mCB != null) {
            mCB.onSuccess(mData);
        }
    }

    private class Processor {
        private List<BaseSource> mList;
        /**
         * Starts at -1 because process() increments before reading. With three sources it visits
         * 0, 1 and 2, and the fourth call sees 3 and calls notifyOk.
         */
        private int mIndex = -1;

        public Processor(List<BaseSource> list) {
            mList = list;
        }

        private void process(BaseSource source) {
            downloadData(source, new ICallback<BaseSource>() {
                @Override
                public void onFail(Throwable throwable) {
                    // A failure is counted and the walk goes on, so notifyOk still runs at the end
                    // even if every source failed.
                    ++mData.FailCount;

                    if (throwable != null) {
                        Log.i("LocusLoader", "Download locus fail");
                        throwable.printStackTrace();
                    }
                    process();
                }

                @Override
                public void onSuccess(BaseSource source) {
                    // Only sources tagged with a match record are cached, but SuccessCount rises
                    // for every success, cache hits included.
                    IMatchRecord record = (IMatchRecord) source.getTag();
                    if (record != null) {
                        Log.i("LocusLoader", "Download locus: " + record.getDataUrl()
                                + "  uri: " + source.getUri());
                        LocusDataService.getInstance().cache(source.getUri(), source.getPath());
                    }

                    ++mData.SuccessCount;
                    process();
                }
            });
        }

        public void process() {
            // After cancel the chain stops here without advancing mIndex or calling notifyOk.
            if (mCancel) {
                return;
            }

            ++mIndex;
            if (mIndex < mList.size()) {
                process(mList.get(mIndex));
            } else {
                notifyOk();
            }
        }
    }
}
