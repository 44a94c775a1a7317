/*
 * A different base for screens whose own layout includes an ActionBar widget with id ActionBar. It
 * binds to the bar again after every setContentView overload. Clicks from the bar go to
 * onActionBarViewClicked, and setTitle calls are copied onto the bar when it exists.
 */
package com.torletor.presentation.view.activity;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;

import com.torletor.R;
import com.torletor.presentation.view.widget.ActionBar;

public abstract class ActionBarActivityBase extends BaseActivity{

    protected ActionBar mActionBar;
    private View.OnClickListener mActionViewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            onActionBarViewClicked(view);
        }
    };

    /**
     * The lookup returns null when the layout has no such view; each use of mActionBar in this
     * class checks for that.
     */
    private void initActionBar() {
        mActionBar = (ActionBar) findViewById(R.id.ActionBar);
        if (mActionBar != null) {
            mActionBar.setOnClickListener(mActionViewClickListener);
        }
    }

    /**
     * Only the left image and left text ids trigger back; subclasses override this to handle other
     * ids.
     */
    protected void onActionBarViewClicked(View v) {
        int id = v.getId();

        if (id == R.id.IV_Left || id == R.id.TV_Left) {
            onBackPressed();
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        initActionBar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initActionBar();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initActionBar();
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        if (mActionBar != null) {
            mActionBar.setTitle(titleId);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (mActionBar != null) {
            mActionBar.setTitle(title);
        }
    }
}
