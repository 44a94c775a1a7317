/*
 * Shows team data under the next-match title by hosting one DataTeamFrag of type 3 in R.id.frag.
 * startActivity launches it with no extras. onCreate sets the layout, runs the empty initView, and
 * then calls initViewModel, which reuses a fragment that was restored or adds a new one.
 * initActionBar shows the left image and the title.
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

/*
*下次比赛
*/
public class NextMatchDataActivity extends ActionBarActivity{

    /**
     * Both are assigned and used only inside initViewModel.
     */
    FragmentManager fm;
    FragmentTransaction ft;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, NextMatchDataActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be in place before initViewModel, because that method works with the
        // R.id.frag container.
        setContentView(R.layout.activity_next_match);
        initView();
        initViewModel();
    }

    /**
     * Empty, so calling it in onCreate has no effect.
     */
    private void initView() {
    }

    @Override
    protected void initViewModel() {
        fm = getSupportFragmentManager();
        // A restored fragment is kept; it comes back without its type, so that is set again.
        if (fm.findFragmentById(R.id.frag) != null) {
            ((DataTeamFrag) fm.findFragmentById(R.id.frag)).setType(3);
            return;
        }
        ft = fm.beginTransaction();
        DataTeamFrag frag = new DataTeamFrag();
        // Type 3 sets this screen apart from LastMatchDataActivity, which uses 2. It is set before
        // the add.
        frag.setType(3);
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
     * super.initActionBar runs first, and then the left image and the title are set.
     */
    protected void initActionBar() {
        super.initActionBar();
        showLeftImage();
        setTitleText(getString(R.string.next_match_title));
    }
}
