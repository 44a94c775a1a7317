/*
 * Displays one match as a horizontal card with two team names and images, a status badge, a time,
 * and either a score or a no-score label. The constructor inflates the card layout, adds it to
 * fill this view, caches its child views and reads four status labels from string resources.
 * resetMatchInfo hides the optional parts, and each show or size method makes its part visible as
 * it fills it. Status codes become label text, and the badge image is chosen by comparing that
 * text with the four resource labels. Getters and setters expose the cached child views.
 */
package com.pelvovio.presentation.view.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvovio.R;
import com.torletor.utils.DimenUtil;
import com.torletor.utils.glide.GlideUtil;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 横向匹配视图
 */
public class HorizontalMatchInfoView extends LinearLayout {
    /**
     * Passing this to setParentBg selects the default rounded background instead of a caller's
     * resource.
     */
    public static final int DEFAULT_CONOR_RES = 0x0;
    public static final float DEFAULT_SIZE_FLOAT = -1.0f;
    /**
     * Passed as topSpace, directly or as the topDis of showScore and showNotScore, this selects
     * the spacing from the dimension resource instead of a pixel value.
     */
    public static final int DEFAULT_SIZE_INT = -1;

    /**
     * Label texts that the badge-image methods match against with equals. The constructor fills
     * them before any of those methods can run.
     */
    public String NOT_ENSURE;
    public String NOT_START;
    public String FINISH;
    public String EXECUTE;

    private View      parentView;
    private TextView  mTeamName1;
    private TextView  mTeamName2;
    private TextView  mTeamScore;
    private TextView  mMatchTime;
    private ImageView mTeamIv1;
    private ImageView mTeamIv2;
    private ImageView mStatusIV;
    private TextView mNotScore;
    private LinearLayout mMatchScoreLL;
    private LinearLayout mMatchInfoLL;
    private FrameLayout  mStatusFg;
    private TextView     mStatusTV;

    public HorizontalMatchInfoView(Context context) {
        this(context, null);
    }

    public HorizontalMatchInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflated without a root, so the layout root's own params are not applied. It is added
        // below with MATCH_PARENT in both directions.
        parentView = LayoutInflater.from(context).inflate(R.layout.view_match_both_hori, null);

        mTeamName1 = (TextView) parentView.findViewById(R.id.team_one_name);

        mTeamName2 = (TextView) parentView.findViewById(R.id.team_two_name);

        mTeamIv1 = (ImageView) parentView.findViewById(R.id.team_one_iv);

        mTeamIv2 = (ImageView) parentView.findViewById(R.id.team_two_iv);

        mStatusFg = (FrameLayout) parentView.findViewById(R.id.status_fg);
        mStatusIV = (ImageView) parentView.findViewById(R.id.status_iv);
        mStatusTV = (TextView) parentView.findViewById(R.id.status_tv);

        mMatchTime = (TextView) parentView.findViewById(R.id.match_time);

        mMatchScoreLL = (LinearLayout) parentView.findViewById(R.id.score_info);

        mMatchInfoLL = (LinearLayout) parentView.findViewById(R.id.match_info_ll);

        mTeamScore = (TextView) parentView.findViewById(R.id.team_one_score);

        mNotScore = (TextView) parentView.findViewById(R.id.not_score);

        NOT_ENSURE = context.getString(R.string.match_status_not_ensure);
        NOT_START = context.getString(R.string.match_status_not_start);

        FINISH = context.getString(R.string.match_status_finish);
        EXECUTE = context.getString(R.string.match_status_execute);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(parentView, params);
    }

    /**
     * Same mapping as fillStatusImage, but loaded through GlideUtil with corners of clickRadius on
     * the cornerType corners. Text that matches none of the four labels leaves the image unchanged
     * instead of turning red.
     */
    private void fillRoundStatusImage(int clickRadius, RoundedCornersTransformation.CornerType cornerType, String status) {
        if (NOT_START.equals(status)) {
            GlideUtil.displayDrawableRoundImage(R.drawable.bg_status_label_gray, clickRadius, cornerType, mStatusIV);
        } else if (NOT_ENSURE.equals(status)) {
            GlideUtil.displayDrawableRoundImage(R.drawable.bg_status_label_orange, clickRadius, cornerType, mStatusIV);
        } else if (FINISH.equals(status)) {
            GlideUtil.displayDrawableRoundImage(R.drawable.bg_status_label_blue, clickRadius, cornerType, mStatusIV);
        } else if (EXECUTE.equals(status)) {
            GlideUtil.displayDrawableRoundImage(R.drawable.bg_status_label_green, clickRadius, cornerType, mStatusIV);
        }
    }

    /**
     * Picks the badge background by exact text match with the four resource labels. Any other
     * text, including null, gets the red background.
     */
    private void fillStatusImage(String status) {
        if (NOT_START.equals(status)) {
            mStatusIV.setImageResource(R.drawable.bg_status_label_gray);
        } else if (NOT_ENSURE.equals(status)) {
            mStatusIV.setImageResource(R.drawable.bg_status_label_orange);
        } else if (FINISH.equals(status)) {
            mStatusIV.setImageResource(R.drawable.bg_status_label_blue);
        } else if (EXECUTE.equals(status)) {
            mStatusIV.setImageResource(R.drawable.bg_status_label_green);
        } else {
            mStatusIV.setImageResource(R.drawable.bg_status_label_red);
        }
    }

    /**
     * Status 1 and 2 each map to their own fixed label, and every other code, including 0 and
     * negatives, maps to a third.
     */
    private String getStatusName(int status, long start_time, long end_time) {
        switch (status) {
            case 1:
                return "待结束";
            case 2:
                return "已结束";
            default:
                return "待接受";
        }
    }

    public View getParentView() {
        return parentView;
    }

    public LinearLayout getmMatchScoreLL() {
        return mMatchScoreLL;
    }

    public TextView getmMatchTime() {
        return mMatchTime;
    }

    public TextView getmNotScore() {
        return mNotScore;
    }

    public TextView getmStatusTV() {
        return mStatusTV;
    }

    public ImageView getmTeamIv1() {
        return mTeamIv1;
    }

    public ImageView getmTeamIv2() {
        return mTeamIv2;
    }

    public TextView getmTeamName1() {
        return mTeamName1;
    }

    public TextView getmTeamName2() {
        return mTeamName2;
    }

    public TextView getmTeamScore() {
        return mTeamScore;
    }

    /**
     * Hides the status badge, score block, score and no-score label. Team names, images and time
     * keep their visibility.
     */
    public void resetMatchInfo() {
        mStatusFg.setVisibility(GONE);
        mMatchScoreLL.setVisibility(GONE);
        mTeamScore.setVisibility(GONE);
        mNotScore.setVisibility(GONE);
    }

    public void setParentBg(int resId) {
        if (resId == DEFAULT_CONOR_RES) {
            parentView.setBackgroundResource(R.drawable.bg_match_both_circle_round);
        } else {
            parentView.setBackgroundResource(resId);
        }
    }

    /**
     * Only the reference is replaced: the displayed layout stays attached, and later calls to
     * setParentBg and getParentView act on the new view.
     */
    public void setParentView(View parentView) {
        this.parentView = parentView;
    }

    public void setScoreSize(float textSize) {
        mMatchScoreLL.setVisibility(VISIBLE);
        mTeamScore.setVisibility(VISIBLE);
        // setTextSize with a float takes scaled-pixel units.
        mTeamScore.setTextSize(textSize);
    }

    protected void setScoreTimeSpace(int topSpace) {
        // The cast requires mMatchScoreLL to sit in a LinearLayout, whose params carry topMargin.
        LinearLayout.LayoutParams params = (LayoutParams) mMatchScoreLL.getLayoutParams();
        if (topSpace == DEFAULT_SIZE_INT) {
            // getDimension returns pixels as a float, and the cast drops the fraction.
            params.topMargin = (int) getResources().getDimension(R.dimen.hori_match_view_time_vs_space);
        } else {
            params.topMargin = topSpace;
        }
        mMatchScoreLL.setLayoutParams(params);
    }

    public void setTeamName(String name1, String name2) {
        // If either name is null or empty, neither view changes, so both keep their earlier text.
        if (!TextUtils.isEmpty(name1) && !TextUtils.isEmpty(name2)) {
            mTeamName1.setText(name1);
            mTeamName2.setText(name2);
        }
    }

    public void setTeamNameSize(float textSize) {
        mTeamName1.setVisibility(VISIBLE);
        mTeamName2.setVisibility(VISIBLE);

        mTeamName1.setTextSize(textSize);
        mTeamName2.setTextSize(textSize);
    }

    public void setTimeSize(float textSize) {
        mMatchTime.setVisibility(VISIBLE);
        mMatchTime.setTextSize(textSize);
    }

    /**
     * These setters swap the cached references that the show methods write to. They do not add the
     * given views to this layout.
     */
    public void setmMatchScoreLL(LinearLayout mMatchScoreLL) {
        this.mMatchScoreLL = mMatchScoreLL;
    }

    public void setmMatchTime(TextView mMatchTime) {
        this.mMatchTime = mMatchTime;
    }

    public void setmNotScore(TextView mNotScore) {
        this.mNotScore = mNotScore;
    }

    public void setmStatusTV(TextView mStatusTV) {
        this.mStatusTV = mStatusTV;
    }

    public void setmTeamIv1(ImageView mTeamIv1) {
        this.mTeamIv1 = mTeamIv1;
    }

    public void setmTeamIv2(ImageView mTeamIv2) {
        this.mTeamIv2 = mTeamIv2;
    }

    public void setmTeamName1(TextView mTeamName1) {
        this.mTeamName1 = mTeamName1;
    }

    public void setmTeamName2(TextView mTeamName2) {
        this.mTeamName2 = mTeamName2;
    }

    public void setmTeamScore(TextView mTeamScore) {
        this.mTeamScore = mTeamScore;
    }

    public void showNotScore() {
        // The default top spacing is 12 converted by DimenUtil.dip2px, then applied through
        // setScoreTimeSpace.
        showNotScore(DimenUtil.dip2px(getContext(), 12.0f));
    }

    public void showNotScore(int topDis) {
        mMatchScoreLL.setVisibility(VISIBLE);
        mNotScore.setVisibility(VISIBLE);

        setScoreTimeSpace(topDis);
    }

    /**
     * Like showNotScore, but the score block's top margin is left as it was.
     */
    public void showNotTimeNotScore() {
        mMatchScoreLL.setVisibility(VISIBLE);
        mNotScore.setVisibility(VISIBLE);
    }

    public void showRoundStatus(int clickRadius, RoundedCornersTransformation.CornerType cornerType, int status, long start_time, long end_time) {
        mStatusFg.setVisibility(VISIBLE);
        // Shows the badge frame, sets its text from getStatusName, then loads the rounded image
        // for that text.
        String matchInfo = getStatusName(status, start_time, end_time);
        if (matchInfo != null) {
            mStatusTV.setText(matchInfo);
            fillRoundStatusImage(clickRadius, cornerType, matchInfo);
        } else {
            mStatusFg.setVisibility(GONE);
        }
    }

    /**
     * topDis follows setScoreTimeSpace: a pixel margin, or DEFAULT_SIZE_INT for the dimension
     * resource.
     */
    public void showScore(String score, int topDis) {
        mMatchScoreLL.setVisibility(VISIBLE);
        mTeamScore.setVisibility(VISIBLE);

        mTeamScore.setText(score);

        setScoreTimeSpace(topDis);
    }

    /**
     * Sets the score without touching the top margin.
     */
    public void showScoreNotTime(String score) {
        mMatchScoreLL.setVisibility(VISIBLE);
        mTeamScore.setVisibility(VISIBLE);

        mTeamScore.setText(score);
    }

    /**
     * Counterpart of showRoundStatus without rounding: the image is set directly, with the red
     * fallback for unmatched labels.
     */
    public void showStatus(int status, long start_time, long end_time) {
        mStatusFg.setVisibility(VISIBLE);
        String matchInfo = getStatusName(status, start_time, end_time);
        if (matchInfo != null) {
            mStatusTV.setText(matchInfo);
            fillStatusImage(matchInfo);
        } else {
            mStatusFg.setVisibility(GONE);
        }
    }

    /**
     * Makes the time visible and sets its text.
     */
    public void showTime(String time) {
        mMatchTime.setVisibility(VISIBLE);

        mMatchTime.setText(time);
    }
}
