/*
 * An EditText for decimal input that, after every edit, deletes characters so the integer part
 * stays within mIntCount digits and the fractional part within mPrecision digits. init reads the
 * limits and the check switch from XML attributes, falling back to 24 and 3 when an attribute is
 * missing, and then sets a decimal number input type. The setInputType override attaches the inner
 * NumberWatcher only while the input type is a plain number class and detaches it otherwise.
 * mEnableCheck lets callers pause trimming without removing the watcher.
 */
package com.widget.texteditor;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.widget.R;

public class NumEditText extends EditText
{
    private static final int DEFAULT_INT_COUNT = 24;
    private static final int DEFAULT_PRECISION = 3;

    private boolean mEnableCheck = true;

    private int mPrecision; // 小数的长度
    private int mIntCount;  // 整数位的总长度
    private int mMaxValue;
    private int mMinValue;
    private NumberWatcher mNumberWatcher;

    public NumEditText(Context context)
    {
        super(context);
        init(context, null, 0);
    }

    public NumEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public NumEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle)
    {
        // Without attributes the limits are never set, so mIntCount and mPrecision stay 0: there
        // is no integer limit, and the watcher removes any decimal point.
        if (attrs != null)
        {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumEditText, defStyle, 0);

            int precision = a.getInt(R.styleable.NumEditText_precision, -1);
            int intCount = a.getInt(R.styleable.NumEditText_intCount, -1);
            mEnableCheck = a.getBoolean(R.styleable.NumEditText_enableCheck, true);
            mMaxValue = a.getInt(R.styleable.NumEditText_maxValue, -1);
            mMinValue = a.getInt(R.styleable.NumEditText_minValue, -1);

            setPrecision(precision);
            setIntCount(intCount);

            a.recycle();
        }

        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    public void enableCheck(boolean enable)
    {
        mEnableCheck = enable;
    }

    public void enableSignedNumber(boolean signed)
    {
        // Builds the type afresh, so flags set earlier through setInputType are replaced; the
        // watcher stays because the class is still number.
        int type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        if (signed)
        {
            type |= InputType.TYPE_NUMBER_FLAG_SIGNED;
        }

        setInputType(type);
    }

    public int getIntCount()
    {
        return mIntCount;
    }

    public int getPrecision()
    {
        return mPrecision;
    }

    public boolean isCheckEnable()
    {
        return mEnableCheck;
    }

    public boolean isNumberInputType(int inputType)
    {
        // plain number class with no variation
        int clazz = inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
        // Flags such as decimal or signed lie outside both masks and do not affect the result,
        // while a number variation such as password does.
        return (clazz == InputType.TYPE_CLASS_NUMBER);
    }

    @Override
    public void setInputType(int type)
    {
        super.setInputType(type);

        if (! isNumberInputType(type))
        {
            if (mNumberWatcher != null)
            {
                removeTextChangedListener(mNumberWatcher);
                mNumberWatcher = null;
            }
        }
        else
        {
            // The null check keeps repeated calls from registering a second watcher.
            if (mNumberWatcher == null)
            {
                mNumberWatcher = new NumberWatcher();
                addTextChangedListener(mNumberWatcher);
            }
        }
    }

    public void setIntCount(int count)
    {
        // Any negative value selects the default, while 0 means no integer limit.
        if (count <= -1)
        {
            count = DEFAULT_INT_COUNT;
        }
        mIntCount = count;
    }

    public void setPrecision(int precision)
    {
        // Any negative value selects the default, while 0 allows no fractional digits.
        if (precision <= -1)
        {
            precision = DEFAULT_PRECISION;
        }
        mPrecision = precision;
    }

    public class NumberWatcher implements TextWatcher
    {
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            ;
        }

        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            ;
        }

        public void afterTextChanged(Editable s)
        {
            if (! mEnableCheck)
            {
                return;
            }

            int precision = mPrecision;
            int intCount = mIntCount;
            String value = s.toString();
            int last = 0;
            // Only the first decimal point decides the branch, and a leading sign counts as an
            // integer character.
            int index = value.indexOf(".");
            if (index < 0)
            {
                last = 0;
                // No point: keep the first intCount characters, e.g. intCount 3 turns 12345 into
                // 123.
                if (intCount > 0 && value.length() > intCount)
                {
                    last = intCount;
                    s.delete(last, value.length());
                }
            }
            else if (index == 0)
            {
                last = index;
                // Text starting with a point: trim the fraction to precision digits, e.g.
                // precision 2 turns .4567 into .45; with precision 0 the whole text is cleared.
                if (precision != 0)
                {
                    String right = value.substring(last + 1);
                    //validate precision
                    if (precision > 0 && right.length() > precision)
                    {
                        s.delete(last + 1 + precision, value.length());
                    }
                }
                else
                {
                    s.delete(last, s.length());
                }
            }
            else if (index == value.length() - 1)
            {
                last = s.length() - 1;
                // Text ending in a point: with a nonzero precision only the integer part is
                // checked, e.g. intCount 3 turns 12345. into 123.; with precision 0 the point is
                // deleted.
                if (precision != 0)
                {
                    //validate intCount
                    String left = value.substring(0, index);
                    if (intCount > 0 && left.length() > intCount)
                    {
                        s.delete(intCount, index);
                    }
                }
                else
                {
                    s.delete(last, s.length());
                }
            }
            else
            {
                String left = value.substring(0, index);
                String right = value.substring(index + 1);

                //validate intCount
                if (intCount > 0 && left.length() > intCount)
                {
                    // Drops surplus integer digits before the point; the deletion fires this
                    // watcher again and that pass checks the fraction, so this pass returns.
                    s.delete(intCount, index);
                    return;
                }

                //validate precision
                if (right.length() > precision)
                {
                    if (precision != 0)
                    {
                        s.delete(index + 1 + precision, value.length());
                    }
                    else
                    {
                        s.delete(index, s.length());
                    }
                }
            }
        }
    }
}
