package com.torletor.presentation.view.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

/**
 * EditText that holds at most a maximum number of characters. A limit view, if set, is enabled
 * only while the length lies between the minimum and the maximum. A back-key listener sees the
 * back key before the input method does.
 */
public class LimitEditText extends EditText {
    private int mMaxLimitCount;
    private int mMinLimitCount;
    private View mLimitView;
    private OnBackKeyListener mBackKeyListener;

    public LimitEditText(Context context) {
        super(context);
        init();
    }

    public LimitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LimitEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLimitView();
            }
        });
    }

    /**
     * Caps the text at count characters; longer input is cut.
     */
    public void setMaxLimitCount(int count) {
        mMaxLimitCount = count;
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(count)});
        updateLimitView();
    }

    public void setMinLimitCount(int count) {
        mMinLimitCount = count;
        updateLimitView();
    }

    public void setLimitView(View view) {
        mLimitView = view;
        updateLimitView();
    }

    public void setBackKeyListener(OnBackKeyListener listener) {
        mBackKeyListener = listener;
    }

    private void updateLimitView() {
        if (mLimitView != null) {
            int length = getText().length();
            mLimitView.setEnabled(length >= mMinLimitCount && (mMaxLimitCount <= 0 || length <= mMaxLimitCount));
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mBackKeyListener != null
                && mBackKeyListener.onBackKey(this, event)) {
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface OnBackKeyListener {
        /**
         * @return true when the key was handled
         */
        boolean onBackKey(EditText editText, KeyEvent event);
    }
}
