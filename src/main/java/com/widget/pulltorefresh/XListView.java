/*
 * Extends a ListView with a header whose height and a footer whose bottom padding follow vertical
 * drags at the two ends of the list. onTouchEvent feeds drag distances into updateHeaderHeight or
 * updateFooterHeight, which also switch the hint between normal and ready. On release, a pull past
 * the threshold calls startRefresh or startLoadMore, which set a busy flag and call the listener;
 * one shared Scroller then animates the header or footer back through computeScroll. The view is
 * its own scroll listener, tracking the item count and starting auto load or refresh when
 * scrolling stops, and it forwards scroll events to the owner's listener. The owner must call
 * stopRefresh or stopLoadMore to clear the busy flags; until then a second start of the same kind
 * is ignored, and load-more is also refused while a refresh runs.
 */
package com.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.widget.R;

/**
 * ListView with pull-down refresh (header) and pull-up or automatic load-more (footer). The
 * listener gets onRefresh / onLoadMore; the owner ends them with stopRefresh / stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Hint states shared by header and footer; only STATE_LOADING shows the progress bar.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;

    /**
     * Values for mScrollBack, telling computeScroll whether the Scroller drives the header height
     * or the footer padding.
     */
    private static final int SCROLL_BACK_HEADER = 0;
    private static final int SCROLL_BACK_FOOTER = 1;
    /**
     * Length of the spring-back animation, in milliseconds.
     */
    private static final int SCROLL_DURATION = 400;
    /** A pull moves the header or footer by a third of the finger's travel. */
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * Raw screen Y of the previous touch event; -1 between gestures.
     */
    private float mLastY = -1;
    private Scroller mScroller;
    private int mScrollBack;
    private OnScrollListener mScrollListener;
    private IXListViewListener mListener;

    private LinearLayout mHeaderView;
    private View mHeaderContent;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private ProgressBar mHeaderProgress;
    /**
     * Fixed height of the header content (60 dp). Pulling the header taller than this arms a
     * refresh, and while refreshing the header settles at this height.
     */
    private int mHeaderContentHeight;
    private int mHeaderState = STATE_NORMAL;

    private LinearLayout mFooterView;
    private View mFooterContent;
    private TextView mFooterHint;
    private ProgressBar mFooterProgress;
    /**
     * Footer bottom padding (50 dp) that must be exceeded for a release to start loading.
     */
    private int mPullLoadDelta;

    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;
    private boolean mEnablePullLoad = true;
    private boolean mPullLoading = false;
    private boolean mEnableAutoLoad = false;
    private boolean mEnableSmoothRefresh = false;
    private boolean mFooterAdded = false;
    /**
     * Total item count from the last onScroll, headers and footers included, so the index one
     * below it is the footer's position.
     */
    private int mTotalItemCount;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context);
        // Calls super because this class's own setOnScrollListener only stores the owner's
        // listener for forwarding.
        super.setOnScrollListener(this);
        int pad = dp(10);
        mHeaderContentHeight = dp(60);
        mPullLoadDelta = dp(50);

        // Header: a zero-height wrapper whose height follows the pull; the content sits at its
        // bottom.
        mHeaderView = new LinearLayout(context);
        // Bottom gravity keeps the content against the wrapper's lower edge, so a growing pull
        // reveals it from the bottom up.
        mHeaderView.setGravity(Gravity.BOTTOM);
        LinearLayout content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER);
        content.setOrientation(LinearLayout.HORIZONTAL);
        mHeaderProgress = new ProgressBar(context);
        mHeaderProgress.setVisibility(View.GONE);
        content.addView(mHeaderProgress, new LinearLayout.LayoutParams(dp(24), dp(24)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER);
        texts.setPadding(pad, 0, pad, 0);
        mHeaderHint = new TextView(context);
        mHeaderHint.setText(R.string.xlistview_header_hint_normal);
        texts.addView(mHeaderHint);
        mHeaderTime = new TextView(context);
        mHeaderTime.setVisibility(View.GONE);
        texts.addView(mHeaderTime);
        content.addView(texts);
        mHeaderContent = content;
        mHeaderView.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mHeaderContentHeight));
        // Zero height hides the header until a pull gives it height.
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        // Not selectable and carries no data, so it does not act like an adapter row.
        addHeaderView(mHeaderView, null, false);

        // Footer: its bottom padding grows while pulling up.
        mFooterView = new LinearLayout(context);
        LinearLayout footerContent = new LinearLayout(context);
        footerContent.setGravity(Gravity.CENTER);
        footerContent.setPadding(pad, pad, pad, pad);
        mFooterProgress = new ProgressBar(context);
        mFooterProgress.setVisibility(View.GONE);
        footerContent.addView(mFooterProgress, new LinearLayout.LayoutParams(dp(24), dp(24)));
        mFooterHint = new TextView(context);
        mFooterHint.setText(R.string.xlistview_footer_hint_normal);
        mFooterHint.setPadding(pad, 0, pad, 0);
        footerContent.addView(mFooterHint);
        mFooterContent = footerContent;
        mFooterView.addView(footerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Tapping the footer starts a load, subject to the same checks as a pull.
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    private int dp(float value) {
        // Converts dp to pixels for the current density, truncating any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in once, as the last footer, so it stays below those the owner adds.
        if (!mFooterAdded) {
            mFooterAdded = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // INVISIBLE hides the content but keeps its size; onTouchEvent also checks the flag, so
        // the header no longer grows on a pull.
        mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Turns load-more on or off. When off, the footer shows nothing and cannot be clicked.
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!enable) {
            // GONE removes the content from layout, so the footer collapses to its padding.
            mFooterContent.setVisibility(View.GONE);
            mFooterView.setOnClickListener(null);
            mFooterView.setClickable(false);
        } else {
            mFooterContent.setVisibility(View.VISIBLE);
            // Resets the hint only when no load is showing its progress.
            if (!mPullLoading) {
                setFooterState(STATE_NORMAL);
            }
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    /**
     * Like setPullLoadEnable, but also ends a load in progress, so the footer's state is exactly
     * the one asked for (used when a page reports that nothing follows).
     */
    public void setPullLoadEnableStrictly(boolean enable) {
        // Clears the loading flag without calling any listener, so setPullLoadEnable below starts
        // from a footer that is not busy.
        if (mPullLoading) {
            mPullLoading = false;
            setFooterState(STATE_NORMAL);
        }
        setPullLoadEnable(enable);
    }

    /**
     * When on, reaching the last row while load-more is enabled starts loading without a pull.
     */
    public void setAutoLoadEnable(boolean enable) {
        mEnableAutoLoad = enable;
    }

    /**
     * When on, reaching the first row by scrolling starts a refresh without a pull (while pull
     * refresh is enabled), as a chat history does for older pages.
     */
    public void enableSmoothRefresh(boolean enable) {
        mEnableSmoothRefresh = enable;
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            // The flag is cleared before resetHeaderHeight so that it animates the header to 0
            // instead of holding it at content height.
            mPullRefreshing = false;
            setHeaderState(STATE_NORMAL);
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            setFooterState(STATE_NORMAL);
        }
    }

    public void setRefreshTime(String time) {
        // The time string is appended to a localized label.
        mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
        mHeaderTime.setVisibility(View.VISIBLE);
    }

    public void hideRefreshTime() {
        mHeaderTime.setVisibility(View.GONE);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    private void setHeaderState(int state) {
        // Skipping an unchanged state keeps every move event from resetting the same hint text.
        if (state == mHeaderState) {
            return;
        }
        mHeaderState = state;
        mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        switch (state) {
            case STATE_READY:
                mHeaderHint.setText(R.string.xlistview_header_hint_ready);
                break;
            case STATE_LOADING:
                mHeaderHint.setText(R.string.xlistview_header_hint_loading);
                break;
            default:
                mHeaderHint.setText(R.string.xlistview_header_hint_normal);
                break;
        }
    }

    private void setFooterState(int state) {
        mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        switch (state) {
            case STATE_READY:
                mFooterHint.setText(R.string.xlistview_footer_hint_ready);
                break;
            case STATE_LOADING:
                mFooterHint.setText(R.string.xlistview_header_hint_loading);
                break;
            default:
                mFooterHint.setText(R.string.xlistview_footer_hint_normal);
                break;
        }
    }

    private int getHeaderHeight() {
        // Reads the height from the layout params rather than the measured height, so it reflects
        // the last value set even before the next layout pass.
        return mHeaderView.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
        // Negative heights are clamped to 0, so a drag that shrinks the header cannot push it past
        // hidden.
        lp.height = height < 0 ? 0 : height;
        mHeaderView.setLayoutParams(lp);
    }

    private int getFooterMargin() {
        return mFooterView.getPaddingBottom();
    }

    private void setFooterMargin(int margin) {
        // The footer's bottom padding serves as its pull distance; the other three sides are
        // forced to 0.
        mFooterView.setPadding(0, 0, 0, margin < 0 ? 0 : margin);
    }

    private void updateHeaderHeight(float delta) {
        // E.g. a 40 px header pulled by a further 20 px becomes 60 px.
        setHeaderHeight((int) delta + getHeaderHeight());
        if (mEnablePullRefresh && !mPullRefreshing) {
            // While refreshing the hint stays on loading; otherwise it is ready only above the
            // content height.
            setHeaderState(getHeaderHeight() > mHeaderContentHeight ? STATE_READY : STATE_NORMAL);
        }
        // Keeps the list scrolled to the top so the growing header stays in view.
        setSelection(0);
    }

    private void resetHeaderHeight() {
        int height = getHeaderHeight();
        if (height == 0) {
            return;
        }
        // While refreshing and pulled no further than the content, the header stays as it is.
        if (mPullRefreshing && height <= mHeaderContentHeight) {
            return;
        }
        // E.g. released at 90 px while refreshing with 60 px content: animates down to 60; not
        // refreshing: down to 0.
        int finalHeight = mPullRefreshing ? mHeaderContentHeight : 0;
        mScrollBack = SCROLL_BACK_HEADER;
        // Animates Y from the current height by the difference to the target; computeScroll
        // applies each step.
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        // Deltas arrive as fractions and are truncated before adding to the current padding.
        int margin = getFooterMargin() + (int) delta;
        if (mEnablePullLoad && !mPullLoading) {
            // E.g. a 90 px upward drag adds 90 / 1.8 = 50 px; with a 50 px threshold that is not
            // greater, so the hint stays normal.
            setFooterState(margin > mPullLoadDelta ? STATE_READY : STATE_NORMAL);
        }
        setFooterMargin(margin);
    }

    private void resetFooterHeight() {
        int margin = getFooterMargin();
        if (margin > 0) {
            mScrollBack = SCROLL_BACK_FOOTER;
            // Animates the padding from its current value down to 0.
            mScroller.startScroll(0, margin, 0, -margin, SCROLL_DURATION);
            invalidate();
        }
    }

    private void startRefresh() {
        if (!mEnablePullRefresh || mPullRefreshing) {
            return;
        }
        mPullRefreshing = true;
        setHeaderState(STATE_LOADING);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Load-more is refused while a refresh is in progress, so the two never start together.
        if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
            return;
        }
        mPullLoading = true;
        setFooterState(STATE_LOADING);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The first event seen in a gesture may not be ACTION_DOWN; seeding from it keeps the
        // first delta from being measured against -1.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header is checked first; a header that already has height can be shrunk by
                // an upward drag, not only grown by a downward one.
                if (getFirstVisiblePosition() == 0 && mEnablePullRefresh
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // E.g. a 36 px downward move grows the header by 36 / 1.8 = 20 px.
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (getLastVisiblePosition() == mTotalItemCount - 1 && mEnablePullLoad
                        && (getFooterMargin() > 0 || deltaY < 0)) {
                    // Negated so an upward drag (negative delta) grows the footer padding.
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            default:
                // Handles up, cancel and any other action: ends the gesture and settles whichever
                // end is pulled open.
                mLastY = -1;
                if (getFirstVisiblePosition() == 0 && getHeaderHeight() > 0) {
                    if (mEnablePullRefresh && getHeaderHeight() > mHeaderContentHeight) {
                        startRefresh();
                    }
                    // Runs after startRefresh has set the refreshing flag, so a triggering release
                    // settles the header at content height instead of hiding it.
                    resetHeaderHeight();
                } else if (getLastVisiblePosition() == mTotalItemCount - 1 && getFooterMargin() > 0) {
                    if (mEnablePullLoad && getFooterMargin() > mPullLoadDelta) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        // Every event is still passed to ListView so normal scrolling and clicks keep working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // True while the animation started by a reset still has steps to run.
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLL_BACK_HEADER) {
                setHeaderHeight(mScroller.getCurrY());
            } else {
                setFooterMargin(mScroller.getCurrY());
            }
            // Requests another frame so computeScroll is called again until the Scroller finishes.
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
        // Acts only when the list holds at least one adapter row besides the header and footer.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
            // The last position is the footer, so reaching the end of the list starts loading;
            // auto load is checked before smooth refresh.
            if (mEnableAutoLoad && getLastVisiblePosition() == getCount() - 1) {
                startLoadMore();
            } else if (mEnableSmoothRefresh && getFirstVisiblePosition() == 0) {
                startRefresh();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mTotalItemCount = totalItemCount;
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Callbacks of the pull gestures.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
