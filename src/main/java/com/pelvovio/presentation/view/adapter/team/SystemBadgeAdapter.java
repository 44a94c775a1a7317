/*
 * Shows each system badge image from its url in a recycled cell. A tap on the whole cell goes to
 * the base adapter's listener with the cell position and the cell's view id.
 */
package com.pelvovio.presentation.view.adapter.team;

import android.view.View;
import android.view.ViewGroup;

import com.pelvovio.R;
import com.pelvovio.data.bean.team.TeamBadge;
import com.torletor.utils.glide.GlideUtil;
import com.widget.RoundCornerImageView;
import com.widget.adapterview.adapter.AbstractAdapter;

public class SystemBadgeAdapter extends AbstractAdapter<TeamBadge> {

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder vh = null;
        if (convertView == null) {
            convertView = getInflater(parent.getContext()).inflate(R.layout.item_system_badge, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        TeamBadge badge = mList.get(position);

        GlideUtil.displayImage(badge.getUrl(), vh.mBadege);

        // Set on every bind so a recycled cell reports its current position. v is the cell root
        // itself, so the id passed is the root's id rather than the image's.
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

    public class ViewHolder {
        RoundCornerImageView mBadege;

        public ViewHolder(View view) {
            mBadege = (RoundCornerImageView) view.findViewById(R.id.iv_badge);
        }
    }
}
