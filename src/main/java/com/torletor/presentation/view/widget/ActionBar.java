/*
 * Custom title bar that inflates a fixed layout of left, center, title and right items into
 * itself. It forwards clicks on those items to one external listener and lets callers set their
 * text, images and visibility. Setting any text or image also makes that item visible. Background
 * setters are routed to an inner container, which setTheme and jumpStatusbar both style. The
 * constructor ends by applying the dark theme, so any other theme must be set afterwards.
 */
package com.torletor.presentation.view.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletor.R;
import com.torletor.utils.BarUtil;
import com.torletor.utils.DimenUtil;
import com.widget.utils.ViewUtil;

/**
 * 通用 ActionBar
 */
public class ActionBar extends FrameLayout {

    /**
     * Values accepted by setTheme; any other value is treated as THEME_DARK.
     */
    public static final int THEME_WHITE = 1;
    public static final int THEME_DARK = 2;
    public static final int THEME_TRANSLUCENT = 3;
    /**
     * Inner container, looked up lazily by getContentView and cached.
     */
    private View mContentView;

    private ImageView mCenterImage;
    private ImageView mLeftImage;
    private ImageView mRightImage;
    private ImageView mSubRightImage;

    private TextView mLeftText;
    private TextView mRightText;
    private TextView mTitle;

    /**
     * External listener set through setOnClickListener; may be null.
     */
    private OnClickListener mClickListener;
    /**
     * Shared by every clickable child, so the receiver tells items apart by v.getId().
     */
    private OnClickListener mInnerClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mClickListener != null) {
                mClickListener.onClick(v);
            }
        }
    };
    private View mDividerView;


    public ActionBar(Context context) {
        super(context);
        init(context, null, 0);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with this as root, so the layout's views become children of the bar and
        // findViewById below can reach them.
        inflater.inflate(R.layout.actionbar_real_bar, this);
        // View references.
        mLeftText = findViewById(R.id.TV_Left);
        mLeftImage = findViewById(R.id.IV_Left);
        mTitle = findViewById(R.id.TV_Title);
        mCenterImage = findViewById(R.id.IV_Center);
        mSubRightImage =  findViewById(R.id.IV_SubRight);
        mRightText =  findViewById(R.id.TV_Right);
        mRightImage =  findViewById(R.id.IV_Right);
        mDividerView = findViewById(R.id.ActionbarDivider);
        mDividerView.setVisibility(View.VISIBLE);
        // Click
        setClickListener(mLeftText);
        setClickListener(mLeftImage);
        // The whole title item is clickable, not just the title text.
        setClickListener(findViewById(R.id.Item_Title));
        setClickListener(mSubRightImage);
        setClickListener(mRightText);
        setClickListener(mRightImage);
        // The side icons get a larger tap area than their drawn size.
        ViewUtil.extendTouchArea(mLeftImage,80);
        ViewUtil.extendTouchArea(mRightImage,80);

        // Applied last, because setTheme touches the divider, left image, texts and right image
        // fetched above.
        setTheme(THEME_DARK);
    }

    private void setClickListener(View view) {
        // Skips ids the layout doesn't contain instead of failing.
        if (view != null) {
            view.setOnClickListener(mInnerClickListener);
        }
    }

    /**
     * 返回 ActionBar 内容容器, 可以在返回的视图中加入自定义布局
     */
    public View getContentView() {
        // findViewById may return null before init has inflated the layout; setBackground relies
        // on that.
        if (mContentView == null) {
            mContentView = findViewById(R.id.ActionbarContainer);
        }
        return mContentView;
    }

    /**
     * 顶部跟随状态栏变化,并改变容器背景
     */
    public void jumpStatusbar() {
        jumpStatusbar(true);
    }

    /**
     * 顶部跟随状态栏变化
     *
     * @param isChangeBg 是否改变容器背景
     */
    public void jumpStatusbar(boolean isChangeBg) {
        View content = getContentView();
        if (isChangeBg) {
            content.setBackgroundColor(getContext().getResources().getColor(R.color.ActionBarBG));
        }
        int dimension = BarUtil.getStatusBarHeight(getContext());
        int height = dimension;
        if (dimension <= 0) {
            height = DimenUtil.dip2px(getContext(), 60);
        }
        content.setPadding(content.getPaddingLeft(), height, content.getPaddingRight(), content.getPaddingBottom());
    }

    /**
     * All background setters are redirected to the content container, so the FrameLayout itself
     * never gets a background from them, including from setTheme, except one applied by the base
     * constructor before the container is inflated.
     */
    @Override
    public void setBackground(Drawable background) {
        View content = getContentView();
        // During the base constructor init has not yet run, so the background falls back to the
        // bar itself.
        if (content == null) {
            super.setBackgroundDrawable(background);
            return;
        }
        content.setBackgroundDrawable(background);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Expects init to have run; the container must exist.
        getContentView().setBackgroundColor(color);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        getContentView().setBackgroundDrawable(background);
    }

    @Override
    public void setBackgroundResource(int resid) {
        getContentView().setBackgroundResource(resid);
    }

    public void setCenterImage(@DrawableRes int resid) {
        setCenterImage(getResources().getDrawable(resid));
    }

    public void setCenterImage(Drawable center) {
        // Each setter below ignores calls when its view is absent from the layout, and otherwise
        // also makes the item visible.
        if (mCenterImage != null) {
            mCenterImage.setImageDrawable(center);
            setShowCenterImage(true);
        }
    }

    public void setLeftImage(@DrawableRes int resid) {
        setLeftImage(getResources().getDrawable(resid));
    }

    public void setLeftImage(Drawable left) {
        if (mLeftImage != null) {
            mLeftImage.setImageDrawable(left);
            setShowLeftImage(true);
        }
    }

    public void setLeftText(@StringRes int text) {
        setLeftText(getResources().getString(text));
    }

    public void setLeftText(CharSequence text) {
        if (mLeftText != null) {
            mLeftText.setText(text);
            setShowLeftText(true);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mClickListener = l;
    }

    public void setRightImage(@DrawableRes int resid) {
        setRightImage(getResources().getDrawable(resid));
    }

    public void setRightImage(Drawable right) {
        if (mRightImage != null) {
            mRightImage.setImageDrawable(right);
            setShowRightImage(true);
        }
    }

    public void setRightText(@StringRes int text) {
        setRightText(getResources().getString(text));
    }

    public void setRightText(CharSequence text) {
        if (mRightText != null) {
            mRightText.setText(text);
            setShowRightText(true);
        }
    }

    public void setShowCenterImage(boolean isShow) {
        setShowView(mCenterImage, isShow);
    }

    public void setShowLeftImage(boolean isShow) {
        setShowView(mLeftImage, isShow);
    }

    public void setShowLeftText(boolean isShow) {
        setShowView(mLeftText, isShow);
    }

    public void setShowRightImage(boolean isShow) {
        setShowView(mRightImage, isShow);
    }

    public void setShowRightText(boolean isShow) {
        setShowView(mRightText, isShow);
    }

    public void setShowSubRightImage(boolean isShow) {
        setShowView(mSubRightImage, isShow);
    }

    public void setShowTitle(boolean isShow) {
        setShowView(mTitle, isShow);
    }

    /**
     * Shows or hides the whole title item, whereas setShowTitle affects only the title text.
     */
    public void setShowTitleItem(boolean isShow) {
        setShowView(findViewById(R.id.Item_Title), isShow);
    }

    final protected void setShowView(final View view, final boolean isShow) {
        if (view != null) {
            // GONE also frees the item's layout space, unlike INVISIBLE.
            view.setVisibility(isShow ? VISIBLE : GONE);
        }
    }

    public void setSubRightImage(@DrawableRes int resid) {
        setSubRightImage(getResources().getDrawable(resid));
    }

    public void setSubRightImage(Drawable subRight) {
        if (mSubRightImage != null) {
            mSubRightImage.setImageDrawable(subRight);
            setShowSubRightImage(true);
        }
    }

    public void setTheme(int theme) {
        // The one-argument form always tints the right image.
        setTheme(theme, true);
    }

    /**
     * 设置 ActionBar 主题. 同时可以指定是否对右边的 ImageView 进行着色
     */
    public void setTheme(int theme, boolean isTintRightImage) {
        Resources res = getResources();
        switch (theme) {
            // Translucent only clears the bar and divider colours; the back icon and text colours
            // from a previous theme stay as they were.
            case THEME_TRANSLUCENT:
                final int transId = res.getColor(R.color.NoColor);
                setBackgroundColor(transId);
                // The divider gets the bar's own colour, so it blends in.
                mDividerView.setBackgroundColor(transId);
                break;
            case THEME_DARK:
            // default shares this branch, so unknown theme ids behave as dark.
            default:
                final int darkId = res.getColor(R.color.main_black_bg);
                setBackgroundColor(darkId);
                mDividerView.setBackgroundColor(darkId);
                mLeftImage.setImageDrawable(res.getDrawable(R.drawable.btn_back_white));
                mLeftText.setTextColor(res.getColor(R.color.text_white_fg));
                mTitle.setTextColor(res.getColor(R.color.text_white_fg));
                mRightText.setTextColor(res.getColor(R.color.text_white_fg));
                if (isTintRightImage) {
                    // Tints the right image white over whatever drawable it holds; pass false to
                    // keep its own colours.
                    mRightImage.setColorFilter(res.getColor(R.color.main_white_bg));
                }
                break;
            case THEME_WHITE:
                setBackgroundColor(res.getColor(R.color.main_white_bg));
                // The white theme is the only one whose divider contrasts with the bar.
                mDividerView.setBackgroundColor(res.getColor(R.color.DividerDark));
                mLeftImage.setImageDrawable(res.getDrawable(R.drawable.btn_back));
                mLeftText.setTextColor(res.getColor(R.color.text_black_fg));
                mTitle.setTextColor(res.getColor(R.color.text_black_fg));
                mRightText.setTextColor(res.getColor(R.color.text_black_fg));
                if (isTintRightImage) {
                    mRightImage.setColorFilter(res.getColor(R.color.main_black_bg));
                }
                break;

        }
    }

    public void setTitle(@StringRes int title) {
        setTitle(getResources().getString(title));
    }

    /**
     * A non-null title also makes the title text visible.
     */
    public void setTitle(CharSequence title) {
        if (mTitle != null) {
            mTitle.setText(title);
            setShowTitle(true);
        }
    }

}
