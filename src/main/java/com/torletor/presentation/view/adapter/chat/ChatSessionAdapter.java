package com.torletor.presentation.view.adapter.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortera.transo.TransoContext;
import com.dortera.transo.chat.ChatMessage;
import com.dortera.transo.chat.IChatManger;
import com.torletor.R;
import com.torletor.data.bean.social.ScopeSessionGroup;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.utils.ChatHelper;
import com.torletor.utils.ConvertUtil;
import com.torletor.utils.TimeUtils;
import com.torletor.utils.UserCenter;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.adapter.AbstractAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 最近会话: one row per chat with the other party's avatar and name, the last message, its time
 * and the count of unread (received) messages. Scope groups ("team", "game") show their name and
 * the sum of their sessions' unread counts. An avatar tap goes to the item click listener.
 */
public class ChatSessionAdapter extends AbstractAdapter<ChatMessage> {
    private Map<String, User> mUserCaches = new HashMap<>();

    private int countUnread(ChatMessage session) {
        IChatManger manager = TransoContext.getInstance().getChatManager();
        if (manager == null) {
            return 0;
        }
        if (session instanceof ScopeSessionGroup) {
            int count = 0;
            for (ChatMessage item : ((ScopeSessionGroup) session).getList()) {
                count += manager.getMessageCount(ChatHelper.getInstance().withChatId(item), ChatMessage.STATUS_RECEIVED);
            }
            return count;
        }
        return manager.getMessageCount(ChatHelper.getInstance().withChatId(session), ChatMessage.STATUS_RECEIVED);
    }

    private void showUnread(TextView view, ChatMessage session) {
        int count = countUnread(session);
        view.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        view.setText(count > 99 ? "99+" : String.valueOf(count));
    }

    private void showUser(final ViewHolder holder, final String id) {
        User user = mUserCaches.get(id);
        if (user == null) {
            user = ChatHelper.getInstance().getGroup(id);
        }
        if (user != null) {
            holder.name.setText(user.getNickName());
            GlideUtil.displayAvatar(user.getAvatar(), holder.avatar);
            return;
        }
        holder.name.setText(null);
        holder.avatar.setImageResource(R.drawable.ic_default_avatar);
        // The tag keeps a late reply from drawing into a recycled row.
        holder.name.setTag(id);
        UserCenter.getInstance().getUser(id, false, new ICallback<User>() {
            @Override
            public void onSuccess(User user) {
                if (user == null) {
                    return;
                }
                mUserCaches.put(id, user);
                if (id.equals(holder.name.getTag())) {
                    holder.name.setText(user.getNickName());
                    GlideUtil.displayAvatar(user.getAvatar(), holder.avatar);
                }
            }

            @Override
            public void onFail(Throwable t) {
            }
        });
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Context context = parent.getContext();
        if (convertView == null) {
            convertView = getInflater(context).inflate(R.layout.item_chat_session, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ChatMessage session = get(position);
        ChatMessage last = session;
        if (session instanceof ScopeSessionGroup) {
            ScopeSessionGroup group = (ScopeSessionGroup) session;
            holder.name.setTag(null);
            holder.name.setText(ConvertUtil.getScopeGroupName(context, group.getScope()));
            holder.avatar.setImageResource(R.drawable.ic_app);
            last = group.getLastMessage();
        } else {
            showUser(holder, ChatHelper.getInstance().withChatId(session));
        }
        holder.content.setText(last != null ? ConvertUtil.getMessageBrief(context, last) : null);
        holder.time.setText(last != null ? TimeUtils.convertTime(last.getSentTimestamp()) : null);
        showUnread(holder.unread, session);
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.handleItemClick(v, position, v.getId());
                }
            }
        });
        return convertView;
    }

    public int findByChatId(String chatId) {
        for (int i = 0; i < getCount(); i++) {
            if (TextUtils.equals(ChatHelper.getInstance().withChatId(get(i)), chatId)) {
                return i;
            }
        }
        return -1;
    }

    public void refreshCache(User user) {
        if (user != null && mUserCaches.containsKey(user.getId())) {
            mUserCaches.put(user.getId(), user);
            notifyDataSetChanged();
        }
    }

    public void remove(int index) {
        if (mList != null) {
            mList.remove(index);
        }
    }

    /**
     * Redraws the unread count of row index if it is on screen; headerCount is the list's header
     * rows before the adapter's.
     */
    public void updateOfUnreadCount(int index, int headerCount, ListView listView) {
        View row = listView.getChildAt(index + headerCount - listView.getFirstVisiblePosition());
        if (row != null && row.getTag() instanceof ViewHolder) {
            showUnread(((ViewHolder) row.getTag()).unread, get(index));
        }
    }

    static class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView content;
        TextView time;
        TextView unread;

        ViewHolder(View view) {
            avatar = (ImageView) view.findViewById(R.id.head_pic_iv);
            name = (TextView) view.findViewById(R.id.nicName);
            content = (TextView) view.findViewById(R.id.content_tv);
            time = (TextView) view.findViewById(R.id.time_tv);
            unread = (TextView) view.findViewById(R.id.unread_tv);
        }
    }
}
