package com.telnevan;

import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

/**
 * An ordered collection with index access and a rewindable enumeration.
 */
public interface IChain<T> extends Collection<T> {

	public static interface IEnumeration<T> extends Enumeration<T> {

		void rewind();

	}

	List<T> asList();

	T get(int index);

	IEnumeration<T> getEnumeration();

	int indexOf(Object o);

	int insert(T t, int index);

	T remove(int index);

}
