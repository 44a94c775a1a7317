package com.torletor.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.LruCache;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torletor.SocialContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A string LRU cache of at most count entries that store() keeps in the SharedPreferences file
 * named name, least recently used first, and that the next instance of that name reloads.
 */
public class LRUStoreCache extends LruCache<String, String> {
    private static final String KEY_ENTRIES = "entries";

    private final SharedPreferences mStore;
    private final Gson mGson = new Gson();

    public LRUStoreCache(String name, int count) {
        super(count);
        mStore = SocialContext.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        List<String[]> entries = mGson.fromJson(mStore.getString(KEY_ENTRIES, null),
                new TypeToken<List<String[]>>() {
                }.getType());
        if (entries != null) {
            for (String[] entry : entries) {
                put(entry[0], entry[1]);
            }
        }
    }

    public void store() {
        Map<String, String> snapshot = snapshot();
        List<String[]> entries = new ArrayList<>(snapshot.size());
        for (Map.Entry<String, String> entry : snapshot.entrySet()) {
            entries.add(new String[]{entry.getKey(), entry.getValue()});
        }
        mStore.edit().putString(KEY_ENTRIES, mGson.toJson(entries)).commit();
    }

    /**
     * Stores the entries; the cache stays usable.
     */
    public void close() {
        store();
    }
}
