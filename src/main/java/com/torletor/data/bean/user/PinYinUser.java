/*
 * Pairs a User with the pinyin of its nickname, so that lists of these wrappers sort by that
 * string.
 */
package com.torletor.data.bean.user;

import android.support.annotation.NonNull;

import com.widget.PinYinUtil;

public class PinYinUser implements Comparable<PinYinUser> {

    private User user;
    private String mPinyin;

    public PinYinUser(User user) {
        this.user = user;
        // Computed once here, and user must be non-null. setUser does not recompute it, so after
        // the user is swapped the old pinyin stays until setPinyin is called.
        mPinyin = PinYinUtil.toPinyin(user.getNickName());
    }

    @Override
    public int compareTo(@NonNull PinYinUser another) {
        return mPinyin.compareTo(another.getPinyin());
    }

    public String getPinyin() {
        return mPinyin;
    }

    public User getUser() {
        return user;
    }

    public void setPinyin(String mPinyin) {
        this.mPinyin = mPinyin;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
