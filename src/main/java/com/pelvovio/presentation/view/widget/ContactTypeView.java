/*
 * A three-tab selector whose tabs map to MOBILE, WCHAT and QQ, with one tab marked selected and
 * the current type held in mType. Tab clicks through onClick and calls to setType both go through
 * changeType. changeType ignores a repeat of the current type, moves the selected state and then
 * notifies the ChangeListener. init selects MOBILE before any listener can be attached, so the
 * initial selection is never reported.
 */
package com.pelvovio.presentation.view.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.pelvovio.R;

public class ContactTypeView extends FrameLayout implements View.OnClickListener {
    public static final int MOBILE = 0;
    public static final int WCHAT = 1;
    public static final int QQ = 2;
    private View mPhoneTab, mWChatTab, mQQTab;
    private View mCurrentTab;
    /**
     * Starts at -1 so that init's setType(MOBILE) is not mistaken for a repeat and actually
     * selects the phone tab.
     */
    private int mType = -1;
    private ChangeListener mListener;

    public ContactTypeView(@NonNull Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public ContactTypeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public ContactTypeView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ContactTypeView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.lt_contact_type, this);
        mPhoneTab = findViewById(R.id.PhoneTab);
        mPhoneTab.setOnClickListener(this);
        mWChatTab = findViewById(R.id.WChatTab);
        mWChatTab.setOnClickListener(this);
        mQQTab = findViewById(R.id.QQTab);
        mQQTab.setOnClickListener(this);
        setType(MOBILE);
    }

    /**
     * A null tab means "look it up from type". Unknown types fall back to the phone tab, but mType
     * and the listener still get the raw value; setType(5), for example, selects the phone tab and
     * reports 5.
     */
    protected void changeType( int type, View tab ) {
        // Re-clicking the current tab does nothing, so ContactInputView's onChange never runs its
        // save-and-restore for the same type.
        if (mType == type) {
            return;
        }

        mType = type;
        if ( tab == null ) {
            switch (type) {
                case WCHAT:
                    tab = mWChatTab;
                    break;

                case QQ:
                    tab = mQQTab;
                    break;

                default:
                    tab = mPhoneTab;
                    break;
            }
        }
        if (mCurrentTab != null) {
            mCurrentTab.setSelected(false);
        }
        tab.setSelected(true);
        mCurrentTab = tab;
        // The listener runs after mType and the selected tab are updated, so getType inside the
        // callback already returns the new type.
        if (mListener != null) {
            mListener.onChange(type);
        }
    }

    public int getType() {
        return mType;
    }

    @Override
    public void onClick(View v) {
        // Any view id other than the WChat and QQ tabs, which means the phone tab, maps to MOBILE.
        switch (v.getId()) {
            case R.id.WChatTab:
                changeType( WCHAT, v );
                break;

            case R.id.QQTab:
                changeType(QQ, v);
                break;

            default:
                changeType(MOBILE, v);
                break;
        }
    }

    /**
     * Only one listener is kept, and a new one replaces the previous. Returns this so calls can be
     * chained.
     */
    public ContactTypeView setChangeListener( ChangeListener listener) {
        mListener = listener;
        return this;
    }

    public void setType( int type ) {
        changeType( type, null );
    }

    public interface ChangeListener {
        void onChange( int type );
    }
}
