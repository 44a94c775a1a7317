/*
 * Hosts one DataFragment in R.id.Container_Data of the activity_data layout. setContentView runs
 * first so that the container exists when the fragment transaction is committed.
 */
package com.pelvovio.presentation.view.activity.data;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;

import com.pelvovio.R;
import com.pelvovio.presentation.view.fragment.DataFragment;
import com.torletor.presentation.view.activity.BaseActivity;
import com.torletor.presentation.viewmodel.IViewModel;

/**
 * 球队资料
 *
 */
public class DataActivity extends BaseActivity{


    /**
     * The layout must be set before the transaction, because the transaction adds into a container
     * view from that layout.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data);

        // A new DataFragment is added only when savedInstanceState is null; otherwise the
        // fragment manager restores it.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            DataFragment frag = new DataFragment();
            ft.add(R.id.Container_Data, frag);
            ft.commit();
        }
    }


    @Override
    protected IViewModel getViewModel() {
        return null;
    }

}
