package com.pelvovio.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts a MatchPlayer: hands it the Surface of this view with the drawing size, and keeps the
 * pitch ratio (width / height) set by setRatio when measuring.
 */
public class MatchPlayerView extends TextureView implements TextureView.SurfaceTextureListener {

    private MatchPlayer mPlayer;
    private Surface mSurface;
    private float mRatio;
    private boolean mAutoDestroy = true;
    private int mVideoWidth;
    private int mVideoHeight;

    public MatchPlayerView(Context context) {
        this(context, null);
    }

    public MatchPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MatchPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOpaque(false);
        setSurfaceTextureListener(this);
        mPlayer = new MatchPlayer(context);
    }

    /**
     * Null once destroy has run.
     */
    public MatchPlayer getPlayer() {
        return mPlayer;
    }

    public void setSources(List<? extends BaseSource> sources) {
        if (mPlayer != null) {
            mPlayer.setSource(sources == null ? null : new ArrayList<BaseSource>(sources));
        }
    }

    public void setPlaybackListener(MatchPlayer.PlaybackListener listener) {
        if (mPlayer != null) {
            mPlayer.setListener(listener);
        }
    }

    /**
     * width / height of the pitch; 0 or less measures as a plain view.
     */
    public void setRatio(float ratio) {
        mRatio = ratio;
        requestLayout();
    }

    /**
     * true (the default) destroys the player when the view leaves its window.
     */
    public void setAutoDestroy(boolean autoDestroy) {
        mAutoDestroy = autoDestroy;
    }

    /**
     * The size handed to the player, {width, height}; zeros before the surface exists.
     */
    public int[] getVideoSize() {
        return new int[]{mVideoWidth, mVideoHeight};
    }

    public void destroy() {
        MatchPlayer player = mPlayer;
        mPlayer = null;
        if (player != null) {
            player.release();
        }
        releaseSurface();
    }

    private void releaseSurface() {
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mRatio <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The largest size of the given ratio that fits the space; a free height follows the width.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || width / mRatio <= height) {
            height = (int) (width / mRatio);
        } else {
            width = (int) (height * mRatio);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAutoDestroy) {
            destroy();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        releaseSurface();
        mSurface = new Surface(surfaceTexture);
        mVideoWidth = width;
        mVideoHeight = height;
        if (mPlayer != null) {
            mPlayer.setDisplay(mSurface, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        if (mPlayer != null) {
            mPlayer.setDisplaySize(width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mPlayer != null) {
            mPlayer.pause();
            mPlayer.setDisplay(null);
        }
        releaseSurface();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
