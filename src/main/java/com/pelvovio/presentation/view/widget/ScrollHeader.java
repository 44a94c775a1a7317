/*
 * A pull-to-refresh header made of a rotating arrow, a hint text and a progress bar inside an
 * inflated container. setState moves it between three states, and updateMargin positions it.
 * setState ignores a repeated state and picks the arrow animation from the old and new state
 * together. In edit mode nothing is inflated, so the child and animation fields stay null.
 */
package com.pelvovio.presentation.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvovio.R;

public class ScrollHeader extends RelativeLayout {

    /**
     * State values passed to setState. Each one selects a hint text and a visible arrow or
     * progress bar.
     */
    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_READ = 1;
    public static final int STATUS_REFLASH = 2;
    /**
     * Duration in milliseconds, shared by both arrow rotations.
     */
    private final int ANIMATION_DURATION = 180;
    private ImageView mArrowImageView;

    private TextView mHintTextView;
    private int topMargin = 0;
    private int mState = STATUS_NORMAL;
    private LinearLayout mContainer;

    private ProgressBar mProgressBar;

    private Animation animationUp = null;
    private Animation animationDown = null;

    public ScrollHeader(Context context) {
        super(context);
        if (!isInEditMode()) {
            this.initView(context);
        }

    }

    public ScrollHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            this.initView(context);
        }

    }

    public ScrollHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            this.initView(context);
        }

    }

    private void initView(Context context) {
        // Rotates from -180 back to 0 degrees around the arrow's centre. fillAfter keeps the end
        // angle, so the arrow stays flipped after animationUp ends instead of snapping back.
        animationDown = new RotateAnimation(-180.0F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        animationDown.setDuration(ANIMATION_DURATION);
        animationDown.setFillAfter(true);
        animationUp = new RotateAnimation(0.0F, -180.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        animationUp.setDuration(ANIMATION_DURATION);
        animationUp.setFillAfter(true);
        // The container is as wide as its parent, and its height comes from the refresh_hei
        // dimension.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (getResources().getDimension(R.dimen.refresh_hei)));

        setPadding(10, 25, 10, 25);

        // Inflated with no root, so the params passed to addView below are the ones that apply.
        mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.reflash_header, null);

        this.setGravity(Gravity.CENTER);
        addView(mContainer, params);
        this.mArrowImageView = (ImageView) this.findViewById(R.id.refresh_header_arrow);
        this.mHintTextView = (TextView) this.findViewById(R.id.refresh_header_hint_textview);
        this.mProgressBar = (ProgressBar) this.findViewById(R.id.refresh_header_progressbar);
    }

    public int getTopMargin() {
        return topMargin;
    }

    public void setState(int state) {
        // Keeps a repeated state from restarting the arrow rotation.
        if (mState == state) return;

        switch (state) {
            case STATUS_NORMAL:
                this.mHintTextView.setText("下拉刷新");
                mArrowImageView.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.INVISIBLE);
                // Going from READ to NORMAL rotates the arrow back down. Coming from REFLASH, the
                // arrow was hidden with its animation cleared, so it only needs clearing again.
                if (mState == STATUS_READ) {
                    mArrowImageView.startAnimation(animationDown);
                } else if (mState == STATUS_REFLASH) {
                    mArrowImageView.clearAnimation();
                }
                break;
            case STATUS_READ:
                this.mHintTextView.setText("松开刷新");
                mArrowImageView.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.INVISIBLE);
                mArrowImageView.startAnimation(animationUp);
                break;
            case STATUS_REFLASH:
                this.mHintTextView.setText("正在加载...");
                mProgressBar.setVisibility(View.VISIBLE);
                // The animation is cleared before hiding, because with fillAfter the rotated angle
                // would otherwise still apply when the arrow is shown again.
                mArrowImageView.clearAnimation();
                mArrowImageView.setVisibility(View.INVISIBLE);
                break;

        }

        // Stored only after the switch, so the branches above compare against the previous state.
        mState = state;

    }

    public void updateMargin(int margin) {
        // The cast requires the header's parent to give it LinearLayout.LayoutParams. topMargin is
        // copied so getTopMargin can report it without reading the params.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
        layoutParams.topMargin = margin;
        topMargin = margin;
        setLayoutParams(layoutParams);
    }
}
