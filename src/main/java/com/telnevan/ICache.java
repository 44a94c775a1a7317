package com.telnevan;

/**
 * Keyed cache of the application context; the same contract as com.dortera.transo.cache.ICache.
 */
public interface ICache<T, V> {

	void clear();

	/**
	 * @return the value removed, or null if it did not exist or had expired
	 */
	V delete(T key);

	/**
	 * @return null if the value does not exist or has expired
	 */
	V get(T key);

	void put(T key, V value);

	/**
	 * @param time milliseconds from now; zero or less never expires
	 */
	void put(T key, V value, long time);

}
