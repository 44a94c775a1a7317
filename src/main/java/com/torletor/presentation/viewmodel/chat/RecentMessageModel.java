/*
 * Builds the recent-chat list for the message screen and handles actions on its entries.
 * getRecentChatList reads all recent messages through ThreadExecutor, groups them with
 * ScopeSessionGroup and reports them under TASK_RECENT_CHAT; createMessage resolves the user for
 * an incoming push message. Deleting an entry clears its history and marks its messages read, and
 * a grouped entry deletes each member. The class also orders messages newest first as a
 * Comparator.
 */
package com.torletor.presentation.viewmodel.chat;

import com.dortera.transo.PushMessage;
import com.dortera.transo.ThreadExecutor;
import com.dortera.transo.TransoContext;
import com.dortera.transo.chat.ChatMessage;
import com.dortera.transo.chat.IChatManger;
import com.torletor.SocialContext;
import com.torletor.data.bean.social.ScopeSessionGroup;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.viewmodel.BaseViewModel;
import com.torletor.presentation.viewmodel.ITaskObserver;
import com.torletor.utils.ChatHelper;
import com.torletor.utils.SocialChatManager;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.UserCenter;

import java.util.Comparator;
import java.util.List;

public class RecentMessageModel extends BaseViewModel<RecentMessageModel.IChatMessageObserver> implements Comparator<ChatMessage> {

    public RecentMessageModel(IChatMessageObserver observer) {
        super(observer);
        this.mObserver = observer;
    }

    public interface IChatMessageObserver extends ITaskObserver {

        int TASK_RECENT_CHAT = 0;
        int TASK_CREATE_MESSAGE = 1;
    }

    @Override
    public void pause() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void start() {

    }

    @Override
    public void resume() {

    }


    public void getRecentChatList(final String scope) {

        // The observer is called from whatever thread ThreadExecutor runs this task on, not
        // necessarily the caller's.
        ThreadExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                IChatManger chatManger = getChatManager();
                List<ChatMessage> allMessages = null;
                if (chatManger != null) {
                    // Integer.MAX_VALUE as the limit asks for every recent message.
                    allMessages = chatManger.getRecentMessages(Integer.MAX_VALUE);
                }

                // allMessages is still null when no chat manager is available and is passed to
                // handle as is; a non-null scope selects the scoped grouping.
                List<ChatMessage> chatMessages = scope != null ? ScopeSessionGroup.handle(allMessages, scope) : ScopeSessionGroup.handle(allMessages);
                mObserver.onExecuteSuccess(IChatMessageObserver.TASK_RECENT_CHAT, chatMessages);
            }
        });


    }


    public void createMessage(PushMessage message) {
        // The chat id is derived from the push message, then the user is looked up with the
        // refresh flag false.
        String chatId = ChatHelper.getInstance().withChatId(message);
        UserCenter.getInstance().getUser(chatId, false, new ICallback<User>() {
            @Override
            public void onSuccess(User data) {
                mObserver.onExecuteSuccess(IChatMessageObserver.TASK_CREATE_MESSAGE, data);
            }

            @Override
            public void onFail(Throwable e) {

            }
        });
    }

    public void onChatItemClick(String uId,String nick) {
        SocialNavigator.getInstance().goChat(mObserver.getViewContext(), uId);
    }

    public void onContactClick() {
        SocialNavigator.getInstance().goChatContact(mObserver.getViewContext());
    }

    public void goUserHome(String id) {
        SocialNavigator.getInstance().goUserHome(mObserver.getViewContext(), id);
    }

    /**
     * Returns false only when no chat manager is available; otherwise it clears the chat and marks
     * it read in SocialChatManager.
     */
    public boolean deleteChat(String chatId) {
        IChatManger chatManger = getChatManager();
        if (chatManger != null) {
            chatManger.clearChat(chatId);
            SocialChatManager.getInstance().readMsgByChatId(chatId);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取消息管理者
     *
     * @return 错误返回null
     */
    protected IChatManger getChatManager() {
        // Both an invalid user and any Exception from TransoContext give null.
        IChatManger chatManger = null;
        if (SocialContext.getInstance().isValidUser()) {
            try {
                chatManger = TransoContext.getInstance().getChatManager();
            } catch (Exception ignore) {
            }
        }
        return chatManger;
    }

    /**
     * Each member of a group is passed back through this method, so nested groups are handled too;
     * a group of three chats makes three clearChat calls. Results of single deletes are ignored
     * and true is returned.
     */
    public boolean deleteChat(ChatMessage cm) {
        if (cm instanceof ScopeSessionGroup) {
            List list = ((ScopeSessionGroup) cm).getList();
            int size = list!=null?list.size():0;
            for(int i =0;i<size;i++){
              deleteChat((ChatMessage) list.get(i));
            }
        }else{
            deleteChat(cm.getChatId());
        }

        return true;
    }

    @Override
    public int compare(ChatMessage lhs, ChatMessage rhs) {
        // Swapping the arguments gives descending order: timestamps 100 and 200 put the 200
        // message first.
        return Long.compare(rhs.getSentTimestamp(), lhs.getSentTimestamp());
    }
}
