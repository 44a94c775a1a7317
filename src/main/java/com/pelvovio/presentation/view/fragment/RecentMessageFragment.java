/*
 * Lists recent chat sessions, optionally limited to one scope set through setScope, and keeps the
 * list current from model results, app events and push messages. The model is created on the first
 * refresh after the view exists, and its recent-chat result replaces the adapter contents on the
 * UI thread. An incoming chat message moves its session to the top, or inserts it there. When no
 * scope is set, scope sessions are grouped under a ScopeSessionGroup row. App events refresh
 * cached user info, update unread counts or remove sessions of groups that were left. Swiping a
 * row offers a menu item that removes the row and asks the model to delete the chat.
 */
package com.pelvovio.presentation.view.fragment;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dortera.transo.PushClient;
import com.dortera.transo.PushMessage;
import com.dortera.transo.TransoContext;
import com.dortera.transo.chat.ChatMessage;
import com.dortera.transo.event.Event;
import com.dortera.transo.event.EventHandler;
import com.pelvovio.R;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.activity.HomeActivity;
import com.torletor.SocialContext;
import com.torletor.data.bean.social.ScopeSessionGroup;
import com.torletor.data.bean.user.User;
import com.torletor.event.AppEvent;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.view.adapter.chat.ChatSessionAdapter;
import com.torletor.presentation.view.fragment.ActionBarFragmentBase;
import com.torletor.presentation.view.widget.ActionBar;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.presentation.viewmodel.chat.RecentMessageModel;
import com.torletor.utils.ChatHelper;
import com.torletor.utils.EventUtils;
import com.torletor.utils.ISessionSensitive;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;
import com.widget.swipemenulistview.SwipeMenu;
import com.widget.swipemenulistview.SwipeMenuCreator;
import com.widget.swipemenulistview.SwipeMenuItem;
import com.widget.swipemenulistview.SwipeMenuListView;

import java.util.List;

public class RecentMessageFragment extends ActionBarFragmentBase implements RecentMessageModel.IChatMessageObserver,
        AdapterView.OnItemClickListener, ItemClickListener, EventHandler, PushClient.IListener, ISessionSensitive,
        XListView.IXListViewListener {

    private static final int NO_POSITION = -1;
    private ChatSessionAdapter mAdapter = new ChatSessionAdapter();
    /**
     * Null means every session is listed, with scope sessions grouped. A value restricts the list
     * to that scope and hides the action bar.
     */
    private String mScope;

    private SwipeMenuListView mListView;
    private boolean mPushRegistered = false;
    private RecentMessageModel mModel;

    private void checkEmpty() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isEmpty = mAdapter == null || mAdapter.getCount() == 0;
                showView(R.id.EmptyPanel, isEmpty);
            }
        });
    }

    private void initListView() {
        // Every row gets one swipe menu item, and tapping it deletes the row at the reported
        // position through deleteChat.
        mListView = (SwipeMenuListView) findViewById(R.id.content_lv);
        mListView.setMenuCreator(new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                Resources resources = mListView.getContext().getResources();
                // create "删除" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        mListView.getContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color
                        .parseColor("#fe3c2e")));
                // set item title color and size
                deleteItem.setTitleColor(resources
                        .getColor(R.color.main_white_bg));

                deleteItem.setTitleSize(resources
                        .getDimensionPixelSize(R.dimen.sp_8));
                // set item title
                deleteItem.setTitle("删除");

                deleteItem.setWidth(resources
                        .getDimensionPixelSize(R.dimen.dp_80));
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        });
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu,
                                           int index) {
                deleteChat(position);
                return false;
            }
        });
    }

    private void loadChats() {
        // Does nothing until refreshData has created the model.
        if (mModel != null) {
            mModel.getRecentChatList(mScope);
        }
    }

    /**
     * Moves the session of an incoming message to the top of the list. Returns false only when
     * this list is bound to a different scope. The row is removed and re-added under the adapter
     * lock; the list is refreshed later on the UI thread.
     */
    private boolean onNewMessage(PushMessage msg) {
        synchronized (mAdapter) {
            // The per-chat id is kept here, because the message's chat id may be switched to the
            // scope id for the lookup below and must be restored before the message is stored.
            String iconScope = ChatHelper.getInstance().withChatId(msg);

            ChatMessage chat = new ChatMessage(msg.getUnderlyingData());
            chat.setChatId(iconScope);
            boolean isScopeSession = ScopeSessionGroup
                    .isScopeSession(chat);
            String scopeSessionId = ChatHelper.getInstance().withChatScope(
                    chat);
            ChatMessage rChat;
            // There are three cases. A scoped list with a matching scope uses the message itself
            // as the row. An unscoped list receiving a scope message needs the existing group row,
            // so rChat stays null until the loop finds it. A message that is not a scope session
            // is its own row.
            if (isScopeSession) {
                if (mScope != null) {
                    if (!TextUtils.equals(mScope, scopeSessionId)) {
                        return false;
                    }
                    rChat = chat;
                } else {
                    // look up the group session of this scope
                    chat.setChatId(scopeSessionId);
                    rChat = null;
                }
            } else {
                rChat = chat;
            }

            int count = mAdapter.getCount();
            final ChatSessionAdapter adapter = mAdapter;

            // A linear scan for the row with the same chat id removes at most one row. If that row
            // is the group of a scope message, the message is first added to the group, and the
            // group becomes the row re-added at the top.
            for (int i = 0; i < count; i++) {
                ChatMessage c = adapter.getItem(i);
                if (TextUtils.equals(c.getChatId(), chat.getChatId())) {
                    if (isScopeSession && rChat == null) {
                        chat.setChatId(iconScope);
                        ((ScopeSessionGroup) c).addSession(chat, true);
                        rChat = c;
                    }
                    adapter.remove(c);
                    break;
                }
            }

            // rChat is still null only for a scope message in an unscoped list with no existing
            // group row. A new group is built around the message, which gets its per-chat id back
            // first.
            if (rChat == null) {
                chat.setChatId(iconScope);
                rChat = new ScopeSessionGroup(
                        scopeSessionId, chat);
            }
            final ChatMessage newChat = rChat;
            // Index 0 puts the latest conversation first. The adapter is notified only inside the
            // posted runnable, so the view refresh happens on the UI thread.
            adapter.add(0, newChat);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateData();
                }
            });
        }
        return true;
    }

    private void refreshData(boolean isRefresh) {
        // The first call after the list view exists creates the model and loads, whatever
        // isRefresh is. Later calls load only when isRefresh is true.
        if (mModel == null && mListView != null) {
            // init
            mModel = new RecentMessageModel(this);
            loadChats();
        } else if (isRefresh) {
            loadChats();
        }
    }

    private synchronized void registerPush() {
    }

    private void stopRefreshView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    private synchronized void unregisterPush() {
    }

    private void updateData() {
        mAdapter.notifyDataSetChanged();
        checkEmpty();
    }

    private void updateData(ChatMessage chat) {
        mAdapter.add(0, chat);
        mAdapter.notifyDataSetChanged();
        checkEmpty();
    }

    /**
     * Replaces every row. A null or empty list leaves the adapter empty and shows the empty panel.
     */
    private void updateData(List<ChatMessage> list) {

        final ChatSessionAdapter adapter = mAdapter;
        adapter.removeAll();
        if (list != null && list.size() > 0) {
            adapter.add(list);
        }
        adapter.notifyDataSetChanged();

        checkEmpty();
    }

    protected void deleteChat(int index) {
        // The row is removed and the view updated before the model is asked to delete. The row
        // therefore disappears even when no model exists yet.
        ChatMessage chat = mAdapter.get(index);
        mAdapter.remove(index);
        updateData();

        if (mModel != null) {
            mModel.deleteChat(chat);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_recent_message;
    }

    @Override
    protected IViewModel getViewModel() {
        return mModel;
    }

    @Override
    public int handle(Event event) {
        // Every case returns 0.
        switch (event.Type) {
            case AppEvent.TYPE_CHAT_NEW:
            case AppEvent.TYPE_CHAT_LOCAL: {
                PushMessage msg = event.getExtra().getParcelable(
                        "new_message");
                onNewMessage(msg);
            }
            break;

            case AppEvent.TYPE_USER_INFO_CHANGED:
            case AppEvent.GROUP_INFO_CHANGED: {
                // For both the user-change and group-change events, the user resolved from the
                // event refreshes the adapter's cache. An event that yields no user is ignored.
                User user = EventUtils.resolveUserFromEvent(event);
                if (user != null) {
                    mAdapter.refreshCache(user);
                }
            }
            break;

            case AppEvent.TYPE_CHAT_READ: {
                String chatId = event.getExtra().getString(
                        "read_message_key");
                ChatMessage chat;
                // Only the first session whose sender or recipient equals the read key is updated.
                // The header count is passed so the adapter can match its index to the visible
                // list row.
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    chat = mAdapter.get(i);
                    if (chat.getFrom().equals(chatId)
                            || chat.getTo().equals(chatId)) {
                        mAdapter.updateOfUnreadCount(i,
                                mListView.getHeaderViewsCount(),
                                mListView);
                        return 0;
                    }
                }
            }
            break;

            case AppEvent.GROUP_EXIT: {
                String id = event.getExtra().getString("id", null);
                // An empty or missing id is ignored. A chat id not found in the adapter gives a
                // negative index and leaves the list unchanged.
                if (!TextUtils.isEmpty(id)) {
                    int index = mAdapter.findByChatId(id);
                    if (index >= 0) {
                        deleteChat(index);
                    }
                }
            }
            break;
        }
        return 0;
    }

    @Override
    public void handle(PushMessage message, PushClient.PushContext context) {
        // Push messages that arrive before onViewCreated are ignored and left unhandled.
        if (mListView == null) {
            // not init
            return;
        }

        String type = message.getType();

        if ("chat".equals(type)) {
            ChatHelper.getInstance().handleNewMessage(message);
            // The push is marked handled only when onNewMessage accepts it. A message for a
            // different scope returns false and leaves the context unhandled.
            boolean handled = onNewMessage(message);
            if (handled) {
                context.setHandled(true);
            }
        }
    }

    @Override
    public void handleItemClick(View view, int position, int id) {
        // Only a tap on the avatar of a user-scoped session opens that user's home page. Other
        // taps on inner views do nothing.
        if (id == R.id.head_pic_iv) {
            boolean handled = ChatHelper.getInstance().isScope(
                    mAdapter.getItem(position), "user");
            if (handled) {
                mModel.goUserHome(ChatHelper.getInstance().withChatId(
                        mAdapter.getItem(position)));
            }
        }
    }

    protected void initActionBar() {
        final ActionBar actionBar = mActionBar;
        // A scoped list hides the action bar, so the contacts button is shown only in the unscoped
        // list.
        if (mScope != null) {
            actionBar.setVisibility(View.GONE);
        } else {
            actionBar.setTitle("消息");
            actionBar.setRightText("联系人");
            actionBar.jumpStatusbar();
            actionBar.setShowLeftImage(false);
        }
    }

    protected void initParams() {
        // Subscribes to new and local chat messages, read receipts, group exits and user or group
        // info changes. These are all handled in handle(Event).
        AppEventHub.getInstance().register(
                this,
                new int[]{AppEvent.TYPE_CHAT_NEW, AppEvent.TYPE_CHAT_READ, AppEvent.TYPE_CHAT_LOCAL,
                        AppEvent.GROUP_EXIT, AppEvent.TYPE_USER_INFO_CHANGED, AppEvent.GROUP_INFO_CHANGED});
    }


    public void initView() {
        initListView();
        mAdapter.setItemClickListener(this);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void onActionBarViewClicked(View view) {
        switch (view.getId()) {

            case R.id.TV_Right:
                mModel.onContactClick();
                break;

            default:
                super.onActionBarViewClicked(view);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the app event hub and from chat pushes. An exception from the push
        // client is printed and not rethrown, so destruction completes.
        AppEventHub.getInstance().unregister(this);
        try {
            TransoContext.getInstance().getPushClient().unregister(
                    "chat", this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onExecuteFail(int event, Throwable error) {
        checkEmpty();
    }

    @Override
    public void onExecuteSuccess(int event, final Object... data) {
        switch (event) {
            case TASK_RECENT_CHAT:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A missing or null first result leaves the current rows in place.
                        if (data != null && data.length > 0
                                && data[0] != null) {
                            updateData((List<ChatMessage>) data[0]);
                        }
                    }
                });

                stopRefreshView();
                break;
            default:
        }
        // Runs after every successful task, not only the recent chat list.
        checkEmpty();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        ChatMessage item = mAdapter.getItem(position);
        // A group row opens the group session screen for its scope. Any other row goes through the
        // model with the row's chat id and scope.
        if (item instanceof ScopeSessionGroup) {
            PBNavigator.getInstance().goGroupSession(getContext(), item.getScope());
        } else {
            mModel.onChatItemClick(ChatHelper.getInstance().withChatId(item),
                    item.getScope());
        }
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onRefresh() {
        refreshData(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Inside HomeActivity the list reloads only when this fragment is the current one. In any
        // other activity it reloads on every resume.
        if (getActivity() instanceof HomeActivity) {
            if (equals(((HomeActivity) getActivity()).getCurrentFragment())) {
                refreshData(true);
            }
        } else {
            refreshData(true);
        }
    }

    @Override
    public void onSessionChange() {
        // Reloads only when the new session holds a valid user.
        if (SocialContext.getInstance().isValidUser()) {
            refreshData(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        registerPush();
    }

    @Override
    public void onStartExecuting(int event) {
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterPush();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initActionBar();
        initView();
        initParams();
    }

    /**
     * Changes the action bar only if called before onViewCreated, where initActionBar reads the
     * scope. It also changes which scope sessions onNewMessage accepts. Returns this for chaining.
     */
    public RecentMessageFragment setScope(String target) {
        mScope = target;
        return this;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Passing false means becoming visible triggers only the initial load, not a reload of
            // an existing list.
            refreshData(false);
        }

        if (isVisibleToUser) {
            registerPush();
        } else {
            unregisterPush();
        }
    }
}
