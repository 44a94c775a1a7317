/*
 * Renders one competition Session as a card with a poster, title, area and date range, a rule and
 * type tag, and a status label, for use as an IViewHolder. init inflates and looks up the child
 * views once; bindData can then be called repeatedly as a card is reused. The poster height is
 * derived from its width at a 2.5:1 ratio and cached in static fields. After one card has measured
 * it, later cards apply the cached size directly instead of waiting for layout.
 */
package com.pelvovio.presentation.view.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.competition.Session;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.viewholder.IViewHolder;

public class CompetitionCardView extends FrameLayout implements IViewHolder<Session> {
    Session mData;
    ImageView mPosterView;
    TextView mTitleView, mTimeView, mTagView, mStatusView;
    int mPosition;
    /**
     * Shared by every card in the process; a height of 0 means no card has measured yet. For
     * example, a 1000 px wide poster stores 1000 and 400.
     */
    private static int mPosterWidth = 0, mPosterHeight = 0;
    /**
     * Per-instance guard so the layout callback measures at most once, even on API levels below 16
     * where the listener cannot be removed.
     */
    private boolean mLayoutCalled = false;

    public CompetitionCardView(@NonNull Context context) {
        super(context);
        init(context, null, 0);
    }

    public CompetitionCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CompetitionCardView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CompetitionCardView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    /**
     * With no cached height, each card created before the first measurement registers its own
     * listener, and each of those overwrites the static size with its own measurement. Once a
     * height is cached, the size is applied immediately.
     */
    private void adjustPosterSize() {
        if (mPosterHeight <= 0) {
            ViewTreeObserver observer = getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // removeOnGlobalLayoutListener only exists from API 16; on older versions the
                    // listener stays attached and mLayoutCalled makes later calls return early.
                    if (Build.VERSION.SDK_INT >= 16) {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    if (mLayoutCalled) {
                        return;
                    }

                    mLayoutCalled = true;

                    // getWidth is 0 until the view has been laid out, so the measured width is
                    // tried next. If both are 0, nothing is cached and this card keeps its
                    // layout-defined poster size.
                    int width = mPosterView.getWidth();
                    if ( width <= 0 ) {
                        width = mPosterView.getMeasuredWidth();
                    }

                    if (width <= 0) {
                        return;
                    }

                    mPosterWidth = width;
                    // Float division, then truncation: a width of 900 px gives 900 / 2.5 = 360 px,
                    // and 901 px gives 360.4, stored as 360.
                    mPosterHeight = (int) ((float) mPosterWidth / 2.5f);
                    updatePosterSize(mPosterWidth, mPosterHeight);
                }
            });
        } else {
            updatePosterSize(mPosterWidth, mPosterHeight);
        }
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.lt_competition_card_view, this);
        mPosterView = (ImageView) findViewById(R.id.PosterView);
        mTitleView = (TextView) findViewById(R.id.TitleView);
        mTimeView = (TextView) findViewById(R.id.TimeView);
        mTagView = (TextView) findViewById(R.id.TagView);
        mStatusView = (TextView) findViewById(R.id.StatusView);

        // The tag stays activated for the life of the card; bindData never changes this state.
        mTagView.setActivated(true);
        adjustPosterSize();
    }

    private void updatePosterSize(int w, int h) {
        ConvertUtil.adjustViewSize(mPosterView, w, h);
    }

    @Override
    public void bindData(Session data, int position) {
        mData = data;
        mPosition = position;
        final Context context = getContext();

        // TextUtils.isEmpty covers both null and "". In either case the drawable is cleared, so a
        // reused card does not keep the previous session's poster.
        if (!TextUtils.isEmpty(data.getPoster())) {
            GlideUtil.displayImage(data.getPoster(), mPosterView);
        } else {
            mPosterView.setImageDrawable(null);
        }

        mTitleView.setText(ConvertUtil.getDisplayText(context, data.getName()));
        // The start and end dates are joined into one range, and the DividedText format then
        // places the area and this range together in a single line.
        String dateStr =  data.getStartDate() + " - " + data.getEndDate();
        String areaStr = data.getArea();
        mTimeView.setText(context.getString(R.string.DividedText, areaStr, dateStr));
        String ruleStr = ConvertUtil.getGameRule(context, data.getRule());
        String typeStr = ConvertUtil.getCompetitionType(context, data.getType(), data.getCyclicCount());
        mTagView.setText(context.getString(R.string.DividedText, ruleStr, typeStr));
        int statusResId;
        // Both activated and selected are set in every branch, so a reused card never keeps the
        // previous session's state. IDLE maps to activated, BUSY to selected, and any other status
        // to neither, with the finished text.
        switch (data.getStatus()) {
            case Session.STATUS_IDLE:
                mStatusView.setActivated(true);
                mStatusView.setSelected(false);
                statusResId = R.string.CompetitionStatusIdle;
                break;

            case Session.STATUS_BUSY:
                mStatusView.setActivated(false);
                mStatusView.setSelected(true);
                statusResId = R.string.CompetitionStatusBusy;
                break;

            default:
                mStatusView.setActivated(false);
                mStatusView.setSelected(false);
                statusResId = R.string.CompetitionStatusFinished;
                break;
        }
        mStatusView.setText(context.getString(statusResId));
    }

    @Override
    public void unbindData() {
    }

    public Session getData() {
        return mData;
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * GONE rather than INVISIBLE, so the hidden time, tag and status lines take no space; the
     * poster and title stay visible.
     */
    public void setBrief(boolean brief) {
        int visibility = brief ? GONE : VISIBLE;
        mTimeView.setVisibility(visibility);
        mTagView.setVisibility(visibility);
        mStatusView.setVisibility(visibility);
    }
}
