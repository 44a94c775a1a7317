/*
 * Lists MatchRecord entries, one row per record, with start date and weekday, distance and average
 * velocity. getView reuses rows through a holder kept in the view tag and formats the three values
 * with TimeUtils and ConvertUtil. It also installs a new click listener on every bind that reports
 * the position and the clicked view's id to mListener.
 */
package com.pelvovio.presentation.view.adapter.data;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.match.MatchRecord;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.torletor.utils.TimeUtils;
import com.widget.adapterview.adapter.AbstractAdapter;

public class MatchRecordAdapter extends AbstractAdapter<MatchRecord> {


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder vh;
        // A null convertView means nothing can be recycled, so item_data_personal_list is inflated
        // and its holder is stored in the tag for later reuse.
        if ( convertView == null ){
            convertView = getInflater( parent.getContext() ).inflate( R.layout.item_data_personal_list,parent,false );
            vh = new ViewHolder( convertView );
            convertView.setTag( vh );

        }else{
            vh = ( ViewHolder ) convertView.getTag();
        }

        MatchRecord record = mList.get( position );

        vh.mTime.setText( TimeUtils.convertToDateAndWeek( record.getStartTime() ) );
        // Distance and velocity go through separate ConvertUtil helpers, convertKM and convertM,
        // rather than being set as raw numbers.
        vh.mRunDistance.setText(ConvertUtil.convertKM( record.getDistance() ) );
        vh.mVelocity.setText(ConvertUtil.convertM( record.getAverageVelocity() ) );

        // The listener is rebuilt on every bind so the captured position follows the row after
        // recycling. The third argument is the row view's id, not a position.
        convertView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null){
                    mListener.handleItemClick( view,position,view.getId() );
                }
            }
        } );

        return convertView;
    }

    private class ViewHolder{

        TextView mTime; //时间显示
        TextView mRunDistance; //跑得的 距离
        TextView mVelocity; //速度

        public ViewHolder(View view){

            mTime = (TextView) view.findViewById( R.id.time_hint );
            mRunDistance = (TextView) view.findViewById( R.id.run_distance );
            mVelocity = (TextView) view.findViewById( R.id.average_velocity );

        }
    }
}
