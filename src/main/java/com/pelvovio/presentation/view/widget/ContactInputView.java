/*
 * Pairs a ContactTypeView tab strip with a single EditText, so one text field holds a separate
 * value for each of the MOBILE, WCHAT and QQ types. On every type change, the text typed for the
 * old type is saved in mValueSet and the stored text for the new type is restored, so switching
 * tabs keeps each value. getValueSet copies the visible text into the map before returning it.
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
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.pelvovio.R;

public class ContactInputView extends FrameLayout implements ContactTypeView.ChangeListener {
    private ContactTypeView mTypeView;
    private EditText mInputView;

    /**
     * The type whose text is currently in the field; it is needed because onChange only receives
     * the new type. ContactTypeView has already chosen MOBILE before the listener is attached, so
     * this starts as MOBILE and no onChange fires during construction.
     */
    private int mLastType;
    /**
     * Keyed by the ContactTypeView type constants, with room for the three types. getValueSet
     * returns this same map, not a copy, so callers see later changes.
     */
    private SparseArray<String> mValueSet = new SparseArray<>(3); // int, String

    public ContactInputView(@NonNull Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public ContactInputView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public ContactInputView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ContactInputView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.lt_contact_input, this);
        mTypeView = (ContactTypeView) findViewById(R.id.TypeView);
        mInputView = (EditText) findViewById(R.id.InputEdit);
        mTypeView.setChangeListener(this);
        mLastType = mTypeView.getType();
    }

    public boolean check() {
        getType();
        return true;
    }

    public EditText getInputView() {
        return mInputView;
    }

    public int getType() {
        return mTypeView.getType();
    }

    public ContactTypeView getTypeView() {
        return mTypeView;
    }

    public String getValue() {
        return mInputView.getText().toString();
    }

    public SparseArray<String> getValueSet() {
        // Without this put, the current tab's text would be missing. For example, "123" typed on
        // the phone tab with no tab switch only reaches the map here.
        mValueSet.put(mTypeView.getType(), mInputView.getText().toString());
        return mValueSet;
    }

    @Override
    public void onChange(int type) {
        // The order matters: the field is saved under the old type before mLastType moves. For
        // example, typing "abc" on MOBILE and switching to QQ stores "abc" under 0 and then loads
        // the entry for 2. A type never stored yields null from the SparseArray, which empties the
        // field.
        mValueSet.put(mLastType, mInputView.getText().toString());
        mLastType = type;
        mInputView.setText(mValueSet.get(type));
        // MOBILE and any unrecognised type keep the phone hint.
        int hintTextId = R.string.InputPhone;
        switch (type) {
            case ContactTypeView.WCHAT:
                hintTextId = R.string.InputWChat;
                break;

            case ContactTypeView.QQ:
                hintTextId = R.string.InputQQ;
                break;

            // default phone
        }
        mInputView.setHint(hintTextId);
    }

    /**
     * Only the map changes; the EditText is not touched. If type is the current tab, the next
     * onChange or getValueSet replaces this value with whatever the field shows.
     */
    public void setValue(int type, String value) {
        mValueSet.put(type, value);
    }

    /**
     * setType runs first. If the type differs, it fires onChange, which files the current text
     * under the old type. setText must come after it; otherwise the new value would be filed under
     * the previous type.
     */
    public void updateValue(int type, String value) {
        mTypeView.setType(type);
        setValue(type, value);
        mInputView.setText(value);
    }
}
