/*
 * Finds the ActionBar widget in the fragment's view once the view exists and gives it a listener
 * that forwards each click to the onActionBarViewClicked hook; without that view nothing is wired.
 */
package com.torletor.presentation.view.fragment;

import android.os.Bundle;
import android.view.View;

import com.torletor.R;
import com.torletor.presentation.view.widget.ActionBar;

public abstract class ActionBarFragmentBase extends FragmentBase {

    protected ActionBar mActionBar;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActionBar = (ActionBar) findViewById(R.id.ActionBar);
        if (mActionBar != null) {
            mActionBar.setOnClickListener(mActionViewClickListener);
        }
    }

    /**
     * Empty hook; subclasses override it to respond to action bar clicks.
     */
    protected void onActionBarViewClicked(View v) {}

    private View.OnClickListener mActionViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onActionBarViewClicked(v);
        }
    };
}
