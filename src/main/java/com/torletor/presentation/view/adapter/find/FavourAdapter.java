/*
 * Binds each like record to a row inflated from item_favour, showing the liker's avatar, nickname
 * and converted creation time. Rows are recycled: a ViewHolder that caches the three child views
 * is stored as the row's tag when the row is first inflated, and it is read back when the list
 * passes in a reused view. This way the findViewById lookups run only once per row view.
 */
package com.torletor.presentation.view.adapter.find;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletor.R;
import com.torletor.data.bean.social.LikeArray;
import com.torletor.utils.TimeUtils;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.adapter.AbstractAdapter;

/**
 * 点赞列表的适配器
 */
public class FavourAdapter extends AbstractAdapter<LikeArray.Like> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its holder in the tag, so no inflation or lookup is
        // repeated.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = getInflater(parent.getContext()).inflate(R.layout.item_favour, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        LikeArray.Like like = get(position);
        GlideUtil.displayAvatar(like.getHeadUrl(), holder.head);
        holder.nickname.setText(like.getNickName());
        holder.time.setText(TimeUtils.convertTime(like.getCreateTime()));
        return convertView;
    }

    static class ViewHolder {
        ImageView head;
        TextView nickname;
        TextView time;

        public ViewHolder(View convertView) {
            head = (ImageView) convertView.findViewById(R.id.avatar_iv);
            nickname = (TextView) convertView.findViewById(R.id.nickname_tv);
            time = (TextView) convertView.findViewById(R.id.time_tv);
        }
    }
}
