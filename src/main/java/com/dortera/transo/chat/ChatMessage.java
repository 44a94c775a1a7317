/*
 * Represents a chat message as a push message of type PUSH_TYPE_CHAT. It adds a chat id, a tag, a
 * delivery status and a local database row id. Builder creates a text message stamped with the
 * current time, and callers can override its fields before build hands the instance out. Tag and
 * chat id travel in the underlying HZHData under KEY_TAG and KEY_CHATID: encapsulateData writes
 * them and readFromHZHData reads them back. rowId and status are not written to the data by this
 * class. Instances can also be made from a Parcel through CREATOR, or from another PushMessage's
 * data.
 */
package com.dortera.transo.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnevan.ICoder;
import com.telnevan.IOutput;
import com.dortera.transo.PushMessage;
import com.dortera.transo.model.HZHData;

import java.io.IOException;

public class ChatMessage extends PushMessage {
    /**
     * build returns the same instance the builder has been filling, so later builder calls still
     * change a message that was already handed out; use a new Builder for each message.
     */
    public static class Builder {
        private ChatMessage message;
        /**
         * Leaves the message text null until message(...) is called.
         */
        public Builder() {
            this(null);
        }

        /**
         * Sets defaults of type TYPE_TEXT, sent time now, level 5 and push type PUSH_TYPE_CHAT;
         * the methods below can replace type and time, but not level or push type.
         */
        public Builder(String msg) {
            message = new ChatMessage();
            message.setMessageType(TYPE_TEXT);
            message.setSentTimestamp(System.currentTimeMillis());
            message.setLevel(5);
            message.setType(PUSH_TYPE_CHAT);
            message.setMessage(msg);
        }
        
        /**
         * Scope "user" is the value SqliteChatManager checks to key a one-to-one chat by the other
         * party.
         */
        public Builder user() {
            return scope("user");
        }

        public Builder chatId(String chatId) {
            message.setChatId(chatId);
            return this;
        }
        
        public ChatMessage.Builder group() {
            return scope("group");
        }

        public ChatMessage.Builder scope(String scope) {
            message.setScope(scope);
            return this;
        }
        
        public ChatMessage.Builder from(String from) {
            message.setFrom(from);
            return this;
        }
        
        public ChatMessage.Builder to(String to) {
            message.setTo(to);
            return this;
        }
        
        /**
         * Writes the package-private field directly; -1, the field default, means the message is
         * not yet stored in the database.
         */
        public ChatMessage.Builder rowId(long rowId) {
            message.rowId = rowId;
            return this;
        }

        public ChatMessage.Builder message(String message) {
            this.message.setMessage(message);
            return this;
        }

        public ChatMessage.Builder type(String type) {
            message.setMessageType(type);
            return this;
        }

        public ChatMessage.Builder timestamp(long timestamp) {
            message.setSentTimestamp(timestamp);
            return this;
        }
        
        public ChatMessage.Builder status(int status) {
            message.status = status;
            return this;
        }
        public ChatMessage.Builder tag(String tag) {
            message.setTag(tag);
            return this;
        }
        
        public ChatMessage.Builder id(long id) {
            message.setId(id);
            return this;
        }
        
        public ChatMessage build() {
            return message;
        }
    }
    
    /**
     * Non-negative values follow a message after it is sent; the two negative ones mark failed and
     * draft messages.
     */
    public static final int STATUS_SENDING = 0;
    public static final int STATUS_SENT = 1;
    public static final int STATUS_RECEIVED = 2;
    public static final int STATUS_READ = 3;
    public static final int STATUS_REVOKED = 4;
    public static final int STATUS_FAILED = -1;
    public static final int STATUS_DRAFT = -2;
    
    public static final String TYPE_TEXT = "txt";
    public static final String TYPE_HTML = "html";
    public static final String TYPE_IMAGE = "img";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_SYSTEM_NOTICE = "notice";
    public static final String TYPE_CONTROL = "ctl";
    public static final String KEY_TAG = "tag";
    public static final String KEY_CHATID = "chatId";
    public static final String PUSH_TYPE_CHAT = "chat";
    /**
     * Unmarshals through the Parcel constructor, as Parcelable requires.
     */
    public static final Parcelable.Creator<ChatMessage> CREATOR = new Parcelable.Creator<ChatMessage>() {
        @Override
        public ChatMessage createFromParcel(Parcel source) {
            return new ChatMessage(source);
        }

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };
    public ChatMessage() {
    }

    /**
     * Keeps the given object as the backing data, then copies its fields, including tag and chat
     * id, into this instance.
     */
    public ChatMessage(HZHData underlyingData) {
        this.underlyingData = underlyingData;
        readFromHZHData(underlyingData);
    }

    public static ChatMessage fromPushMessage(PushMessage pm) {
        return new ChatMessage(pm);
    }

    /**
     * Calling equals on the constant makes a null type return false instead of throwing.
     */
    public static boolean isChatMessage(PushMessage pm) {
        return PUSH_TYPE_CHAT.equals(pm.getType());
    }

    /**
     * The copy is rebuilt from a clone of getData(), so rowId, which is never read from the data,
     * starts at -1 in the copy.
     */
    @Override
    public ICoder clone() {
        HZHData data = (HZHData) getData().clone();
        return new ChatMessage(data);
    }

    /**
     * Shares pm's underlying data object rather than copying it, so changes through either message
     * reach the same data.
     */
    protected ChatMessage(PushMessage pm) {
        this(pm.getUnderlyingData());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The superclass step runs first, then tag and chat id are added so a later readFromHZHData
     * can restore them.
     */
    @Override
    protected void encapsulateData() {
        super.encapsulateData();
        underlyingData.put(KEY_TAG, getTag());
        underlyingData.put(KEY_CHATID, getChatId());
    }

    public String getChatId() {
        return chatId;
    }


    @Override
    public int getHZHType() {
        return 16777217;
    }

    public int getStatus() {
        return status;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Stays -1 until SqliteChatManager.putMessage stores the message and assigns its row id.
     */
    @Override
    public long objectId() {
        return rowId;
    }

    @Override
    public void readFromHZHData(HZHData data) {
        super.readFromHZHData(data);
        setTag(data.getString(KEY_TAG));
        setChatId(data.getString(KEY_CHATID));
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        return "ChatMessage{" +
                "rowId=" + rowId +
                ", tag='" + tag + '\'' +
                ", chatId='" + chatId + '\'' +
                ", status=" + status +
                "} " + super.toString();
    }

    /**
     * The type code precedes the data, and a reader has to consume them in that order.
     */
    @Override
    public void write(IOutput out) throws IOException {
        out.write(getHZHType());
        out.write(getData());
    }

    private String chatId;
    /**
     * Package-private so the Builder and SqliteChatManager can set it; -1 means not stored.
     */
    long rowId = -1;
    private String tag;
    private int status = STATUS_SENDING;

    /**
     * Fields are restored by readFromParcel, which this class does not override.
     */
    public ChatMessage(Parcel in) {
        readFromParcel(in);
    }
}
