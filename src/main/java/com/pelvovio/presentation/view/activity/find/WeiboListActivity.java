/*
 * Shows a WeiboFragment for one user inside R.id.Container. The user id comes from the "id" intent
 * extra, or from the current user's id when that extra is null or empty, and it reaches the
 * fragment as its "id" argument.
 */
package com.pelvovio.presentation.view.activity.find;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.pelvovio.R;
import com.pelvovio.presentation.view.fragment.find.WeiboFragment;
import com.torletor.SocialContext;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.viewmodel.IViewModel;

public class WeiboListActivity extends ActionBarActivityBase {

    @Nullable
    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weibolist);
        String id = getIntent().getStringExtra("id");
        String userId = TextUtils.isEmpty(id)? SocialContext.getInstance().getCurrentUserId() : id ;
        Bundle bundle = new Bundle();
        bundle.putString("id", userId);
        WeiboFragment fragment = new WeiboFragment();
        fragment.setArguments(bundle);
        FragmentManager manager = getSupportFragmentManager();
        // The fragment is added only on first creation, because after recreation the
        // FragmentManager restores the one it already holds; adding again would stack a second
        // copy.
        if (savedInstanceState == null) {
            manager.beginTransaction().add(R.id.Container, fragment).commit();
        }
    }
}
