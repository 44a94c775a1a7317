package com.telnevan.util;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A map that many threads may read and fill at once.
 */
public class ObjectMap<K, V> extends ConcurrentHashMap<K, V> {

	private static final long serialVersionUID = 5349306418752131580L;

	public ObjectMap(int initialCapacity) {
		super(initialCapacity);
	}

}
