/*
 * Lists team search results, where each row shows the badge with rounded corners, the team name,
 * and the member count, optionally preceded by the city name. Rows use the ViewHolder of
 * TeamListAdapter on the item_team_info2 layout, and row clicks go to the inherited listener.
 */
package com.pelvovio.presentation.view.adapter.find;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.pelvovio.R;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.presentation.view.adapter.team.TeamListAdapter;
import com.branebex.RegionManager;
import com.branebex.bean.City;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.adapter.AbstractAdapter;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 搜索球队的adapter
 */
public class SearchTeamAdapter extends AbstractAdapter<Team> {

    /**
     * Corner radius passed to the rounded badge image, applied to all four corners.
     */
    private final int cornor = 6;
    private boolean mShowAddr = false;

    public SearchTeamAdapter(){

    }

    public SearchTeamAdapter(boolean isShowAddr){
        mShowAddr = isShowAddr;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TeamListAdapter.ViewHolder holder;
        if (convertView==null){
            convertView = getInflater(parent.getContext()).inflate(R.layout.item_team_info2,parent,false);
            // TeamListAdapter.ViewHolder is an inner class, so a TeamListAdapter instance is
            // created only to act as its enclosing instance.
            holder = new TeamListAdapter().new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (TeamListAdapter.ViewHolder) convertView.getTag();
        }
        Team team = this.mList.get(position);
        GlideUtil.displayRoundImage(team.getBadge(),cornor, RoundedCornersTransformation.CornerType.ALL,holder.mTeamImg);
        holder.mTeamName.setText(team.getName());

        // 地址
        String areaText = "";
        // The area text stays empty when the address is not to be shown, the team has no area code or the code matches no city.
        if (mShowAddr && team != null && !TextUtils.isEmpty(team.getAreaCode())) {
            // The area code is resolved to a city through the shared RegionManager instance.
            City city = RegionManager.getInstance().searchCity(team.getAreaCode());
            if (city != null)
                areaText = city.name;
        }
        // With no area text, the line is just the member count followed by the person suffix, for
        // example 12 and the suffix. Otherwise DividedText formats the city name together with
        // that same count.
        holder.mTeamNum.setText(TextUtils.isEmpty(areaText) ? team.getTeamNumber() + parent.getContext().getString(R.string.team_person_suffix) : parent.getContext().getString(R.string.DividedText, areaText, team.getTeamNumber() + parent.getContext().getString(R.string.team_person_suffix)));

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
