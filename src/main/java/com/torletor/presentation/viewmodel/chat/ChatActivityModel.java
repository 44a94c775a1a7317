/*
 * Backs one chat screen, either with a single user or with a group, chosen once at construction.
 * Outgoing messages are built here and handed to the Transo chat manager, then echoed at once as a
 * local app event. Send results come back through SendMsgCallback and are posted to the observer
 * on the UI thread under TASK_SEND_MSG. History is read in batches from an opened chat history,
 * sorted by sent time and delivered to the observer, and image sources found in it are kept for
 * the photo preview. Images and voice clips are uploaded first, and their message is sent only
 * from the upload's success callback.
 */
package com.torletor.presentation.viewmodel.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.dortera.transo.ICallback;
import com.dortera.transo.ThreadExecutor;
import com.dortera.transo.TransoContext;
import com.dortera.transo.TransoException;
import com.dortera.transo.chat.ChatMessage;
import com.dortera.transo.chat.IChatManger;
import com.dortera.transo.event.Event;
import com.dortera.transo.msg.Message;
import com.dortera.transo.msg.content.element.Audio;
import com.dortera.transo.msg.content.element.Element;
import com.dortera.transo.msg.content.element.Image;
import com.dortera.transo.msg.content.element.Text;
import com.torletor.SocialContext;
import com.torletor.data.bean.http.keys.HttpErrorCodeKeys;
import com.torletor.data.bean.user.BaseUser;
import com.torletor.data.qiniu.QiNiuCallback;
import com.torletor.data.qiniu.QiNiuFuture;
import com.torletor.data.qiniu.QiNiuHelper;
import com.torletor.data.qiniu.QiNiuToken;
import com.torletor.event.AppEvent;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.view.broadcast.BasePushMessageReceiver;
import com.torletor.presentation.viewmodel.BaseViewModel;
import com.torletor.presentation.viewmodel.ITaskObserver;
import com.torletor.utils.BitmapUtil;
import com.torletor.utils.FileUtil;
import com.torletor.utils.SocialChatManager;
import com.torletor.utils.SocialNavigator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatActivityModel extends BaseViewModel<ChatActivityModel.IChatObserver> implements Comparator<ChatMessage> {

    private IChatManger mChatManger;
    /**
     * History cursor for this conversation: initHistory rewinds it, each retrieve reads the next
     * batch from it, and destroy closes it.
     */
    private IChatManger.IChatHistory mChatHistory;
    private String myId;
    private String mWithId;
    private String mScope;
    /**
     * Image sources for the preview. saveToSourceList appends history batches at the end and
     * addSourcePath inserts at index 0, while getPreviewData reads the list back to front.
     */
    private List<String> mSourcePaths;

    /**
     * The scope must be exactly "group" or "user". Any other value, null included, throws, so
     * every other method sees only those two scopes.
     */
    public ChatActivityModel(IChatObserver observer, String withId, String scope) {
        super(observer);
        mChatManger = TransoContext.getInstance().getChatManager();

        if ("group".equals(scope)) {
            mChatHistory = mChatManger.openGroupHistory(withId);
        } else if ("user".equals(scope)) {
            mChatHistory = mChatManger.openHistory(withId);
        } else {
            throw new UnsupportedOperationException("chat scope is not null or empty");
        }
        myId = SocialContext.getInstance().getCurrentUserId();
        mWithId = withId;
        mScope = scope;
        mSourcePaths = new ArrayList<>();
    }

    /**
     * Builds an outgoing message from the current user to mWithId in this model's scope. Callers
     * pass encoded element content and a type string.
     */
    private ChatMessage builder(String message, String type) {
        return new ChatMessage.Builder()
                .message(message)
                .scope(mScope)
                .type(type)
                .to(mWithId)
                .from(myId)
                .build();
    }

    /**
     * Reads up to count messages on the calling thread, records their image sources and sorts them
     * oldest first. It then posts the list to the observer on the UI thread under the given task
     * code. With no history open, the observer gets an empty list.
     */
    private void retrieve(int count, int task) {
        List<ChatMessage> chatMessages;
        if (mChatHistory != null) {
            // 有些消息是txt message中，但解析得到的类型为img
            chatMessages = mChatHistory.retrieve(count);
            saveToSourceList(chatMessages);
            Collections.sort(chatMessages, this);
        } else {
            chatMessages = new ArrayList<ChatMessage>();
        }
        final List<ChatMessage> refChatMessages = chatMessages;
        final int refTask = task;
        ThreadExecutor.getInstance().executeOnUIDelay(new Runnable() {
            @Override
            public void run() {
                mObserver.onExecuteSuccess(refTask, refChatMessages);
            }
        }, 0L);
    }

    /**
     * Parses one message's content and inserts each image source at index 0. Because
     * getPreviewData reads the list back to front, these entries come last in the preview.
     */
    public void addSourcePath(String msg) {
        List<Element> elements = Message.parseContent(msg);
        for (Element e : elements) {
            switch (e.Type) {
                case "img":
                    mSourcePaths.add(0, e.getSource());
            }
        }
    }

    /**
     * Orders messages by sent timestamp, ascending: 100 against 200 gives -1 and equal stamps give
     * 0. Collections.sort is stable, so messages sharing a timestamp keep their retrieved order.
     */
    @Override
    public int compare(ChatMessage lhs, ChatMessage rhs) {
        return lhs.getSentTimestamp() < rhs.getSentTimestamp() ? -1 : (lhs.getSentTimestamp() == rhs.getSentTimestamp() ? 0 : 1);
    }

    @Override
    public void destroy() {
        mChatHistory.close();
    }

    /**
     * Returns null when no sources are known. Otherwise it returns a two-element array: the
     * sources as PhotoInfo in reverse order, and the position of url in that list. Example:
     * sources [a, b, c] with url a give list [c, b, a] and index 2. A url stored twice yields its
     * highest index, and an unknown url yields 0. url must not be null.
     */
    public Object[] getPreviewData(String url) {
        if (mSourcePaths == null || mSourcePaths.size() == 0) {
            return null;
        }
        Object[] objects = new Object[2];
        int size = mSourcePaths.size();
        int index = 0;
        List<PhotoInfo> list = new ArrayList<>(mSourcePaths.size());
        for (int i = size - 1; i >= 0; i--) {
            if (url.equals(mSourcePaths.get(i))) {
                index = size - 1 - i;
            }
            list.add(new PhotoInfo(mSourcePaths.get(i)));
        }
        objects[0] = list;
        objects[1] = index;
        return objects;
    }

    public String getWithChatId() {
        return mWithId;
    }

    public void goUserHome(String id) {
        SocialNavigator.getInstance().goUserHome(mObserver.getViewContext(), id);
    }

    /**
     * A one-to-one chat opens the partner's home. For a group, BaseUser splits mWithId into a
     * scope and an id, and only the "team" scope is supported; anything else throws.
     */
    public void goWithChatInfo() {
        //enter chat information activity
        if ("user".equals(mScope)) {
            SocialNavigator.getInstance().goUserHome(mObserver.getViewContext(), mWithId);
        } else if ("group".equals(mScope)) {
            // 目前只兼容team类型
            String scope = BaseUser.resolveScope(mWithId);
            String id = BaseUser.resolveScopeId(mWithId);
            if (TextUtils.equals(scope, "team")) {
                SocialNavigator.getInstance().goGroupDetail(mObserver.getViewContext(), id);
            } else {
                throw new UnsupportedOperationException("Unknown group id: " + mWithId);
            }
        }
    }

    /**
     * Rewinds the cursor before reading, unlike retrieveChat, which continues from wherever the
     * previous read stopped.
     */
    public void initHistory(int count) {
        if (mChatHistory != null) {
            mChatHistory.rewind();
        }
        retrieve(count, IChatObserver.TASK_INIT_HISTORY);
    }

    public void readMessage() {
        BasePushMessageReceiver.cancelNotification();
        SocialChatManager.getInstance().readMsgByChatId(mWithId);
    }

    /**
     * Sets the status to sending before handing the message back to the chat manager, and
     * broadcasts it locally with that status. The outcome arrives through SendMsgCallback.
     */
    public void resend(ChatMessage chatMessage) {
        // resend message
        chatMessage.setStatus(ChatMessage.STATUS_SENDING);
        mChatManger.resend(chatMessage, new SendMsgCallback());
        sendLocalMsg(chatMessage);
    }

    public void retrieveChat(int count) {
        //pagination retrieve history message
        retrieve(count, IChatObserver.TASK_QUERY_HISTORY);
    }

    /**
     * Appends the source of each image element found in each message's parsed content. Messages
     * whose content parses to null are skipped, and a null list does nothing.
     */
    public void saveToSourceList(List<ChatMessage> chatMessages) {
        if (chatMessages == null) {
            return;
        }
        for (ChatMessage chatMessage : chatMessages) {
            List<Element> elements = Message.parseContent(chatMessage.getMessage());
            if (elements == null) {
                continue;
            }
            for (Element e : elements) {
                switch (e.Type) {
                    case "img":
                        if (mSourcePaths == null) {
                            mSourcePaths = new ArrayList<>();
                        }
                        String source = e.getSource();
                        mSourcePaths.add(source);
                        break;
                    default:
                        break;
                }

            }
        }
    }

    /**
     * Dispatches the message as a TYPE_CHAT_LOCAL event with the message parcelled under
     * "new_message". Every send path calls this right after handing the message to the chat
     * manager.
     */
    public void sendLocalMsg(ChatMessage msg) {
        Event event = new Event(AppEvent.TYPE_CHAT_LOCAL);
        Bundle bundle = new Bundle();
        bundle.putParcelable("new_message", msg);
        event.setExtra(bundle);
        AppEventHub.getInstance().dispatch(event);
    }

    /**
     * Does nothing when the path is empty. upLoadImages calls this only after replacing the path
     * with the uploaded uri. As with text and voice, the type is "txt" and the element kind lives
     * inside the content.
     */
    public void sendPicMsg(final PhotoInfo info) {
        if (!TextUtils.isEmpty(info.getPhotoPath())) {

            Image image = new Image(info.getPhotoPath());
            image.setWidth(info.getWidth());
            image.setHeight(info.getHeight());
            ChatMessage chatMessage = builder(image.toMessage(), "txt");
            mChatManger.sendMessage(chatMessage, new SendMsgCallback());
            sendLocalMsg(chatMessage);
        }
    }

    public void sendTextMsg(String message) {
        if (!TextUtils.isEmpty(message)) {

            ChatMessage chatMessage = builder(new Text(message).toMessage(), "txt");
            mChatManger.sendMessage(chatMessage, new SendMsgCallback());
            Log.d("sendTextMsg", chatMessage.objectId() + "");
            sendLocalMsg(chatMessage);
        }
    }

    /**
     * url is the uploaded clip's address, as passed from upLoadAudio's success callback.
     */
    public void sendVoiceMsg(String url, int duration) {
        Audio audio = new Audio(url);
        audio.setDuration(duration);
        ChatMessage msg = builder(audio.toMessage(), "txt");
        mChatManger.sendMessage(msg, new SendMsgCallback());
        sendLocalMsg(msg);
    }

    @Override
    public void stop() {

    }

    /**
     * The voice message is sent only once the upload succeeds, using the upload result as its url.
     * On failure nothing is sent and the observer is told under TASK_UPLOAD_AUDIO.
     */
    public void upLoadAudio(final String voicePath, final int dur) {
        //upLoad audio to QiNiu cloud
        QiNiuFuture<String> uploadFuture;
        // Each clip gets a fresh UUID file name, a token fetched by name and the media base url.
        // Both callbacks are attached to the returned future.
        uploadFuture = QiNiuHelper.uploadFile(voicePath,
                FileUtil.getUUIDFileName(),
                QiNiuToken.getToken("pelvovio-media"),
                "http://media.socialapp.example/");
        uploadFuture.onSuccess(new QiNiuCallback<String>() {
            @Override
            public QiNiuFuture<String> call(QiNiuFuture<String> callback) {
                sendVoiceMsg(callback.getResult(),dur);
                return callback;
            }
        });
        uploadFuture.onFailure(new QiNiuCallback<String>() {
            @Override
            public QiNiuFuture<String> call(QiNiuFuture<String> callback) {
                uploadFailed(IChatObserver.TASK_UPLOAD_AUDIO, callback.cause());
                return callback;
            }
        });
    }

    public void upLoadImage(final PhotoInfo photoInfo) {
        //upLoad image to QiNiu cloud
        List<PhotoInfo> photoInfos = new ArrayList<PhotoInfo>(1);
        photoInfos.add(photoInfo);
        upLoadImages(photoInfos);
    }

    /**
     * One token is fetched for the whole batch, and each photo is scheduled as its own upload.
     * Each photo therefore succeeds or fails alone, and its message is sent when its own upload
     * completes.
     */
    public void upLoadImages(List<PhotoInfo> photoInfos) {
        final String token = QiNiuToken.getToken("pelvovio");
        for (final PhotoInfo info : photoInfos) {
            TransoContext.getInstance().getScheduler().scheduleOnce(new Runnable() {
                @Override
                public void run() {
                    QiNiuFuture<String> uploadFuture;
                    try {
                        uploadFuture = QiNiuHelper.uploadImage(info.getPhotoPath(),
                                token,
                                "http://img.socialapp.example/");
                    } catch (IOException e) {
                        e.printStackTrace();
                        uploadFailed(IChatObserver.TASK_UPLOAD_IMAGE, e);
                        return;
                    }
                    uploadFuture.onSuccess(new QiNiuCallback<String>() {
                        @Override
                        public QiNiuFuture<String> call(QiNiuFuture<String> callback) {
                            String uri = callback.getResult();
                            // Measures the local file before setPhotoPath swaps in the uploaded
                            // uri. In the reverse order, the remote uri would be measured instead.
                            int[] size = BitmapUtil.computeSizeByUrl(info.getPhotoPath());
                            info.setWidth(size[0]);
                            info.setHeight(size[1]);
                            info.setPhotoPath(uri);
                            sendPicMsg(info);
                            return callback;
                        }
                    });
                    uploadFuture.onFailure(new QiNiuCallback<String>() {
                        @Override
                        public QiNiuFuture<String> call(QiNiuFuture<String> callback) {
                            uploadFailed(IChatObserver.TASK_UPLOAD_IMAGE, callback.cause());
                            return callback;
                        }
                    });
                }
            }, 0L);
        }
    }

    /**
     * Tells the observer on the UI thread that an upload failed, so its message is not sent.
     */
    private void uploadFailed(final int task, final Throwable error) {
        ThreadExecutor.getInstance().executeOnUI(new Runnable() {
            @Override
            public void run() {
                mObserver.onExecuteFail(task, error);
            }
        });
    }

    /**
     * Posts both outcomes to the UI thread under TASK_SEND_MSG. On failure, an error that is not a
     * TransoException is wrapped in one with CODE_FAIL_MSG, and the tag given by the chat manager
     * is attached to it.
     */
    private class SendMsgCallback implements ICallback<ChatMessage> {

        @Override
        public void onFailed(final Throwable error, final Object tag) {
            ThreadExecutor.getInstance().executeOnUI(new Runnable() {
                @Override
                public void run() {
                    TransoException transoException;
                    if (!(error instanceof TransoException)) {
                        transoException = new TransoException(HttpErrorCodeKeys.CODE_FAIL_MSG, "消息发送失败", error);
                    } else {
                        transoException = (TransoException) error;
                    }
                    transoException.setTag(tag);
                    mObserver.onExecuteFail(IChatObserver.TASK_SEND_MSG, transoException);
                }
            });
        }

        @Override
        public void onSucceed(final ChatMessage result) {
            ThreadExecutor.getInstance().executeOnUI(new Runnable() {
                @Override
                public void run() {
                    mObserver.onExecuteSuccess(IChatObserver.TASK_SEND_MSG, result);
                }
            });
        }

    }

    /**
     * Task codes passed to onExecuteSuccess and onExecuteFail. This class itself uses only
     * SEND_MSG, INIT_HISTORY, QUERY_HISTORY, and UPLOAD_IMAGE and UPLOAD_AUDIO for failures.
     */
    public interface IChatObserver extends ITaskObserver {
        int TASK_NEW_MSG = 1;
        int TASK_SEND_MSG = 2;
        int TASK_INIT_HISTORY = 3;
        int TASK_QUERY_HISTORY = 4;
        int TASK_UPLOAD_IMAGE = 5;
        int TASK_RELOAD_HISTORY = 6;
        int TASK_GET_CHAT_INFO = 7;
        int TASK_UPLOAD_AUDIO = 8;
    }
}
