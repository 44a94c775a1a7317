/*
 * Wraps every subclass screen in a shared container layout that holds a custom action bar above a
 * content area. onCreate inflates the container and looks up the bar's left text, left image,
 * title, right text and right image. It then wires the four side views to one click listener,
 * which routes each click by view id to a hook that subclasses can override. The setContentView
 * overrides put the subclass layout inside the content area instead of replacing the window
 * content. Public show, hide and set methods change single bar views, and the private helpers
 * behind them ignore a null view.
 */
package com.torletor.presentation.view.activity;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletor.R;
import com.widget.utils.ViewUtil;

/**
 * This activity is base of those activities which have an action bar with left text placed, right text, left image and right image
 */
public abstract class ActionBarActivity extends BaseActivity {

    /**
     * Parent for subclass content; it is null until initActionView runs, so the content setters
     * below must not be reached before onCreate has run.
     */
    private ViewGroup mContent;

    protected View mActionBar;

    protected TextView mLeftText;

    protected ImageView mLeftImage;

    protected TextView mTitle;

    protected ImageView mRightImage;

    protected TextView mRightText;

    /**
     * Shared by the four side views; it dispatches on view id so each click reaches its own hook.
     * The title gets no listener in initActionBar, so it never reaches this code.
     */
    private View.OnClickListener mActionBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.TV_Left:
                    leftTextClick((TextView) v);
                    break;
                case R.id.IV_Left:
                    leftImageClick((ImageView) v);
                    break;
                case R.id.TV_Right:
                    rightTextClick((TextView) v);
                    break;
                case R.id.IV_Right:
                    rightImageClick((ImageView) v);
                    break;
            }
        }
    };

    /**
     * Hides with GONE, so the view also gives up its space in the bar; a null view, or one already
     * GONE, is left alone.
     */
    private void hideBarOfView(View v) {
        if ((null != v) && (v.getVisibility() != View.GONE)) {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Every lookup after the first goes through mActionBar, so the container layout must hold a
     * view with id ActionBar containing these children; the casts assume each id is of the
     * matching widget type.
     */
    private void initActionView() {
        mActionBar = findViewById(R.id.ActionBar);
        mLeftText = (TextView) mActionBar.findViewById(R.id.TV_Left);
        mLeftImage = (ImageView) mActionBar.findViewById(R.id.IV_Left);
        mTitle = (TextView) mActionBar.findViewById(R.id.TV_Title);
        mRightText = (TextView) mActionBar.findViewById(R.id.TV_Right);
        mRightImage = (ImageView) mActionBar.findViewById(R.id.IV_Right);

        // Enlarges the touch region of the two image buttons through ViewUtil, passing 80 as the
        // amount, so the small icons are easier to hit.
        ViewUtil.extendTouchArea(mLeftImage, 80);
        ViewUtil.extendTouchArea(mRightImage, 80);

        // The content area that both setContentView overrides fill.
        mContent = (ViewGroup) findViewById(R.id.Content);
    }

    private void setBarOfViewImageBg(ImageView imageView, @DrawableRes int backgroundResId) {
        if (imageView != null) {
            imageView.setBackgroundResource(backgroundResId);
        }
    }

    private void setBarOfViewImageSrc(ImageView v, @DrawableRes int imageResId) {
        if (v != null) {
            v.setImageResource(imageResId);
        }
    }

    private void setBarOfViewText(TextView v, String text) {
        if (v != null) {
            v.setText(text);
        }
    }

    private void setBarOfViewTextCol(TextView v, @ColorInt int col) {
        if (v != null) {
            v.setTextColor(col);
        }
    }

    /**
     * Overload for color state lists, so the text color can follow the pressed or disabled state.
     */
    private void setBarOfViewTextCol(TextView v, ColorStateList col) {
        if (v != null) {
            v.setTextColor(col);
        }
    }

    /**
     * TextView.setTextSize(float) reads the value as scaled pixels (sp).
     */
    private void setBarOfViewTextSize(TextView v, float size) {
        if (v != null) {
            v.setTextSize(size);
        }
    }

    /**
     * Mirror of hideBarOfView: a null view, or one already visible, is left as it is.
     */
    private void showBarOfView(View v) {
        if ((null != v) && (v.getVisibility() != View.VISIBLE)) {
            v.setVisibility(View.VISIBLE);
        }
    }

    public TextView getLeftText() {
        return mLeftText;
    }

    public ImageView getRightImage() {
        return mRightImage;
    }

    public TextView getRightText() {
        return mRightText;
    }

    public void hideAcitonBar() {
        hideBarOfView(mActionBar);
    }

    public void hideLeftImage() {
        hideBarOfView(mLeftImage);
    }

    public void hideLeftText() {
        hideBarOfView(mLeftText);
    }

    public void hideRightImage() {
        hideBarOfView(mRightImage);
    }

    public void hideRightText() {
        hideBarOfView(mRightText);
    }

    public void hideTitle() {
        hideBarOfView(mTitle);
    }

    /**
     * Runs from onCreate right after initActionView and uses the found views without null checks.
     * Subclasses may override it to style the bar, but should call super to keep click routing.
     */
    protected void initActionBar() {
        mLeftText.setOnClickListener(mActionBarClickListener);
        mLeftImage.setOnClickListener(mActionBarClickListener);
        mRightText.setOnClickListener(mActionBarClickListener);
        mRightImage.setOnClickListener(mActionBarClickListener);
    }

    /**
     * Both left views default to the back action, so a subclass that overrides onBackPressed also
     * changes what these clicks do.
     */
    public void leftImageClick(ImageView v) {
        this.onBackPressed();
    }

    public void leftTextClick(TextView v) {
        this.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls super directly because this class's own setContentView adds to mContent, which is
        // still null here; the container becomes the window content.
        super.setContentView(R.layout.actionbar_container);

        // The views must be found before initActionBar attaches listeners to them.
        initActionView();
        initActionBar();
    }

    /**
     * Empty hooks; a subclass overrides them to react to the right-side views.
     */
    public void rightImageClick(ImageView v) {

    }

    public void rightTextClick(TextView v) {

    }

    /**
     * Set the background color of the action bar
     */
    public void setBackground(@ColorInt int col) {
        mActionBar.setBackgroundColor(col);
    }

    /**
     * replace content view instead of setting into a window, this is to create action bar together with parent window's content
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // The decor view is passed only so the layout's root attributes resolve; attachToRoot
        // false keeps the inflated view detached so it can be added to mContent.
        setContentView(getLayoutInflater().inflate(layoutResID, (ViewGroup) getWindow().getDecorView(), false));
    }

    /**
     * replace content view instead of setting into a window, this is to create action bar together with parent window's content
     */
    @Override
    public void setContentView(View view) {
        // Appends rather than replaces: calling this twice leaves both views stacked in the
        // content area.
        mContent.addView(view);
    }

    public void setLeftImageBg(@DrawableRes int imageId) {
        setBarOfViewImageBg(mLeftImage, imageId);
    }

    public void setLeftImageSrc(@DrawableRes int imgId) {
        setBarOfViewImageSrc(mLeftImage, imgId);
    }

    public void setLeftText(String text) {
        setBarOfViewText(mLeftText, text);
    }

    public void setLeftTextCol(@ColorInt int col) {
        setBarOfViewTextCol(mLeftText, col);
    }

    public void setLeftTextSize(float size) {
        setBarOfViewTextSize(mLeftText, size);
    }

    /**
     * Set the background of the action bar
     */
    public void setMajorBack(@ColorInt int col) {
        mActionBar.setBackgroundColor(col);
    }

    public void setRightImageBg(@DrawableRes int imageId) {
        setBarOfViewImageBg(mRightImage, imageId);
    }

    public void setRightImageSrc(@DrawableRes int imgId) {
        setBarOfViewImageSrc(mRightImage, imgId);
    }

    public void setRightText(String text) {
        setBarOfViewText(mRightText, text);
    }

    public void setRightTextCol(@ColorInt int col) {
        setBarOfViewTextCol(mRightText, col);
    }

    public void setRightTextCol(ColorStateList col) {
        setBarOfViewTextCol(mRightText, col);
    }

    public void setRightTextSize(float size) {
        setBarOfViewTextSize(mRightText, size);
    }

    public void setTitleText(String text) {
        setBarOfViewText(mTitle, text);
    }

    public void setTitleTextCol(@ColorInt int col) {
        setBarOfViewTextCol(mTitle, col);
    }

    public void setTitleTextSize(float size) {
        setBarOfViewTextSize(mTitle, size);
    }

    public void showAcitonBar() {
        showBarOfView(mActionBar);
    }

    public void showLeftImage() {
        showBarOfView(mLeftImage);
    }

    public void showLeftText() {
        showBarOfView(mLeftText);
    }

    /**
     * The showOnly methods toggle only the four side views and leave the title's visibility as it
     * was, except showOnlyTitle, which shows it.
     */
    public void showOnlyImage() {
        showLeftImage();
        showRightImage();

        hideLeftText();
        hideRightText();
    }

    public void showOnlyLeft() {
        showLeftText();
        showLeftImage();
        hideRightText();
        hideRightImage();
    }

    public void showOnlyRight() {
        showRightText();
        showRightImage();
        hideLeftText();
        hideLeftImage();
    }

    public void showOnlyText() {
        showLeftText();
        showRightText();

        hideLeftImage();
        hideRightImage();
    }

    public void showOnlyTitle() {
        showTitle();

        hideLeftText();
        hideLeftImage();
        hideRightText();
        hideRightImage();
    }

    public void showRightImage() {
        showBarOfView(mRightImage);
    }

    public void showRightText() {
        showBarOfView(mRightText);
    }

    public void showTitle() {
        showBarOfView(mTitle);
    }
}
