/*
 * Shows the recent chat sessions in a swipe-to-delete list placed as the header of a
 * pull-to-refresh list, and keeps those rows current. RecentMessageModel loads the sessions for
 * the optional scope and reports back through onExecuteSuccess, which replaces the adapter
 * contents. New messages from app events or the push client go through onNewMessage, which moves
 * an existing session, or inserts a new one, at the top. Read, group-exit and user-info events
 * change single rows in place. When setScope is called before the view is created, the action bar
 * is hidden and session-group messages of other scopes are ignored.
 */
package com.pelvovio.presentation.view.fragment;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.torletor.data.bean.social.ScopeSessionGroup;
import com.torletor.data.bean.user.User;
import com.torletor.event.AppEvent;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.view.adapter.EmptyAdapter;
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

/**
 * 聊天列表fragment
 */
public class RecentMessageFragmentRefreshable extends ActionBarFragmentBase
        implements RecentMessageModel.IChatMessageObserver,
        AdapterView.OnItemClickListener, ItemClickListener, EventHandler, PushClient.IListener, ISessionSensitive,
        XListView.IXListViewListener {
    private static final int NO_POSITION = -1;
    /**
     * Created with the fragment, so events that arrive before the view is built still have a list
     * to search; it is also the lock object for onNewMessage.
     */
    private ChatSessionAdapter mAdapter = new ChatSessionAdapter();
    /**
     * Created lazily by refreshData once the chat list view exists; until then loadChats does
     * nothing.
     */
    private RecentMessageModel mModel;
    private boolean mPushRegistered = false;
    /**
     * Inner list holding the chat rows and their swipe menu; refreshData checks it for null to
     * know whether initView has run.
     */
    private SwipeMenuListView mChatListView;
    /**
     * Outer pull-to-refresh list; its own adapter is empty, so it only carries the header and
     * drives the refresh callbacks.
     */
    private XListView mListView;
    /**
     * Null means the unscoped main message list; a value limits group sessions to that scope.
     */
    private String mScope;

    /**
     * Posted to the UI thread so it can be called from any thread; the empty panel shows when the
     * adapter has no rows or is null.
     */
    private void checkEmpty() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showView(R.id.EmptyPanel, mAdapter == null || mAdapter.getCount() == 0);
            }
        });
    }

    private void initListView() {
        mChatListView = (SwipeMenuListView) findViewById(R.id.content_lv);
        // create context menu
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                Resources res = mChatListView.getContext().getResources();
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        mChatListView.getContext());
                deleteItem.setBackground(new ColorDrawable(Color.parseColor("#fe3c2e")));
                deleteItem.setTitleColor(res.getColor(R.color.main_white_bg));
                deleteItem.setTitleSize(res.getDimensionPixelSize(R.dimen.sp_8));
                deleteItem.setTitle("删除");
                deleteItem.setWidth(res.getDimensionPixelSize(R.dimen.dp_80));
                menu.addMenuItem(deleteItem);
            }
        };
        mChatListView.setMenuCreator(creator);
        mChatListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                    // The menu has a single delete item, so index is not checked.
                    deleteChat(position);
                return false;
            }
        });
    }

    /**
     * Reads the message before removing the row, because after remove the position points at
     * another item or none; the adapter is updated first, then the model deletes the chat.
     */
    protected void deleteChat(int position) {
        ChatMessage chatMessage = mAdapter.get(position);
        mAdapter.remove(position);
        updateData();
        mModel.deleteChat(chatMessage);

    }

    /**
     * Results arrive asynchronously in onExecuteSuccess under TASK_RECENT_CHAT.
     */
    private void loadChats() {
        if (mModel != null) {
            mModel.getRecentChatList(mScope);
        }
    }

    /**
     * Builds a ChatMessage from the push data and decides which row it becomes. Returns false only
     * when this list is scoped and a session-group message belongs to another scope; every other
     * message ends up at the top, replacing any row with the same chat id.
     */
    private boolean onNewMessage(final PushMessage message) {
        // Serializes calls from the event hub and the push client while the adapter is searched
        // and edited; the insert itself is posted to the UI thread and runs outside this lock.
        synchronized (mAdapter) {
            final String chatId = ChatHelper.getInstance().withChatId(message);
            ChatMessage newSession = null;
            ChatMessage chatMessage = new ChatMessage(message.getUnderlyingData());
            chatMessage.setChatId(chatId);
            boolean isSessionGroup = ScopeSessionGroup.isScopeSession(chatMessage);
            final String chatScope = ChatHelper.getInstance().withChatScope(chatMessage);
            if (isSessionGroup) {
                if (mScope != null) {
                    if (!TextUtils.equals(mScope, chatScope)) {
                        return false;
                    }
                    // In a scoped list, group messages of the matching scope stand as their own
                    // rows.
                    newSession = chatMessage;
                } else {
                    // match against the group session of this scope
                    chatMessage.setChatId(chatScope);
                }
            } else {
                // Ordinary chats always stand as their own row.
                newSession = chatMessage;
            }
            // Stops at the first row with the same chat id and removes it so the message can be
            // re-added at the top; for an unscoped group message that id is the scope, so the
            // match is the existing group row.
            for (int i = 0, N = mAdapter.getCount(); i < N; ++i) {
                ChatMessage item = mAdapter.getItem(i);
                if (!TextUtils.equals(item.getChatId(), chatMessage.getChatId()))
                    continue;
                // Only the unscoped group case reaches here with newSession null; the real chat id
                // is restored before the message joins the group, and the group row itself is what
                // moves to the top.
                if (isSessionGroup && newSession == null) {
                    chatMessage.setChatId(chatId);
                    ((ScopeSessionGroup) item).addSession(chatMessage, true);
                    newSession = item;
                }
                mAdapter.remove(item);
                break;
            }
            // No group row exists yet for this scope, so a new group is started with this message
            // as its first session.
            if (newSession == null) {
                chatMessage.setChatId(chatId);
                newSession = new ScopeSessionGroup(chatScope, chatMessage);
            }
            final ChatMessage newMessage = newSession;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Example: rows [A, G, B] and a new message for B become [A, G] after removal
                    // and [B, A, G] after this insert.
                    mAdapter.add(0, newMessage);
                    updateData();
                }
            });
            return true;
        }
    }

    /**
     * With reload false, loading happens only on the call that creates the model; reload true
     * loads whenever the model exists. Before initView both fields are null, so with reload true
     * loadChats finds no model and nothing happens.
     */
    private void refreshData(boolean reload) {
        if (mModel == null && mChatListView != null) {
            mModel = new RecentMessageModel(this);
            loadChats();
        } else if (reload) {
            loadChats();
        }
    }

    private synchronized void registerPush() {
    }

    /**
     * Ends both the pull-refresh and the load-more indicators after a load reply.
     */
    private void stopRefreshView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListView.stopLoadMore();
                mListView.stopRefresh();
            }
        });
    }

    private synchronized void unregisterPush() {
    }

    /**
     * notifyDataSetChanged is called directly here, not posted, while the empty check is posted.
     */
    private void updateData() {
        mAdapter.notifyDataSetChanged();
        checkEmpty();
    }

    private void updateData(ChatMessage newChat) {
        mAdapter.add(0, newChat);
        mAdapter.notifyDataSetChanged();
        checkEmpty();
    }

    /**
     * Replaces every row; a null or empty list leaves the adapter empty, so the empty panel shows.
     */
    private void updateData(List<ChatMessage> list) {
        ChatSessionAdapter localAdapter = mAdapter;
        localAdapter.removeAll();
        if (list != null && list.size() > 0) {
            localAdapter.add(list);
        }
        localAdapter.notifyDataSetChanged();
        checkEmpty();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.refresh_container_with_actionbar;
    }

    @Override
    protected IViewModel getViewModel() {
        return mModel;
    }

    @Override
    public int handle(Event event) {
        switch (event.Type) {
            case AppEvent.TYPE_CHAT_NEW:
            case AppEvent.TYPE_CHAT_LOCAL:
                PushMessage message = event.getExtra().getParcelable("new_message");
                onNewMessage(message);
                break;

            case AppEvent.TYPE_CHAT_READ:
                String chatId = event.getExtra().getString("read_message_key");
                // Clears the unread badge of the first row whose sender or recipient equals the
                // read key, passing the list's header count along with the row index.
                for (int i = 0; i < mAdapter.getCount(); ++i) {
                    ChatMessage item = mAdapter.get(i);
                    if (!item.getFrom().equals(chatId) && !item.getTo().equals(chatId))
                        continue;
                    mAdapter.updateOfUnreadCount(i, mChatListView.getHeaderViewsCount(), mChatListView);
                    break;
                }
                break;
            case AppEvent.GROUP_EXIT:
                // The null default makes a missing id skip removal; an id with no row (index below
                // 0) is ignored as well.
                String id = event.getExtra().getString("id", null);
                if (!TextUtils.isEmpty(id)) {
                    int index = mAdapter.findByChatId(id);
                    if (index >= 0) {
                        deleteChat(index);
                    }
                }
                break;


            case AppEvent.TYPE_USER_INFO_CHANGED:
            case AppEvent.GROUP_INFO_CHANGED:
                // Only the adapter's cached user data changes; nothing is reloaded from the model.
                User user = EventUtils.resolveUserFromEvent(event);
                if (user != null) {
                    mAdapter.refreshCache(user);
                }
                break;
        }
        return 0;
    }

    @Override
    public void handle(PushMessage message, PushClient.PushContext pushContext) {
        // Push messages that arrive before the view exists are left unhandled.
        if (mChatListView == null)
            return;
        String messageType = message.getType();
        if ("chat".equals(messageType)) {
            // ChatHelper processes every chat push first; the push is marked handled only when
            // this list took the message, so a message for another scope stays unhandled.
            ChatHelper.getInstance().handleNewMessage(message);
            if (onNewMessage(message)) {
                pushContext.setHandled(true);
            }
        }
    }

    @Override
    public void handleItemClick(View view, int position, int cmdCode) {
        switch (cmdCode) {
            case R.id.head_pic_iv:
                // Avatar taps open a user home only for user-scoped rows; other scopes do nothing.
                if (ChatHelper.getInstance().isScope(mAdapter.getItem(position), "user")) {
                    mModel.goUserHome(ChatHelper.getInstance().withChatId(mAdapter.getItem(position)));
                }
                break;
        }
    }

    protected void initActionBar() {
        ActionBar bar = mActionBar;
        // A scoped list shows no bar of its own; the unscoped one gets the messages title and a
        // contacts button, handled in onActionBarViewClicked.
        if (mScope != null) {
            bar.setVisibility(View.GONE);
        } else {
            bar.setTitle("消息");
            bar.setRightText("联系人");
            bar.jumpStatusbar();
            bar.setShowLeftImage(false);
        }
    }

    protected void initParams() {
        // Registered once per created view; onDestroy unregisters.
        AppEventHub.getInstance().register(this,
                AppEvent.TYPE_CHAT_NEW,
                AppEvent.TYPE_CHAT_READ,
                AppEvent.TYPE_CHAT_LOCAL,
                AppEvent.GROUP_EXIT,
                AppEvent.TYPE_USER_INFO_CHANGED,
                AppEvent.GROUP_INFO_CHANGED);
    }

    /**
     * The outer XListView gets the empty adapter and the chat header, so pull-to-refresh wraps the
     * inner chat list; initListView runs before the chat adapter is attached because it looks up
     * mChatListView.
     */
    public void initView() {
        mListView = (XListView) findViewById(R.id.ListView);
        mListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        View headView = LayoutInflater.from(mListView.getContext()).inflate(R.layout.header_chat_frag, null);
        mListView.addHeaderView(headView);
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnableStrictly(false);
        mListView.setXListViewListener(this);
        mListView.setAdapter(EmptyAdapter.getInstance());
        initListView();
        mAdapter.setItemClickListener(this);
        mChatListView.setAdapter(mAdapter);
        mChatListView.setOnItemClickListener(RecentMessageFragmentRefreshable.this);
    }

    @Override
    protected void onActionBarViewClicked(View view) {
        switch (view.getId()) {
            case R.id.TV_Right:
                mModel.onContactClick();
                break;
            default:
                super.onActionBarViewClicked(view);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppEventHub.getInstance().unregister(this);
        try {
            // Push-client exceptions are printed and ignored, so destroy finishes after the event
            // hub is unregistered.
            TransoContext.getInstance().getPushClient().unregister("chat", this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onExecuteFail(int requestCode, Throwable throwable) {
        checkEmpty();
    }

    @Override
    public void onExecuteSuccess(int requestCode, final Object... data) {
        switch (requestCode) {
            case TASK_RECENT_CHAT:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When the model returned no list the old rows stay; the refresh indicator
                        // stops either way.
                        if (data != null && data.length > 0 && data[0] != null) {
                            updateData((List<ChatMessage>) data[0]);
                        }
                    }
                });
                stopRefreshView();
                break;
        }
        // Runs for every request code and is posted after the update, so it sees the new row
        // count.
        checkEmpty();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChatMessage chatMessage = mAdapter.getItem(position);
        // Group rows open the group session screen for their scope; single chats go through the
        // model with their chat id and scope.
        if (chatMessage instanceof ScopeSessionGroup) {
            PBNavigator.getInstance().goGroupSession(getContext(), chatMessage.getScope());
        } else {
            mModel.onChatItemClick(ChatHelper.getInstance().withChatId(chatMessage), chatMessage.getScope());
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
        // Inside HomeActivity only the tab currently shown reloads on resume; in any other
        // activity it always reloads.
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
        refreshData(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        registerPush();
    }

    @Override
    public void onStartExecuting(int requestCode) {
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
     * initActionBar reads the scope only in onViewCreated, so a later call does not change the
     * bar, while each load reads the current value.
     */
    public RecentMessageFragmentRefreshable setScope(String scope) {
        mScope = scope;
        return this;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Passing false means becoming visible creates the model and loads once, and later
            // visibility changes do not reload.
            refreshData(false);
        }
        if (isVisibleToUser) {
            registerPush();
        } else {
            unregisterPush();
        }
    }
}
