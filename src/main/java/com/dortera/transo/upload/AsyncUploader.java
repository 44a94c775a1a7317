/*
 * Runs one upload as an AsyncTask. doInBackground builds an Uploader, gives it the stored
 * parameters and this task as its listener, and returns the string from upload() as the task
 * result. Progress and status callbacks are passed on to the optional listener. setParam must come
 * before execute, because doInBackground reads mParam.
 */
package com.dortera.transo.upload;

import android.os.AsyncTask;

public class AsyncUploader extends AsyncTask<Void, Void, String> implements Uploader.UploadListener {
    /**
     * 上传的配置参数
     * */
    private UploadParam mParam;

    private Uploader.UploadListener mListener;
    /**
     * Subclasses can override this to supply a different Uploader. Each run gets a new instance.
     */
    protected Uploader createUploader() {
        return new Uploader();
    }

    @Override
    protected String doInBackground(Void... voids) {
        Uploader uploader = createUploader();
        uploader.setParam(mParam).setListener(this);
        return uploader.upload();
    }

    public UploadParam getParam() {
        return mParam;
    }

    public AsyncUploader setParam(UploadParam param) {
        mParam = param;
        return this;
    }

    public AsyncUploader setListener(Uploader.UploadListener l) {
        mListener = l;
        return this;
    }

    @Override
    public void onProgress(long current, long total) {
        // With no listener set, progress and status events are dropped.
        if(mListener!=null){
            mListener.onProgress(current, total);
        }
    }

    @Override
    public void onStatusChanged(int status,Object data) {
        if(mListener!=null){
            mListener.onStatusChanged(status,data);
        }
    }


}
