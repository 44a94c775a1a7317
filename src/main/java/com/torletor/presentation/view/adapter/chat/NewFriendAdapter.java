/*
 * Adds a follow button to the friend rows, shown unless the user's relation is 1 or 2. A tap on it
 * passes the row position to the FollowCallback given at construction.
 */
package com.torletor.presentation.view.adapter.chat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torletor.R;

/**
 * 新的朋友: users not followed yet show a follow button, which hands the row to the callback.
 */
public class NewFriendAdapter extends FriendAdapter {

    public interface FollowCallback {
        void follow(int position);
    }

    private FollowCallback mCallback;

    public NewFriendAdapter(FollowCallback callback) {
        mCallback = callback;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The parent binds the common fields and sets the ViewHolder tag, which the next line
        // depends on. It also hides the follow view, which is set again here.
        convertView = super.getView(position, convertView, parent);
        TextView followView = ((ViewHolder) convertView.getTag()).follow;
        int relation = get(position).getRelation();
        boolean following = relation == 1 || relation == 2;
        followView.setVisibility(following ? View.GONE : View.VISIBLE);
        // Text and listener are set on every bind because a recycled row may have shown another
        // user.
        followView.setText(R.string.user_center_attention);
        followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.follow(position);
            }
        });
        return convertView;
    }
}
