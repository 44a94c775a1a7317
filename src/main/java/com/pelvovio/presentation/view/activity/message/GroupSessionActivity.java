/*
 * Shows the recent messages for one group scope. It reads the scope from the launching intent's
 * "type" extra, titles the screen with that scope's group name through ConvertUtil, and hosts a
 * RecentMessageFragment in the Container view, handing it the scope whether the fragment is new or
 * restored.
 */
package com.pelvovio.presentation.view.activity.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.pelvovio.R;
import com.pelvovio.presentation.view.fragment.RecentMessageFragment;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.ConvertUtil;

public class GroupSessionActivity extends ActionBarActivityBase {
    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_group_session);
        // getStringExtra gives null when the "type" extra is absent, and that null is passed on to
        // the title lookup and the fragment.
        String scope = this.getIntent().getStringExtra("type");
        this.setTitle(ConvertUtil.getScopeGroupName(this, scope));

        // The fragment is added on first creation only; after recreation the restored one, which
        // keeps no scope of its own, gets it again.
        Fragment restored = this.getSupportFragmentManager().findFragmentById(R.id.Container);
        if (restored instanceof RecentMessageFragment) {
            ((RecentMessageFragment) restored).setScope(scope);
        } else {
            this.getSupportFragmentManager().beginTransaction().add(
                    R.id.Container, new RecentMessageFragment().setScope(scope)).commit();
        }
    }

    @Override
    protected IViewModel getViewModel() {
        // The screen has no view model, so the base class gets null here.
        return null;
    }
}
