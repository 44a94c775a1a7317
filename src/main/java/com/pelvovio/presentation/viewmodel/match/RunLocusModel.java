/*
 * Fetches what a run track view needs: the ground's details by id and the track data file by URL.
 * The track file is cached on external storage under the URL's file name. A file already there is
 * returned at once; otherwise it is downloaded, saved there, and its local path reported. Both
 * flows reject bad input before any request is made.
 */
package com.pelvovio.presentation.viewmodel.match;

import android.text.TextUtils;

import com.pelvovio.data.bean.place.Ground;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.utils.FileUtil;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.viewmodel.BaseViewModel;
import com.torletor.presentation.viewmodel.ITaskObserver;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RunLocusModel extends BaseViewModel<RunLocusModel.IObserver> {

    public RunLocusModel(IObserver observer) {
        super(observer);
    }

    //region interface
    public interface IObserver extends ITaskObserver {
        int TASK_GROUND_INFO = 0;
        int TASK_LOCUS_DATA = 1;
    }
    //endregion

    //region get and set
    public void getGroundInfo(long groundId) {
        // Zero and negative ids fail at once, with no request.
        if (groundId <= 0) {
            mObserver.onExecuteFail(IObserver.TASK_GROUND_INFO, new Throwable("groundId invalid"));
            return;
        }
        PBHttpGate.getInstance().getGroundInfo(groundId, new ICallback<Ground>() {
            @Override
            public void onFail(Throwable t) {
                mObserver.onExecuteFail(IObserver.TASK_GROUND_INFO, t);
            }

            @Override
            public void onSuccess(Ground data) {
                mObserver.onExecuteSuccess(IObserver.TASK_GROUND_INFO, data);
            }
        });
    }

    public void getLocusData(final String url) {
        if (TextUtils.isEmpty(url)) {
            mObserver.onExecuteFail(IObserver.TASK_LOCUS_DATA, new Throwable("url must be not null"));
            return;
        }

        final String filePath = FileUtil.getExternalFilesLocusDir() + "/" + FileUtil.getFileNameByPath(url);
        // Any existing file with that name counts as a hit; its content is not checked.
        if (FileUtil.checkFile(filePath)) {
            mObserver.onExecuteSuccess(IObserver.TASK_LOCUS_DATA, filePath);
            return;
        }

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        // OkHttp runs these callbacks on its own thread, so the observer is called off the
        // caller's thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mObserver.onExecuteFail(IObserver.TASK_LOCUS_DATA, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        // saveLocusData receives only the file name, and the reported path is
                        // built the same way as filePath, so a later call finds the file through
                        // the existence check above.
                        FileUtil.saveLocusData(response.body().byteStream(), FileUtil.getFileNameByPath(url));
                        mObserver.onExecuteSuccess(IObserver.TASK_LOCUS_DATA, FileUtil.getExternalFilesLocusDir() + "/" + FileUtil.getFileNameByPath(url));
                    } catch (Exception e) {
                        e.printStackTrace();
                        mObserver.onExecuteFail(IObserver.TASK_LOCUS_DATA, e);
                    }
                } else {
                    response.close();
                    // A non-success status is reported with an empty Throwable, so the observer
                    // gets no message for it.
                    mObserver.onExecuteFail(IObserver.TASK_LOCUS_DATA, new Throwable());
                }
            }
        });
    }
    //endregion
}
