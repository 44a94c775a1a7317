/*
 * Shows one schedule entry as a card and serves as a list view holder. bindData copies a Schedule
 * into the inflated badge, name, status, time and score views, and unbindData drops the remembered
 * item and position. Clicks go through the card itself: init registers the card as its own
 * listener through super, the overridden setOnClickListener only stores the caller's listener, and
 * onClick forwards to it. The status view's visibility is read from mShowStatus only inside
 * bindData, so setShowStatus takes effect on the next bind.
 */
package com.pelvovio.presentation.view.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.competition.Schedule;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.torletor.utils.TimeUtils;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.viewholder.IViewHolder;

/**
 * 赛程卡片
 */
public class ScheduleCardView extends FrameLayout implements IViewHolder<Schedule>, View.OnClickListener {

    public TextView GroupView;
    TextView mTimeView;
    ImageView mHomeBadgeView;
    TextView mHomeNameView;
    ImageView mAwayBadgeView;
    TextView mAwayNameView;
    TextView mScoreView;
    TextView mStatusView;

    /**
     * Kept so a click handler can read the bound item back through getSchedule and getPosition.
     * unbindData resets both, with the position set to -1.
     */
    protected Schedule mSchedule;
    int mPosition;

    /**
     * Read only in bindData, so changing it does not touch an already bound card.
     */
    boolean mShowStatus = true;

    public ScheduleCardView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public ScheduleCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public ScheduleCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ScheduleCardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // With this as the root, the card layout is attached as children. The
        // super.setOnClickListener(this) call that follows skips the override below, so the card
        // stays the view's own listener and outside listeners are only forwarded to.
        LayoutInflater.from(context).inflate(R.layout.lt_competition_schedule_card, this);

        //设置默认点击事件
        super.setOnClickListener(this);
        //组别
        GroupView = (TextView) findViewById(R.id.GroupView);
        //开始时间
        mTimeView = (TextView) findViewById(R.id.StartTimeView);
        //主队
        mHomeBadgeView = (ImageView) findViewById(R.id.HomeBadgeView);
        mHomeNameView = (TextView) findViewById(R.id.HomeNameView);
        //客队
        mAwayBadgeView = (ImageView) findViewById(R.id.AwayBadgeView);
        mAwayNameView = (TextView) findViewById(R.id.AwayNameView);
        //比分
        mScoreView = (TextView) findViewById(R.id.ScoreView);
        //状态
        mStatusView = (TextView) findViewById(R.id.StatusView);
    }

    @Override
    public void bindData(Schedule data, int position) {
        unbindData();

        mSchedule = data;
        mPosition = position;

        Context context = getContext();

        //Badge
        if (!TextUtils.isEmpty(data.getHomeBadge())) {
            // Badges load only for non-empty URLs. With an empty one the image view is cleared.
            GlideUtil.displayImage(data.getHomeBadge(), mHomeBadgeView);
        } else {
            // Clearing matters because an image set earlier stays on the view, so binding the card
            // again would otherwise keep the previous entry's badge.
            mHomeBadgeView.setImageDrawable(null);
        }
        if (!TextUtils.isEmpty(data.getAwayBadge())) {
            GlideUtil.displayImage(data.getAwayBadge(), mAwayBadgeView);
        } else {
            mAwayBadgeView.setImageDrawable(null);
        }

        //主客队
        mHomeNameView.setText(data.getHomeName());
        mAwayNameView.setText(data.getAwayName());

        //组名
        GroupView.setActivated(false);
        // Both flags on the group label are cleared on every bind, so any state-based styling on
        // it shows its default.
        GroupView.setSelected(false);

        //比赛状态
        switch (data.getStatus()) {
            // These two statuses leave the status label selected but not activated. Every other
            // status clears both flags, so state-based styling can tell the two groups apart.
            case Schedule.STATUS_IDLE:
            case Schedule.STATUS_INITIALIZED:
                mStatusView.setActivated(false);
                mStatusView.setSelected(true);
                break;
            default:
                mStatusView.setActivated(false);
                mStatusView.setSelected(false);
                break;
        }
        // The status text is set even when the view is GONE, so a later setShowStatus(true) plus a
        // rebind needs no extra text update.
        mStatusView.setVisibility(mShowStatus ? VISIBLE : GONE);
        mStatusView.setText(ConvertUtil.getCompScheduleStatus(context, data.getStatus()));

        //时间
        long time = data.getStartTime();
        // The three parts come from the same startTime and are joined with single spaces in the
        // order date, weekday, time.
        String date = TimeUtils.convertPureDate(time, false);
        String week = TimeUtils.convertWeek(time);
        String hour = TimeUtils.convertPureTime(time);
        mTimeView.setText(date + " " + week + " " + hour);

        //比分
        if (data.isFinished() && !TextUtils.isEmpty(data.getScore())) {
            mScoreView.setText(data.getScore());
        } else {
            mScoreView.setText("VS");
        }
    }

    public int getPosition() {
        return mPosition;
    }

    public Schedule getSchedule() {
        return mSchedule;
    }

    /**
     * Stored separately because the view's own click slot holds this card. While it is null,
     * clicks are ignored.
     */
    private OnClickListener mClickListener;

    @Override
    public void onClick(View v) {
        if (mClickListener != null) {
            mClickListener.onClick(v);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mClickListener = l;
    }

    /**
     * Returns this so it can be chained, for example card.setShowStatus(false).bindData(s, 0).
     */
    public ScheduleCardView setShowStatus(boolean show) {
        mShowStatus = show;
        return this;
    }

    @Override
    public void unbindData() {
        mSchedule = null;
        // -1 marks "no bound position", so getPosition returns -1 after unbinding.
        mPosition = -1;
    }
}
