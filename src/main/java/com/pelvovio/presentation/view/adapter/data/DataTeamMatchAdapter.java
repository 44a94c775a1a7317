/*
 * Renders match lists in two layouts picked by the type given to the constructor. NEXT_MATCH uses
 * item_next_match with a VerticalMatchInfoView; every other type uses item_data_team_list with a
 * HorizontalMatchInfoView. Both paths read team badges and names from mTeamMap by home and away
 * id, so setTeamMap must run before rows are drawn. Match status picks the time source: below 2
 * the planned times are shown, otherwise the actual ones. Each bind installs a fresh click
 * listener that passes the position and the clicked view's id to mListener.
 */
package com.pelvovio.presentation.view.adapter.data;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.presentation.view.widget.HorizontalMatchInfoView;
import com.pelvovio.presentation.view.widget.VerticalMatchInfoView;
import com.torletor.utils.TimeUtils;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.adapter.AbstractAdapter;

import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 数据的比赛列表
 *      type =1 球队数据中界面中的列表
 *      2 球队数据中的上一场比赛界面
 *      0 用户的球队数据界面中的内容
 */

public class DataTeamMatchAdapter extends AbstractAdapter<TeamMatch> {

    /**
     * Type values for the constructor. Only NEXT_MATCH and LAST_MATCH change what getView does, so
     * USER_TEAM_MATCH and TEAM_MATCH render identically.
     */
    public static final int USER_TEAM_MATCH = 0 ;
    public static final int TEAM_MATCH = 1;
    public static final int LAST_MATCH = 2;
    public static final int NEXT_MATCH = 3;

    private Map<String,Team> mTeamMap;
    /**
     * Corner radius for the away badge loaded in inflateTeamInfo. The home badge loads pass the
     * literal 6, the same value.
     */
    private final int conor = 6;

    /**
     * An opaque value held for callers. getId casts it to whatever type the caller expects.
     */
    private Object id;

    private int mType; //数据的类型

    public DataTeamMatchAdapter(int type) {
        this.mType = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        // The type is fixed for each adapter instance, so recycled rows always come from the same
        // layout and the tag cast in either path matches its holder.
        if ( NEXT_MATCH == mType ){
            view = settingVerView( position, convertView, parent );
        }else{
            view = settingHoriView( position,convertView,parent );
        }

        return view;
    }

    public View settingVerView (final int position, View convertView, ViewGroup parent ){
        VerViewHolder vh;
        if ( convertView == null ){
            convertView = getInflater( parent.getContext() ).inflate( R.layout.item_next_match,parent,false );
            vh = new VerViewHolder(convertView);
            convertView.setTag( vh );

        }else{
            vh = (VerViewHolder) convertView.getTag();
        }

        TeamMatch match = mList.get( position );
        Team team_1 = mTeamMap.get( match.getHomeId() );
        // The away team may be missing from the map. That case falls back to the match's own away
        // name and a default badge string.
        Team team_2 = mTeamMap.get( match.getAwayId() );

        GlideUtil.displayRoundImage( team_1.getBadge(),6,RoundedCornersTransformation.CornerType.ALL,vh.mMatchInfoView.getmTeamIv1() );


        if ( team_2 !=null ){
            inflateTeamInfo( vh,team_1.getName(),team_2.getName(),team_2.getBadge(),vh.mMatchInfoView.getmTeamIv2() );
        }else{
            // Without a map entry for the away team, the badge URL passed to the loader is the
            // team_default_badge string resource.
            inflateTeamInfo( vh,team_1.getName(),match.getAwayName(),parent.getContext().getString( R.string.team_default_badge ),vh.mMatchInfoView.getmTeamIv2() );
        }

        // Status values below 2, such as 0 or 1, use the planned start time; 2 and above use the
        // actual start time.
        if ( match.getStatus() < 2 ){
            vh.mMatchInfoView.setMonthDate( TimeUtils.convertToDateAndWeek(match.getPlanStartTime() ) );
            vh.mMatchInfoView.setHourMinute( TimeUtils.getHour(match.getPlanStartTime()) );
        }else{
            vh.mMatchInfoView.setMonthDate( TimeUtils.convertToDateAndWeek(match.getStartTime() ) );
            vh.mMatchInfoView.setHourMinute( TimeUtils.getHour(match.getStartTime()) );
        }
        vh.mMatchInfoView.setJoinNum( "已有"+match.getPlayerCount() +"人参加" );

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

    //设置 item样式
    public View settingHoriView(final int position, View convertView, ViewGroup parent ){
        HoriViewHolder vh;
        if ( convertView == null ){
            convertView = getInflater( parent.getContext() ).inflate( R.layout.item_data_team_list,parent,false );
            vh = new HoriViewHolder( convertView );
            convertView.setTag( vh );
        }else{
            vh = (HoriViewHolder) convertView.getTag();
        }

        // Resetting is needed because the row may be recycled from another match. mTime starts
        // hidden and is shown again only for types other than LAST_MATCH.
        vh.mMatchInfoView.resetMatchInfo();
        vh.mTime.setVisibility( View.GONE );

        TeamMatch match = mList.get( position );


        // For LAST_MATCH the time is drawn inside the match info view and the separate time text
        // stays hidden. For the other horizontal types the time goes into mTime instead.
        if ( LAST_MATCH !=  mType ){ //其他列表：时间显示在单独的控件中
            vh.mTime.setVisibility( View.VISIBLE );
            if (match.getStatus() < 2) { //未开始过，时间显示计划的时间
                vh.mTime.setText( TimeUtils.convertToTimeAndWeek( match.getPlanStartTime() ) ); //日期
                vh.mMatchInfoView.showStatus( match.getStatus(), match.getPlanStartTime(),match.getPlanEndTime());
            } else {
                vh.mTime.setText( TimeUtils.convertToTimeAndWeek( match.getStartTime() ) ); //日期
                vh.mMatchInfoView.showStatus( match.getStatus(), match.getStartTime() ,match.getEndTime());
            }

        }else{ //表示上一场比赛
            if ( match.getStatus() < 2 ){ //未开始过，时间显示计划的时间
                vh.mMatchInfoView.showTime( TimeUtils.convertToTimeAndWeek( match.getPlanStartTime() ) ); //日期
                vh.mMatchInfoView.showStatus( match.getStatus(), match.getPlanStartTime(),match.getPlanEndTime()  );
            }else{
                vh.mMatchInfoView.showTime( TimeUtils.convertToTimeAndWeek( match.getStartTime() ) ); //日期
                vh.mMatchInfoView.showStatus( match.getStatus(), match.getStartTime(),match.getEndTime() );
            }
        }

        Team team_1 = mTeamMap.get( match.getHomeId() );
        Team team_2 = mTeamMap.get( match.getAwayId() );
        // A home team missing from the map is replaced by a temporary Team filled from the match's
        // badge and name. It is not added to mTeamMap.
        if (team_1 == null){
            team_1 = new Team();
            team_1.setBadge(match.getHomeBadge());
            team_1.setName(match.getHomeName());
        }
        GlideUtil.displayRoundImage( team_1.getBadge(),6,RoundedCornersTransformation.CornerType.ALL,vh.mMatchInfoView.getmTeamIv1() );


        if ( team_2 !=null ){
            inflateTeamInfo( vh,team_1.getName(),team_2.getName(),team_2.getBadge(),vh.mMatchInfoView.getmTeamIv2() );
        }else{
            inflateTeamInfo( vh,team_1.getName(),match.getAwayName(),parent.getContext().getString( R.string.team_default_badge ),vh.mMatchInfoView.getmTeamIv2() );
        }
        // The score display depends only on whether getScore is null, not on status: non-null
        // calls showScoreNotTime and null calls showNotTimeNotScore.
        if ( match.getScore() !=null ){
            vh.mMatchInfoView.showScoreNotTime( match.getScore() );
        }else{
            vh.mMatchInfoView.showNotTimeNotScore();
        }

        // The listener is rebuilt on each bind so the captured position matches the row's current
        // item. The third argument is the clicked view's id.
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

    private class HoriViewHolder {

        TextView mTime; //时间显示。包含日期

        HorizontalMatchInfoView mMatchInfoView;

        public HoriViewHolder(View view){
            mTime = (TextView) view.findViewById( R.id.time_hint );
            mMatchInfoView = ( HorizontalMatchInfoView ) view.findViewById( R.id.match_info );
        }
    }

    /**
     * The two overloads differ only in holder type, since the holders share no base type. Each
     * sets both team names and loads only the away badge, while the caller loads the home badge
     * separately.
     */
    private void inflateTeamInfo(HoriViewHolder vh, String name_1, String name_2, String logo2, ImageView imageView){
        vh.mMatchInfoView.setTeamName( name_1, name_2 );
        GlideUtil.displayRoundImage( logo2, conor,RoundedCornersTransformation.CornerType.ALL,imageView );
    }

    private void inflateTeamInfo(VerViewHolder vh,String name_1,String name_2,String logo2,ImageView imageView ){
        vh.mMatchInfoView.setTeamName( name_1,name_2 );
        GlideUtil.displayRoundImage( logo2, conor,RoundedCornersTransformation.CornerType.ALL,imageView );
    }

    private class VerViewHolder{
        VerticalMatchInfoView mMatchInfoView;

        public VerViewHolder(View view){
            mMatchInfoView = ( VerticalMatchInfoView ) view.findViewById( R.id.match_info );
        }
    }


    public Map<String, Team> getTeamMap() {
        return mTeamMap;
    }

    public void setTeamMap(Map<String, Team> teamMap) {
        mTeamMap = teamMap;
    }

    /**
     * This is an unchecked cast with T inferred at the call site; for example, String s =
     * adapter.getId() fails there with ClassCastException if id holds another type.
     */
    public <T> T getId() {
        return (T) id;
    }

    public void setId(Object id) {
        this.id = id;
    }
}
