/*
 * A User whose getters ignore its stored fields and always report id NONE, nickname -- and a null
 * avatar, shared through a lazily built singleton. BaseUser.equals compares class, type and getId,
 * so any two EmptyUser objects with the same type are equal.
 */
package com.torletor.data.bean.user;

import android.os.Parcel;
import android.os.Parcelable;

public class EmptyUser extends User {

    public static final Parcelable.Creator<EmptyUser> CREATOR = new Parcelable.Creator<EmptyUser>() {
        @Override
        public EmptyUser createFromParcel(Parcel source) {
            return new EmptyUser(source);
        }

        @Override
        public EmptyUser[] newArray(int size) {
            return new EmptyUser[size];
        }
    };
    public static EmptyUser INSTANCE;

    /**
     * Double-checked locking: the lock is only taken while INSTANCE is still null, so later calls
     * return the existing object directly.
     */
    public static EmptyUser getInstance() {
        if (INSTANCE == null) {
            synchronized (EmptyUser.class) {
                if (INSTANCE == null) {
                    INSTANCE = new EmptyUser();
                }
            }
        }
        return INSTANCE;
    }

    public EmptyUser() {
    }

    protected EmptyUser(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getAvatar() {
        return null;
    }

    @Override
    public String getId() {
        return "NONE";
    }

    @Override
    public String getNickName() {
        return "--";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
