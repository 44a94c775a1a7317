/*
 * Shows upcoming matches as rows of a VerticalMatchInfoView with two team badges, team names, date
 * and weekday, hour and player count. Badge URLs come from mTeamMap keyed by team id, so
 * setmTeamMap must be called before the list draws any row. Each bind installs a fresh click
 * listener that reports the position and the clicked view's id to mListener.
 */
package com.pelvovio.presentation.view.adapter.data;

import android.view.View;
import android.view.ViewGroup;

import com.pelvovio.R;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.presentation.view.widget.VerticalMatchInfoView;
import com.torletor.utils.TimeUtils;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.adapter.AbstractAdapter;

import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 下一场比赛 adapter
 */

public class DataNextMatchAdapter extends AbstractAdapter<TeamMatch> {

    private boolean isShowStatus;
    private Map<String,Team> mTeamMap;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder vh;
        if ( convertView == null ){
            convertView = getInflater( parent.getContext() ).inflate( R.layout.item_next_match,parent,false );
            vh = new ViewHolder(convertView);
            convertView.setTag( vh );

        }else{
            vh = ( ViewHolder ) convertView.getTag();
        }

        TeamMatch match = mList.get( position );
        // The home team id must be a key in mTeamMap for its badge to be read.
        String logo1 = mTeamMap.get( match.getHomeId() ).getBadge(); //球队 logo
        // A null away id gives an empty badge URL and skips the lookup. A non-null away id must be
        // present in the map.
        String logo2 = ((match.getAwayId() != null))?mTeamMap.get( match.getAwayId() ).getBadge():"";

        GlideUtil.displayRoundImage( logo1,6,RoundedCornersTransformation.CornerType.ALL,vh.mMatchInfoView.getmTeamIv1() );
        GlideUtil.displayRoundImage( logo2,6,RoundedCornersTransformation.CornerType.ALL,vh.mMatchInfoView.getmTeamIv2() );
        vh.mMatchInfoView.setTeamName( match.getHomeName(),match.getAwayName() ); //队名称
        vh.mMatchInfoView.setMonthDate( TimeUtils.convertToDateAndWeek(match.getStartTime() ) ); //日期，星期
        vh.mMatchInfoView.setHourMinute( TimeUtils.getHour(match.getStartTime()) ); //时间：11：00
        // The count is placed inside a fixed phrase; for example, 5 players gives 已有5人参加.
        vh.mMatchInfoView.setJoinNum( "已有"+match.getPlayerCount() +"人参加" ); // 参加人数

        // A new listener per bind captures the current final position, so a recycled row reports
        // its present item rather than the one it was created for.
        convertView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null){
                    mListener.handleItemClick( v,position,v.getId() );
                }
            }
        } );

        return convertView;
    }

    private class ViewHolder{
        VerticalMatchInfoView mMatchInfoView;

        public ViewHolder(View view){
            mMatchInfoView = ( VerticalMatchInfoView ) view.findViewById( R.id.match_info );
        }
    }

    public Map<String, Team> getmTeamMap() {
        return mTeamMap;
    }

    public void setmTeamMap(Map<String, Team> mTeamMap) {
        this.mTeamMap = mTeamMap;
    }
}
