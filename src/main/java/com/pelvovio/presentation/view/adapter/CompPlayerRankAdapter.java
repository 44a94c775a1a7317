/*
 * Shows a ranking of players, with a rank number, the player name, the team and a numeric value in
 * each row. The rank is the row's list position, so index 0 displays as 1. The top three rows mark
 * the rank view with the view states activated, selected and enabled, one state each, so the
 * layout's state drawables can style them. Row views are recycled through a holder kept in the
 * view tag, and clicks report the row index to the adapter's listener.
 */
package com.pelvovio.presentation.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.competition.PlayerRank;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.widget.adapterview.adapter.AbstractAdapter;
import com.widget.adapterview.viewholder.BaseViewHolder;

public class CompPlayerRankAdapter extends AbstractAdapter<PlayerRank> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = getInflater(parent.getContext()).inflate(R.layout.item_compe_player_rank, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.bindData(get(position), position);
        return convertView;
    }

    private class ViewHolder extends BaseViewHolder<PlayerRank> implements View.OnClickListener {

        private int mPosition;
        private TextView mRankView;
        private TextView mTitleView;
        private TextView mTeamView;
        private TextView mGoalView;

        public ViewHolder(View view) {
            super(view);
            mRankView = (TextView) findViewById(R.id.RankIconView);
            mTitleView = (TextView) findViewById(R.id.TitleView);
            mTeamView = (TextView) findViewById(R.id.TeamView);
            mGoalView = (TextView) findViewById(R.id.GoalsView);
            view.setOnClickListener(this);
        }

        @Override
        public void bindData(PlayerRank data, int position) {
            mPosition = position;
            // All three states are reset first because a recycled view may still carry a top-three
            // state; without this, row 5 could keep the activated look it had as row 0.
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
            // The rank is position plus one; for example, index 2 shows 3.
            mRankView.setText("" + (position + 1));

            // The context is read from ContentView of the base holder and passed to ConvertUtil to
            // produce the display text for the names.
            Context context = ContentView.getContext();

            mTitleView.setText(ConvertUtil.getDisplayText(context, data.getPlayerName()));
            mTeamView.setText(ConvertUtil.getDisplayText(context, data.getTeamName()));
            // The value is written as plain text with no formatting; for example, 12 shows as 12.
            mGoalView.setText("" + data.getValue());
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
