/*
 * Records microphone audio to AMR narrow-band files in the app's external "Record" folder.
 * prepare() builds and configures a fresh MediaRecorder, and startRecord() prepares one on demand
 * and starts it. stopRecord() stops and releases it, so the next recording prepares again.
 */
package com.torletor.presentation.view.handler;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class RecorderHandler {

	private static final String LOG_TAG = "RecorderHandler";

	private  File mFileDir;
	private  String mFilePath;
	private MediaRecorder mRecorder;

	private boolean mAutoFileName = true;

	public RecorderHandler(Context context) {
		mFileDir = context.getExternalFilesDir("Record");
		if(!mFileDir.exists()){
			mFileDir.mkdirs();
		}
		// Default path, used as is only after auto naming is turned off with
		// openAutoFileName(false).
		mFilePath = mFileDir.getAbsolutePath() + "/audioRecord.amr";
	}

    private String getAutoFileName(){
        return "" + Calendar.getInstance().getTimeInMillis();
    }

    public String getFilePath(){
        return mFilePath;
    }

    public void openAutoFileName(boolean auto){
        mAutoFileName = auto;
    }

	public void prepare() {
		if (mRecorder != null) {
			mRecorder.release();
		}
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        if(mAutoFileName){
            // Each prepare() picks a new file named by the current time in milliseconds, so
            // mFilePath after startRecord() names the file being written.
            mFilePath = mFileDir + "/" + getAutoFileName() + ".amr";
        }
		mRecorder.setOutputFile(mFilePath);

		try {
			mRecorder.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(LOG_TAG, "prepare() failed" + e.getMessage());
			// On failure the recorder is released and cleared, which startRecord() detects.
			mRecorder.release();
			mRecorder = null;
		}
	}

    public void setFilePath(String path){
        // With auto naming on, the prepare() below replaces this path with a timestamped one.
        mFilePath = path;
        prepare();
    }

	public void startRecord() {
        if(mRecorder == null){
            prepare();
        }
		if (mRecorder == null) {
			// prepare failed; the caller reports this as missing record permission.
			throw new IllegalStateException("prepare() failed");
		}
		mRecorder.start();
	}

	public void stopRecord() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				Log.e(LOG_TAG, "stop() failed" + e.getMessage());
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

}
