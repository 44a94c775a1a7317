/*
 * Push message model whose typed fields mirror entries in a backing HZHData map under the KEY_*
 * names. Fields are filled from the map by readFromHZHData whenever a map comes in, from a
 * constructor, a Parcel or an IInput. They are written back into the map by encapsulateData each
 * time getData runs, so parceling and write send current field values plus any extra keys in the
 * map. Builder creates messages stamped with the current time and level 5.
 */
package com.dortera.transo;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnevan.ICoder;
import com.telnevan.IInput;
import com.telnevan.IOutput;
import com.dortera.transo.model.HZHData;

import java.io.IOException;

public class PushMessage implements IAndroidCoder {
    public static final String KEY_ID = "pushId";
    public static final String KEY_FROM = "from";
    public static final String KEY_TO = "to";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_FLAG = "flag";
    public static final String KEY_SCOPE = "scope";
    public static final String KEY_TYPE ="type";
    public static final String KEY_LEVEL = "level";
    public static final String KEY_MESSAGETYPE = "messageType";
    public static final String KEY_LINK = "link";

    private long id;
    private String type;
    private String from;
    private String to;
    private String message;
    private long sentTimestamp;
    private int flag;
    private String scope;
    private int level;
    private String messageType;
    private String link;

    /**
     * Backing map; may hold extra keys beyond the listed ones, which ride along on parceling and
     * write.
     */
    protected HZHData underlyingData;

    public PushMessage(){
        underlyingData = new HZHData();
    }

    /**
     * Used by CREATOR; the map is read from the parcel as a nested Parcelable using HZHData's
     * class loader.
     */
    public PushMessage(Parcel source){
        readFromParcel(source);
    }

    /**
     * Keeps the given map itself, not a copy, so later getData calls write field values into it.
     */
    public PushMessage(HZHData data){
        this.underlyingData = data;
        readFromHZHData(this.underlyingData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Goes through getData so the parcel carries the current field values rather than whatever
        // the map last held.
        dest.writeParcelable(getData(),flags);
    }

    protected void encapsulateData(){
        // Overwrites each listed key with its field value, so a value put directly into the map
        // under one of these keys is replaced.
        this.underlyingData.put(KEY_ID, getId());
        this.underlyingData.put(KEY_FROM, getFrom());
        this.underlyingData.put(KEY_TO, getTo());
        this.underlyingData.put(KEY_MESSAGE, getMessage());
        this.underlyingData.put(KEY_TIMESTAMP, getSentTimestamp());
        this.underlyingData.put(KEY_FLAG,getFlag());
        this.underlyingData.put(KEY_SCOPE,getScope());
        this.underlyingData.put(KEY_TYPE,getType());
        this.underlyingData.put(KEY_LEVEL,getLevel());
        this.underlyingData.put(KEY_MESSAGETYPE,getMessageType());
        this.underlyingData.put(KEY_LINK,getLink());
    }

    public HZHData getData(){
        encapsulateData();
        return this.underlyingData;
    }

    public int getFlag() {
        return flag;
    }

    public String getFrom() {
        return from;
    }

    @Override
    public int getHZHType() {
        return 16777216;
    }

    public long getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public String getLink() {return link;}

    public String getMessage() {
        return message;
    }

    public String getMessageType(){return messageType;}

    public String getScope() {
        return scope;
    }

    public long getSentTimestamp() {
        return sentTimestamp;
    }

    public String getTo() {
        return to;
    }

    public String getType() {
        return type;
    }

    public HZHData getUnderlyingData() {
        return underlyingData;
    }

    @Override
    public long objectId() {
        return this.getId();
    }

    public void putExtra(HZHData extra){
        // Merges extra entries into the map; entries under listed keys are overwritten by the next
        // getData, and the typed fields are not updated.
        this.underlyingData.putAll(extra);
    }

    @Override
    public void read(IInput input) throws IOException {
        // Replaces the map with the object read and refreshes every typed field from it.
        this.underlyingData = (HZHData) input.readObject();
        readFromHZHData(this.underlyingData);
    }

    public void readFromHZHData(HZHData data){
        // Each listed key is read into its field; what the getters give for a missing key depends
        // on HZHData.
        setId(data.getLong(KEY_ID));
        setFrom(data.getString(KEY_FROM));
        setTo(data.getString(KEY_TO));
        setMessage(data.getString(KEY_MESSAGE));
        setSentTimestamp(data.getLong(KEY_TIMESTAMP));
        setFlag(data.getInt(KEY_FLAG));
        setScope(data.getString(KEY_SCOPE));
        setType(data.getString(KEY_TYPE));
        setLevel(data.getInt(KEY_LEVEL));
        setMessageType(data.getString(KEY_MESSAGETYPE));
        setLink(data.getString(KEY_LINK));
    }

    protected void readFromParcel(Parcel from){
        this.underlyingData = from.readParcelable(HZHData.class.getClassLoader());
        readFromHZHData(this.underlyingData);
    }

    public void setData(HZHData data){
        // Copies entries into the existing map instead of adopting the given one, and skips the
        // same instance, since clearing it first would empty the source too. Typed fields are not
        // refreshed here, and the next getData overwrites the listed keys from them.
        if(this.underlyingData!=data){
            this.underlyingData.clear();
            this.underlyingData.putAll(data);
        }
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

    public void setLevel(int level) {this.level = level;}

    public void setLink(String link){this.link = link;}

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageType(String messageType){this.messageType = messageType;}

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setSentTimestamp(long sentTimestamp) {
        this.sentTimestamp = sentTimestamp;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "PushMessage{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", from='" + from + '\'' +
                ", to='" + to + '\'' +
                ", message='" + message + '\'' +
                ", sentTimestamp=" + sentTimestamp +
                ", flag=" + flag +
                ", scope='" + scope + '\'' +
                ", level="+level +
                ", messageType='"+messageType + '\'' +
                '}';
    }

    @Override
    public void write(IOutput output) throws IOException {
        // Writes the type number first, then the map after encapsulateData has run.
        output.write(this.getHZHType());
        output.write(this.getData());
    }

    public static final Parcelable.Creator<PushMessage> CREATOR = new Parcelable.Creator<PushMessage>(){
        @Override
        public PushMessage createFromParcel(Parcel source) {

            return new PushMessage(source);
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };

    /**
     * build returns the same instance each time, so builder calls made after build still change
     * that message.
     */
    public static class Builder{
        private PushMessage msg;

        public Builder(){
            // Message and type start null.
            this(null,null);
        }

        public Builder(String msg,String type){
            this.msg = new PushMessage();
            // Defaults: the sent time is now in milliseconds and the level is 5; the builder has
            // no method for level or messageType.
            this.msg.setSentTimestamp(System.currentTimeMillis());
            this.msg.setLevel(5);
            this.msg.setMessage(msg);
            this.msg.setType(type);
        }

        public PushMessage build(){
            return this.msg;
        }

        public Builder flag(int flag){
            this.msg.setFlag(flag);
            return this;
        }

        public Builder from(String from){
            this.msg.setFrom(from);
            return this;
        }

        public Builder id(long id){
            this.msg.setId(id);
            return this;
        }

        public Builder message(String msg){
            this.msg.setMessage(msg);
            return this;
        }

        public Builder scope(String scope){
            this.msg.setScope(scope);
            return this;
        }

        public Builder timestamp(long timestamp){
            this.msg.setSentTimestamp(timestamp);
            return this;
        }

        public Builder to(String to){
            this.msg.setTo(to);
            return this;
        }

        public Builder type(String type){
            this.msg.setType(type);
            return this;
        }

        public Builder link(String link){
            this.msg.setLink(link);
            return this;
        }
    }

    @Override
    public ICoder clone() {
        // Clones the map as it stands, without running encapsulateData, and fills the copy's
        // fields from that clone; field changes not yet written to the map are not carried over.
        HZHData copy = (HZHData) this.underlyingData.clone();
        return new PushMessage(copy);
    }
}
