/*
 * Fills player search result rows with the avatar, nickname, an optional distance, the jersey
 * number and position labels of each User. getView reuses rows through a ViewHolder kept in the
 * row tag, and a flag fixed at construction decides whether distance is shown. Row clicks are
 * passed to the inherited listener with the row position.
 */
package com.pelvovio.presentation.view.adapter.find;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.presentation.utils.SetPlayerLabelUtil;
import com.torletor.data.bean.user.User;
import com.torletor.presentation.view.widget.CircleImageView;
import com.torletor.utils.ConvertUtil;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.adapter.AbstractAdapter;

public class SearchPlayerAdapter extends AbstractAdapter<User> {


    /**
     * When false, rows leave the distance text empty. The no-argument constructor keeps it false.
     */
    private boolean mShowDistance = false;

    public SearchPlayerAdapter(){

    }

    public SearchPlayerAdapter(boolean isShowDistance){
        mShowDistance = isShowDistance;
    }

    private void showInfo(TextView view, String info) {
	        view.setText(info);

    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = getInflater(parent.getContext()).inflate(R.layout.item_recommend_player, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled row still holds the labels of the user it showed before, so the container is
        // emptied before this user's labels are added. Without this, labels would pile up on every
        // rebind.
        holder.mLabelLL.removeAllViews();

        User user = mList.get(position);
        GlideUtil.displayAvatar(user.getAvatar(), holder.mAvatar);
        holder.mUserName.setText(user.getNickName());

        if (mShowDistance){
            String distance = ConvertUtil.getDistanceBetween(parent.getContext(), user.getLongLat());
            holder.mDistanceView.setText(distance);
        }else{
            // Setting null text empties the field rather than leaving whatever the layout put
            // there.
            holder.mDistanceView.setText(null);
        }

        // The jersey number comes from the pelvovio ConvertUtil, written out in full because the
        // imported ConvertUtil is the torletor one.
        showInfo(holder.mJerseyTv,
                com.pelvovio.presentation.utils.ConvertUtil.getDisplayNumber(parent.getContext(), user.getJerseyNo()));

        // 位置标签
        if (!TextUtils.isEmpty(user.getPosition())) {
            // The position string is comma-separated and each part becomes one label, so "A,B"
            // adds two labels in that order. An empty or null string adds none.
            String[] positonArray = user.getPosition().split(",");
            for (String item : positonArray) {
                SetPlayerLabelUtil.setLabel(parent,item,holder.mLabelLL);
            }
        }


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

        CircleImageView mAvatar;
        TextView mUserName;
        LinearLayout mLabelLL;
        LinearLayout mGenderOrAgeLL;
        TextView mJerseyTv;
        TextView mDistanceView;

        public ViewHolder(View convertView) {
            mAvatar = (CircleImageView) convertView.findViewById(R.id.avatar);
            mUserName = (TextView) convertView.findViewById(R.id.nicName);
            mLabelLL = (LinearLayout) convertView.findViewById(R.id.label_ll);
            mGenderOrAgeLL  = (LinearLayout)convertView.findViewById(R.id.sex_iv);
            mJerseyTv = (TextView) convertView.findViewById(R.id.NumberView);
            mDistanceView = (TextView) convertView.findViewById(R.id.DistanceView);
        }
    }

}
