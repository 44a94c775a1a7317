/*
 * Shows the match history screen from its layout, with a titled action bar whose right icon opens
 * the statistics screen through PBNavigator. It has no view model: getViewModel returns null and
 * initViewModel does nothing.
 */
package com.pelvovio.presentation.view.activity.match;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.pelvovio.R;
import com.pelvovio.presentation.utils.PBNavigator;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.viewmodel.IViewModel;

public class MatchHistoryActivity extends ActionBarActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_history);
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    protected void initViewModel() {

    }

    @Override
    protected void initActionBar() {
        // The right icon set and shown here is the one whose clicks reach rightImageClick.
        super.initActionBar();
        setTitleText("历史记录");
        setRightImageSrc(R.drawable.btn_history_statistics);
        showLeftImage();
        showRightImage();
    }

    @Override
    public void rightImageClick(ImageView v) {
        PBNavigator.getInstance().goStatistics(this);
    }
}
