/*
 * Shows a list of comments, each row with the commenter's name and avatar, a time, the content
 * text with clickable @-mentions, and a "more" view that appears only on the last row when
 * enabled. Users are kept in a map keyed by id. The map is filled by cacheUser and by lookups and
 * updated by onUserUpdate. Each bind reads the map before falling back to the comment's own user
 * or a fetch. getView reuses one ViewHolder per row view through its tag, and bindData records the
 * comment first so a late lookup result is drawn only if the row still shows that comment.
 */
package com.torletor.presentation.view.adapter;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortera.transo.msg.Message;
import com.dortera.transo.msg.content.element.At;
import com.dortera.transo.msg.content.element.Element;
import com.torletor.R;
import com.torletor.data.bean.social.comment.Comment;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.view.widget.text.AtClickSpan;
import com.torletor.utils.TimeUtils;
import com.torletor.utils.UserCenter;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.adapter.AbstractAdapter;
import com.widget.adapterview.viewholder.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentAdapter extends AbstractAdapter<Comment> {

    /**
     * Users keyed by id. Filled by cacheUser and by successful lookups in requestRenderUser;
     * onUserUpdate only replaces ids already present.
     */
    private HashMap<String, User> mMap = new HashMap<>();
    private boolean mShowMore = false;

    public void cacheUser(User user) {
        mMap.put(user.getId(), user);
    }

    public User getUserCache(String userId) {
        return mMap.get(userId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = getInflater(parent.getContext())
                    .inflate(R.layout.item_comment_detail, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        holder.bindData(get(position), position);
        return convertView;
    }

    public void onUserUpdate(User user) {
        // Unknown users are ignored, so an update for someone who never appeared in this list does
        // not redraw it.
        if (mMap.get(user.getId()) != null) {
            mMap.put(user.getId(), user);
            // Redrawing every row sends each bind back through requestRenderUser, which reads this
            // map first and so picks up the new name and avatar.
            notifyDataSetChanged();
        }
    }

    /**
     * Looks up the user in a fixed order: the cache, then the user attached to the comment, then
     * an asynchronous fetch. An empty commenter id returns early and leaves the name and avatar
     * views as they were.
     */
    protected void requestRenderUser(final Comment data, final ViewHolder holder) {
        final String userId = data.getCommenterId();
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // The map is read before the comment's own user, so a user replaced by onUserUpdate wins
        // over the copy stored on the comment.
        User user = mMap.get(userId);
        if (user == null) {
            user = data.getUser();
        }
        if (user == null) {
            // Cleared so a reused row does not show the previous commenter while the lookup runs.
            holder.mNameView.setText("");
            holder.mAvatarView.setImageDrawable(null);
            UserCenter.getInstance().getUser(userId, false, new ICallback<User>() {
                @Override
                public void onFail(Throwable e) {
                    if (e != null) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(User user) {
                    if (user != null) {
                        mMap.put(user.getId(), user);
                        data.setUser(user);
                        // renderUser draws only if the holder still shows this comment, so a
                        // result arriving after the row was reused is dropped; the map and the
                        // comment keep it for the next bind.
                        holder.renderUser(data, user);
                    }
                }
            });
        } else {
            data.setUser(user);
            holder.renderUser(data, user);
        }

    }

    /**
     * Returns this for chaining; the flag is read in bindData, so it affects rows bound after the
     * call.
     */
    public CommentAdapter setShowMore(boolean show) {
        mShowMore = show;
        return this;
    }

    /**
     * Holds the views of one row and the comment and position bound last; row, more view and
     * avatar taps all reach the adapter's listener with that position.
     */
    private class ViewHolder extends BaseViewHolder<Comment> implements View.OnClickListener {

        View mMoreView;
        TextView mNameView, mContentView, mTimeView;
        ImageView mAvatarView;
        Comment mData;
        int mPosition;

        public ViewHolder(View itemView) {
            super(itemView);
            mAvatarView = (ImageView) itemView.findViewById(R.id.avatar_iv);
            mNameView = (TextView) itemView.findViewById(R.id.nickname_tv);
            mContentView = (TextView) itemView.findViewById(R.id.replyContent_tv);
            mTimeView = (TextView) itemView.findViewById(R.id.time_tv);
            mMoreView  = findViewById(R.id.MoreCommentView);

            findViewById(R.id.item_ll).setOnClickListener(this);
            mMoreView.setOnClickListener(this);
            mAvatarView.setOnClickListener(this);
        }
        private AtClickSpan getAtClickSpan(final String userId) {
            return new AtClickSpan(userId);
        }
        private SpannableString getSpanStr(String sourceStr) {
            return new SpannableString(sourceStr);
        }

        private void renderContent(Comment mComment) {
            // Cleared first so content that parses to no elements leaves no text from a reused
            // row.
            mContentView.setText("");
            List<Element> elements = Message.parseContent(mComment.getContent());
            if (elements == null || elements.size()==0) {
                return;
            }
            String chatText = "";
            for (Element element : elements) {
                if ("txt".equals(element.Type)) {
                    chatText = element.getSource();
                    mContentView.setText(chatText);
                }
            }
            // One spannable serves all at elements, so spans from each mention add up on the same
            // text.
            SpannableString span = getSpanStr(chatText);
            for (Element element : elements) {
                if ("at".equals(element.Type)) {
                    At at = (At) element;
                    String sourceStr = at.getSource();
                    // match the mention literally, even if the name contains regex characters
                    Pattern atPattern = Pattern.compile("@"+Pattern.quote(sourceStr));
                    Matcher m = atPattern.matcher(chatText);
                    while (m.find()){
                        replaceStringBySpan(span, getAtClickSpan(at.getUserId()), m.start(),m.end());
                    }
                    mContentView.setText(span);
                    // The movement method lets the spans receive taps; it is set only when an at
                    // element exists, otherwise the plain text stays.
                    mContentView.setMovementMethod(LinkMovementMethod.getInstance());

                }
            }
        }

        private void replaceStringBySpan(SpannableString span, ClickableSpan clickSpan, int start, int end){
            int flag = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
            span.setSpan(clickSpan, start, end, flag);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.handleItemClick(v, mPosition, mPosition);
            }
        }

        @Override
        public void unbindData() {

        }

        @Override
        public void bindData(Comment data, int position) {
            // Position and comment are stored before requestRenderUser, since renderUser compares
            // against mData and onClick reports mPosition.
            this.mPosition = position;
            mData = data;
            requestRenderUser(data, this);

            mTimeView.setText(TimeUtils.convertTime(data.getTime()));
            renderContent(data);
            // Example: with show more on and five comments, only position 4 shows the more view.
            boolean showSeeMore = mShowMore && position == getCount()-1;
            mMoreView.setVisibility(showSeeMore ? View.VISIBLE : View.GONE);
        }

        public void renderUser(Comment comment, User user) {
            if (mData == comment) {
                if (!TextUtils.isEmpty(user.getAvatar())) {
                    GlideUtil.displayAvatar(user.getAvatar(), mAvatarView);
                } else {
                    mAvatarView.setImageDrawable(null);
                }
                mNameView.setText(user.getNickName());
            }
        }
    }

}
