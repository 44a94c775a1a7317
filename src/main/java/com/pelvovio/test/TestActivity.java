/*
 * Hosts a WeiboAroundFragment on a test screen. onCreate sets the test layout, then adds the
 * fragment into that layout's FragContainer view.
 */
package com.pelvovio.test;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.pelvovio.R;
import com.pelvovio.presentation.view.fragment.find.WeiboAroundFragment;

public class TestActivity extends FragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_lv);
        // setContentView must run first so that R.id.FragContainer exists when the transaction
        // commits.
        getSupportFragmentManager().beginTransaction().add(R.id.FragContainer, new WeiboAroundFragment()).commit();
    }
}
