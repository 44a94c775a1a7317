/*
 * Shows a static screen from the activity_judge layout, titled with the Title_Judge string. It
 * uses no view model.
 */
package com.pelvovio.presentation.view.activity.nearby;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.pelvovio.R;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.viewmodel.IViewModel;

public class JudgeActivity extends ActionBarActivityBase{
    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_judge);
        setTitle(R.string.Title_Judge);

    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }
}
