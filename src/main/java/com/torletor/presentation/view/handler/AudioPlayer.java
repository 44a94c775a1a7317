/*
 * Process-wide audio player that wraps one MediaPlayer at a time and reports state changes to a
 * single listener. play() releases any previous player, builds a new one and prepares it
 * asynchronously. MediaPlayer callbacks and the public start, pause and stop calls then move
 * mState, and updateState() notifies the listener only when the value actually changes.
 */
package com.torletor.presentation.view.handler;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import com.torletor.SocialContext;

import java.io.IOException;

public class AudioPlayer implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    public static final int ERROR = -1;

    public static final int IDLE = 0;

    public static final int PREPARED = 1;

    public static final int PAUSED = 2;

    public static final int PLAYING = 3;

    public static final int STOP = 4;

    public static final int COMPLETE = 5;

    /**
     * Created lazily in getInstance() under the class lock; all callers share one player and one
     * listener.
     */
    private static AudioPlayer INSTANCE;

    private MediaPlayer mPlayer;

    private int mState = IDLE;

    private AudioPlaybackListener mListener;

    private Context mContext;

    private String mUri;

    public interface AudioPlaybackListener {
        void onStateChange(AudioPlayer audioPlayer, int state);
    }

    public static AudioPlayer getInstance() {
        if (INSTANCE == null) {
            synchronized (AudioPlayer.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AudioPlayer();
                }
            }
        }
        return INSTANCE;
    }

    private AudioPlayer() {
        mContext = SocialContext.getInstance().getAppContext();
    }

    public void play(String uri, AudioPlaybackListener listener) {
        // Switching to a different URI tells the current, old listener STOP before release() drops
        // it.
        if (uri != null && mUri != null && !mUri.equals(uri)){
            updateState(STOP);
        }
        if (!TextUtils.isEmpty(uri)) {
            mUri = uri;
            // release() resets mState to IDLE and clears the listener, so the new listener has to
            // be assigned after this call.
            release();

            mListener = listener;
            mPlayer = new MediaPlayer();
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.setOnCompletionListener(this);

            try {
                mPlayer.setDataSource(mContext, Uri.parse(mUri));
                // Preparation finishes later in onPrepared(), which reports PREPARED; playback
                // does not begin until start() is called.
                mPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                updateState(ERROR);
            }
        } else {
            // A null or empty URI reports ERROR to whatever listener is still set, without
            // touching the current player.
            updateState(ERROR);
        }
    }

    public void start() {
        if (isInPlaybackState()) {
            mPlayer.start();
            updateState(PLAYING);
        } else {
            // With no prepared player (IDLE or ERROR), the last URI is reloaded; that only
            // prepares it, so start() must be called again after PREPARED to play.
            if (mUri != null) {
                play(mUri, mListener);
            }
        }
    }

    public void stop() {
        if (isInPlaybackState()) {
            mPlayer.stop();
            updateState(STOP);
        }
        // Releasing resets the state to IDLE. The listener is kept so start() can reload with it.
        AudioPlaybackListener listener = mListener;
        release();
        mListener = listener;
    }

    public void pause() {
        if (isInPlaybackState()) {
            mPlayer.pause();
            updateState(PAUSED);
        }
    }

    public void release() {
        release(true);
    }

    protected void release(boolean clearTargetState) {
        if (mPlayer != null) {
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
            if (clearTargetState) {
                mState = IDLE;
            }
            mListener = null;
        }
    }

    protected boolean isInPlaybackState() {
        // Covers PREPARED, PAUSED, PLAYING, STOP and COMPLETE (1 to 5); in IDLE (0) and ERROR (-1)
        // mPlayer may be null or unusable.
        return (mState > IDLE && mState <= COMPLETE);
    }

    public boolean isPlaying() {
        if (mPlayer != null) {
            return mPlayer.isPlaying();
        }
        return false;
    }

    public long getDuration() {
        long duration = isInPlaybackState() ? mPlayer.getDuration() : 0L;
        // MediaPlayer can report -1 when the duration is unknown, and clamping turns that into 0.
        return duration < 0 ? 0 : duration;
    }

    public long getPosition() {
        long position = isInPlaybackState() ? mPlayer.getCurrentPosition() : 0L;
        return position < 0 ? 0 : position;
    }

    public int getState() {
        return mState;
    }

    protected void updateState(int targetState) {
        // Repeated states are not reported; for example, pausing twice notifies PAUSED once.
        if (mState != targetState) {
            mState = targetState;
            if (mListener != null) {
                mListener.onStateChange(this, targetState);
            }
        }
    }

    public String getUri() {
        return mUri;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        updateState(PREPARED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        updateState(ERROR);
        // Returning false makes MediaPlayer also call onCompletion, so listeners see ERROR
        // followed by COMPLETE, while the state stays ERROR.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Remembered before the update because COMPLETE overwrites mState; the ERROR value is then
        // restored silently, with no second notification.
        boolean failed = mState == ERROR;
        updateState(COMPLETE);
        if (failed) {
            mState = ERROR;
        }
    }
}
