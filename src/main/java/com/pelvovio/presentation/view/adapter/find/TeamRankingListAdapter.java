/*
 * Shows a team ranking list, with a rank number, a rounded badge, the team name, the match count
 * and a win/draw/lose line in each row. getView reuses rows through a ViewHolder stored as the row
 * tag and reads each Team from the inherited list by position. Row clicks are passed to the
 * inherited listener.
 */
package com.pelvovio.presentation.view.adapter.find;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.presentation.utils.SetPlayerLabelUtil;
import com.torletor.utils.glide.GlideUtil;
import com.widget.RoundCornerImageView;
import com.widget.adapterview.adapter.AbstractAdapter;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class TeamRankingListAdapter extends AbstractAdapter<Team> {

    /**
     * Badge corner radius in pixels. It is read lazily from the team_rank_round_size dimension on
     * the first getView call, when a Context is first available, and reused after that.
     */
    private Integer cornor ;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (cornor == null)
            cornor = (int) parent.getContext().getResources().getDimension(R.dimen.team_rank_round_size);

        final ViewHolder holder;
        if (convertView == null) {
            convertView = getInflater(parent.getContext()).inflate(R.layout.item_team_ranking, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Team team = mList.get(position);
        // The rank is the position plus one, so row 0 shows rank 1.
        SetPlayerLabelUtil.setRankingColor(parent.getContext(), holder.mRanking, position + 1);

        // The name is set only when it is non-null. With a null name, the row shows no name.
        if (team.getName() != null) {
            holder.mTeamName.setText(team.getName());
        } else {
            // Clearing the text, rather than skipping the call, keeps a recycled row from showing
            // the previous team's name.
            holder.mTeamName.setText("");
        }

        GlideUtil.displayRoundImage(team.getBadge(), cornor, RoundedCornersTransformation.CornerType.ALL, holder.mBadge);

        holder.mMatchCount.setText(team.getCount() + "");

        // Missing results count as "0", so win "3", draw null and lose "1" display as 3/0/1.
        String win = team.getWin() == null ? "0" : team.getWin();
        String draw = team.getDraw() == null ? "0" : team.getDraw();
        String lose = team.getLose() == null ? "0" : team.getLose();
        holder.mMatchVPL.setText(win
                + "/" + draw
                + "/" + lose);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.handleItemClick(v, position, v.getId());
                }
            }
        });

        return convertView;
    }

    class ViewHolder {

        TextView mRanking;
        RoundCornerImageView mBadge;
        TextView mTeamName;
        TextView mMatchCount;
        TextView mMatchVPL;

        public ViewHolder(View convertView) {
            mRanking = (TextView) convertView.findViewById(R.id.ranking_tv);
            mBadge = (RoundCornerImageView) convertView.findViewById(R.id.team_badge_iv);
            mTeamName = (TextView) convertView.findViewById(R.id.team_name_tv);
            mMatchCount = (TextView) convertView.findViewById(R.id.team_match_count);
            mMatchVPL = (TextView) convertView.findViewById(R.id.team_match_vpl);
        }
    }

}
