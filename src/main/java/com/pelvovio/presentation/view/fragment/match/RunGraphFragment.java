/*
 * Shows a record's velocity chart image, loaded by GlideUtil from the record's chart URL. The
 * record comes from the "data" argument, and no view model is used.
 */
package com.pelvovio.presentation.view.fragment.match;

import android.text.TextUtils;
import android.widget.ImageView;

import com.pelvovio.R;
import com.pelvovio.data.bean.match.TeamMatchRecord;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.glide.GlideUtil;

public class RunGraphFragment extends BaseMatchFragment {

    private TeamMatchRecord mInfo;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_run_graph;
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    protected void initView() {
        mInfo = (TeamMatchRecord) getArguments().get("data");
        ImageView image = (ImageView) mRootView.findViewById(R.id.velocityChart_iv);

        // If the record or its URL is missing, nothing is loaded and the image view keeps whatever
        // the layout gives it.
        if (mInfo != null && !TextUtils.isEmpty(mInfo.getVelocityChartUrl())) {
            GlideUtil.displayImage(mInfo.getVelocityChartUrl(), image);
        }

    }

}
