package com.torletor.data;

import android.util.LruCache;

import com.torletor.data.bean.user.User;

/**
 * Users by id, at most maxSize of them; the least recently used goes first.
 */
public class UserCache extends LruCache<String, User> {
    public UserCache(int maxSize) {
        super(maxSize);
    }
}
