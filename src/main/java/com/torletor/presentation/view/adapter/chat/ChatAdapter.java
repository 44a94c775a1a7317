/*
 * Renders a chat conversation in five row layouts: the current user's messages, other users'
 * messages, helper cards, one-element notices, and shared cards that name the sharer. getView
 * works out the type, inflates that layout and fills a ViewHolder with its views on first use. It
 * then shows the time header and hands the row to a method for its type. Users are cached by id in
 * mUserCaches, which starts with the current user, grows with asynchronous lookups and is
 * refreshed by refreshCache. Taps on avatars, images, audio, the resend button and linked cards
 * reach mListener with the row position and the tapped view's id.
 */
package com.torletor.presentation.view.adapter.chat;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortera.transo.ThreadExecutor;
import com.dortera.transo.chat.ChatMessage;
import com.dortera.transo.msg.Message;
import com.dortera.transo.msg.content.element.Audio;
import com.dortera.transo.msg.content.element.Element;
import com.dortera.transo.msg.content.element.Image;
import com.torletor.R;
import com.torletor.SocialContext;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.view.widget.AudioView;
import com.torletor.utils.TimeUtils;
import com.torletor.utils.UrlMapping;
import com.torletor.utils.UserCenter;
import com.torletor.utils.glide.GlideUtil;
import com.widget.adapterview.adapter.AbstractAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatAdapter extends AbstractAdapter<ChatMessage> {

    /**
     * Values must stay in 0 to 4, because getViewTypeCount returns 5 and a list view accepts only
     * view types below that count.
     */
    private final int TYPE_MINE = 0;
    private final int TYPE_FRIEND = 1;
    private final int TYPE_HELPER = 2;
    private final int TYPE_NOTICE = 3;
    private final int TYPE_UHTML = 4;

    /**
     * Which fields are filled depends on the layout inflated in getView; the rest stay null, so
     * each display method touches only the fields its layout sets.
     */
    static class ViewHolder {
        FrameLayout chatContainer;
        View contentLayout;
        TextView chatTime, title, content, fromView;
        ImageView avatar, arrow;
        View msgLayout;
        View msgResend;
        View msgStatus;
    }

    /**
     * Upper bounds, in pixels, for an image bubble, passed to adjustImageView.
     */
    private int mMaxImageWidth;
    private int mMaxImageHeight;
    private User mMine;
    /**
     * Seeded with the current user, so rows of one's own messages find their avatar without a
     * lookup.
     */
    private Map<String, User> mUserCaches;

    public ChatAdapter() {
        // A current user must exist here, since its id is read at once.
        mMine = SocialContext.getInstance().getCurrentUser();
        mUserCaches = new HashMap<>();
        mUserCaches.put(mMine.getId(), mMine);
        Context context = SocialContext.getAppContext();
        mMaxImageWidth = context.getResources().getDimensionPixelSize(R.dimen.chat_image_max_w);
        mMaxImageHeight = context.getResources().getDimensionPixelSize(R.dimen.chat_image_max_h);
    }

    /**
     * A new listener is set on each bind so it captures the current position; if mListener is null
     * at bind time, no listener is set. The view id passed as the last argument lets the receiver
     * tell avatar, image, audio, resend and card taps apart.
     */
    private void dispatchViewClick(View view, final int position) {
        if (mListener != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.handleItemClick(v, position, v.getId());
                }
            });
        }
    }

    /**
     * Only own and friend rows have an avatar; other types fall through the switch and nothing
     * happens.
     */
    private void onShowAvatar(final ImageView avatar, ChatMessage data, int position, int type) {
        switch (type) {
            case TYPE_FRIEND:
            case TYPE_MINE:

                User user = mUserCaches.get(data.getFrom());
                if (user != null) {
                    avatar.setTag(R.id.avatar_iv, data.getFrom());
                    GlideUtil.displayAvatar(user.getAvatar(), avatar);
                } else {
                    // The tag records which user this avatar is waiting for. The callback draws
                    // only if the tag still matches, so a recycled avatar keeps a late result from
                    // another row off screen. Keyed, as Glide keeps its request in the plain tag.
                    avatar.setTag(R.id.avatar_iv, data.getFrom());
                    UserCenter.getInstance().getUser(data.getFrom(), false, new ICallback<User>() {
                        @Override
                        public void onSuccess(User user) {
                            // Cached before the tag check, so a later bind of this sender draws
                            // from the cache even if this avatar was reused meanwhile.
                            mUserCaches.put(user.getId(), user);
                            if (user.getId().equals(avatar.getTag(R.id.avatar_iv))) {
                                GlideUtil.displayAvatar(user.getAvatar(), avatar);
                            }
                        }

                        @Override
                        public void onFail(Throwable e) {
                        }
                    });
                }
                dispatchViewClick(avatar, position);
                break;
        }
    }

    private void onShowChatMessage(ViewHolder holder, ChatMessage data, int position, int type) {
        // Content views are rebuilt on every bind, so the container is emptied first or a reused
        // row would keep the old message's views.
        holder.chatContainer.removeAllViews();

        List<Element> elements = Message.parseContent(data.getMessage());
        if (elements != null && !elements.isEmpty()) {
            LayoutInflater inflater = LayoutInflater.from(holder.chatContainer.getContext());
            for (Element element : elements) {
                // Element types other than txt, img and audio add nothing.
                switch (element.Type) {
                    case "txt": {
                        TextView textView = (TextView) inflater.inflate(R.layout.item_chat_text,
                                holder.chatContainer, false);
                        textView.setText(element.getSource());
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);
                        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                        holder.chatContainer.addView(textView, lp);
                        break;
                    }
                    case "img": {
                        ImageView imageView = (ImageView) inflater.inflate(R.layout.item_chat_image,
                                holder.chatContainer, false);
                        Image image = (Image) element;

                        String filePath = image.getSource();
                        int w = image.getWidth();
                        int h = image.getHeight();
                        // Resized only when both dimensions are known; otherwise the view keeps
                        // its size from the layout.
                        if (w > 0 && h > 0) {
                            GlideUtil.adjustImageView(imageView, w, h, mMaxImageWidth, mMaxImageHeight);
                        }
                        // Keyed, as Glide keeps its request in the view's plain tag.
                        imageView.setTag(R.id.image_iv, filePath);
                        GlideUtil.displayChatImage(filePath, imageView);
                        dispatchViewClick(imageView, position);
                        holder.chatContainer.addView(imageView);
                        break;
                    }
                    case "audio": {
                        Audio audio = (Audio) element;
                        AudioView audioView = (AudioView) inflater.inflate(R.layout.item_chat_audio,
                                holder.chatContainer, false);
                        audioView.setUri(audio.getSource());
                        audioView.setDuration((int) audio.getDuration());
                        dispatchViewClick(audioView, position);
                        holder.chatContainer.addView(audioView);

                        break;
                    }
                }

            }
        }

        // Send status applies only to own messages. Both indicators are hidden first, then the
        // sending indicator is shown for STATUS_SENDING, or the resend button is shown and made
        // clickable for STATUS_FAILED; any other status shows neither.
        if (type == TYPE_MINE) {
            holder.msgStatus.setVisibility(View.GONE);
            holder.msgResend.setVisibility(View.GONE);
            if (data.getStatus() == ChatMessage.STATUS_SENDING) {
                holder.msgStatus.setVisibility(View.VISIBLE);
            } else if (data.getStatus() == ChatMessage.STATUS_FAILED) {
                holder.msgResend.setVisibility(View.VISIBLE);
                dispatchViewClick(holder.msgResend, position);
            }

            // The bubble layout is tagged with the object id only when it is positive.
            boolean zero = data.objectId() <= 0;
            if (!zero) {
                holder.msgLayout.setTag(data.objectId());
            }
        }
    }

    private void onShowHelperMessage(ViewHolder holder, ChatMessage data, int position) {
        // The first text element becomes the title, each later one overwrites the content, and
        // each image element sets the avatar. Example: text elements A, B, C give title A and
        // content C.
        boolean first = true;
        holder.content.setText("");
        holder.avatar.setImageDrawable(null);

        List<Element> elements = Message.parseContent(data.getMessage());
        for (Element element : elements) {
            if ("img".equals(element.Type)) {
                GlideUtil.displayAvatar(element.getSource(), holder.avatar);
            } else if ("txt".equals(element.Type)) {
                if (first) {
                    holder.title.setText(element.getSource());
                    first = false;
                } else {
                    holder.content.setText(element.getSource());
                }
            }
        }

        String link = data.getLink();
        // Without a link, the arrow is hidden and the tag and listener are cleared, so a reused
        // row does not keep the previous card's link. With one, the tag holds the mapped Uri for
        // the click receiver.
        if (TextUtils.isEmpty(link)) {
            holder.arrow.setVisibility(View.INVISIBLE);
            holder.contentLayout.setTag(null);
            holder.contentLayout.setOnClickListener(null);
        } else {
            holder.arrow.setVisibility(View.VISIBLE);
            holder.contentLayout.setTag(Uri.parse(UrlMapping.getInstance().map(link)));
            dispatchViewClick(holder.contentLayout, position);
        }
    }

    private void onShowTime(TextView chatTime, ChatMessage data, int position) {
        long time = data.getSentTimestamp();
        // The time shows on the first row and on any row sent at least 120000 ms, two minutes,
        // after the one before. Example: previous at 1000000 and this at 1100000 differ by 100000,
        // so the time is hidden; at 1130000 the gap is 130000 and it shows.
        if (position == 0) {
            chatTime.setText(TimeUtils.convertTime(time));
            chatTime.setVisibility(View.VISIBLE);
        } else {
            ChatMessage before = getItem(position - 1);
            boolean withIn = time - before.getSentTimestamp() < 120000;
            if (withIn) {
                chatTime.setVisibility(View.GONE);
            } else {
                chatTime.setText(TimeUtils.convertTime(time));
                chatTime.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onShowUhtml(final ViewHolder holder, final ChatMessage data, int position) {
        // Reuses helper rendering for title, content, avatar and link, then fills the sharer line.
        onShowHelperMessage(holder, data, position);
        final User user;
        // Tagged with the sender before the lookup so the callbacks write only if this holder
        // still shows the same sender.
        holder.fromView.setTag(data.getFrom());
        user = mUserCaches.get(data.getFrom());
        if (user == null) {
            UserCenter.getInstance().getUser(data.getFrom(), false, new ICallback<User>() {
                @Override
                public void onSuccess(final User user) {
                    mUserCaches.put(user.getId(), user);
                    if (user.getId().equals(holder.fromView.getTag())) {
                        // The name is written inside executeOnUI rather than directly in the
                        // callback, after the tag check has passed.
                        ThreadExecutor.getInstance().executeOnUI(new Runnable() {
                            @Override
                            public void run() {
                                holder.fromView.setText(user.getNickName() + " 分享了");
                            }
                        });
                    }
                }

                @Override
                public void onFail(Throwable e) {
                    // On failure, fixed placeholder text is written if the tag still matches.
                    ThreadExecutor.getInstance().executeOnUI(new Runnable() {
                        @Override
                        public void run() {
                            if (data.getFrom().equals(holder.fromView.getTag())) {
                                holder.fromView.setText("未知用户 分享了");
                            }
                        }
                    });
                }
            });
        } else {
            holder.fromView.setText(user.getNickName() + " 分享了");
        }
    }

    @Override
    public int getItemViewType(int position) {
        return getMessageViewType(getItem(position));
    }

    /**
     * Example: an "html" message with one element is a notice and with three a helper card; "uhtm"
     * is a shared card; any other message is own or friend, by whether its sender id equals the
     * current user's.
     */
    public int getMessageViewType(ChatMessage data) {
        if ("html".equals(data.getMessageType())) {

            List<Element> elements = Message.parseContent(data.getMessage());
            return elements.size() == 1 ? TYPE_NOTICE : TYPE_HELPER;

        } else if ("uhtm".equals(data.getMessageType())) {
            return TYPE_UHTML;
        } else {
            return TextUtils.equals(data.getFrom(), mMine.getId()) ? TYPE_MINE : TYPE_FRIEND;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The type is computed here as in getItemViewType; the list view hands back only
        // convertViews of the same type, so the holder taken from the tag has this layout's
        // fields.
        ChatMessage data = get(position);
        int type = getMessageViewType(data);

        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            switch (type) {
                case TYPE_MINE: {
                    convertView = getInflater(parent.getContext()).inflate(R.layout.item_chat_mine,
                            parent, false);
                    holder.chatTime = obtainView(convertView, R.id.chat_time);
                    holder.avatar = obtainView(convertView, R.id.mine_avatar);
                    holder.chatContainer = obtainView(convertView, R.id.chat_container);
                    holder.msgLayout = obtainView(convertView, R.id.msgLayout);
                    holder.msgResend = obtainView(convertView, R.id.resend);
                    holder.msgStatus = obtainView(convertView, R.id.sending);
                    break;
                }
                case TYPE_FRIEND: {
                    convertView = getInflater(parent.getContext()).inflate(R.layout.item_chat_friend,
                            parent, false);
                    holder.chatTime = obtainView(convertView, R.id.chat_time);
                    holder.avatar = obtainView(convertView, R.id.friend_avatar);
                    holder.chatContainer = obtainView(convertView, R.id.chat_container);
                    break;
                }
                case TYPE_HELPER: {
                    convertView = getInflater(parent.getContext()).inflate(R.layout.item_chat_helper,
                            parent, false);
                    holder.contentLayout = obtainView(convertView, R.id.contentLayout_ll);
                    holder.chatTime = obtainView(convertView, R.id.chat_time);
                    holder.avatar = obtainView(convertView, R.id.avatar_iv);
                    holder.title = obtainView(convertView, R.id.title_tv);
                    holder.content = obtainView(convertView, R.id.content_tv);
                    holder.arrow = obtainView(convertView, R.id.arrow_iv);
                    break;
                }
                case TYPE_NOTICE: {
                    convertView = getInflater(parent.getContext()).inflate(R.layout.item_chat_notice,
                            parent, false);
                    holder.chatTime = obtainView(convertView, R.id.chat_time);
                    holder.content = obtainView(convertView, R.id.content_tv);
                    break;
                }
                case TYPE_UHTML: {
                    convertView = getInflater(parent.getContext()).inflate(R.layout.item_uhtml,
                            parent, false);
                    holder.contentLayout = obtainView(convertView, R.id.contentLayout_ll);
                    holder.chatTime = obtainView(convertView, R.id.chat_time);
                    holder.avatar = obtainView(convertView, R.id.avatar_iv);
                    holder.title = obtainView(convertView, R.id.title_tv);
                    holder.content = obtainView(convertView, R.id.content_tv);
                    holder.arrow = obtainView(convertView, R.id.arrow_iv);
                    holder.fromView = obtainView(convertView, R.id.fromView);
                    break;
                }
            }
            // Stored so later binds of this view skip the lookups by id.
            convertView.setTag(holder);
        }

        onShowTime(holder.chatTime, data, position);
        switch (type) {
            case TYPE_FRIEND:
            case TYPE_MINE: {
                onShowAvatar(holder.avatar, data, position, type);
                onShowChatMessage(holder, data, position, type);
                break;
            }
            case TYPE_HELPER: {
                onShowHelperMessage(holder, data, position);
                break;
            }
            case TYPE_NOTICE: {

                List<Element> elements = Message.parseContent(data.getMessage());
                // A notice shows the text of its last txt element.
                for (Element element : elements) {
                    if ("txt".equals(element.Type)) {
                        holder.content.setText(element.getSource());
                    }
                }
                break;
            }
            case TYPE_UHTML: {
                onShowUhtml(holder, data, position);
                break;
            }
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the five TYPE constants.
        return 5;
    }

    public void refreshCache(User user) {
        // Null is ignored and only users already cached are replaced; then all rows redraw and
        // read the new entry.
        if (user == null) {
            return;
        }
        if (mUserCaches.containsKey(user.getId())) {
            mUserCaches.put(user.getId(), user);
            notifyDataSetChanged();
        }
    }

}
