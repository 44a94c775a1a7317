/*
 * Horizontal audio control showing a duration label followed by an animated playing icon, driven
 * by the AudioPlayer from getInstance. start plays the set URI with this view as listener, or
 * pauses and resumes when the player already holds that URI. onStateChange then starts, stops or
 * resets the icon animation as the player reports each state.
 */
package com.torletor.presentation.view.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torletor.R;
import com.torletor.presentation.view.handler.AudioPlayer;
import com.torletor.utils.DimenUtil;

/**
 * 音频播放控件
 */
public class AudioView extends LinearLayout implements AudioPlayer.AudioPlaybackListener {
    /**
     * Obtained lazily in start; until then stop cannot be used.
     */
    private AudioPlayer mPlayer;
    /** 音频链接 **/
    private String mUri;
    private TextView mPlayTimer;
    private ImageView mPlayAnim;
    private AnimationDrawable mAnimDraw;

    public AudioView(Context context) {
        this(context, null);
    }

    public AudioView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mPlayTimer = new TextView(getContext());
        mPlayAnim = new ImageView(getContext());
        mPlayAnim.setBackgroundResource(R.drawable.anim_audio_playing);
        // The animation is held so state changes can start and stop it.
        mAnimDraw = (AnimationDrawable) mPlayAnim.getBackground();
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The margin is attached to the duration label, not to the icon.
        params.leftMargin = DimenUtil.dip2px(getContext(), 10);
        addView(mPlayTimer, params);
        addView(mPlayAnim);
    }

    @Override
    public void onStateChange(AudioPlayer player, int state) {
        switch (state) {
            case AudioPlayer.ERROR:
                // An error state is handled by stopping the player.
                stop();
                break;
            case AudioPlayer.PREPARED:
                // Once prepared, playback starts as soon as the player reports it.
                mPlayer.start();
                break;
            case AudioPlayer.PAUSED:
                mAnimDraw.stop();
                break;
            case AudioPlayer.PLAYING:
                mAnimDraw.start();
                break;
            case AudioPlayer.STOP:
                mAnimDraw.stop();
                // Stop and complete install a fresh mutated copy of the animation, so the next start
                // begins from the first frame and views using the same resource don't share its
                // state.
                mPlayAnim.setBackground(getResources().getDrawable(R.drawable.anim_audio_playing).mutate());
                mAnimDraw = (AnimationDrawable) mPlayAnim.getBackground();
                break;
            case AudioPlayer.COMPLETE:
                // Same reset as STOP, so a finished clip can be replayed from its first frame.
                mAnimDraw.stop();
                mPlayAnim.setBackground(getResources().getDrawable(R.drawable.anim_audio_playing).mutate());
                mAnimDraw = (AnimationDrawable) mPlayAnim.getBackground();
                break;
            default:
                break;
        }
    }

    public void setDuration(int duration) {
        // Shown as seconds with a trailing quote; e.g. 12 gives 12".
        mPlayTimer.setText(duration + "\"");
    }

    public void setUri(String uri) {
        mUri = uri;
    }

    /**
     * setUri must have been called before this, since mUri is compared directly. A different URI
     * starts fresh playback with this view as listener; the same URI toggles between start and
     * pause.
     */
    public void start() {
        if (mPlayer == null) {
            mPlayer = AudioPlayer.getInstance();
        }
        if (!mUri.equals(mPlayer.getUri())) {
            mPlayer.play(mUri, this);
        } else {
            if (mPlayer != null) {
                if (!mPlayer.isPlaying()) {
                    mPlayer.start();
                } else {
                    mPlayer.pause();
                }
            }
        }
    }

    public void stop() {
        // Only valid after start, which is where mPlayer is assigned.
        mPlayer.stop();
    }
}
