/*
 * Runs a chat screen for one user or group, chosen from the launching intent, with text, emoji,
 * gallery and camera images, and hold-to-talk voice messages. On create it builds the views, the
 * record popup and a ChatActivityModel, then registers for app events. The model reports its work
 * back through onStartExecuting, onExecuteSuccess and onExecuteFail, keyed by task type, and the
 * activity updates the ChatAdapter-backed list from those results. Incoming messages arrive either
 * as app events or as push messages; they are filtered by isMyMessage and appended by
 * onNewMessage, which also marks them read while the screen is resumed. The inner TouchHandler
 * drives recording on the voice button with a one-second Timer and a swipe-to-cancel distance.
 */
package com.torletor.presentation.view.activity.chat;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.telnevan.util.StringUtils;
import com.dortera.transo.PushClient;
import com.dortera.transo.PushMessage;
import com.dortera.transo.ThreadExecutor;
import com.dortera.transo.TransoContext;
import com.dortera.transo.TransoException;
import com.dortera.transo.chat.ChatMessage;
import com.dortera.transo.event.Event;
import com.dortera.transo.event.EventHandler;
import com.torletor.R;
import com.torletor.SocialContext;
import com.torletor.data.bean.user.BaseUser;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.event.AppEvent;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.view.adapter.chat.ChatAdapter;
import com.torletor.presentation.view.handler.GetImageHandler;
import com.torletor.presentation.view.handler.RecorderHandler;
import com.torletor.presentation.view.widget.AudioView;
import com.torletor.presentation.view.widget.LimitEditText;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.presentation.viewmodel.chat.ChatActivityModel;
import com.torletor.utils.ChatHelper;
import com.torletor.utils.DataUtils;
import com.torletor.utils.DimenUtil;
import com.torletor.utils.EventUtils;
import com.torletor.utils.GalleryFinalUtils;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.UserCenter;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener;
import com.vanniktech.emoji.listeners.OnEmojiPopupShownListener;
import com.vanniktech.emoji.listeners.OnSoftKeyboardCloseListener;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;
import com.widget.utils.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends ActionBarActivity implements ChatActivityModel.IChatObserver,
        CompoundButton.OnCheckedChangeListener, View.OnTouchListener, View.OnFocusChangeListener,
        GalleryFinal.OnHandlerResultCallback, GetImageHandler.HandleListener, GetImageHandler.Starter,
        ItemClickListener, EventHandler, XListView.IXListViewListener, PushClient.IListener {
    /**
     * Created in initViewModel only when the intent yields a chat id other than the current
     * user's; otherwise the activity finishes without one.
     */
    private ChatActivityModel mViewModel;

    /**
     * True between onResume and onPause; onNewMessage marks incoming messages read only while it
     * is set.
     */
    private boolean mOpenChat;
    /**
     * Set by the first TASK_INIT_HISTORY result, which is also when pull-to-refresh for older
     * history is switched on.
     */
    private boolean mIsFirst;

    /**
     * Chat partner id, a user id or a group id, taken from the "chat_id" extra or from the
     * "target_id" query parameter.
     */
    private String mWithChatId;
    /**
     * Either the "scope_type" extra, "group" for a recognised group id from a link, or "user" by
     * default.
     */
    private String mScope;
    private Button mSendBtn;
    private CheckBox mPlusCb;
    private LimitEditText mInputEt;
    private LinearLayout mPlusLl;
    private XListView mHistoryLv;
    /**
     * Floating prompt shown while the voice button is held; its image and text switch between the
     * recording hint and the too-short warning.
     */
    private RecordPopup mPopup;

    private TextView mPopupTVPrompt;
    private ImageView mPopupIVPrompt;

    private ChatAdapter mAdapter;
    private Button mVoiceBtn;

    // 录音计时
    private Handler mTimerHandler  = new Handler();

    /**
     * Built once by setupEmojiPop; dismissed on send, on back press, on keyboard close and in
     * onStop.
     */
    private EmojiPopup mEmojiPopWindow;
    private View mExpressionBtn;

    /**
     * Delivers camera pictures through handleUri and keeps the pending photo file, which is saved
     * and restored across instance state.
     */
    private GetImageHandler mImageHandler;

    /**
     * Must run before onRestoreInstanceState, which hands the saved photo file to this handler.
     */
    private void initParams() {
        mImageHandler = new GetImageHandler(this);
        mImageHandler.setHandleListener(this);
    }

    /**
     * The popup is 200 by 150 dp, converted to pixels for the screen density; the two prompt views
     * are cached here so the touch handler can change them.
     */
    private void initPopup() {
        mPopup = new RecordPopup();

        int width = DimenUtil.dip2px(this, 200);
        int height = DimenUtil.dip2px(this, 150);

        mPopup.setContentView(R.layout.ppw_record);
        mPopup.setHeight(height);
        mPopup.setWidth(width);

        mPopupIVPrompt = (ImageView) mPopup.getContentView().findViewById(R.id.IV_Prompt);
        mPopupTVPrompt = (TextView) mPopup.getContentView().findViewById(R.id.TV_Prompt);
    }

    /**
     * Wires the input bar: clickable controls route to onClick, both check boxes to
     * onCheckedChanged, and the voice button to its own TouchHandler.
     */
    private void initView() {
        findViewById(R.id.rootView).setOnTouchListener(this);

        android.widget.CheckBox voiceCB = (android.widget.CheckBox) findViewById(R.id.voice_cb);
        voiceCB.setOnCheckedChangeListener(this);

        // 表情
        mExpressionBtn = findViewById(R.id.expressionBtn);
        mExpressionBtn.setOnClickListener(this);

        // 显示隐藏+号,按纽
        mPlusCb = (android.widget.CheckBox) findViewById(R.id.plus_cb);
        mPlusCb.setOnCheckedChangeListener(this);

        // 发送按纽
        mSendBtn = (Button) findViewById(R.id.chat_send_btn);
        mSendBtn.setOnClickListener(this);

        // 显示隐藏，更多
        mPlusLl = (LinearLayout) findViewById(R.id.chat_input_plus_ll);
        // 选择图片
        ((ImageView) findViewById(R.id.chat_pic_iv)).setOnClickListener(this);
        // 拍照
        ((ImageView) findViewById(R.id.chat_photo_iv)).setOnClickListener(this);

        // 语音按纽
        mVoiceBtn = (Button) findViewById(R.id.chat_voice_btn);
        mVoiceBtn.setOnTouchListener(new TouchHandler());

        // Swaps the plus box and the send button: empty input shows the plus box, while any text
        // shows the send button and first unchecks the plus box so its panel closes through
        // onCheckedChanged.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                if (StringUtils.isEmpty(editable.toString())) {
                    mPlusCb.setVisibility(View.VISIBLE);
                    mSendBtn.setVisibility(View.GONE);
                } else {
                    mPlusCb.setChecked(false);
                    mPlusCb.setVisibility(View.GONE);
                    mSendBtn.setVisibility(View.VISIBLE);
                }
            }
        };

        mInputEt = (LimitEditText) findViewById(R.id.chat_input_et);
        mInputEt.setOnFocusChangeListener(this);
        mInputEt.setMaxLimitCount(500);
        mInputEt.setOnClickListener(this);
        mInputEt.addTextChangedListener(textWatcher);


        mHistoryLv = (XListView) findViewById(R.id.chat_show_lv);
        mHistoryLv.setXListViewListener(this);
        // Pull-to-refresh stays off until the first history page succeeds, so a pull cannot ask
        // for older messages before the initial page is shown.
        mHistoryLv.setPullRefreshEnable(false);
        mHistoryLv.setPullLoadEnableStrictly(false);
        mHistoryLv.enableSmoothRefresh(true);
        mHistoryLv.hideRefreshTime();

        mAdapter = new ChatAdapter();
        mAdapter.setItemClickListener(this);

        mHistoryLv.setAdapter(mAdapter);
        // A blank, non-selectable footer 100 pixels high leaves room under the last message;
        // scrolling to the adapter count lands on this footer.
        FrameLayout footerLayout = new FrameLayout(this);
        footerLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        mHistoryLv.addFooterView(footerLayout, null, false);

        // onCreate calls this again later; the null check in setupEmojiPop keeps a single popup.
        setupEmojiPop();
    }

    /**
     * The append, source-path registration and read marking run under the adapter's lock, so
     * callers locking on the same adapter cannot interleave their additions. While the chat is in
     * the foreground the message is marked read at once and a TYPE_CHAT_READ event carrying the
     * chat id under "read_message_key" is broadcast.
     */
    private void onNewMessage(ChatMessage msg) {
        synchronized (mAdapter) {
            updateData(msg);

            mViewModel.addSourcePath(msg.getMessage());

            if (mOpenChat) {
                mViewModel.readMessage();
                Event evt = new Event(AppEvent.TYPE_CHAT_READ);
                Bundle data = new Bundle();
                data.putString("read_message_key", mViewModel.getWithChatId());
                evt.setExtra(data);
                AppEventHub.getInstance().dispatch(evt);
            }
        }
    }

    /**
     * Converts a push message into a received ChatMessage only when isMyMessage says it belongs to
     * this conversation; the result lets the push callback mark it handled.
     */
    private boolean onPushMessage(PushMessage msg) {
        if (isMyMessage(msg)) {
            ChatMessage message = new ChatMessage(msg.getUnderlyingData());
            message.setStatus(ChatMessage.STATUS_RECEIVED);
            onNewMessage(message);
            return true;
        }

        return false;
    }

    // 大图显示
    private void openPreview(String url) {
        // 预览
        Object[] data = mViewModel.getPreviewData(url);
        // getPreviewData gives null when there is nothing to show, otherwise a two-element array
        // of the photo list and the index to open at.
        if (data != null) {
            ArrayList<PhotoInfo> photoInfos = (ArrayList<PhotoInfo> ) data[0];
            GalleryFinalUtils.openGalleryPreview(this, photoInfos, (Integer) data[1]);
        }
    }

    /**
     * The failed row is taken out of the list before the model is asked to send the message again.
     */
    private void resend(ChatMessage chatMessage) {
        mAdapter.remove(chatMessage);

        mViewModel.resend(chatMessage);
    }

    /**
     * Rows are found by the message's object id tag, so the resend control only appears when that
     * row is currently on screen.
     */
    private void setResendClick(final ChatMessage message) {
        View view = mHistoryLv.findViewWithTag(message.objectId());
        if (view != null) {
            view.findViewById(R.id.sending).setVisibility(View.GONE);
            View resend = view.findViewById(R.id.resend);
            resend.setVisibility(View.VISIBLE);
            resend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resend(message);
                }
            });
        }
    }

    /**
     * Builds the emoji popup on the root view, bound to the input; its shown and dismissed states
     * are mirrored in the expression button's selected state, and closing the soft keyboard closes
     * the popup too.
     */
    private void setupEmojiPop() {
        if (mEmojiPopWindow == null) {
            mEmojiPopWindow = EmojiPopup.Builder.fromRootView(findViewById(R.id.rootView)).
                    setOnEmojiPopupShownListener(new OnEmojiPopupShownListener() {
                        @Override
                        public void onEmojiPopupShown() {
                            mExpressionBtn.setSelected(true);
                        }
                    }).setOnEmojiPopupDismissListener(new OnEmojiPopupDismissListener() {
                        @Override
                        public void onEmojiPopupDismiss() {
                            mExpressionBtn.setSelected(false);
                        }
                    }).setOnSoftKeyboardCloseListener(new OnSoftKeyboardCloseListener() {
                        @Override
                        public void onKeyboardClose() {
                            mEmojiPopWindow.dismiss();
                        }
                    }).build(mInputEt);
        }
    }

    /**
     * Appends one message at the end and scrolls to the last position, which lands on the footer
     * below it.
     */
    private void updateData(ChatMessage msg) {
        mAdapter.add(msg);
        mAdapter.notifyDataSetChanged();
        mHistoryLv.smoothScrollToPosition(mAdapter.getCount());
    }

    /**
     * History pages hold older messages, so they go in at the front.
     */
    private void updateData(List<ChatMessage> msgs) {
        mAdapter.add(0, msgs);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A null or empty page for TASK_QUERY_HISTORY only shows a "no more records" toast. Otherwise
     * selecting list.size() keeps the former top message in view: after 10 older messages are
     * prepended, the old first message sits at position 10.
     */
    private void updateDataOrPromptEmpty(List<ChatMessage> list, int taskType) {
        if ((list == null || list.size() <= 0)) {
            switch (taskType) {
                case TASK_QUERY_HISTORY:
                    showToast("没有更多消息记录");
                    break;
            }
        } else {
            updateData(list);
            mHistoryLv.setSelection(list.size());
        }
    }


    /**
     * True only when the permission is already granted; it never asks for it.
     */
    public boolean checkPermission(String permission) {
        int perssion = ContextCompat.checkSelfPermission(this, permission);

        if ( perssion == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        return false;
    }

    /**
     * Clearing the text fires the TextWatcher, which brings back the plus box and hides the send
     * button.
     */
    public void clearText() {
        mInputEt.setText("");
    }

    public String getScope() {
        return mScope;
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    protected IViewModel getViewModel() {
        return mViewModel;
    }

    public String getWithChatId() {
        return mWithChatId;
    }

    @Override
    public int handle(Event event) {
        switch(event.Type) {
            case AppEvent.TYPE_CHAT_NEW:
            case AppEvent.TYPE_CHAT_LOCAL:
                PushMessage msg = event.getExtra().getParcelable("new_message");
                if (msg instanceof ChatMessage) {
                    onNewMessage((ChatMessage) msg);
                } else {
                    onPushMessage(msg);
                }
                break;
            case AppEvent.TYPE_USER_INFO_CHANGED:
            case AppEvent.GROUP_INFO_CHANGED:
                User user = EventUtils.resolveUserFromEvent(event);
                if (user != null) {
                    mAdapter.refreshCache(user);
                }
                break;
        }

        return 0;
    }

    @Override
    public void handle(PushMessage msg, PushClient.PushContext pushContext) {
        if (onPushMessage(msg)) {
            pushContext.setHandled(true);
        }
    }

    @Override
    public void handleBitmap(Bitmap bitmap) {

    }

    @Override
    public void handleItemClick(View view, int position, int itemId) {
        String currentUserId = SocialContext.getInstance().getCurrentUserId();
        ChatMessage msg = mAdapter.get(position);

        if (itemId == R.id.mine_avatar) {
            mViewModel.goUserHome(currentUserId);
        } else if (itemId == R.id.friend_avatar) {
            String friendId = ChatHelper.getInstance().withFriendId(msg);
            mViewModel.goUserHome(friendId);
        } else if (itemId == R.id.image_iv) {
            openPreview((String) view.getTag(R.id.image_iv));
        } else if (itemId == R.id.audio_av) {
            ((AudioView) view).start();
        } else if (itemId == R.id.resend) {
            // 重发
            resend(mAdapter.get(position));
        } else if (itemId == R.id.contentLayout_ll) {
            try {
                SocialNavigator.getInstance().goActionUri(this, (Uri) view.getTag());
            } catch(Exception e) {
                e.printStackTrace();
                showToast("无法打开消息");
            }
        }
    }

    @Override
    public void handleUri(String uri) {
        Log.d("ChatActivity", "handleUri: " + uri);
        // 回调至此只是获取图片的地址
        if (!TextUtils.isEmpty(uri)) {
            PhotoInfo photoInfo = new PhotoInfo();
            photoInfo.setPhotoPath(uri);

            Log.d("ChatActivity", "before upload");

            mViewModel.upLoadImage(photoInfo);

            Log.d("ChatActivity", "after upload");
        }
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();

        setTitleText("");
        showLeftImage();
        showRightImage();
        setRightImageSrc(R.drawable.btn_preson_info);
    }

    @Override
    protected void initViewModel() {
        String userId ;
        String scope = null;

        Intent intent = getIntent();
        if (intent.getData() == null) {
            userId = intent.getStringExtra("chat_id");
            scope = intent.getStringExtra("scope_type");
        } else {
            // 新的链接处理,及打开群会话
            Uri targetUri = DataUtils.checkNavigateUri(intent.getData());
            userId = targetUri.getQueryParameter("target_id");
            if (BaseUser.resolveScope(userId) != null) {
                scope = "group";
            }
        }

        if (!TextUtils.isEmpty(userId)) {
            if (!TextUtils.equals(userId, SocialContext.getInstance().getCurrentUserId())) {
                if (TextUtils.isEmpty(scope)) {
                    scope = "user";
                }

                mScope = scope;

                mWithChatId = userId;

                initWithChat(userId);

                mViewModel = new ChatActivityModel(this, userId, scope);
                // 加载聊天记录
                mViewModel.initHistory(10);
            } else {
                showToast("不能和自己聊天");
                finish();
            }
        } else {
            showToast("会话ID无效");
            finish();
        }
    }

    /**
     * The title is set on the UI thread because the callback may arrive on another thread. A null
     * result or a failure keeps the empty title set in initActionBar. A team's group chat is
     * named after the team.
     */
    protected void initWithChat(String userId) {
        // A known group's name is available at once and skips the asynchronous user lookup.
        User group = ChatHelper.getInstance().getGroup(userId);
        if (group != null) {
            setTitleText(group.getNickName());
            return;
        }
        UserCenter.getInstance().getUser(userId, false, new ICallback<User>() {
            @Override
            public void onSuccess(final User result) {
                if (result != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setTitleText(result.getNickName());
                        }
                    });
                }
            }

            @Override
            public void onFail(Throwable error) {
            }
        });
    }

    /**
     * Group messages match when addressed to this chat's id, user messages when sent from the chat
     * partner; any other scope never matches, and a "group" message from the partner only matches
     * if addressed to this id.
     */
    protected boolean isMyMessage(PushMessage msg) {
        if (!"group".equals(msg.getScope())) {
            if ("user".equals(msg.getScope()) &&
                    TextUtils.equals(mViewModel.getWithChatId(), msg.getFrom())) {
                return true;
            }
        } else if (TextUtils.equals(mViewModel.getWithChatId(), msg.getTo())) {
            return true;
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.mImageHandler.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open emoji popup; the next one leaves.
        if (mEmojiPopWindow != null && mEmojiPopWindow.isShowing()) {
            mEmojiPopWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        int viewId = view.getId();
        if (viewId == R.id.voice_cb) {
            if (!isChecked) {
                mVoiceBtn.setVisibility(View.GONE);
                mInputEt.setVisibility(View.VISIBLE);
            } else {
                mVoiceBtn.setVisibility(View.VISIBLE);
                mInputEt.setVisibility(View.GONE);
            }

            mPlusCb.setChecked(false);
        } else if (viewId == R.id.plus_cb) {
            // 添加一个布局，gone, show
            if (!isChecked) {
                mPlusLl.setVisibility(View.GONE);
            } else {
                ViewUtil.hideKeyboard(mInputEt);
                mPlusLl.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        boolean isLogin = SocialContext.getInstance().checkSession(this);

        if (isLogin) {
            if (viewId == R.id.chat_send_btn) {
                // send msg
                mViewModel.sendTextMsg(mInputEt.getText().toString());
                clearText();
                mEmojiPopWindow.dismiss();
            } else if (viewId == R.id.chat_pic_iv) {
                // select pic
                GalleryFinalUtils.openGalleryMuti(1, 20, this);
            } else if (viewId == R.id.chat_photo_iv) {
                // camera
                if (!checkPermission(Manifest.permission.CAMERA)) {
                    startRequestPermission(new String[]{Manifest.permission.CAMERA}, 1);
                } else {
                    this.mImageHandler.getPicFromCamera();
                }
            } else if (viewId == R.id.chat_input_et) {
                mPlusCb.setChecked(false);
            } else if (viewId == R.id.expressionBtn) {
                mPlusCb.setChecked(false);
                mEmojiPopWindow.toggle();
            } else {
                super.onClick(v);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window resizes above the soft keyboard so the input bar stays visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_chat);

        initParams();

        initView();

        initPopup();

        initViewModel();

        AppEventHub.getInstance().register(this, AppEvent.TYPE_CHAT_NEW,
                AppEvent.TYPE_CHAT_LOCAL,
                AppEvent.TYPE_USER_INFO_CHANGED,
                AppEvent.GROUP_INFO_CHANGED);

        // The popup was already built in initView, so this second setupEmojiPop call returns
        // without change.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupEmojiPop();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the registration made in onCreate.
        AppEventHub.getInstance().unregister(this);
    }

    @Override
    public void onExecuteFail(int taskType, Throwable error) {
        if (error != null) {
            error.printStackTrace();
        }

        switch (taskType) {
            case TASK_SEND_MSG:
                TransoException te = (TransoException) error;
                ChatMessage msg = (ChatMessage) te.getTag();
                setResendClick(msg);
                break;
            case TASK_UPLOAD_IMAGE:
            case TASK_UPLOAD_AUDIO:
                // The upload failed, so no message was sent for it.
                showToast("消息发送失败");
                break;
        }
        mHistoryLv.stopRefresh();
        hideLoading();
    }

    @Override
    public void onExecuteSuccess(int taskType, Object... data) {
        switch (taskType) {
            case TASK_SEND_MSG: // 发送消息成功更新界面
                if (data.length != 0) {
                    ChatMessage msg = (ChatMessage) data[0];
                    // An off-screen row is not found by its tag and gets no change.
                    View view = mHistoryLv.findViewWithTag(msg.objectId());
                    if (view != null) {
                        view.findViewById(R.id.sending).setVisibility(View.GONE);
                    }
                } else {
                    Log.w("Chat", "No chat message send.");
                }
                break;
            case TASK_INIT_HISTORY://初始化获取历史聊天记录
                // The adapter starts empty, so prepending the first page and selecting the count
                // shows the newest messages at the bottom.
                if (!mIsFirst) {
                    mIsFirst = true;
                    mHistoryLv.setPullRefreshEnable(true);
                }
                updateData((List<ChatMessage>) data[0]);
                mHistoryLv.setSelection(mAdapter.getCount());
                break;
            case TASK_QUERY_HISTORY:// 获取更多历史聊天
                // A null or missing page counts as no more history; the refresh indicator stops in
                // both branches.
                if (data == null || data.length == 0 || data[0] == null) {
                    showToast("没有更多消息记录");
                } else {
                    updateDataOrPromptEmpty((List<ChatMessage>) data[0], taskType);
                }
                mHistoryLv.stopRefresh();
                break;
            case TASK_UPLOAD_IMAGE:
                hideLoading();
                break;
            case TASK_RELOAD_HISTORY://加载聊天记录中的缩略图地大图
                List list = (List) data[0];
                // An empty reload keeps the current rows.
                if ( list.size() > 0) {
                    mAdapter.removeAll();
                    mAdapter.add(list);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case TASK_GET_CHAT_INFO:
                setTitleText((String) data[0]);
                break;
        }
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // Losing focus hides the keyboard for that view.
        if (!b) {
            ViewUtil.hideKeyboard(view);
        }
    }

    // GalleryFinal
    @Override
    public void onHandlerFailure(int reqCode, String errMsg)
    {
        switch ( reqCode ) {
            case 1:
                showToast(errMsg);
                break;
        }
    }

    // GalleryFinal
    @Override
    public void onHandlerSuccess(int reqCode, List<PhotoInfo> photoInfos) {
        // Picked gallery photos are uploaded together; an empty selection does nothing.
        switch ( reqCode ) {
            case 1:
                if(photoInfos != null && photoInfos.size() > 0) {
                    // 获取从图片库获取的图片
                    mViewModel.upLoadImages(photoInfos);
                }
                break;
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        mOpenChat = false;
    }

    @Override
    public void onRefresh() {
        // Pulling down loads older history with the same count of 10 used for the first page.
        mViewModel.retrieveChat(10);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (permissions.length == 0) {
            return;
        }

        switch (requestCode) {
            case 0: // audio
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showToast("已获取录音权限,请重新按住说话!");
                } else {
                    showToast("请打开录音权限");
                }
                break;
            case 1://camera
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.mImageHandler.getPicFromCamera();
                } else {
                    showToast("请打开相机权限");
                }
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The photo file saved in onSaveInstanceState is handed back so a camera result arriving
        // after recreation still finds its file.
        File file = (File) savedInstanceState.getSerializable("photo");
        if (file != null) {
            this.mImageHandler.setPhoto(file);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Marks existing messages read on each return to the foreground; mOpenChat then lets
        // onNewMessage mark new arrivals read.
        mViewModel.readMessage();

        mOpenChat = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mImageHandler != null) {
            File photo = this.mImageHandler.getPhoto();
            if ( photo != null) {
                outState.putSerializable("photo", photo);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStartExecuting(int taskType) {
        // Only image uploads show the loading indicator; it is hidden on TASK_UPLOAD_IMAGE success
        // or on any failure.
        switch (taskType) {
            case TASK_UPLOAD_IMAGE:
                showLoading();
                break;
        }
    }

    @Override
    protected void onStop() {
        // The emoji popup is closed before the activity stops; the push client unregistration for
        // "chat" swallows any exception.
        if (mEmojiPopWindow != null ){
            mEmojiPopWindow.dismiss();
        }
        super.onStop();

        try {
            TransoContext.getInstance().getPushClient().unregister("chat", this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // A touch starting outside the input's hit rectangle hides the keyboard; returning true
        // consumes the gesture.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int left = (int) motionEvent.getX();
                int top = (int) motionEvent.getY();
                Rect frame = new Rect();
                mInputEt.getHitRect(frame);

                if (!frame.contains(left, top)) {
                    ViewUtil.hideKeyboard(mInputEt);
                }
                break;
        }

        return true;
    }

    @Override
    public void rightImageClick(ImageView imageView) {
        // The right action bar image opens the chat info screen through the model.
        mViewModel.goWithChatInfo();
    }

    public void startRequestPermission(String[] permissions, int requestCode) {
        // The answer arrives in onRequestPermissionsResult with the same request code.
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    /**
     * Inflates the layout without a parent, so the popup's size comes only from setWidth and
     * setHeight in initPopup.
     */
    class RecordPopup extends PopupWindow {
        public void setContentView(@LayoutRes int layoutId) {
            super.setContentView(getLayoutInflater().inflate(layoutId, null));
        }
    }

    /**
     * Counts whole seconds held: each run adds one and reposts itself a second later on
     * mTimerHandler until removed. It is first posted one second after the press, so a release
     * within that first second leaves duration at 0.
     */
    class Timer implements Runnable {
        int duration;

        public void reset() {
            duration = 0;
        }

        @Override
        public void run() {
            duration ++;

            mTimerHandler.postDelayed(this, 1000);
        }
    }

    class TouchHandler implements View.OnTouchListener {
        /**
         * True only after a release within the cancel distance, meaning the recording is kept;
         * onActionCancel resets it.
         */
        boolean isNeedSend; //解决取消后续话题一直播
        float downY;
        /**
         * Set after the too-short warning, so the next press restores the normal recording prompt.
         */
        boolean needChangePrompt;

        Timer timer = new Timer();
        RecorderHandler recordHandler = new RecorderHandler(ChatActivity.this);

        /**
         * Also runs right after onActionUp through the switch fall-through. A cancelled release
         * leaves isNeedSend false, so this dismisses the popup and stops recording again; a kept
         * one skips the cleanup and only resets the flag.
         */
        private void onActionCancel(MotionEvent event, Button button ) {
            // 输入法弹出的时候,不会执行ACTION_UP中的recordHandler.stopRecord()
            // 如果recordHandler.stopRecord()没有执行,UI却变了,需要对UI进行复位
            if (!isNeedSend) {
                mPopup.dismiss();
                button.setBackgroundResource(R.drawable.bg_chat_audio_nor);
                button.setText("按住说话");
                button.setTypeface(Typeface.DEFAULT);
                mTimerHandler.removeCallbacks(timer);
                recordHandler.stopRecord();
            }

            // ACTION_UP 处理后也会执行到这里,复位发送标记
            isNeedSend = false;
        }

        private void onActionDown(MotionEvent event, Button button) {
            downY = event.getY();

            // The popup sits 180 dp above the bottom of the window, centred horizontally.
            int height = DimenUtil.dip2px(ChatActivity.this, 180);

            timer.reset();
            mTimerHandler.postDelayed(timer, 1000);

            // If startRecord throws, the timer is stopped again, so release sends nothing, and this
            // returns before the popup is shown and before the button changes to its pressed look.
            try {
                recordHandler.startRecord();
            } catch (Exception e) {
                mTimerHandler.removeCallbacks(timer);
                showToast("请打开录音权限");
                return;
            }

            if (needChangePrompt) {
                mPopupIVPrompt.setImageResource(R.drawable.ic_voice);
                mPopupTVPrompt.setText("手指上滑,取消发送");
                needChangePrompt = false;
            }

            mPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, height);
            button.setBackgroundResource(R.drawable.bg_chat_audio_pre);
            button.setText("松开结束");
            button.setTypeface(button.getTypeface(), Typeface.BOLD);
        }

        /**
         * Moving more than 80 dp from the press point in either direction shows the
         * release-to-cancel text. At a density of 2 that is 160 px, so a finger 200 px above the
         * press point gives an offset of -200 and shows it.
         */
        private void onActionMove(MotionEvent event) {
            float offset = event.getY() - downY;

            if (Math.abs(offset) > DimenUtil.dip2px(ChatActivity.this, 80)) {
                mPopupTVPrompt.setText("松开手指，取消发送");
            } else {
                mPopupTVPrompt.setText("手指上滑,取消发送");
            }
        }

        /**
         * Uses the same 80 dp limit as onActionMove to decide whether to keep the recording, then
         * always resets the button and stops recording. A kept recording under one second shows
         * the too-short warning for 500 ms; one of a second or more is uploaded with its file path
         * and whole-second duration.
         */
        private void onActionUp(MotionEvent event, Button button) {
            float offset = event.getY() - downY;

            //true 才使用当前数据
            if (Math.abs(offset) > DimenUtil.dip2px(ChatActivity.this, 80)) {
                isNeedSend = false;
            } else {
                isNeedSend = true;
            }
            button.setBackgroundResource(R.drawable.bg_chat_audio_nor);
            button.setText("按住说话");
            button.setTypeface(Typeface.DEFAULT);
            mTimerHandler.removeCallbacks(timer);
            recordHandler.stopRecord();

            // 小于一秒显示提示
            if (timer.duration < 1 && isNeedSend == true) {
                mPopupIVPrompt.setImageResource(R.drawable.ic_exclamation_mark);
                mPopupTVPrompt.setText("说话时间太短");
                needChangePrompt = true;

                ThreadExecutor.getInstance().executeOnUIDelay(new Runnable() {
                    @Override
                    public void run() {
                        isNeedSend = false;
                        mPopup.dismiss();
                    }
                }, 500);
            } else if (timer.duration >= 1 && isNeedSend == true) {
                // 上传音频,在解除滑动取消选择后
                mPopup.dismiss();
                mViewModel.upLoadAudio(recordHandler.getFilePath(), timer.duration);
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // 确保有权限
            if (!checkPermission(Manifest.permission.RECORD_AUDIO)) {

                showToast("申请录音权限...");

                startRequestPermission(new String[]{Manifest.permission.RECORD_AUDIO}, 0);

                return false;
            }

            Button button = (Button) view;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.d("ChatActivity", "MotionEvent.ACTION_DOWN");
                    onActionDown(event, button);
                    break;
                case MotionEvent.ACTION_MOVE:
                    Log.d("ChatActivity", "MotionEvent.ACTION_MOVE");
                    onActionMove(event);
                    break;
                // No break: ACTION_UP falls through to ACTION_CANCEL so onActionCancel resets the
                // send flag after every release.
                case MotionEvent.ACTION_UP:
                    Log.d("ChatActivity", "MotionEvent.ACTION_UP");
                    onActionUp(event, button);
                case MotionEvent.ACTION_CANCEL:
                    Log.d("ChatActivity", "MotionEvent.ACTION_CANCEL");
                    onActionCancel(event, button);
                    break;
            }

            return false;
        }
    }
}
