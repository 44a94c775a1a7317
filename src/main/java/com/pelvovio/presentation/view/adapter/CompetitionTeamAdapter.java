/*
 * Lists team rankings in one of two row forms chosen by mAsPoints. One form is a points-table row
 * with rank, name, rounds, win/draw/loss, goals for and against, and points. The other is a brief
 * row with a badge and the team name. The form is decided when a row view is first inflated:
 * recycled views keep the holder they were created with, and getView binds through the common
 * BaseViewHolder type. Both holders report clicks with the row index.
 */
package com.pelvovio.presentation.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.competition.TeamRank;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.adapter.AbstractAdapter;
import com.widget.adapterview.viewholder.BaseViewHolder;

public class CompetitionTeamAdapter extends AbstractAdapter<TeamRank> {
    private boolean mAsPoints = false;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declared as the raw base type so that either holder can be bound through the same call.
        BaseViewHolder vh;
        if (convertView == null) {
            // The flag selects both the layout and the matching holder class.
            if (mAsPoints) {
                convertView = getInflater(parent.getContext()).inflate(R.layout.item_competition_points_rank, null);
                vh = new PointsHolder(convertView);
            } else {
                convertView = getInflater(parent.getContext()).inflate(R.layout.item_team_brief, null);
                vh = new ViewHolder(convertView);
            }
            convertView.setTag(vh);
        } else {
            vh = (BaseViewHolder) convertView.getTag();
        }
        vh.bindData(get(position), position);
        return convertView;
    }

    /**
     * Only stores the flag, so only row views inflated afterwards use the new form; returns this
     * for chaining.
     */
    public CompetitionTeamAdapter setAsPoints(boolean b) {
        mAsPoints = b;
        return this;
    }

    private class PointsHolder extends BaseViewHolder<TeamRank> implements View.OnClickListener {
        private int mPosition;
        private TextView mRankView;
        private TextView mTitleView;
        private TextView mCountView;
        private TextView mStatsView;
        private TextView mGradeView;
        private TextView mPointView;

        public PointsHolder(View view) {
            super(view);
            mRankView = (TextView) findViewById(R.id.RankIconView);
            mTitleView = (TextView) findViewById(R.id.TitleView);
            mCountView = (TextView) findViewById(R.id.CountView);
            mStatsView = (TextView) findViewById(R.id.StatsView);
            mGradeView = (TextView) findViewById(R.id.GradeView);
            mPointView = (TextView) findViewById(R.id.PointsView);
            view.setOnClickListener(this);
        }

        @Override
        public void bindData(TeamRank data, int position) {
            mPosition = position;
            // States are reset before marking because a recycled row may carry a top-three state;
            // then index 0 is activated, 1 selected and 2 enabled.
            mRankView.setActivated(false);
            mRankView.setSelected(false);
            mRankView.setEnabled(false);
            switch (position) {
                case 0:
                    mRankView.setActivated(true);
                    break;
                case 1:
                    mRankView.setSelected(true);
                    break;
                case 2:
                    mRankView.setEnabled(true);
                    break;
                default:
                    break;
            }
            // The rank shown is the list index plus one.
            mRankView.setText("" + (position + 1));

            Context context = ContentView.getContext();

            mTitleView.setText(ConvertUtil.getDisplayText(context, data.getTeamName()));
            mCountView.setText("" + data.getRound());

            // The win, draw and loss counts fill the BehaviorStats format in that order; goals for
            // and then goals against fill GradeStats.
            mStatsView.setText(context.getString(R.string.BehaviorStats, data.getWin(), data.getDraw(), data.getLose()));
            mGradeView.setText(context.getString(R.string.GradeStats, data.getGfCount(), data.getGaCount()));
            mPointView.setText("" + data.getPoints());
        }

        @Override
        public void unbindData() {
        }

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                mListener.handleItemClick(view, mPosition, mPosition);
            }
        }
    }

    private class ViewHolder extends BaseViewHolder<TeamRank> implements View.OnClickListener {
        private int mPosition;
        private ImageView mBadgeView;
        private TextView mTitleView;

        public ViewHolder(View view) {
            super(view);
            mBadgeView = (ImageView) findViewById(R.id.BadgeView);
            mTitleView = (TextView) findViewById(R.id.TitleView);
            view.setOnClickListener(this);
        }

        @Override
        public void bindData(TeamRank data, int position) {
            mPosition = position;
            // Only a null badge falls back to the default badge drawable; any non-null value, even
            // an empty one, goes to displayImage.
            if (data.getTeamBadge() != null) {
                GlideUtil.displayImage(data.getTeamBadge(), mBadgeView);
            } else {
                GlideUtil.displayDefaultImage(R.drawable.ic_default_badge, mBadgeView);
            }
            // The team name is set as is here, while the points row passes it through ConvertUtil.
            mTitleView.setText(data.getTeamName());
        }

        @Override
        public void unbindData() {
        }

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                mListener.handleItemClick(view, mPosition, mPosition);
            }
        }
    }
}
