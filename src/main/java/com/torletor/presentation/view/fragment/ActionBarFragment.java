/*
 * Gives fragments a shared action bar with left text and image, a title, and right text and image,
 * placed above a content area that holds each subclass's own layout. BaseFragment inflates the
 * container layout as the root view. onAfterRootView then looks up the bar's views, wires their
 * clicks to this fragment, and inflates the subclass layout into the content area. onClick sends
 * each bar tap to one of four overridable hooks. The public setters and the show and hide calls
 * all go through private helpers that skip null views.
 */
package com.torletor.presentation.view.fragment;

import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletor.R;
import com.widget.utils.ViewUtil;

public abstract class ActionBarFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Root of the whole bar; showAcitonBar and hideAcitonBar toggle it as one unit.
     */
    private View      mActionBar;

    private TextView  mLeftText;
    private ImageView mLeftImage;

    private TextView  mTitle;

    private TextView  mRightText;
    private ImageView mRightImage;

    /**
     * Parent of the subclass layout; the findViewById override searches only inside this group.
     */
    private ViewGroup mContent;


    /**
     * Needs mRootView to be inflated from actionbar_container already, because every lookup here
     * uses ids from that container layout.
     */
    private void initActionView() {

        mActionBar = mRootView.findViewById(R.id.ActionBar);

        mLeftText = (TextView) mActionBar.findViewById(R.id.TV_Left);
        mLeftImage = (ImageView) mActionBar.findViewById(R.id.IV_Left);

        mTitle = (TextView) mActionBar.findViewById(R.id.TV_Title);

        mRightText = (TextView) mActionBar.findViewById(R.id.TV_Right);
        mRightImage = (ImageView) mActionBar.findViewById(R.id.IV_Right);

        mContent = (ViewGroup) mRootView.findViewById(R.id.Content);

        // Widens the hit area of the two image buttons through ViewUtil, so small icons are easier
        // to tap.
        ViewUtil.extendTouchArea(mLeftImage, 80);
        ViewUtil.extendTouchArea(mRightImage, 80);

    }

    /**
     * Protected so subclasses can extend it; an override that skips super leaves the bar views
     * without this listener, and the four click hooks then never fire.
     */
    protected void initActionBar() {

        mLeftText.setOnClickListener(this);
        mLeftImage.setOnClickListener(this);

        mRightText.setOnClickListener(this);
        mRightImage.setOnClickListener(this);

    }

    @Override
    protected int getLayoutResource() {
        // BaseFragment inflates this container as mRootView, so every subclass shares the same
        // bar-over-content frame.
        return R.layout.actionbar_container;
    }

    /**
     * The subclass's own layout, which is inflated into mContent and not used as the root.
     */
    protected abstract int getLayoutResID();

    @Override
    protected void onAfterRootView(LayoutInflater inflater) {
        super.onAfterRootView(inflater);
        // The lookups must come first, since initActionBar and the inflate below both use the
        // fields that initActionView fills in; passing true attaches the inflated layout to
        // mContent.
        initActionView();
        initActionBar();
        // the subclass layout goes into the content area below the action bar
        inflater.inflate(getLayoutResID(), mContent, true);
    }

    @Override
    public void onClick(View v) {

        // Routes each bar view to its hook by view id; a click on any other view this fragment
        // listens to does nothing.
        switch (v.getId()) {
            case R.id.TV_Left:
                leftTextClick((TextView) v);
                break;
            case R.id.TV_Right:
                rightTextClick((TextView) v);
                break;

            case R.id.IV_Left:
                leftImageClick((ImageView) v);
                break;
            case R.id.IV_Right:
                rightImageClick((ImageView) v);
                break;

            default:
                break;

        }

    }

    /**
     * Default back behaviour is to finish the hosting activity; nothing happens when the fragment
     * is detached.
     */
    public void leftTextClick(TextView v) {
        if (getActivity() != null)
            getActivity().finish();

    }
    public void leftImageClick(ImageView v) {
        getActivity().finish();
    }

    /**
     * Empty by default; subclasses override the right-side hooks to give those views an action.
     */
    public void rightTextClick(TextView v) {
    }

    public void rightImageClick(ImageView v) {
    }

    // left part
    public void setLeftText(String text) {
        setBarOfViewText(mLeftText, text);
    }

    /**
     * TextView.setTextSize(float) reads the value in scaled pixels (sp).
     */
    public void setLeftTextSize(float sizeSP) {
        setBarOfViewTextSize(mLeftText, sizeSP);
    }

    public void setLeftTextCol(@ColorInt int col) {
        setBarOfViewTextCol(mLeftText, col);
    }

    public void setLeftImageSrc(@DrawableRes int id) {
        setBarOfViewImageSrc(mLeftImage, id);
    }

    public void setLeftImageBg(@DrawableRes int id) {
        setBarOfViewImageBg(mLeftImage, id);
    }

    public void showLeftText() {
        showBarOfView(mLeftText);
    }

    public void showLeftImage() {
        showBarOfView(mLeftImage);
    }

    public void hideLeftText() {
        hideBarOfView(mLeftText);
    }

    public void hideLeftImage() {
        hideBarOfView(mLeftImage);
    }


    // mid part
    public void setTitleText(String text) {
        setBarOfViewText(mTitle, text);
    }

    public void setTitleTextSize(float sizeSP) {
        setBarOfViewTextSize(mTitle, sizeSP);
    }

    public void setTitleTextCol(@ColorInt int col) {
        setBarOfViewTextCol(mTitle, col);
    }

    public void showTitle() {
        showBarOfView(mTitle);
    }

    public void hideTitle() {
        hideBarOfView(mTitle);
    }


    // right part
    public void setRightText(String text) {
        setBarOfViewText(mRightText, text);
    }

    public void setRightTextSize(float sizeSP) {
        setBarOfViewTextSize(mRightText, sizeSP);
    }

    public void setRightTextCol(@ColorInt int col) {
        setBarOfViewTextCol(mRightText, col);
    }

    public void setRightImageSrc(@DrawableRes int id) {
        setBarOfViewImageSrc(mRightImage, id);
    }

    public void setRightImageBg(@DrawableRes int id) {
        setBarOfViewImageBg(mRightImage, id);
    }

    public void showRightText() {
        showBarOfView(mRightText);
    }

    public void showRightImage() {
        showBarOfView(mRightImage);
    }

    public void hideRightText() {
        hideBarOfView(mRightText);
    }

    public void hideRightImage() {
        hideBarOfView(mRightImage);
    }


    // set helpers
    private void setBarOfViewText(TextView textView, String text) {
        // Each helper does nothing on a null view, so these calls are harmless before onCreateView
        // has run initActionView.
        if (textView != null)
            textView.setText(text);
    }

    private void setBarOfViewTextSize(TextView textView, float sizeSP) {
        if (textView != null)
            textView.setTextSize(sizeSP);
    }

    private void setBarOfViewTextCol(TextView textView, @ColorInt int col) {
        if (textView != null)
            textView.setTextColor(col);
    }

    private void setBarOfViewImageSrc(ImageView imgView, @DrawableRes int resId) {
        if (imgView != null)
            imgView.setImageResource(resId);
    }

    private void setBarOfViewImageBg(ImageView imgView, @DrawableRes int resId) {
        if (imgView != null)
            imgView.setBackgroundResource(resId);
    }


    // show helpers
    public void showAcitonBar() {
        showBarOfView(mActionBar);
    }

    public void hideAcitonBar() {
        hideBarOfView(mActionBar);
    }

    private void showBarOfView(View view) {

        // Writes visibility only when it actually changes, so repeated show calls cost nothing.
        if (view != null && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }

    }

    private void hideBarOfView(View view) {

        // GONE also frees the view's layout space, so the other bar items can shift into it.
        if (view != null && view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }

    }

    /**
     * Changes only the side items; the title keeps whatever visibility it already had.
     */
    public void showOnlyText() {

        showLeftText();
        showRightText();

        hideLeftImage();
        hideRightImage();

    }

    public void showOnlyImage() {

        showLeftImage();
        showRightImage();

        hideLeftText();
        hideRightText();

    }

    public void showOnlyTitle() {

        showTitle();

        hideLeftText();
        hideLeftImage();
        hideRightText();
        hideRightImage();

    }

    /**
     * Shows both left views together and hides the right side; the title is left as it was.
     */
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

    @Override
    protected View findViewById(@IdRes int viewId) {
        // Lookups in subclasses and in BaseFragment.showView reach only the content layout, never
        // the bar; mContent must already be set, which onAfterRootView does before initView runs.
        return mContent.findViewById(viewId);
    }
}
