/*
 * Wraps an inflated layout holding an EditText and a counter TextView, cuts the text to a
 * character limit and shows how many characters are left. A TextWatcher on the inner EditText
 * recomputes the remaining count after each edit. setLimit runs that same watcher directly, so a
 * new limit applies to the existing text at once. A limit of zero or less turns trimming off and
 * hides the counter.
 */
package com.widget.texteditor;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.widget.R;

public class LimitEditText extends FrameLayout
{
    private EditText mEditText;
    private TextView mCountView;

    private int mLimit;

    private TextWatcher mCountWatcher = new TextWatcher()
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
            int limit = mLimit;
            if (limit > 0)
            {
                int length = s.length();
                // Remaining characters; e.g. limit 10 with 12 characters gives -2, so start is 10
                // and characters 10 to 12 are deleted.
                int count = limit - length;
                if (count < 0)
                {
                    // cut off everything past the limit
                    int start = count + length;
                    // The deletion edits s, which fires this watcher again with the length equal
                    // to the limit, so that nested pass also ends with a count of 0.
                    s.delete(start, length);
                    count = 0;
                }
                updateCount(count);
            }
        }
    };

    public LimitEditText(Context context)
    {
        super(context);

        init(context, null, 0);
    }

    public LimitEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init(context, attrs, 0);
    }

    public LimitEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle)
    {
        addView(LayoutInflater.from(context).inflate(R.layout.limit_edit_text, null),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mEditText = (EditText)findViewById(R.id.EditText);
        mEditText.addTextChangedListener(mCountWatcher);

        mCountView = (TextView) findViewById(R.id.CountView);

        // Must run after both views are found, because updateCount writes to mCountView; a limit
        // of 0 starts with the counter hidden.
        setLimit(0);
    }

    private void updateCount(int count)
    {
        mCountView.setText(String.valueOf(count));

        int visibility = View.GONE;
        // A count of 0, whether from no limit or from a full field, hides the counter instead of
        // showing 0.
        if (count > 0)
        {
            visibility = View.VISIBLE;
        }
        mCountView.setVisibility(visibility);
    }

    public EditText getEditText()
    {
        return mEditText;
    }

    public int getLimit()
    {
        return mLimit;
    }

    public void setLimit(int limit)
    {
        mLimit = limit;
        if (limit > 0)
        {
            // Reuses the watcher on the current text, so text already longer than the new limit is
            // cut at once.
            mCountWatcher.afterTextChanged(mEditText.getText());
        }
        else
        {
            updateCount(limit);
        }
    }
}
