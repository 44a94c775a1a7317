package com.dortera.transo.cache;

public interface ICache<T, V> {
	void clear();
	/**
	 * 
	 * @param key
	 * @return if the value holded by the key not exist or expired,null will
	 *         return
	 */
	V delete(T key);
	/**
	 * 
	 * @param key
	 * @return if the value holded by the key not exist or expired,null will
	 *         return
	 */
	V get(T key);

	void put(T key, V value);

	/**
	 * In DiskCacheProxy, time is milliseconds from now; zero or less never expires.
	 */
	void put(T key, V value, long time);
}
