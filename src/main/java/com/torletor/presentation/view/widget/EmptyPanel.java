/*
 * A placeholder panel with an icon and a message that switches between an empty-state text and a
 * no-network text. Attributes set the icon, both texts, the text color, icon visibility and
 * whether the switch follows the network. setAutoState picks the text. With auto on and no
 * connection according to NetworkUtil, it shows the no-network text and marks the icon selected.
 * Otherwise it shows the empty text with the icon unselected. The choice is made again when either
 * text changes and when the panel becomes visible.
 */
package com.torletor.presentation.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortera.transo.util.NetworkUtil;
import com.torletor.R;

public class EmptyPanel extends LinearLayout {

    /**
     * When false, the panel always shows the empty text and an unselected icon.
     */
    private boolean mAutoState = true;
    private ImageView mIconView;
    private TextView mTipsView;
    private String mEmptyTips;
    private String mNoNetTips;

    public EmptyPanel(Context context) {
        super(context);
        init(context, null, 0);
    }

    public EmptyPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public EmptyPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Inflates into this layout itself, so IconView and MsgView become its children and can be
        // found right after.
        LayoutInflater.from(context).inflate(R.layout.lt_empty_panel, this);

        mIconView = (ImageView) findViewById(R.id.IconView);
        mTipsView = (TextView) findViewById(R.id.MsgView);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EmptyPanel, defStyleAttr, 0);
        Drawable icon = typedArray.getDrawable(R.styleable.EmptyPanel_emptyIcon);
        String tips = typedArray.getString(R.styleable.EmptyPanel_emptyTips);
        String netTips = typedArray.getString(R.styleable.EmptyPanel_noNetworkTips);
        int tipsColor = typedArray.getColor(R.styleable.EmptyPanel_tipsColor, -1);
        boolean state = typedArray.getBoolean(R.styleable.EmptyPanel_autoState, true);
        boolean iconVisibility = typedArray.getBoolean(R.styleable.EmptyPanel_showIcon, true);

        mEmptyTips = tips;
        // Falls back to the Tips_NoNetwork string. A missing empty text stays null.
        mNoNetTips = netTips == null ? context.getString(R.string.Tips_NoNetwork) : netTips;

        // opaque colors are negative ints, so test for presence instead of sign
        if (typedArray.hasValue(R.styleable.EmptyPanel_tipsColor)) {
            mTipsView.setTextColor(tipsColor);
        }

        typedArray.recycle();

        // setIcon also makes the icon visible. The showIcon attribute, applied at the end of init,
        // then overrides that.
        if (icon != null) {
            setIcon(icon);
        }

        setAutoState(state);

        mIconView.setVisibility(iconVisibility ? VISIBLE : GONE);
    }

    public ImageView getIconView() {
        return mIconView;
    }

    public TextView getMsgView() {
        return mTipsView;
    }

    public boolean isAutoState() {
        return mAutoState;
    }

    public void refreshState() {
        setAutoState(isAutoState());
    }

    public void setAutoState(boolean auto) {
        mAutoState = auto;
        if (auto && !NetworkUtil.isNetworkConnected(getContext())) {
            mIconView.setSelected(true);
            // A null text leaves whatever the message view last showed.
            if (mNoNetTips != null) {
                mTipsView.setText(mNoNetTips);
            }
        } else {
            mIconView.setSelected(false);
            if (mEmptyTips != null) {
                mTipsView.setText(mEmptyTips);
            }
        }
    }

    public EmptyPanel setEmptyTips(@StringRes int tipsId) {
        return setEmptyTips(getContext().getString(tipsId));
    }

    public EmptyPanel setEmptyTips(CharSequence tips) {
        // Stored as a plain String. The state is then applied again so a visible panel updates at
        // once.
        mEmptyTips = tips == null ? null : tips.toString();
        setAutoState(isAutoState());
        return this;
    }

    public EmptyPanel setIcon(@DrawableRes int resId) {
        return setIcon(getContext().getResources().getDrawable(resId));
    }

    public EmptyPanel setIcon(Drawable icon) {
        mIconView.setImageDrawable(icon);
        mIconView.setVisibility(VISIBLE);
        return this;
    }

    public EmptyPanel setNoNetworkTips(@StringRes int tipsId) {
        return setNoNetworkTips(getContext().getString(tipsId));
    }

    public EmptyPanel setNoNetworkTips(CharSequence tips) {
        mNoNetTips = tips == null ? null : tips.toString();
        setAutoState(isAutoState());
        return this;
    }

    public EmptyPanel setTips(@StringRes int tipsId) {
        return setTips(getContext().getString(tipsId));
    }

    /**
     * Writes the message directly without storing it. The next refreshState, setAutoState or
     * setVisibility(VISIBLE) replaces it with the stored text, unless that stored text is null.
     */
    public EmptyPanel setTips(CharSequence tips) {
        mTipsView.setText(tips);
        return this;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Becoming visible checks the network again, so a panel shown later reflects the current
        // connection.
        if (visibility == VISIBLE) {
            refreshState();
        }
    }
}
