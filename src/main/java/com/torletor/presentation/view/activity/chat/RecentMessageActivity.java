/*
 * Lists recent chat sessions, one row per conversation, and keeps them current from app events.
 * The model's getRecentChatList result fills ChatSessionAdapter through onExecuteSuccess. After
 * that, new or locally sent messages replace their conversation's row and the list is re-sorted
 * with the view model as comparator, while read events refresh a row's unread count. A swipe
 * offers a delete that removes the chat through the model and the row locally, and a tap opens the
 * chat and records the row so onResume can refresh its unread count.
 */
package com.torletor.presentation.view.activity.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dortera.transo.PushMessage;
import com.dortera.transo.chat.ChatMessage;
import com.dortera.transo.event.Event;
import com.dortera.transo.event.EventHandler;
import com.torletor.R;
import com.torletor.SocialContext;
import com.torletor.event.AppEvent;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.view.adapter.chat.ChatSessionAdapter;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.presentation.viewmodel.chat.RecentMessageModel;
import com.torletor.utils.ChatHelper;
import com.torletor.utils.DimenUtil;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.swipemenulistview.SwipeMenu;
import com.widget.swipemenulistview.SwipeMenuCreator;
import com.widget.swipemenulistview.SwipeMenuItem;
import com.widget.swipemenulistview.SwipeMenuListView;

import java.util.Collections;
import java.util.List;

public class RecentMessageActivity extends ActionBarActivity implements RecentMessageModel.IChatMessageObserver
        , AdapterView.OnItemClickListener, ItemClickListener, EventHandler {

    private RecentMessageModel mViewModel;
    private SwipeMenuListView mContent;
    private ChatSessionAdapter mAdapter;

    /**
     * Must run before the adapter is set, because it assigns mContent, which initView then uses.
     */
    private void initListView() {
        mContent = (SwipeMenuListView) findViewById(R.id.content_lv);
        // Every row gets the same single swipe item, 80dp wide, converted to pixels by DimenUtil.
        mContent.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(
                        menu.getContext());
                openItem.setBackground(new ColorDrawable(Color.parseColor("#fe3c2e")));
                openItem.setTitleColor(Color.WHITE);
                openItem.setTitleSize(16);
                openItem.setTitle("删除");
                openItem.setWidth(DimenUtil.dip2px(menu.getContext(), 80));
                menu.addMenuItem(openItem);
            }
        });
        mContent.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                ChatMessage item = mAdapter.get(position);
                // The peer is whichever side is not the current user: if the current user sent the
                // last message, the recipient is taken, otherwise the sender.
                String selfId = SocialContext.getInstance().getCurrentUserId();
                String from = item.getFrom();
                String userId = TextUtils.equals(selfId, from) ? item.getTo() : from;
                mViewModel.deleteChat(userId);
                // The row is dropped locally at once instead of waiting for the list to reload.
                mAdapter.remove(mAdapter.get(position));
                mAdapter.notifyDataSetChanged();
                return false;
            }
        });
    }

    private void initView() {
        initListView();
        mAdapter = new ChatSessionAdapter();
        mAdapter.setItemClickListener(this);
        mContent.setAdapter(mAdapter);
        mContent.setOnItemClickListener(this);
    }

    private void updateData() {
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Puts a single message at the top of the list.
     */
    private void updateData(ChatMessage message) {
        mAdapter.add(0, message);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A null or empty list leaves the adapter and the view untouched.
     */
    private void updateData(List<ChatMessage> data) {
        if (null != data && data.size() > 0) {
            mAdapter.add(data);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    protected IViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    public int handle(Event event) {
        Log.d("RecentMessageActivity", "handle: ");
        switch (event.Type) {
            case AppEvent.TYPE_CHAT_NEW:
            case AppEvent.TYPE_CHAT_LOCAL:
                // Holding the adapter's lock keeps the scan, replace and sort below from
                // interleaving with other code that locks the same adapter.
                synchronized (mAdapter) {
                    final PushMessage pm = event.getExtra().getParcelable("new_message");
                    // Rows are matched on this chat id: a row belongs to the chat when its sender
                    // or recipient equals it.
                    String chatId = ChatHelper.getInstance().withChatId(pm);
                    ChatMessage cm = new ChatMessage(pm.getUnderlyingData());
                    // replace the existing session of this chat with the newest message
                    for (int i = 0; i < mAdapter.getCount(); i ++) {
                        ChatMessage model = mAdapter.getItem(i);
                        String from = model.getFrom();
                        String to = model.getTo();
                        if (chatId.equals(from) || chatId.equals(to)) {
                            // Only the first matching row is swapped for the new message;
                            // returning here skips the append below.
                            mAdapter.remove(model);
                            mAdapter.add(cm);
                            Collections.sort(mAdapter.getItems(), mViewModel);
                            updateData();
                            return 0;
                        }
                    }
                    // No row matched, so this is a new conversation: the message gets the chat id,
                    // is added and is sorted into place.
                    cm.setChatId(chatId);
                    mAdapter.add(cm);
                    Collections.sort(mAdapter.getItems(), mViewModel);
                    updateData();
                }
                break;
            case AppEvent.TYPE_CHAT_READ:
                // The extra carries the user id whose messages were read; only the first row with
                // that user as sender or recipient is refreshed.
                String userId = event.getExtra().getString("read_message_key");
                for (int i = 0; i < mAdapter.getCount(); i ++) {
                    ChatMessage message = mAdapter.get(i);
                    if (message.getFrom().equals(userId) || message.getTo().equals(userId)) {
                        // The header count is passed with the list so the adapter can find the
                        // row's view past any header rows.
                        mAdapter.updateOfUnreadCount(i, mContent.getHeaderViewsCount(), mContent);
                        return 0;
                    }
                }
                break;
        }
        return 0;
    }

    @Override
    public void handleItemClick(View v, int position, int childId) {
        switch (childId) {
            case R.id.head_pic_iv:
                // Only sessions whose scope is "user" open a profile from the avatar; other scopes
                // ignore the tap.
                if (ChatHelper.getInstance().isScope(mAdapter.getItem(position), "user")) {
                    mViewModel.goUserHome(ChatHelper.getInstance().withChatId(mAdapter.getItem(position)));
                }
                break;
        }
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        setTitleText("最近消息");
        setRightText("联系人");
        showLeftImage();
        showRightText();
    }

    @Override
    protected void initViewModel() {
        if (null == mViewModel) {
            mViewModel = new RecentMessageModel(this);
        }
        // Loads the session list with a null argument; the rows arrive in onExecuteSuccess under
        // TASK_RECENT_CHAT.
        mViewModel.getRecentChatList(null);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_message);
        initView();
        initViewModel();
        // Registered after the list and the model are set up, since handle uses both; onDestroy
        // unregisters them.
        AppEventHub.getInstance().register(this, AppEvent.TYPE_CHAT_NEW);
        AppEventHub.getInstance().register(this, AppEvent.TYPE_CHAT_READ);
        AppEventHub.getInstance().register(this, AppEvent.TYPE_CHAT_LOCAL);
        // No row has been opened yet, so onResume has nothing to refresh.
        mPosition = NO_POSITION;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppEventHub.getInstance().unregister(this);
    }

    @Override
    public void onExecuteFail(int event, Throwable tx) {

    }

    @Override
    public void onExecuteSuccess(int event, Object... obj) {
        // A missing or null first argument is ignored for every event.
        if (obj == null || obj.length == 0 || obj[0] == null) {
            return;
        }
        switch (event) {
            case TASK_RECENT_CHAT:
                updateData((List<ChatMessage>) obj[0]);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChatMessage item = mAdapter.getItem(position);
        mViewModel.onChatItemClick(ChatHelper.getInstance().withChatId(item), item.getScope());
        // Remembered so that onResume, on return from the chat, updates this row's unread count
        // once and then resets the value.
        mPosition = position;

    }

    /**
     * Row of the last opened chat, or NO_POSITION when no refresh is pending.
     */
    private int mPosition;
    private static final int NO_POSITION = -1;
    @Override
    protected void onResume() {
        super.onResume();
        if (mPosition != NO_POSITION) {
            mAdapter.updateOfUnreadCount(mPosition, mContent.getHeaderViewsCount(), mContent);
            mPosition = NO_POSITION;
        }
    }

    @Override
    public void onStartExecuting(int event) {

    }

    @Override
    public void rightTextClick(TextView rightText) {
        mViewModel.onContactClick();
    }
}
