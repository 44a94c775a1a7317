package com.torletor.presentation.view.adapter.chat;

import android.view.View;
import android.view.ViewGroup;

import com.torletor.R;
import com.torletor.data.bean.user.User;
import com.torletor.utils.glide.GlideUtil;

/**
 * 好友多选列表. The list's multiple choice mode marks the checked rows activated, and the check mark
 * in the row shows that state; taps go to the list's own item click.
 */
public class OwnFriendAdapter extends FriendAdapter {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = getInflater(parent.getContext()).inflate(R.layout.item_own_friend, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        User user = get(position);
        GlideUtil.displayAvatar(user.getAvatar(), holder.avatar);
        holder.name.setText(user.getNickName());
        return convertView;
    }
}
