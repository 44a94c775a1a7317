package com.dortera.transo.cache;

import com.dortera.transo.ICallback;

import java.util.List;

/**
 * Fetches objects by key, from the cache when it has them and from the server otherwise. Results
 * come back as key/value entries in the order of the keys asked for.
 */
public interface IObjectAgent<T, V> {

    void get(T key, ICallback<List<Entry<T, V>>> callback);

    void get(T key, ICallback<List<Entry<T, V>>> callback, boolean forceRefresh);

    void get(List<T> keys, ICallback<List<Entry<T, V>>> callback);

    void get(List<T> keys, ICallback<List<Entry<T, V>>> callback, boolean forceRefresh);

    boolean removeCache(T key);

    void dispose();

    class Entry<T, V> {
        private final T key;
        private V value;

        public Entry(T key, V value) {
            this.key = key;
            this.value = value;
        }

        public T getKey() {
            return key;
        }

        public V getValue() {
            return value;
        }

        public void setValue(V value) {
            this.value = value;
        }
    }
}
