/*
 * Receives push messages and routes them by type. Chat messages are stored, optionally shown as a
 * notification and broadcast as an app event. Command messages about team join, removal and
 * captain transfer become group events, and other messages carry an ntype field that triggers
 * logout on kickout or updates the fan list on follow and unfollow. Subclasses supply the home and
 * chat components that notification taps open, and a static foreground flag decides whether chat
 * notifications use the sound and vibrate preferences.
 */
package com.torletor.presentation.view.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.dortera.transo.PushMessage;
import com.dortera.transo.PushMessageReceiver;
import com.dortera.transo.TransoContext;
import com.dortera.transo.event.Event;
import com.torletor.R;
import com.torletor.SocialContext;
import com.torletor.constant.Config;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.data.http.SocialHttpGate;
import com.torletor.event.AppEvent;
import com.torletor.event.AppEventHub;
import com.torletor.utils.ChatHelper;
import com.torletor.utils.ConvertUtil;
import com.torletor.utils.GsonUtil;
import com.torletor.utils.SPHelper;
import com.torletor.utils.UserCenter;
import com.torletor.utils.glide.GlideUtil;

import java.io.Serializable;
import java.util.Map;

public abstract class BasePushMessageReceiver extends PushMessageReceiver {
    /**
     * Bundle keys under which dispatchGroupEvent passes the team id and the member id.
     */
    public static final String USER_ID = "user_id";
    public static final String TEAM_ID = "team_id";
    /**
     * ENTER_TYPE_CHAT is both the push type matched in handle and a value of the "type" extra on
     * the home intent. That extra tells the home screen whether a chat notification or the kickout
     * notice opened it.
     */
    public static final String ENTER_TYPE_CHAT = "chat";
    public static final String ENTER_TYPE_KICK_OUT = "kickOut";
    private static final String TAG = "PushReceiver";
    /**
     * Serves as both the PendingIntent request code and the notification id for the kickout
     * notice. It differs from NOTIFY_MSG_ID, so the two notifications never replace each other.
     */
    private static final int NOTIFY_KICKOUT_ID = 100;
    private final String NTYPE = "ntype";
    private final String MSG_TYPE = "message_type";
    private final String SOURCE = "source";
    /**
     * Starts as true. While it is true, chat notifications skip the sound and vibrate preferences.
     */
    private static boolean IS_FOREGROUND = true;
    /**
     * One id is shared by every chat notification, so a newer message replaces the one already
     * shown instead of adding another.
     */
    private static final int NOTIFY_MSG_ID = 1;

    public String getLoginId() {
        return SocialContext.getInstance().getCurrentUserId();
    }

    @Override
    protected String[] getInterests() {
        return new String[]{
                "notification",
                "relation",
                "chat",
                "command"
        };
    }

    @Override
    protected boolean handle(PushMessage message) {
        String text = message.getMessage();
        if (Config.DEBUG)
            Log.d("info", "handle: PushMessage" + text.toString());
        if (ENTER_TYPE_CHAT.equals(message.getType())) {
            // The "system" preference, false by default, decides whether a chat message raises a
            // notification at all. The message is stored and the event dispatched either way.
            boolean isSystem = SPHelper.getInstance().getBoolean("system", false);
            // 先存数据
            ChatHelper.getInstance().handleNewMessage(message);
            // 再判断是否需要弹窗
            if (isSystem) {
                // Alerts are requested only while the app is not in the foreground.
                notifyNewMessage(message, !IS_FOREGROUND);
            }
            // new chat message event
            Event event = new Event(AppEvent.TYPE_CHAT_NEW);
            // Listeners receive the whole PushMessage as a Parcelable under the key "new_message".
            Bundle extra = new Bundle();
            extra.putParcelable("new_message", message);
            event.setExtra(extra);
            AppEventHub.getInstance().dispatch(event);
            return true;
        }
        if ("command".equals(message.getType())) {
            String messageType = message.getMessageType();
            if (TextUtils.equals("join_team", messageType)) {
                // Each team command body is JSON whose user_id and team_id keys fill
                // GroupPushContent by field name.
                GroupPushContent join = GsonUtil.getGson().fromJson(text, GroupPushContent.class);
                dispatchGroupEvent(join, AppEvent.GROUP_JOIN_ACCEPTED);
                return true;
            }
            if (TextUtils.equals("out_team", messageType)) {
                GroupPushContent exit = GsonUtil.getGson().fromJson(text, GroupPushContent.class);
                dispatchGroupEvent(exit, AppEvent.GROUP_KICKOUT);
                return true;
            }
            if (TextUtils.equals("transfer_captain", messageType)) {
                GroupPushContent transfer = GsonUtil.getGson().fromJson(text, GroupPushContent.class);
                dispatchGroupEvent(transfer, AppEvent.GROUP_BECOME_OWNER);
                return true;
            }
        } else {
            // A null map, or one without ntype, falls through to the unhandled result.
            Map<String, Object> bodyMap = GsonUtil.toMap(text);
            if (bodyMap != null && bodyMap.containsKey(NTYPE)) {
                if ("kickout".equals(bodyMap.get(NTYPE))) {
                    // Ends the push session and the app session before posting the kickout notice.
                    TransoContext.getInstance().logout();
                    SocialContext.getInstance().kickOut();
                    notifyKickout();
                    return true;
                }
                if ("follow".equals(bodyMap.get(NTYPE))) {
                    // The sender, message.getFrom(), is added to the fans list through both
                    // SocialHttpGate and the in-memory UserCenter. Then an event fires, and three
                    // committed flags mark the new fan for the home, me and center screens.
                    SocialHttpGate.getInstance().addUserItem("fans", getLoginId(), message.getFrom());
                    UserCenter.getInstance().updateMemoryFansAdd(message.getFrom());
                    AppEventHub.getInstance().dispatch(new Event(AppEvent.TYPE_BEI_FOLLOW));
                    SPHelper.getInstance().putCommit("new_fan_in_home", true);
                    SPHelper.getInstance().putCommit("new_fan_in_meFrag", true);
                    SPHelper.getInstance().putCommit("new_fan_in_center", true);
                    return true;
                }
                if ("unfollow".equals(bodyMap.get(NTYPE))) {
                    // Mirrors the follow case by removing the sender, but it sets no new-fan
                    // flags.
                    SocialHttpGate.getInstance().removeUserItem("fans", getLoginId(), message.getFrom());
                    UserCenter.getInstance().updateMemoryFansRemove(message.getFrom());
                    AppEventHub.getInstance().dispatch(new Event(AppEvent.TYPE_BEI_DISFOLLOW));
                    return true;
                }
            }
        }
        setResultCode(1);
        return false;
    }

    /**
     * Wraps the parsed team and user ids in a Bundle under TEAM_ID and USER_ID and dispatches it
     * with the given event code. content must not be null.
     */
    protected void dispatchGroupEvent(GroupPushContent content, int eventCode) {
        Bundle b = new Bundle();
        b.putString(TEAM_ID, content.getTeam_id());
        b.putString(USER_ID, content.getUser_id());
        Event event = new Event(eventCode, b);
        AppEventHub.getInstance().dispatch(event);
    }

    /**
     * Gson target for team command bodies. The field names match the JSON keys.
     */
    public static class GroupPushContent implements Serializable {
        String user_id;
        String team_id;

        public String getUser_id() {
            return user_id;
        }

        public String getTeam_id() {
            return team_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public void setTeam_id(String team_id) {
            this.team_id = team_id;
        }

        @Override
        public String toString() {
            return "GroupPushContent{" +
                    "team_id='" + team_id + '\'' +
                    ", user_id='" + user_id + '\'' +
                    '}';
        }
    }

    /**
     * Resolves the chat partner asynchronously: it fetches the user for the chat id and scope,
     * then loads that user's avatar at 40 by 40, and the last callback in the chain posts the
     * notification. A failed avatar load still notifies with the user but without a large icon,
     * and a failed user lookup notifies with neither.
     */
    private void notifyNewMessage(final PushMessage message, final boolean notifyRich) {
        String chatId = ChatHelper.getInstance().withChatId(message);
        String scopeType = ChatHelper.getInstance().getScope(message);
        UserCenter.getInstance().getUser(chatId, scopeType, false, new ICallback<User>() {
            @Override
            public void onSuccess(final User result) {
                GlideUtil.getImage(SocialContext.getInstance().getAppContext(), result.getAvatar()
                        , 40, 40, new ICallback<Bitmap>() {
                            @Override
                            public void onSuccess(Bitmap portrait) {
                                doNotifyNewMessage(message, result, portrait, notifyRich);
                            }

                            @Override
                            public void onFail(Throwable t) {
                                Log.i(TAG, "Load avatar failed： " + result.getAvatar());
                                if (null != t)
                                    t.printStackTrace();
                                doNotifyNewMessage(message, result, null, notifyRich);
                            }
                        });
            }

            @Override
            public void onFail(Throwable t) {
                doNotifyNewMessage(message, null, null, notifyRich);
            }
        });
    }

    /**
     * Records whether the app is in the foreground. Later chat notifications read this flag.
     */
    public static void isForeground(boolean isForeground) {
        IS_FOREGROUND = isForeground;
    }

    /**
     * Builds the tap target as two intents, home under chat, so pressing back from the chat
     * returns to the home screen.
     */
    protected void doNotifyNewMessage(PushMessage message, User user, Bitmap portrait, boolean shouldAlert) {
        String chatId = ChatHelper.getInstance().withChatId(message);
        Context ctx = SocialContext.getInstance().getAppContext();

        PendingIntent pi;
        Intent nullIntent = Intent.makeMainActivity(getHomeComponent());
        nullIntent.putExtra("type", BasePushMessageReceiver.ENTER_TYPE_CHAT);
        String scope = ChatHelper.getInstance().getScope(message);
        Intent chatIntent = new Intent();
        chatIntent.setComponent(getChatComponent());
        chatIntent.putExtra("chat_id", chatId);
        chatIntent.putExtra("scope_type", scope);
        // NOTIFY_MSG_ID is reused as the request code for every message, so FLAG_UPDATE_CURRENT
        // refreshes the extras of the existing PendingIntent with this chat's id and scope.
        pi = PendingIntent.getActivities(ctx, NOTIFY_MSG_ID, new Intent[]{nullIntent, chatIntent},
                PendingIntent.FLAG_UPDATE_CURRENT);

        String title;
        // The brief text comes from ConvertUtil. The brief and the nickname title are set only
        // when the user lookup succeeded; otherwise the notification shows just the icons, the
        // ticker and the tap target.
        String text = ConvertUtil.getMessageBrief(ctx, message);

        if (null != user) title = user.getNickName();
        else title = ctx.getResources().getString(R.string.app_name);

        NotificationCompat.Builder b = new NotificationCompat.Builder(
                SocialContext.getInstance().getAppContext())
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)//设置优先级
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setTicker(ctx.getString(R.string.app_name))
                .setContentIntent(pi)
                .setVisibility(Notification.VISIBILITY_PUBLIC);

        if (null != portrait)
            b.setLargeIcon(portrait);

        b.setSmallIcon(R.drawable.ic_app_small);

        if (null != user)
            b.setContentTitle(title).setContentText(text);

        Notification notification = b.build();

        // When alerting is on, sound is assigned to defaults and vibrate is OR'd on top. For
        // example, with both preferences on, defaults becomes DEFAULT_SOUND | DEFAULT_VIBRATE, and
        // with both off, defaults are left as the builder made them.
        if (shouldAlert) {
            boolean sound = SPHelper.getInstance().getBoolean("sound", false);
            boolean vibrate = SPHelper.getInstance().getBoolean("vibrate", false);

            if (sound)
                notification.defaults = Notification.DEFAULT_SOUND;
            if (vibrate)
                notification.defaults |= Notification.DEFAULT_VIBRATE;
        }

        ((NotificationManager) SocialContext.getInstance().getAppContext().
                getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFY_MSG_ID, notification);
    }

    /**
     * Activity opened as the main entry point from both kinds of notification. It receives the
     * "type" extra.
     */
    protected abstract ComponentName getHomeComponent();

    /**
     * Activity that shows one chat, given the chat_id and scope_type extras.
     */
    protected abstract ComponentName getChatComponent();

    /**
     * Posts the kickout notice with the account_login_in_two_device text, always adding vibrate
     * and sound regardless of preferences. FLAG_CANCEL_CURRENT discards any earlier PendingIntent
     * under NOTIFY_KICKOUT_ID before a new one is made.
     */
    private void notifyKickout() {
        Context ctx = SocialContext.getInstance().getAppContext();
        Intent intent = Intent.makeMainActivity(getHomeComponent());
        intent.putExtra("type", ENTER_TYPE_KICK_OUT);
        PendingIntent pi = PendingIntent.getActivity(ctx, NOTIFY_KICKOUT_ID,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder b = new NotificationCompat.Builder(
                SocialContext.getInstance().getAppContext())
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)//设置优先级
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setTicker(ctx.getString(R.string.app_name))
                .setContentIntent(pi)
                .setVisibility(Notification.VISIBILITY_PUBLIC);
        b.setSmallIcon(R.drawable.ic_app_small);
        b.setContentTitle("下线通知");
        b.setContentText(ctx.getString(R.string.account_login_in_two_device));
        Notification n = b.build();
        n.defaults |= Notification.DEFAULT_VIBRATE;
        n.defaults |= Notification.DEFAULT_SOUND;
        ((NotificationManager) SocialContext.getInstance().getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFY_KICKOUT_ID, n);
    }

    /**
     * Removes only the kickout notice; cancelNotification removes only the chat notification.
     */
    public static void cancelKickoutNotification() {
        ((NotificationManager) SocialContext.getInstance().getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFY_KICKOUT_ID);
    }

    public static void cancelNotification() {
        ((NotificationManager) SocialContext.getInstance().getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFY_MSG_ID);
    }

    /**
     * Reads the "source" string from the message's underlying data.
     */
    public String getSourceId(PushMessage msg) {
        return msg.getUnderlyingData().getString(SOURCE);
    }
}
