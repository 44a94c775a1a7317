/*
 * Adds a follow button to each row of FriendAdapter, with a label and action that depend on the
 * row user's relation value. Values 1 and 2 count as followed and anything else as not followed. A
 * click first tells the callback, then sends the follow or unfollow request. On success it updates
 * UserCenter's in-memory follows, copies the new relation back into the row's user, reports to the
 * callback and dispatches a follow or unfollow event.
 */
package com.torletor.presentation.view.adapter.chat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortera.transo.event.Event;
import com.torletor.R;
import com.torletor.data.bean.social.Attention;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.data.http.SocialHttpGate;
import com.torletor.event.AppEvent;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.viewmodel.ITaskObserver;
import com.torletor.utils.UserCenter;
import com.torletor.utils.glide.GlideUtil;

/**
 * 关注列表: each row has a button that follows the user or cancels the follow. The result is
 * reported to the callback as task 2.
 */
public class ChatFollowAdapter extends FriendAdapter {
    public static final int TASK_FOLLOW = 2;

    public interface FollowCallback extends ITaskObserver {
        void follow(int position);
    }

    private FollowCallback mCallback;

    public ChatFollowAdapter(FollowCallback callback) {
        mCallback = callback;
    }

    private static boolean isFollowing(int relation) {
        return relation == 1 || relation == 2;
    }

    private void follow(final int position) {
        final User user = get(position);
        // Read before the request, so the request and the success branch both act on the relation
        // at click time. Example: relation 2 sends 0 and removes the id from the in-memory
        // follows, while relation 0 sends 1 and adds it.
        final boolean following = isFollowing(user.getRelation());
        mCallback.follow(position);
        SocialHttpGate.getInstance().followUser(user.getId(), following ? 0 : 1, new ICallback<Attention>() {
            @Override
            public void onSuccess(Attention attention) {
                if (following) {
                    UserCenter.getInstance().updateMemoryFollowsRemove(user.getId());
                } else {
                    UserCenter.getInstance().updateMemoryFollowsAdd(user.getId());
                }
                // The relation comes back from UserCenter rather than being set directly, so the
                // row shows what UserCenter now holds.
                user.setRelation(UserCenter.getInstance().getRelation(user.getId()));
                mCallback.onExecuteSuccess(TASK_FOLLOW, attention);
                AppEventHub.getInstance().dispatch(new Event(following ? AppEvent.TYPE_DISFOLLOW : AppEvent.TYPE_FOLLOW));
            }

            @Override
            public void onFail(Throwable t) {
                mCallback.onExecuteFail(TASK_FOLLOW, t);
            }
        });
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);
        // Relies on super.getView having set a ViewHolder as the view's tag.
        TextView followView = ((ViewHolder) convertView.getTag()).follow;
        int relation = get(position).getRelation();
        followView.setVisibility(View.VISIBLE);
        // Labels: a relation other than 1 or 2 gets user_center_attention, 1 gets
        // chat_each_follow, and 2 gets user_center_cancel_attention.
        if (!isFollowing(relation)) {
            followView.setText(R.string.user_center_attention);
        } else if (relation == 1) {
            followView.setText(R.string.chat_each_follow);
        } else {
            followView.setText(R.string.user_center_cancel_attention);
        }
        // A new listener is set on every bind, so a recycled view clicks for its current position.
        followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                follow(position);
            }
        });
        return convertView;
    }

    /**
     * Redraws the buttons after a follow change.
     */
    public void updateTexView() {
        notifyDataSetChanged();
    }
}
