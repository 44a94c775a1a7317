/*
 * Card for one team match, inflated from a layout and filled by bindData as a list view holder.
 * bindData picks the styling by match type (game, drill, activity or anything else), and by status
 * picks the highlight state and which timestamp to show; a null match switches to the empty panel.
 * Clicks on the card and its inner items all go to one listener, which setOnClickListener stores
 * instead of replacing the card's internal listener. setTeamId tells the card which side is the
 * viewing team, so a game shows the opponent's name.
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
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.torletor.utils.TimeUtils;
import com.widget.adapterview.viewholder.IViewHolder;

public class ActivityCardView extends FrameLayout implements IViewHolder<TeamMatch>, View.OnClickListener {

    protected TextView mTypeView;
    protected View mDotView;
    protected View mLocusTagView;
    protected View mVideoTagView;
    protected TextView mStatusView;
    protected TextView mDateView;
    protected TextView mWeekView;
    protected TextView mTimeView;
    protected TextView mNameView;
    protected TextView mCountView;
    protected TextView mSiteView;
    protected TextView mTipsView;
    protected View mMoreScheduleView;
    protected View mCreateScheduleView;

    protected int mPosition;
    protected TeamMatch mMatch;
    private String mTeamId;
    private View.OnClickListener mClickListener;
    private boolean mShowMore = true;

    public ActivityCardView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public ActivityCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public ActivityCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ActivityCardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        LayoutInflater.from(context).inflate(R.layout.item_activity, this);
        findViewById(R.id.TypeLayout).setEnabled(false);
        mTypeView = (TextView) findViewById(R.id.TypeView);
        mDotView = findViewById(R.id.DotView);
        mLocusTagView = findViewById(R.id.LocusTagView);
        mVideoTagView = findViewById(R.id.VideoTagView);
        mStatusView = (TextView) findViewById(R.id.StatusView);
        mDateView = (TextView) findViewById(R.id.DateView);
        mWeekView = (TextView) findViewById(R.id.WeekView);
        mTimeView = (TextView) findViewById(R.id.TimeView);
        mNameView = (TextView) findViewById(R.id.NameView);
        mCountView = (TextView) findViewById(R.id.CountView);
        mSiteView = (TextView) findViewById(R.id.SiteView);
        mTipsView = (TextView) findViewById(R.id.MsgView);
        mMoreScheduleView = findViewById(R.id.Item_Schedule);
        mCreateScheduleView = findViewById(R.id.CreateScheduleBTN);
        // super is needed because this class's setOnClickListener only stores the outside
        // listener, and the card must still send its own clicks to onClick.
        super.setOnClickListener(this);
        // Inner items go through the same onClick, so the outside listener can tell them apart by
        // view id.
        findViewById(R.id.Item_Activity).setOnClickListener(this);
        findViewById(R.id.Item_Schedule).setOnClickListener(this);
        findViewById(R.id.CreateScheduleBTN).setOnClickListener(this);
    }

    /**
     * Returns this so calls can be chained; it must be set before bindData for the opponent name
     * to be chosen correctly.
     */
    public ActivityCardView setTeamId(String teamId) {
        this.mTeamId = teamId;
        return this;
    }

    public TeamMatch getMatch() {
        return mMatch;
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * Switches between the empty placeholder and the content block.
     */
    public void setEmpty(boolean empty) {
        findViewById(R.id.Item_Empty).setVisibility(empty ? VISIBLE : GONE);
        findViewById(R.id.ItemContent).setVisibility(empty ? GONE : VISIBLE);
    }

    /**
     * Stores the listener instead of attaching it; onClick passes it the view that was actually
     * clicked, either the card or one of its three inner items.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        mClickListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (mClickListener != null) {
            mClickListener.onClick(view);
        }
    }

    /**
     * Switches between the team's own empty state, with the more-schedules and create-schedule
     * controls and its tip, and the plain one, where both controls are hidden and a different tip
     * shows.
     */
    public void setShowMore(boolean show) {
        mShowMore = show;
        if (mMoreScheduleView != null) {
            mMoreScheduleView.setVisibility(show ? VISIBLE : GONE);
        }
        if (mCreateScheduleView != null) {
            mCreateScheduleView.setVisibility(show ? VISIBLE : GONE);
        }
        if (mTipsView != null) {
            mTipsView.setText(show ? R.string.Tips_NoMyTeamSchedule : R.string.Tips_NoTeamSchedule);
        }
    }

    @Override
    public void bindData(TeamMatch match, int position) {
        // Clears the previous match and position first, so a null match leaves no stale state.
        unbindData();
        if (match == null) {
            setEmpty(true);
            return;
        }
        setEmpty(false);
        Context context = getContext();
        CharSequence text;
        mMatch = match;
        mPosition = position;
        String type = match.getType();
        int stringRes;
        // getType() must not be null here. Games set the type badge to activated, drills set it to
        // selected, and other types leave both off, which gives three distinct drawable states.
        if (type.equals("game")) {
            stringRes = R.string.ActivityGame;
            mTypeView.setActivated(true);
            mTypeView.setSelected(false);
            mDotView.setVisibility(View.VISIBLE);
            mLocusTagView.setVisibility(View.VISIBLE);
            mVideoTagView.setVisibility(View.VISIBLE);
            mLocusTagView.setActivated(match.hasLocus());
            mVideoTagView.setActivated(match.hasVideo());
            // When mTeamId matches the home id, the away team is the opponent; otherwise the home
            // name is shown. For example, with mTeamId "A", home "A" and away "B", the text is "VS
            // B".
            String teamName = TextUtils.equals(mTeamId, match.getHomeId()) ?
                    match.getAwayName() : match.getHomeName();
            // A missing opponent name shows a fixed placeholder instead.
            text = "VS " + (teamName == null ? "匿名" : teamName);
            mNameView.setText(text == null ? "" : text);
        } else if (type.equals("drill")) {
            stringRes = R.string.ActivityDrill;
            mTypeView.setActivated(false);
            mTypeView.setSelected(true);
            mDotView.setVisibility(View.GONE);
            mLocusTagView.setVisibility(View.GONE);
            mVideoTagView.setVisibility(View.GONE);
            mNameView.setText(ConvertUtil.getActivityDisplayName(context, match));
        } else if (type.equals("activity")) {
            stringRes = R.string.ActivityActivity;
            mTypeView.setActivated(false);
            mTypeView.setSelected(false);
            mDotView.setVisibility(View.GONE);
            mLocusTagView.setVisibility(View.GONE);
            mVideoTagView.setVisibility(View.GONE);
            mNameView.setText(ConvertUtil.getActivityDisplayName(context, match));
        } else {
            stringRes = R.string.ActivityActivity;
            mTypeView.setActivated(false);
            mTypeView.setSelected(false);
            mDotView.setVisibility(View.GONE);
            mLocusTagView.setVisibility(View.GONE);
            mVideoTagView.setVisibility(View.GONE);
            mNameView.setText(ConvertUtil.getActivityDisplayName(context, match));
        }
        mTypeView.setText(stringRes);
        long showTime;
        // Status 0 and 1 both show the planned start time and differ only in activated versus
        // selected on the status view; any other status shows the actual start time.
        switch (match.getStatus()) {
            case 0:
                mStatusView.setActivated(true);
                mStatusView.setSelected(false);
                showTime = match.getPlanStartTime();
                break;
            case 1:
                mStatusView.setActivated(false);
                mStatusView.setSelected(true);
                showTime = match.getPlanStartTime();
                break;
            default:
                mStatusView.setActivated(false);
                mStatusView.setSelected(false);
                showTime = match.getStartTime();
                break;
        }
        mStatusView.setText(ConvertUtil.getGameStatus(context, match.getStatus()));
        mDateView.setText(TimeUtils.convertPureDate(showTime, false));
        mWeekView.setText(TimeUtils.convertWeek(showTime));
        mTimeView.setText(TimeUtils.convertPureTime(showTime));
        // The player count is formatted into the apply-count string resource.
        mCountView.setText(context.getString(R.string.HasApplyGame, match.getPlayerCount()));
        mSiteView.setText(match.getSiteName());
    }

    @Override
    public void unbindData() {
        // -1 marks that no position is bound.
        mMatch = null;
        mPosition = -1;
    }
}
