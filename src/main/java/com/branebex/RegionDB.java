/*
 * Keeps a most-recent-first list of city strings in private shared preferences, stored as one JSON
 * array under KEY_RECENT_CITIES and read back with Gson.
 */
package com.branebex;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torletor.utils.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Store user's recent region info: the recently used cities.
 */
public class RegionDB {
    public static final String KEY_RECENT_CITIES = "recent_cities";

    private SharedPreferences mDB;
    private Gson mGson;

    private final String DB_NAME = "region_db";

    public RegionDB(Context context, Gson gson) {
        mDB = context.getSharedPreferences(DB_NAME, Context.MODE_PRIVATE);
        mGson = gson;
    }

    /**
     * Moves city to the front, removing any earlier copy so it appears once, then trims the list
     * with bounds 0 and 3 and saves it.
     */
    public void addRecentCity(String city) {
        List<String> list = getRecentCities();
        if (list == null) {
            list = new ArrayList<>(1);
            list.add(city);
        } else {
            list.remove(city);
            list.add(0, city);
        }
        ArrayUtils.trimList(list, 0, 3);
        saveRecentCities(list);
    }

    public List<String> getRecentCities() {
        String json = mDB.getString(KEY_RECENT_CITIES, null);
        // Nothing saved and an emptied list, which is stored as an empty string, both read back as
        // null rather than an empty list.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        List<String> list = mGson.fromJson(json, new TypeToken<List<String>>() {
        }.getType());
        return list;
    }

    public void saveRecentCities(List<String> recentCities) {
        String json;
        if (recentCities == null || recentCities.size() == 0) {
            json = "";
        } else {
            ArrayUtils.trimList(recentCities, 0, 3);
            json = mGson.toJson(recentCities, new TypeToken<List<String>>() {
            }.getType());
        }
        // commit writes synchronously on the calling thread.
        mDB.edit().putString(KEY_RECENT_CITIES, json).commit();
    }
}
