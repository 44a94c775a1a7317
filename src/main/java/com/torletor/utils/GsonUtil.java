/*
 * Wraps one shared, lazily created Gson instance that every static call uses; setGson swaps it for
 * all later calls.
 */
package com.torletor.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class GsonUtil {

    private GsonUtil(Gson gson) {}

    private static Gson GSON;

    /**
     * Convert a certain type of instance object to type instance with the same data
     *
     * @param old   obj
     * @param clazz newType
     */
    public static <T> T copyCreate(Object old, Class<T> clazz) {
        // Copies by serializing old to JSON and reading that JSON back as clazz. Only fields whose
        // JSON names match carry over, and the rest are left at the parse defaults.
        Gson gson = getGson();
        String jsonString = gson.toJson(old);
        return gson.fromJson(jsonString, clazz);
    }


    public static <T> T fromJson(String json, Class<T> classOfT) {
        return getGson().fromJson(json, classOfT);
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        return getGson().fromJson(json, typeOfT);
    }

    public static Gson getGson() {
        // Double-checked creation: the unlocked check skips the lock once the instance exists, and
        // the locked check stops two threads from each creating one.
        if (GSON == null) {
            synchronized (Gson.class) {
                if (GSON == null) {
                    GSON = new Gson();
                }
            }
        }
        return GSON;
    }

    public static <T> String mapToJson(Map<String, T> inMap) {
        return getGson().toJson(inMap);
    }

    /**
     * Replaces the instance used by every method here from then on.
     */
    public static void setGson(Gson gson) {
        GSON = gson;
    }

    public static String toJson(Object src) {
        return getGson().toJson(src);
    }

    public static String toJson(Object src, Type typeOfSrc) {
        return getGson().toJson(src, typeOfSrc);
    }

    public static <K, V> Map<K, V> toMap(String json) {
        return getGson().fromJson(json, new TypeToken<Map<K, V>>() {}.getType());
    }
}
