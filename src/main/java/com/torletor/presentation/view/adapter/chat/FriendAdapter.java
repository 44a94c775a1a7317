/*
 * Binds each User to a row of avatar, nickname and description, reusing the row's ViewHolder
 * through the view tag. Subclasses call getView and then read that tag, so the holder must be set
 * on every new row. The follow view is hidden here and is shown only by subclasses that want it.
 */
package com.torletor.presentation.view.adapter.chat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletor.R;
import com.torletor.data.bean.user.User;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.adapter.AbstractAdapter;

/**
 * 好友列表: 头像, 昵称和签名. A row reports taps to the item click listener when one is set;
 * otherwise the list's own item click handles them.
 */
public class FriendAdapter extends AbstractAdapter<User> {

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when there is none to recycle, and its holder caches the four
        // child lookups so rebinding does no findViewById.
        if (convertView == null) {
            convertView = getInflater(parent.getContext()).inflate(R.layout.item_chat_user, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        User user = get(position);
        GlideUtil.displayAvatar(user.getAvatar(), holder.avatar);
        holder.name.setText(user.getNickName());
        holder.desc.setText(user.getDescription());
        holder.follow.setVisibility(View.GONE);
        // The listener is set on each bind so that the captured position is that of the item now
        // shown in the recycled row.
        if (mListener != null) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.handleItemClick(v, position, v.getId());
                }
            });
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView desc;
        TextView follow;

        ViewHolder(View view) {
            avatar = (ImageView) view.findViewById(R.id.avatar);
            name = (TextView) view.findViewById(R.id.nicName);
            desc = (TextView) view.findViewById(R.id.desc_tv);
            follow = (TextView) view.findViewById(R.id.follow_tv);
        }
    }
}
