/*
 * Lists teams with a rounded badge image, name and member count. A tap on a row goes to the base
 * adapter's listener with the row position.
 */
package com.pelvovio.presentation.view.adapter.team;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.team.Team;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.adapter.AbstractAdapter;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class TeamListAdapter extends AbstractAdapter<Team> {

    /**
     * Corner radius handed to displayRoundImage for the badge, applied to all four corners.
     */
    private final int cornor = 6;

    public class ViewHolder {

        public ImageView mTeamImg;
        public TextView mTeamName;
        public TextView mTeamNum;

        public ViewHolder(View view) {
            mTeamImg = (ImageView) view.findViewById(R.id.team_logo);
            mTeamName = (TextView) view.findViewById(R.id.team_name);
            mTeamNum = (TextView) view.findViewById(R.id.team_member_num);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = getInflater(parent.getContext()).inflate(R.layout.item_team_info, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Team team = mList.get(position);

        GlideUtil.displayRoundImage(team.getBadge(), cornor, RoundedCornersTransformation.CornerType.ALL, holder.mTeamImg);
        holder.mTeamName.setText(team.getName());
        // The count is joined with the localized team_person_suffix string. For example, a team of
        // 12 shows "12" followed by that suffix text.
        holder.mTeamNum.setText(team.getTeamNumber() + parent.getContext().getString(R.string.team_person_suffix));

        // Replaced on every bind so that a recycled row reports the position it now shows.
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
}
