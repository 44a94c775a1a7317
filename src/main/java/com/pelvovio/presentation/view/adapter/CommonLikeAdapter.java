/*
 * Lists comments as rows showing the commenter's avatar, the nickname and a formatted time,
 * reusing row views through a holder kept in the view tag. getView binds each row, and bindData
 * asks requestRenderUser to fill in the user part. requestRenderUser takes the user from the
 * comment, then from a per-adapter id-to-User map, and otherwise fetches it asynchronously from
 * UserCenter. A fetched user is stored both in the map and on the comment, so later binds skip the
 * fetch. A fetch can finish after the row has been recycled, so the holder remembers its current
 * comment and renderUser ignores results for any other comment.
 */
package com.pelvovio.presentation.view.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovio.R;
import com.torletor.data.bean.social.comment.Comment;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.utils.TimeUtils;
import com.torletor.utils.UserCenter;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.adapter.AbstractAdapter;
import com.widget.adapterview.viewholder.BaseViewHolder;

import java.util.HashMap;

public class CommonLikeAdapter extends AbstractAdapter<Comment> {
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A row is inflated only when no recycled view is offered; otherwise the holder stored in
        // the view's tag here is reused.
        if (convertView == null) {
            convertView = getInflater(parent.getContext())
                    .inflate(R.layout.item_common_like, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        Comment comment = get(position);
        vh.bindData(comment, position);
        return convertView;
    }

    /**
     * Users keyed by id, shared by all rows of this adapter; it is filled only by successful
     * fetches and nothing here removes entries.
     */
    private HashMap<String, User> mMap = new HashMap<>();

    /**
     * Resolution order is the user already attached to the comment, then mMap, then an
     * asynchronous fetch. The avatar and nickname views are cleared first, so an empty commenter
     * id returns with them blank.
     */
    protected void requestRenderUser(final Comment comment, final ViewHolder vh) {
        String commenterId = comment.getCommenterId();
        vh.head.setImageDrawable(null);
        vh.nickname.setText(null);
        if (TextUtils.isEmpty(commenterId)) {
            return;
        }
        User user = comment.getUser();
        if (user == null) {
            user = mMap.get(commenterId);
        }
        if (user != null) {
            comment.setUser(user);
            vh.renderUser(comment, user);
        } else {
            UserCenter.getInstance().getUser(commenterId, false, new ICallback<User>() {
                @Override
                public void onFail(Throwable throwable) {
                    // Failures are only logged, so the row keeps its cleared avatar and nickname.
                    if (null != throwable) {
                        throwable.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(User user) {
                    if (null != user) {
                        // Stored under the returned user's own id, so a later lookup by
                        // commenterId hits only when the two ids are equal.
                        mMap.put(user.getId(), user);
                        comment.setUser(user);
                        vh.renderUser(comment, user);
                    }
                }
            });
        }
    }

    private class ViewHolder extends BaseViewHolder<Comment> implements View.OnClickListener {
        ImageView head;
        TextView time;
        TextView nickname;
        /**
         * The comment currently bound; renderUser compares against it by reference.
         */
        private Comment mData;
        private int mPosition;

        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            head = (ImageView) view.findViewById(R.id.avatar_iv);
            nickname = (TextView) view.findViewById(R.id.nickname_tv);
            time = (TextView) view.findViewById(R.id.time_tv);
        }

        @Override
        public void bindData(Comment data, int position) {
            mData = data;
            mPosition = position;
            // User rendering starts before the time is set; when the user is already known it
            // completes synchronously inside this call.
            requestRenderUser(mData, this);
            time.setText(TimeUtils.convertTime(data.getTime()));
        }

        @Override
        public void unbindData() {
        }

        @Override
        public void onClick(View view) {
            // Both position arguments receive the row index.
            if (mListener != null) {
                mListener.handleItemClick(view, mPosition, mPosition);
            }
        }

        public void renderUser(Comment target, User user) {
            // the holder may have been rebound to another item in the meantime
            if (mData != target) {
                return;
            }
            // An empty avatar leaves the image that requestRenderUser cleared.
            if (!TextUtils.isEmpty(user.getAvatar())) {
                GlideUtil.displayAvatar(user.getAvatar(), head);
            }
            nickname.setText(user.getNickName());
        }
    }
}
