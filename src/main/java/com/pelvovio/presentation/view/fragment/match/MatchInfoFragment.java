/*
 * Shows a match's times, fee, remark and, for games, its rule and home uniform colour. Data comes
 * through onMatchChanged, or from getMatch via initDisplay the first time the page resumes or
 * becomes visible. bindData keeps the last bound match in mMatch, so initDisplay binds only once.
 * Other views are looked up on every bind, but onViewCreated stores the end time view, and its
 * presence tells initDisplay that the layout is ready.
 */
package com.pelvovio.presentation.view.fragment.match;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.config.FeeType;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.torletor.presentation.viewmodel.IViewModel;

public class MatchInfoFragment extends BaseMatchDetailFragment {

    private TextView mEndTimeView;
    private TeamMatch mMatch;

    /**
     * A null match leaves every view unchanged and keeps the previous mMatch.
     */
    private void bindData(TeamMatch pItem) {
        if(pItem == null) {
            return;
        }
        mMatch = pItem;

        TeamMatch match = pItem;
        Context context = getContext();
        TextView startTimeView = (TextView)findViewById(R.id.StartTimeView);
        TextView feeTypeView = (TextView)findViewById(R.id.FeeTypeView);
        TextView feeView = (TextView)findViewById(R.id.FeeView);
        TextView remarkView = (TextView)findViewById(R.id.RemarkView);
        GradientDrawable colorDrawable;

        // Status 2 shows the actual start and end times; any other status shows the planned ones.
        startTimeView.setText(ConvertUtil.convertFullTime(match.getStatus() == 2 ? match.getStartTime() : match.getPlanStartTime()));
        mEndTimeView.setText(ConvertUtil.convertFullTime(match.getStatus() == 2 ? match.getEndTime() : match.getPlanEndTime()));
        feeTypeView.setText(ConvertUtil.getFeeType(context, match.getFeeType()));
        feeView.setText(ConvertUtil.convertFee(context, match.getFee(), true));
        remarkView.setText(ConvertUtil.getDisplayText(getContext(), match.getRemark()));
        if(match.isGame()) {
            showView(R.id.Item_GameRule, true);
            showView(R.id.Item_UniformColor, true);
            ((TextView)findViewById(R.id.GameRuleView)).setText(ConvertUtil.getGameRule(context, match.getGameRule()));
            // The colour view's drawable is cast to GradientDrawable so its fill can be recoloured
            // in place with the home uniform colour.
            colorDrawable = (GradientDrawable)((ImageView)findViewById(R.id.ColorView)).getDrawable();
            colorDrawable.setColor(ConvertUtil.getUniformColor(context, match.getHomeUniform()));
        } else {
            // Rows hidden here, like the fee row below, are shown again by a later bindData when needed.
            showView(R.id.Item_GameRule, false);
            showView(R.id.Item_UniformColor, false);
        }
        // The fee row is made visible first, so a free match bound earlier does not leave it
        // hidden. A finished match keeps the row and relabels it even when its fee type is free.
        findViewById(R.id.Item_Fee).setVisibility(View.VISIBLE);
        if(match.isFinished()) {
            ((TextView)findViewById(R.id.FeeLabel)).setText("实际费用");
        } else if(match.getFeeType() == FeeType.FREE) {
            findViewById(R.id.Item_Fee).setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing once a match is bound or before onViewCreated has run.
     */
    private void initDisplay() {
        if(mMatch == null && mEndTimeView != null) {
            bindData(getMatch());
        }
    }

    protected int getLayoutRes() {
        return R.layout.frag_match_info;
    }

    @Override
    public void onMatchChanged(TeamMatch pMatch) {
        super.onMatchChanged(pMatch);
        bindData(pMatch);
    }

    @Override
    public void onResume() {
        super.onResume();
        initDisplay();
    }

    @Override
    public void onViewCreated(View pView, @Nullable Bundle pBundle) {
        super.onViewCreated(pView, pBundle);
        mEndTimeView = (TextView)findViewById(R.id.EndTimeView);
    }

    @Override
    public void setUserVisibleHint(boolean pFlag) {
        super.setUserVisibleHint(pFlag);
        if(pFlag) {
            initDisplay();
        }
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    protected int getLayoutResource() {
        return getLayoutRes();
    }

    @Override
    protected void initView() {
    }
}
