/*
 * Stores chat messages in a per-user SQLite table and drives sending through an abstract
 * transport. Each outgoing message is inserted as STATUS_SENDING before sendChatMessage runs, and
 * the wrapped callback then stores STATUS_SENT or STATUS_FAILED. MyChatMessage converts between
 * ChatMessage, cursor rows and ContentValues, while MyChatHistory pages through one conversation,
 * newest first, over the shared read handle. Rows are keyed by SQLite's implicit rowid, which is
 * copied into ChatMessage.rowId on insert and used by get, delete and updateMessage. A subclass
 * must supply sendChatMessage, the one abstract method.
 */
package com.dortera.transo.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dortera.transo.ICallback;
import com.dortera.transo.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class SqliteChatManager implements IChatManger {
    /**
     * The database file lives in FileUtil's file directory under the given name; SqliteChatManager
     * passes user + separator + user, so user u1 gets a file "u1/u1".
     */
    static class DatabaseHelper extends SQLiteOpenHelper {
        private static final String TAG = "DatabaseHelper";
        /**
         * Raising this calls onUpgrade, which only logs, so any schema change needs migration code
         * there.
         */
        private static final int VERSION = 1;

        public DatabaseHelper(Context context, String name) {
            this(context, name, VERSION);
        }

        public DatabaseHelper(Context context, String name, int version) {
            this(context, name, null, version);
        }

        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, makeDBName(context, name), factory, version);
        }

        private static String makeDBName(Context context, String name) {
            return FileUtil.getFileDir(context, File.separator).getAbsolutePath() + File.separator + name;
        }

        /**
         * No primary key is declared; rows are addressed by SQLite's implicit rowid, which the
         * columns array reads at position 9.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i(TAG, "create a Database");
            // 创建chat消息表
            db.execSQL("create table " + TABLE_NAME_CHATHISTORY
                    + "(id int,userfrom varchar(30),userto varchar(30),message varchar(1000),sentTimestamp int,flag int,scope varchar(50),tag varchar(1000),chatid varchar(30),status int,messageType varchar(30),link varchar(200) )");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i(TAG, "update a Database");
        }

    }

    /**
     * The type field only feeds getType; group and single histories both select rows by chatid
     * alone.
     */
    public static class MyChatHistory implements IChatHistory {
        private String id;
        private int type;
        private SQLiteDatabase db;
        private Cursor curosr;
        /**
         * Counts rows handed out since the cursor was last loaded; rewind resets it to 0.
         */
        private long index = 0;

        public MyChatHistory(String id, int type, SQLiteDatabase db) {
            this.id = id;
            this.type = type;
            this.db = db;

            loadCursor();
        }

        @Override
        public void close() {
            if (curosr != null) {
                curosr.close();
            }
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public int getIndex() {
            return (int) index;
        }

        @Override
        public int getType() {
            return type;
        }

        /**
         * Ordered newest first, so successive retrieve calls walk backwards in time.
         */
        protected void loadCursor() {
            curosr = db.query(TABLE_NAME_CHATHISTORY, columns, "chatid=?", new String[] { id }, null, null, "sentTimestamp desc");
        }

        /**
         * Returns up to count messages, fewer near the end: with 25 rows, three calls of
         * retrieve(10) give 10, 10 and 5 and leave index at 25, and later calls return an empty
         * list. A zero or negative count returns an empty list without moving the cursor.
         */
        @Override
        public List<ChatMessage> retrieve(int count) {
            List<ChatMessage> list = new ArrayList<ChatMessage>();
            for (int i = 0; i < count; i++) {
                if (!curosr.moveToNext()) {
                    break;
                }
                index += 1;
                MyChatMessage msg = MyChatMessage.readFromCurosr(curosr);
                list.add(msg.toChatMessage());
            }
            return list;
        }

        /**
         * Closes the old cursor before requerying so it is not leaked; the new cursor also sees
         * rows inserted since the last load.
         */
        @Override
        public void rewind() {
            if (curosr != null) {
                curosr.close();
            }

            index = 0;
            loadCursor();
        }
    }

    /**
     * Holds one table row, used to convert between ChatMessage and cursor rows or ContentValues.
     */
    static class MyChatMessage {
        private long rowid;
        long id;
        private String from;
        private String to;
        private String message;
        private long sentTimestamp;
        private int flag;
        private String scope;
        private String tag;
        private String chatId;
        private int status;
        private String messageType;
        private String link;
        public MyChatMessage() {
        }

        /**
         * The chatid column takes cid rather than cm.getChatId(), which lets putMessage store the
         * derived conversation id; rowid stays 0 because SQLite assigns it on insert.
         */
        public MyChatMessage(ChatMessage cm, String cid) {
            this.chatId = cid;
            this.id = cm.getId();
            this.from = cm.getFrom();
            this.to = cm.getTo();
            this.sentTimestamp = cm.getSentTimestamp();
            this.flag = cm.getFlag();
            this.scope = cm.getScope();
            this.tag = cm.getTag();
            this.message = cm.getMessage();
            this.status = cm.getStatus();
            this.messageType = cm.getMessageType();
            this.link = cm.getLink();
        }

        /**
         * Reads by position, so each index must match the columns array: rowid is read at 9, right
         * after chatid.
         */
        public static MyChatMessage readFromCurosr(Cursor curosr) {
            MyChatMessage cm = new MyChatMessage();
            cm.id = curosr.getLong(0);
            cm.from = curosr.getString(1);
            cm.to = curosr.getString(2);
            cm.message = curosr.getString(3);
            cm.sentTimestamp = curosr.getLong(4);
            cm.flag = curosr.getInt(5);
            cm.scope = curosr.getString(6);
            cm.tag = curosr.getString(7);
            cm.chatId = curosr.getString(8);
            cm.rowid = curosr.getLong(9);
            cm.status = curosr.getInt(10);
            cm.messageType = curosr.getString(11);
            cm.link = curosr.getString(12);
            return cm;
        }

        public String getChatId() {
            return chatId;
        }

        public int getFlag() {
            return flag;
        }

        public String getFrom() {
            return from;
        }

        public long getId() {
            return id;
        }

        public String getLink() {
            return link;
        }

        public String getMessage() {
            return message;
        }

        public String getMessageType() {
            return messageType;
        }

        public long getRowid() {
            return rowid;
        }

        public String getScope() {
            return scope;
        }

        public long getSentTimestamp() {
            return sentTimestamp;
        }

        public String getTag() {
            return tag;
        }

        public String getTo() {
            return to;
        }

        public void setChatId(String chatId) {
            this.chatId = chatId;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setMessageType(String messageType) {
            this.messageType = messageType;
        }

        public void setRowid(long rowid) {
            this.rowid = rowid;
        }

        public void setScope(String scope) {
            this.scope = scope;
        }

        public void setSentTimestamp(long sentTimestamp) {
            this.sentTimestamp = sentTimestamp;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setTo(String to) {
            this.to = to;
        }

        /**
         * The default Builder stamps TYPE_TEXT and the current time; timestamp(...) and
         * setMessageType then replace both with the stored values, while level 5 and the chat push
         * type remain.
         */
        public ChatMessage toChatMessage() {
            ChatMessage cm = new ChatMessage.Builder().scope(scope)
                    .from(from).to(to).timestamp(sentTimestamp)
                    .id(id).message(message).rowId(rowid).status(status).build();

            cm.setTag(tag);
            cm.setFlag(flag);
            cm.setChatId(chatId);
            cm.setMessageType(messageType);
            cm.setLink(link);
            return cm;
        }

        /**
         * Omits rowid so that SQLite assigns a new one on insert.
         */
        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("userfrom", from);
            values.put("userto", to);
            values.put("sentTimestamp", sentTimestamp);
            values.put("flag", flag);
            values.put("scope", scope);
            values.put("tag", tag);
            values.put("message", message);
            values.put("chatid", chatId);
            values.put("status", status);
            values.put("messageType", messageType);
            values.put("link", link);
            return values;
        }
        
        /**
         * Leaves out userfrom, userto, scope and chatid, so an update never moves a message to
         * another conversation or changes its parties.
         */
        public ContentValues toUpdateContentValues() {
            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("sentTimestamp", sentTimestamp);
            values.put("flag", flag);
            values.put("tag", tag);
            values.put("message", message);
            values.put("status", status);
            values.put("messageType", messageType);
            values.put("link", link);
            return values;
        }
    }

    private static final String SCOPE_USER = "user";
    DatabaseHelper dbHelper;
    public static final String TABLE_NAME_CHATHISTORY = "chathistory";
    static final String SQL_GET_MESSAGE_COUNT_ALL = "select count(rowid) from " + TABLE_NAME_CHATHISTORY + " where status = ?";

    static final String SQL_GET_MESSAGE_COUNT_SINGLE_CHAT = "select count(rowid) from " + TABLE_NAME_CHATHISTORY + " where chatid=? and status = ?";
    /**
     * This order fixes the positions read by MyChatMessage.readFromCurosr; any added or reordered
     * name must be matched there.
     */
    private static String[] columns = new String[] { 
        "id", 
        "userfrom" ,
        "userto" ,
        "message" ,
        "sentTimestamp" ,
        "flag" ,
        "scope" ,
        "tag" ,
        "chatid" ,
        "rowid" ,
        "status" ,
        "messageType",
        "link"
        };
    /**
     * Owner of this store; it names the database and identifies the other party in one-to-one
     * chats.
     */
    private String currentUser;

    private SQLiteDatabase readable, writable;

    /**
     * Opens the database at once, creating it on first use, so construction does disk I/O.
     */
    public SqliteChatManager(Context context, String user) {
        currentUser = user;

         dbHelper = new DatabaseHelper(context, user + File.separator + user);
        writable = dbHelper.getWritableDatabase();
        readable = dbHelper.getReadableDatabase();
    }

    /**
     * Returns the key stored in the chatid column. For scope "user" it is the other party: with
     * current user u1, both u1→u2 and u2→u1 map to u2. For any other scope, such as "group", it is
     * the recipient, which is the group id.
     */
    private String getChatMessageId(ChatMessage msg) {
        String scope = msg.getScope();
        if (SCOPE_USER.equals(scope)) {
            String from = msg.getFrom();
            if (currentUser.equals(from)) {
                return msg.getTo();
            }
            return from;
        } else {
            return msg.getTo();
        }
    }
    
    @Override
    public void clearAll() {
        // A null where clause deletes every row in the table.
        writable.delete(TABLE_NAME_CHATHISTORY, null, null);
    }

    @Override
    public void clearChat(String chatId) {
        writable.delete(TABLE_NAME_CHATHISTORY, "chatid=?", new String[] { chatId });
    }
    
    /**
     * Works the same as clearChat because group ids are kept in the same chatid column.
     */
    @Override
    public void clearGroupChat(String groupId) {
        writable.delete(TABLE_NAME_CHATHISTORY, "chatid=?", new String[] { groupId });
    }

    @Override
    public void delete(long chatMessageId) {
        // The argument is the table rowid (ChatMessage.rowId), not the message's id column.
        writable.delete(TABLE_NAME_CHATHISTORY, "rowid=?", new String[] { String.valueOf(chatMessageId) });
    }

    /**
     * Afterwards both database fields are null, so any later call that queries or writes throws
     * NullPointerException.
     */
    @Override
    public void dispose() {
        readable.close();
        writable.close();
        dbHelper.close();

        readable = null;
        writable = null;
    }

    /**
     * Wraps the caller's callback so the stored status is updated before the caller hears the
     * result. On failure, the original msg is passed as the request tag instead of the tag
     * received. On success, the feedback object is the one updated, so the status reaches the
     * table only when feedback carries a rowId of 0 or more.
     */
    protected void doSendMessage(final ChatMessage msg, final ICallback<ChatMessage> cb) {
        sendChatMessage(msg, new ICallback<ChatMessage>() {
            @Override
            public void onFailed(Throwable t, Object requestTag) {
                onMessageSentFailed(msg);
                cb.onFailed(t, msg);
            }

            @Override
            public void onSucceed(ChatMessage feedback) {
                onMessageSent(feedback);
                cb.onSucceed(feedback);
            }
        });
    }

    @Override
    public ChatMessage get(long rowid) {
        Cursor cur = readable.query(TABLE_NAME_CHATHISTORY, columns, "rowid=?", new String[] { String.valueOf(rowid) }, null, null, "sentTimestamp desc");

        // Returns null when no row has this rowid; the cursor is closed on both paths.
        if (!cur.moveToNext()) {
            cur.close();
            return null;
        }

        MyChatMessage myChatMessage = MyChatMessage.readFromCurosr(cur);
        ChatMessage msg = myChatMessage.toChatMessage();
        cur.close();
        return msg;
    }

    @Override
    public int getMessageCount(String uid, int status) {
        Cursor cur;
        if (uid != null) {
            cur = readable.rawQuery(SQL_GET_MESSAGE_COUNT_SINGLE_CHAT, new String[] { uid, String.valueOf(status) });
        } else {
            cur = readable.rawQuery(SQL_GET_MESSAGE_COUNT_ALL, new String[] { String.valueOf(status) });
        }
        int count = 0;
        if (cur.moveToFirst()) {
            count = cur.getInt(0);
        }
        cur.close();
        return count;
    }

    /**
     * One row per chatid, at most limit chats, ordered newest first by sentTimestamp.
     */
    @Override
    public List<ChatMessage> getRecentMessages(int limit) {
        // The correlated subquery keeps only rows whose sentTimestamp equals the newest in their
        // chat, and "is" rather than "=" lets rows with a null chatid match each other. Grouping
        // by chatid then reduces ties at the same timestamp to one row, and the limit is passed as
        // a string.
        String groupBy = "chatid";
        String selection = "sentTimestamp = (select max(h.sentTimestamp) from " + TABLE_NAME_CHATHISTORY + " h where h.chatid is " + TABLE_NAME_CHATHISTORY + ".chatid)";
        Cursor cur = readable.query(TABLE_NAME_CHATHISTORY, columns, selection, null, groupBy, null, "sentTimestamp desc", "" + limit);
        List<ChatMessage> list = new ArrayList<ChatMessage>();
        while (cur.moveToNext()) {
            list.add(MyChatMessage.readFromCurosr(cur).toChatMessage());
        }
        cur.close();
        return list;
    }

    /**
     * Stores STATUS_SENT for the given message; the table is left unchanged if the message has no
     * rowId.
     */
    protected void onMessageSent(ChatMessage msg) {
        update(msg, ChatMessage.STATUS_SENT);
    }

    protected void onMessageSentFailed(ChatMessage msg) {
        update(msg, ChatMessage.STATUS_FAILED);
    }

    // history type: 0 for group chats, 1 for single chats
    @Override
    public IChatHistory openGroupHistory(String groupId) {
        // Both histories read through the shared readable handle, and callers must close them to
        // release the cursor.
        return new MyChatHistory(groupId, 0, readable);
    }

    @Override
    public IChatHistory openHistory(String uid) {
        return new MyChatHistory(uid, 1, readable);
    }

    /**
     * Only inserts: a message that already has a rowId is left as it is, and updateMessage handles
     * edits. The new rowid is written back to msg.rowId; if the insert fails,
     * SQLiteDatabase.insert returns -1 and the message stays unstored.
     */
    @Override
    public void putMessage(ChatMessage msg) {
        boolean insert = msg.rowId < 0;
        if (!insert)
            return;
        // insert
        MyChatMessage writeChatMessage = new MyChatMessage(msg, getChatMessageId(msg));
        msg.rowId = writable.insert(TABLE_NAME_CHATHISTORY, null, writeChatMessage.toContentValues());
    }
    
    /**
     * Skips putMessage and leaves the status as it is, so the existing row is reused until the
     * send result arrives.
     */
    @Override
    public void resend(ChatMessage msg, ICallback<ChatMessage> cb) {
        doSendMessage(msg, cb);
    }

    /**
     * Subclasses deliver the message and must report the outcome through cb, since that is where
     * the stored status gets updated.
     */
    protected abstract void sendChatMessage(ChatMessage msg, ICallback<ChatMessage> cb);

    @Override
    public ChatMessage sendGroupMessage(String messageType, String msg, String gid, ICallback<ChatMessage> cb) {
        // Group scope makes getChatMessageId key the row by gid.
        ChatMessage cm = new ChatMessage.Builder(msg).group().type(messageType).to(gid).from(currentUser).build();
        sendMessage(cm, cb);
        return cm;
    }
    
    @Override
    public ChatMessage sendMessage(String messageType, String msg, String to, ICallback<ChatMessage> cb) {
        // User scope makes getChatMessageId key the row by the other party, here the recipient.
        ChatMessage cm = new ChatMessage.Builder(msg).user().type(messageType).to(to).from(currentUser).build();
        sendMessage(cm, cb);
        return cm;
    }

    @Override
    public void sendMessage(final ChatMessage msg, final ICallback<ChatMessage> cb) {
        // The status is set before insertion so the row is created as STATUS_SENDING; the send
        // result then updates that same row.
        msg.setStatus(ChatMessage.STATUS_SENDING);
        putMessage(msg);
        doSendMessage(msg, cb);
    }

    protected void update(ChatMessage cm, int status) {
        cm.setStatus(status);
        updateMessage(cm);
    }

    @Override
    public boolean updateMessage(ChatMessage cm) {
        // A message with rowId below 0 has not been stored and is rejected rather than inserted.
        if (cm.rowId < 0) {
            return false;
        }

        // The chat id passed here is never written, since toUpdateContentValues omits chatid.
        MyChatMessage writeChatMessage = new MyChatMessage(cm, cm.getChatId());

        int rst = writable.update(TABLE_NAME_CHATHISTORY, writeChatMessage.toUpdateContentValues(), "rowid = ?", new String[] { String.valueOf(cm.rowId) });
        return rst > 0;
    }

    @Override
    public int updateStatus(String chatId, int oldStatus, int newStatus) {
        // Changes status in bulk: updateStatus("u2", STATUS_RECEIVED, STATUS_READ) runs "status =
        // ? and chatid = ?" with params {"2", "u2"}, in the same order as the placeholders. A null
        // chatId applies the change to all chats. Returns the number of rows changed.
        ContentValues values = new ContentValues();
        values.put("status", newStatus);
        String where = "status = ?";
        String[] params;
        if (chatId != null) {
            where += " and chatid = ?";
            params = new String[] { String.valueOf(oldStatus),chatId };
        }else {
            params = new String[] { String.valueOf(oldStatus) };
        }
        return writable.update(TABLE_NAME_CHATHISTORY, values, where, params);
    }
}
