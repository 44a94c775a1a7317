/*
 * Shows team data under the last-match title by hosting one DataTeamFrag of type 2 in R.id.frag.
 * The static startActivity launches the screen with no extras. onCreate sets the layout and then
 * calls initViewModel, which either gives a fragment restored by the fragment manager its type
 * again or adds a new one. initActionBar shows the left image and sets the title.
 */
package com.pelvovio.presentation.view.activity.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.pelvovio.R;
import com.pelvovio.presentation.view.fragment.data.DataTeamFrag;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.viewmodel.IViewModel;

/**
 * 上次比赛
 */
public class LastMatchDataActivity extends ActionBarActivity{

    /**
     * Both are only assigned and used inside initViewModel.
     */
    FragmentManager fm;
    FragmentTransaction ft;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, LastMatchDataActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViewModel looks up and adds into R.id.frag, so it has to run after this layout is
        // set.
        setContentView(R.layout.activity_last_match);
        initViewModel();
    }

    @Override
    protected void initViewModel() {
        fm = getSupportFragmentManager();
        // A restored fragment is kept; it comes back without its type, so that is set again.
        if (fm.findFragmentById(R.id.frag) != null) {
            ((DataTeamFrag) fm.findFragmentById(R.id.frag)).setType(2);
            return;
        }
        ft = fm.beginTransaction();
        DataTeamFrag frag = new DataTeamFrag();
        // Type 2 is what sets this screen apart from NextMatchDataActivity, which uses 3. It is
        // set before the add so the fragment already has it when the transaction runs.
        frag.setType(2);
        ft.add(R.id.frag,frag);
        ft.commit();
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    /**
     * onStart and onResume only call super.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * super.initActionBar runs first, and then the left image and the title are applied on top of
     * it.
     */
    protected void initActionBar() {
        super.initActionBar();
        showLeftImage();
        setTitleText(getString(R.string.last_match_title));
    }
}
