/*
 * Backs the settings screen of one chat, whose friend id is fixed at construction. The constructor
 * starts a lookup of that friend and reports the first user found under TASK_USER_INFO. Top and
 * shield flags are read and written through SPHelper under keys built from a prefix and the friend
 * id, history clearing goes to the TransoContext chat manager, and the detail action opens the
 * friend's home page.
 */
package com.torletor.presentation.viewmodel.chat;

import com.dortera.transo.TransoContext;
import com.dortera.transo.chat.IChatManger;
import com.torletor.data.bean.http.keys.ChatSPKeys;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.viewmodel.ITaskObserver;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.SPHelper;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.UserCenter;

import java.util.ArrayList;
import java.util.List;

public class ChatSetActivityModel implements IViewModel, ChatSPKeys {
    private IChatSetObserver mObserver;
    private IChatManger mChatManager;
    private SPHelper mSPHelper;
    private String mFriendId;

    public ChatSetActivityModel(IChatSetObserver observer, String friendId) {
        mObserver = observer;
        mFriendId = friendId;
        mChatManager = TransoContext.getInstance().getChatManager();
        mSPHelper = SPHelper.getInstance();
        // The lookup starts inside the constructor, so the observer must be ready for
        // TASK_USER_INFO results as soon as it is passed in.
        getUserInfo(mFriendId);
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

    public void getUserInfo(String chatId) {
        List<String> ids = new ArrayList<>();
        ids.add(chatId);
        // The single id is wrapped in a list because getUserList takes a list; only the first
        // returned user is reported.
        UserCenter.getInstance().getUserList(ids, false, new ICallback<List<User>>() {
            @Override
            public void onSuccess(List<User> data) {
                // An empty or null list is reported as a failure.
                if (data != null && data.size() > 0) {
                    mObserver.onExecuteSuccess(IChatSetObserver.TASK_USER_INFO, data.get(0));
                } else {
                    mObserver.onExecuteFail(IChatSetObserver.TASK_USER_INFO,
                            new IllegalStateException("No user found for " + chatId));
                }
            }

            @Override
            public void onFail(Throwable e) {
                mObserver.onExecuteFail(IChatSetObserver.TASK_USER_INFO, e);
            }
        });
    }


    public boolean isTopChat() {
        // The key includes mFriendId, so each chat keeps its own stored value.
        // The same holds for "chat_shield".
        return mSPHelper.getBoolean("chat_top_" + mFriendId, false);
    }


    public boolean isShield() {
        return mSPHelper.getBoolean("chat_shield_" + mFriendId, false);
    }

    /**
     * Writes the same key isTopChat reads, e.g. friend "u1" gives "chat_top_u1".
     */
    public void onTopChatClick(boolean top) {
        mSPHelper.putApply("chat_top_" + mFriendId, top);
    }


    public void onShieldClick(boolean shield) {
        // Written under the key isShield reads, so the next isShield call returns this value.
        mSPHelper.putApply("chat_shield_" + mFriendId, shield);
    }


    public void onClearRecordClick() {
        // Uses the chat manager fetched once in the constructor.
        mChatManager.clearChat(mFriendId);
    }

    public void onAddBlackClick() {

    }

    public void onDetailClick() {
        // Navigation uses the observer's view context, so the observer must still hold one when
        // this runs.
        SocialNavigator.getInstance().goUserHome(mObserver.getViewContext(), mFriendId);
    }

    public interface IChatSetObserver extends ITaskObserver {
        int TASK_USER_INFO = 0;
        int TASK_ADD_BLACK = 2;
    }


}
