/*
 * Shows nearby weibo posts by hosting a WeiboAroundFragment in R.id.Container, with the
 * Title_Nearby title. The fragment is added only on a fresh start, not when the activity is
 * restored.
 */
package com.pelvovio.presentation.view.activity.find;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.pelvovio.R;
import com.pelvovio.presentation.view.fragment.find.WeiboAroundFragment;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.viewmodel.IViewModel;

public class NearByWeiboActivity extends ActionBarActivityBase {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common_fragment);
        setTitle(R.string.Title_Nearby);

        // A new WeiboAroundFragment is added only when savedInstanceState is null.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.Container, new WeiboAroundFragment())
                    .commit();
        }
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

}
