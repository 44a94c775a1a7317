/*
 * Lists OperateRecord entries as rows with a home team badge, a name, a colour swatch tinted from
 * the home uniform and an action label chosen by status. getView inflates item_team_appoint_apply
 * only when there is no row to reuse and keeps the holder in the view tag. The holder listens for
 * clicks on both the row and the action label, so either tap reports the bound position to
 * mListener. The listener can tell the two apart by the view it receives.
 */
package com.pelvovio.presentation.view.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.operate.OperateRecord;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.adapter.AbstractAdapter;
import com.widget.adapterview.viewholder.BaseViewHolder;

public class TeamAppointApplyAdapter extends AbstractAdapter<OperateRecord> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = getInflater(parent.getContext()).inflate(R.layout.item_team_appoint_apply, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.bindData(get(position), position);
        return convertView;
    }

    private class ViewHolder extends BaseViewHolder<OperateRecord> implements View.OnClickListener {

        ImageView mBadgeView;
        TextView mNameView;
        ImageView mColorView;
        TextView mActionView;

        int mPosition;
        OperateRecord mData;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            mBadgeView = (ImageView) findViewById(R.id.BadgeView);
            mNameView = (TextView) findViewById(R.id.NameView);
            mColorView = (ImageView) findViewById(R.id.ColorView);
            mActionView = (TextView) findViewById(R.id.ActionView);
            // The row and this label share the holder as listener, so handleItemClick gets
            // whichever view was tapped as its first argument.
            mActionView.setOnClickListener(this);
        }

        @Override
        public void bindData(OperateRecord data, int position) {
            mPosition = position;
            mData = data;

            String badge = data.getHomeBadge();
            // An empty badge skips the load and clears the image view.
            if (!TextUtils.isEmpty(badge)) {
                GlideUtil.displayAvatar(badge, mBadgeView);
            } else {
                mBadgeView.setImageDrawable(null);
            }
            mNameView.setText(data.getHomeName());
            // The swatch keeps its own image and is tinted with the colour
            // ConvertUtil.getUniformColor returns for the home uniform value.
            mColorView.setColorFilter(ConvertUtil.getUniformColor(ContentView.getContext(), data.getHomeUniform()));
            // Status 1 shows the refused label and 2 the agreed label. Any other value, 0
            // included, shows the plain agree action text.
            switch (data.getStatus()) {
                case 1:
                    mActionView.setText("已拒绝");
                    break;
                case 2:
                    mActionView.setText("已同意");
                    break;
                default:
                    mActionView.setText("同意");
                    break;
            }
        }

        @Override
        public void unbindData() {

        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // The same position fills both index arguments whether the row or the action label
                // was tapped.
                mListener.handleItemClick(v, mPosition, mPosition);
            }
        }
    }
}
