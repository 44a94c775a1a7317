/*
 * One piece of message content as a fixed type string plus its raw source text. It can be passed
 * as an Android parcel or by Java serialization. Subclasses fix the type string, parsers build
 * them from nodes, and rendering back to text is handed to Node.
 */
package com.dortera.transo.msg.content.element;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortera.transo.msg.content.Constants;
import com.dortera.transo.msg.content.Node;

import java.io.Serializable;
import java.util.Map;

/**
 * 通信内容源
 */
public class Element implements Constants, Parcelable, Serializable {

    public final String Type; // Element 数据类型
    private String mSource;

    /**
     * Reads the fields in the order writeToParcel writes them, Type first and then source;
     * changing one order without the other swaps the two strings.
     */
    protected Element(Parcel in) {
        Type = in.readString();
        mSource = in.readString();
    }

    public Element(String type, String source) {
        Type = type;
        this.mSource = source;
    }

    /**
     * A base element carries no parameters and returns null; Unknown overrides this.
     */
    public Map<String, Object> getParamsMap() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Type);
        dest.writeString(mSource);
    }

    /**
     * 获取当前 element 原始源码
     *
     * @return element源码
     */
    public String getSource() {
        return mSource;
    }

    public String toMessage() {
        return Node.convertToNodeString(this,false);
    }

    @Override
    public String toString() {
        return Node.convertToNodeString(this,false);
    }

    public static final Creator<Element> CREATOR = new Creator<Element>() {
        @Override
        public Element createFromParcel(Parcel in) {
            return new Element(in);
        }

        @Override
        public Element[] newArray(int size) {
            return new Element[size];
        }
    };


}
