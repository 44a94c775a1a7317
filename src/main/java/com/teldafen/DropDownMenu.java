/*
 * Shows a row of tabs with a content area below, and opens at most one popup at a time over that
 * content. setDropDownMenu builds the tabs, the content, a dimming mask and the popups. After
 * that, switchMenu, closeMenu, setTabText and enableTab all work through mCurrentTab. A popup and
 * its tab share an index, so popup i belongs to tab i. The mask is shown and hidden together with
 * the popup layer, and a tap on the mask closes the menu.
 */
package com.teldafen;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvovio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of filter tabs above a content view. Tapping a tab drops its popup view over the content
 * (with a dimming mask); tapping it again, or the mask, or calling closeMenu folds it up.
 */
public class DropDownMenu extends LinearLayout {
    private LinearLayout mTabBar;
    private FrameLayout mContainer;
    private FrameLayout mPopupContainer;
    private View mMask;
    private final List<TextView> mTabs = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();
    /**
     * Index of the open tab, or -1 while none is open; closeMenu and setTabText test for -1 before
     * they index into mTabs.
     */
    private int mCurrentTab = -1;
    private int mSelectedColor;
    private int mUnselectedColor;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The children are stacked vertically: the tab bar, a one-pixel divider, then the container
     * that fills the rest and later holds the content, the mask and the popups.
     */
    public DropDownMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        mSelectedColor = getResources().getColor(R.color.drop_down_selected);
        mUnselectedColor = getResources().getColor(R.color.drop_down_unselected);

        mTabBar = new LinearLayout(context);
        mTabBar.setOrientation(HORIZONTAL);
        mTabBar.setBackgroundColor(Color.WHITE);
        addView(mTabBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        View underline = new View(context);
        underline.setBackgroundColor(getResources().getColor(R.color.check_bg));
        addView(underline, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

        mContainer = new FrameLayout(context);
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds one tab per title; popupViews.get(i) drops down under tab i. The content view fills
     * the rest.
     */
    public void setDropDownMenu(List<String> tabTexts, List<View> popupViews, View contentView) {
        // Clears everything from an earlier call, so calling this again rebuilds the menu and
        // starts it closed.
        mTabBar.removeAllViews();
        mTabs.clear();
        mTitles.clear();
        mContainer.removeAllViews();
        mCurrentTab = -1;

        // Converts 12dp to pixels with the screen density; it becomes the tab's top and bottom
        // padding.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < tabTexts.size(); i++) {
            final TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setText(tabTexts.get(i));
            tab.setTextColor(mUnselectedColor);
            tab.setPadding(0, padding, 0, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finds the tab's index when the click happens instead of capturing i in the
                    // listener.
                    switchMenu(mTabs.indexOf(tab));
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the bar.
            mTabBar.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            mTabs.add(tab);
            mTitles.add(tabTexts.get(i));
        }

        // The content goes first in the FrameLayout, so the mask and the popup layer added after
        // it draw on top.
        mContainer.addView(contentView, 0);

        mMask = new View(getContext());
        mMask.setBackgroundColor(0x88888888);
        mMask.setVisibility(GONE);
        mMask.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
        mContainer.addView(mMask, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mPopupContainer = new FrameLayout(getContext());
        mPopupContainer.setVisibility(GONE);
        // Popups are added in list order, so child i of mPopupContainer is the popup for tab i;
        // popupViews needs one entry for each tab.
        for (View popup : popupViews) {
            popup.setVisibility(GONE);
            mPopupContainer.addView(popup, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mContainer.addView(mPopupContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void switchMenu(int index) {
        // Tapping the tab that is already open closes it instead of opening it again.
        if (index == mCurrentTab) {
            closeMenu();
            return;
        }
        // Example: with tab 1 open and tab 2 tapped, tab 1 and its popup are reset and tab 2 is
        // highlighted and shown, with no closeMenu call in between.
        for (int i = 0; i < mTabs.size(); i++) {
            boolean open = i == index;
            mTabs.get(i).setTextColor(open ? mSelectedColor : mUnselectedColor);
            mPopupContainer.getChildAt(i).setVisibility(open ? VISIBLE : GONE);
        }
        mPopupContainer.setVisibility(VISIBLE);
        mMask.setVisibility(VISIBLE);
        mCurrentTab = index;
    }

    /**
     * Sets the text of the open tab; does nothing while no tab is open.
     */
    public void setTabText(String text) {
        if (mCurrentTab != -1) {
            mTabs.get(mCurrentTab).setText(text);
        }
    }

    public void closeMenu() {
        if (mCurrentTab == -1) {
            return;
        }
        mTabs.get(mCurrentTab).setTextColor(mUnselectedColor);
        mPopupContainer.getChildAt(mCurrentTab).setVisibility(GONE);
        mPopupContainer.setVisibility(GONE);
        mMask.setVisibility(GONE);
        mCurrentTab = -1;
    }

    /**
     * Enables or disables the tab created with the given title (its first text, whatever it shows
     * now). A disabled tab is greyed and cannot be opened; if it is open it closes.
     */
    public void enableTab(String title, boolean enable) {
        // The lookup uses mTitles, which setTabText never changes, so a tab can still be found by
        // its first title after it shows other text.
        int index = mTitles.indexOf(title);
        if (index < 0) {
            return;
        }
        if (!enable && index == mCurrentTab) {
            closeMenu();
        }
        TextView tab = mTabs.get(index);
        // A disabled view still takes touches but does not perform its click, so switchMenu cannot
        // open it.
        tab.setEnabled(enable);
        tab.setAlpha(enable ? 1f : 0.4f);
    }
}
