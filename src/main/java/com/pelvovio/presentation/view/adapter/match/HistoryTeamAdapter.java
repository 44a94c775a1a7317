/*
 * Binds Team items into history rows showing the badge, name, member count and captain name. It
 * looks up the child views with the inherited obtainView on every bind instead of keeping a
 * ViewHolder. Tapping the badge opens that team's group detail page, while tapping anywhere else
 * on the row reports the position to the inherited listener.
 */
package com.pelvovio.presentation.view.adapter.match;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.team.Team;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.adapter.AbstractAdapter;

public class HistoryTeamAdapter extends AbstractAdapter<Team> {

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater(parent.getContext()).inflate(R.layout.item_history_team, parent, false);
        }
        final ImageView teamBadge = obtainView(convertView, R.id.teamBadge_iv);
        TextView teamName = obtainView(convertView, R.id.teamName_tv);
        TextView memberNum = obtainView(convertView, R.id.memberNum_tv);
        TextView leaderName = obtainView(convertView, R.id.leaderName_tv);

        final Team info = getItem(position);

        GlideUtil.displayAvatar(info.getBadge() ,teamBadge);
        teamName.setText(info.getName());
        // The member count gets a fixed suffix string appended directly instead of a string
        // resource.
        memberNum.setText(info.getTeamNumber() + "人");
        leaderName.setText(info.getCaptainName());
        // The badge has its own listener, so a tap on it opens the group detail instead of
        // reaching the row's click listener.
        teamBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialNavigator.getInstance().goGroupDetail(teamBadge.getContext(),info.getId());
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null){
                    mListener.handleItemClick(v,position,v.getId());
                }
            }
        });
        return convertView;
    }
}
