/*
 * Adds expiry handling to cache reads. Subclasses supply getRaw and the three-argument put, and
 * get unwraps the stored CacheItem, returning null once its absolute expiration time has passed.
 * The two-argument put stores a value with no expiry.
 */
package com.dortera.transo.cache;

import java.io.Serializable;

public abstract class AbstractCache<T, V> implements ICache<T, V> {
	@Override
	public final V get(T key) {
		CacheItem item = getRaw(key);
		if (item != null)
			if (isExpired(item))
				return null;
			else
				return (V) item.value;

		return null;
	}

	public abstract CacheItem getRaw(T key);

	/**
	 * An expiration of zero or less means the item never expires; otherwise it is an absolute
	 * millisecond time, so an item stamped 1000 is expired from time 1000 on.
	 */
	protected boolean isExpired(CacheItem item) {
		return item.expiration > 0 && item.expiration <= System.currentTimeMillis();
	}

	@Override
	public final void put(T key, V value) {
		put(key, value, -1);
	}

	static class CacheItem implements Serializable, Cloneable {
		protected long creation;
		protected long expiration;
		protected Object value;

		public CacheItem(Object value, long creation, long expiration) {
			this.value = value;
			this.creation = creation;
			this.expiration = expiration;
		}

		public long getCreation() {
			return creation;
		}

		public long getExpiration() {
			return expiration;
		}

		public Object getValue() {
			return value;
		}

		public void setCreation(long creation) {
			this.creation = creation;
		}

		public void setExpiration(long expiration) {
			this.expiration = expiration;
		}

		public void setValue(Object value) {
			this.value = value;
		}
	}

}
