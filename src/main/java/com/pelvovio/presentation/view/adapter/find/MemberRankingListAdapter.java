/*
 * Binds a ranked list of members into rows, each showing the rank number, avatar, nickname and one
 * statistic chosen by the type string given at construction. getView inflates a new row or reuses
 * a recycled one, keeps its child views in a ViewHolder stored as the row's tag, fills it from the
 * inherited list at the given position, and passes row clicks to the inherited listener along with
 * the position.
 */
package com.pelvovio.presentation.view.adapter.find;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.others.MemberRankingInfo;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.utils.SetPlayerLabelUtil;
import com.torletor.presentation.view.widget.CircleImageView;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.adapter.AbstractAdapter;

public class MemberRankingListAdapter extends AbstractAdapter<MemberRankingInfo> {

    /**
     * Chooses the statistic column: "match_count" shows the match count, and "total_range" shows
     * the converted total range followed by " km". It must be non-null because getView calls
     * equals on it.
     */
    private String type;

    public MemberRankingListAdapter(String type) {
        this.type = type;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = getInflater(parent.getContext()).inflate(R.layout.item_member_rank, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MemberRankingInfo info = mList.get(position);
        // The rank is the zero-based position plus one, so the first row shows rank 1.
        SetPlayerLabelUtil.setRankingColor(parent.getContext(),holder.mRanking,position+1);
        GlideUtil.displayAvatar(info.getAvatar(),holder.mAvatar);
        holder.mNickName.setText(info.getNickname());
        if (type.equals("match_count")){
            holder.mData.setText(info.getMatchCount()+"");
        }else if (type.equals("total_range")){
            String km = ConvertUtil.convertKM(info.getTotalRange());
            holder.mData.setText(km+" km");
        }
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

    class ViewHolder{

        TextView mRanking;
        CircleImageView mAvatar;
        TextView mNickName;
        TextView mData;

        public ViewHolder(View convertView) {
            mRanking = (TextView) convertView.findViewById(R.id.ranking_tv);
            mAvatar = (CircleImageView) convertView.findViewById(R.id.avatar_iv);
            mNickName = (TextView) convertView.findViewById(R.id.nickname_tv);
            mData = (TextView) convertView.findViewById(R.id.data_tv);
        }
    }

}
