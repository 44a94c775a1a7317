/*
 * Lets the user pick a person or group to receive a chat message, which arrives as the data extra,
 * and sends it through ShareToDialog. onCreate starts getRecentContacts on ThreadExecutor. That
 * method collects distinct chat ids from all recent messages, fetches their profiles through
 * UserCenter, and hands the list to mRecentContactsCallback, which fills the list on the main
 * thread and toggles the empty panel. Picking a row, or a user returned from the fans, follows,
 * friends or groups screens via onActivityResult, opens showShare. A successful share opens the
 * chat with that target and closes this screen after half a second; a failure closes it at once.
 */
package com.torletor.presentation.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.dortera.transo.ThreadExecutor;
import com.dortera.transo.TransoContext;
import com.dortera.transo.chat.ChatMessage;
import com.torletor.R;
import com.torletor.SocialContext;
import com.torletor.data.bean.user.BaseUser;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.view.adapter.chat.FriendAdapter;
import com.torletor.presentation.view.widget.ShareToDialog;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.ChatHelper;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.UserCenter;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择发送目标(user/group)
 */
public class SelectShareTargetActivity extends ActionBarActivityBase
    implements ItemClickListener {
    /**
     * Request codes for the four picker screens opened in onClick; onActivityResult treats all
     * four alike.
     */
    private static final int REQUEST_FANS = 100;
    private static final int REQUEST_FOLLOWS = 101;
    private static final int REQUEST_FRIENDS = 102;
    private static final int REQUEST_GROUPS = 103;

    /**
     * The message to share, read in onCreate. The screen closes if it is absent, so later code can
     * assume it is set.
     */
    private ChatMessage mShareMessage;
    private FriendAdapter mAdapter;
    private XListView mListView;

    /**
     * Pairs an id with a position. Equality looks at Id only, so two entries with the same id and
     * different positions compare equal.
     */
    private class UserIndex {
        public String Id;
        public String Type;
        public int Index;

        public UserIndex(String id, int index) {
            Id = id;
            Index = index;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this)
                return true;
            if (o == null || o.getClass() != this.getClass())
                return false;

            return this.Id.equals(((UserIndex)o).Id);
        }
    }



    /**
     * Both outcomes end in updateRecentContacts. A failure passes null, which leaves any list
     * already shown in place and only rechecks the empty panel.
     */
    protected ICallback<List<User>> mRecentContactsCallback = new ICallback<List<User>>() {
        @Override
        public void onSuccess(List<User> data) {
            updateRecentContacts(data);
        }

        @Override
        public void onFail(Throwable e) {
            // 更新历史联系人
            updateRecentContacts(null);
        }
    };



    private void getUserInfo(List<String> userIds) {
        // Nothing is fetched for a null or empty id list, and in that case no callback fires at
        // all.
        if (userIds != null && userIds.size() > 0) {
            // 拉取详细资料
            UserCenter.getInstance().getUserList(userIds, false,
                    new ICallback<List<User>>() {
                        @Override
                        public void onSuccess(List<User> users) {
                            mRecentContactsCallback.onSuccess(users);
                        }

                        @Override
                        public void onFail(Throwable e) {
                            if (e != null)
                                e.printStackTrace();

                            // A failed fetch is reported as success with null, which
                            // updateRecentContacts treats as nothing new to show.
                            mRecentContactsCallback.onSuccess(null);
                        }
                    });
        }
    }



    /**
     * 获取用户信息
     */
    private void getUserInfo(final List<UserIndex> indexes, List<String> userIds, final List<String> groupIds) {
        // One map is filled first by the user fetch and then by the group fetch before
        // mergeReturnUsers reads it. The steps run in that order because each one starts from the
        // previous callback.
        final HashMap<String, User> userMap = new HashMap<>();
        if (userIds != null && userIds.size() > 0) {
            // 拉取详细资料
            UserCenter.getInstance().getUserList(userIds, false,
                    new ICallback<List<User>>() {
                        @Override
                        public void onSuccess(List<User> users) {
                            // A null user list counts as zero entries, and the chain still
                            // continues to the group step.
                            int usersSize = users != null ? users.size() : 0;

                            User user;
                            for (int i = 0; i < usersSize; i++) {
                                user = users.get(i);
                                userMap.put(user.getId(), user);
                            }
                            getGroupInfo(indexes, userMap, groupIds);
                        }

                        @Override
                        public void onFail(Throwable e) {
                            if (e != null)
                                e.printStackTrace();

                            getGroupInfo(indexes, userMap, groupIds);
                        }
                    });
        } else {
            getGroupInfo(indexes, userMap, groupIds);
        }
    }



    private void mergeReturnUsers(final List<UserIndex> indexes, final HashMap<String, User> userMap) {
        // Result order follows indexes, not the map. For ids a, b, c where only a and c were
        // fetched, the result is [a, c]. Ids found in neither fetch are skipped, and a repeated id
        // in indexes adds the same user twice.
        final int indexesSize = indexes != null ? indexes.size() : 0;

        ArrayList<User> results = null;
        UserIndex userIndex;
        if (userMap != null && userMap.size() > 0) {
            for (int i = 0; i < indexesSize; i++) {
                userIndex = indexes.get(i);
                User user = userMap.get(userIndex.Id);
                if (user != null) {
                    // The list is created on the first hit, so when nothing matches the callback
                    // receives null rather than an empty list.
                    if (results == null)
                        results = new ArrayList<>(indexesSize);

                    results.add(user);
                }
            }
        }

        mRecentContactsCallback.onSuccess(results);
    }



    private void updateRecentContacts(final List<User> recentUsers) {
        // Posted to the main thread because this method is reached from the ThreadExecutor task
        // and from fetch callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null or empty list leaves the current adapter as it is. A non-empty list
                // replaces the adapter's contents, or on the first call creates the adapter and
                // attaches it to the list view.
                if (recentUsers != null && recentUsers.size() > 0) {
                    FriendAdapter adapter = mAdapter;
                    if (adapter != null) {
                        adapter.removeAll();
                        adapter.add(recentUsers);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new FriendAdapter();
                        mAdapter = adapter;

                        // 列表
                        adapter.setItemClickListener(SelectShareTargetActivity.this);
                        adapter.add(recentUsers);
                        mListView.setAdapter(adapter);
                    }
                }

                // 检查空页面
                checkEmpty();
            }
        });
    }



    /**
     * 检查显示空面板
     */
    protected void checkEmpty() {
        // The list counts as empty when there is no adapter yet or the adapter has no rows; in
        // that case pull-to-load is also turned off.
        boolean isEmpty = mAdapter == null || mAdapter.getCount() == 0;
        showView(R.id.EmptyPanel, isEmpty);

        if (isEmpty) {
            mListView.setPullLoadEnableStrictly(false);
        }
    }



    /**
     * 获取群信息
     */
    public void getGroupInfo(final List<UserIndex> indexes, final HashMap<String, User> userMap, List<String> groupIds) {
        // 拉取群信息
        if (groupIds != null && groupIds.size() > 0) {
            // Group ids are looked up with the same getUserList call as users, and the results go
            // into the same map keyed by id. Whether this call succeeds or fails, mergeReturnUsers
            // runs with whatever the map holds.
            UserCenter.getInstance().getUserList(groupIds, false,
                    new ICallback<List<User>>() {
                        @Override
                        public void onSuccess(List<User> groups) {
                            if (groups != null && groups.size() > 0) {
                                for (User group : groups) {
                                    userMap.put(group.getId(), group);
                                }
                            }

                            mergeReturnUsers(indexes, userMap);
                        }

                        @Override
                        public void onFail(Throwable e) {
                            mergeReturnUsers(indexes, userMap);
                        }
                    });
        } else {
            // 合并最终结果
            mergeReturnUsers(indexes, userMap);
        }
    }



    /**
     * 获取最近联系人
     */
    public void getRecentContacts() {
        // 最近联系人
        List<ChatMessage> messages = TransoContext.getInstance()
                .getChatManager()
                .getRecentMessages(Integer.MAX_VALUE);

        // Integer.MAX_VALUE asks for every recent message, and a null result counts as none.
        int i, count = messages != null ? messages.size() : 0;

        String userId;
        ChatMessage message;
        List<String> userIds = new ArrayList<>();
        ChatHelper chatHelper = ChatHelper.getInstance();
        for (i = 0; i < count; i++) {
            message = messages.get(i);
            // withChatId gives a chat id for each message. The assistant id is skipped and repeats
            // are dropped with contains, so ids keep the order in which they first appear.
            userId = chatHelper.withChatId(message);

            // 不是「小助手」
            if (!BaseUser.isAssistant(userId) &&
                // 去重
                !userIds.contains(userId))
                userIds.add(userId);
        }

        // With no ids left, the callback still fires with null so that the empty panel is shown.
        if (userIds == null || userIds.size() == 0) {
            mRecentContactsCallback.onSuccess(null);
            return;
        }

        getUserInfo(userIds);
    }



    /**
     * 异步获取最近联系人
     */
    public void getRecentContactsAsync() {
        // Reading the recent messages runs off the main thread; results reach the UI only through
        // updateRecentContacts.
        ThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                getRecentContacts();
            }
        });
    }



    @Override
    protected IViewModel getViewModel() {
        return null;
    }



    @Override
    public void handleItemClick(View view, int i, int viewType) {
        // i indexes the adapter's rows, which are the users passed in by updateRecentContacts.
        showShare(mAdapter.get(i));
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns nothing. For the four known request codes, the chosen user or
        // group comes back as a parcelable under data.
        if (resultCode == RESULT_CANCELED)
            return;

        switch (requestCode) {
            case REQUEST_FANS:
            case REQUEST_FOLLOWS:
            case REQUEST_FRIENDS:
            case REQUEST_GROUPS: {
                BaseUser user = data.getParcelableExtra("data");
                if (user != null) {
                    showShare(user);
                }
                break;
            }
        }
    }



    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Each picker is opened for the current user with true and a request code that
        // onActivityResult recognises. The numbers 2 and 1 are passed to goUserList unchanged.
        final String userId = SocialContext.getInstance().getCurrentUserId();
        switch (id) {
            case R.id.GroupItem: {
                SocialNavigator.getInstance().goUserList(this, userId, true, 2, REQUEST_GROUPS);
                break;
            }

            case R.id.FollowsItem: {
                SocialNavigator.getInstance().goChatFollow(this, userId, true, REQUEST_FOLLOWS);
                break;
            }

            case R.id.FansItem: {
                SocialNavigator.getInstance().goChatFans(this, userId, true, REQUEST_FANS);
                break;
            }

            case R.id.FriendsItem: {
                SocialNavigator.getInstance().goUserList(this, userId, true, 1, REQUEST_FRIENDS);
                break;
            }

            default: {
                super.onClick(v);
            }
        }
    }



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_share_target);
        setTitle("选择分享");

        // 分享内容
        mShareMessage = getIntent().getParcelableExtra("data");
        // Without a message there is nothing to share, so the screen closes before any list is set
        // up.
        if (mShareMessage == null) {
            showToast("缺少分享内容");
            finish();
            return;
        }

        // 最近联系人
        mListView = (XListView) findViewById(R.id.ContactList);
        // Pull to refresh, pull to load and auto load are all off, because the list is filled once
        // from local chat history.
        mListView.setPullLoadEnableStrictly(false); // load local data.
        mListView.setPullRefreshEnable(false);
        mListView.setAutoLoadEnable(false);

        // 获取最近联系人
        getRecentContactsAsync();
    }



    protected void showShare(final BaseUser target) {
        ShareToDialog dlg = new ShareToDialog(this);
        dlg.setCallback(new ICallback<ChatMessage>() {
            @Override
            public void onSuccess(ChatMessage message) {
                // The scope string decides whether the chat opened next is a group chat; any scope
                // other than group counts as user.
                String action = TextUtils.equals("group", message.getScope()) ? "group" : "user";
                String userId = ChatHelper.getInstance().withChatId(message);
                SocialNavigator.getInstance().goChat(SelectShareTargetActivity.this, userId, action);

                showToast("分享成功");
                // finish runs after a 500 ms delay through ThreadExecutor, once the chat screen
                // has been started and the toast shown.
                ThreadExecutor.getInstance().executeDelay(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 500L);
            }

            @Override
            public void onFail(Throwable e) {
                showToast("分享失败");
                finish();
            }
        });
        dlg.show(target, mShareMessage);
    }
}
