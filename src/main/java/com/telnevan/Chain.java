/*
 * Keeps non-null items in list order while storing them in reusable slots of a RandomIndexArray.
 * storage holds the items, and indexList holds slot ids in list order, so position i is slot
 * indexList.get(i). Mutations and snapshot creation lock on sync. iterator and getEnumeration copy
 * indexList into indexArray before building a cursor; the cursor walks that copy and reads each
 * slot live from storage.
 */
package com.telnevan;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class Chain<T> implements IChain<T> {

	public static class Enumeration<T> implements IChain.IEnumeration<T> {

		private Chain<T> chain;
		private Integer[] cachedList;
		private int index;
		private int count;

		private Enumeration(Chain<T> chain) {
			this.chain = chain;
			this.cachedList = this.chain.indexArray;
			this.count = this.cachedList.length;
		}

		/**
		 * Reads the slot as it is now in storage, so a slot emptied after the snapshot yields
		 * null.
		 */
		public T get(int i) {
			if (i < 0 || i >= count) {
				return null;
			}
			return this.chain.storage.get(this.cachedList[i]);
		}

		@Override
		public boolean hasMoreElements() {
			return index < count;
		}

		@Override
		public T nextElement() {
			T t = get(index);
			index++;
			return t;
		}

		@Override
		public void rewind() {
			index = 0;
		}

	}

	Object sync = new Object();
	ArrayList<Integer> indexList;
	// snapshot used only by Enumeration/MyIterator
	protected Integer[] indexArray;
	RandomIndexArray<T> storage;

	/**
	 * Passing null selects the Collection constructor, since an int cannot be null, which gives a
	 * default capacity of 10.
	 */
	public Chain() {
		this(null);
	}

	public Chain(int capacity) {
		this.indexList = new ArrayList<Integer>(capacity);
		this.indexArray = new Integer[0];
		this.storage = new RandomIndexArray<>(capacity);
	}

	public Chain(Collection<T> c) {
		int size;

		if (c != null) {
			size = c.size();
		} else {
			size = 10;
		}
		this.indexList = new ArrayList<Integer>(size);
		this.indexArray = new Integer[0];
		this.storage = new RandomIndexArray<T>(size);
		if (c != null && c.size() > 0) {
			for (T item : c) {
				this.add(item);
			}
		}
	}

	@Override
	public boolean add(T t) {
		// Null is refused because an empty storage slot is itself null, so get and asList would
		// treat a stored null as missing.
		if (t == null) {
			return false;
		}
		synchronized (this.sync) {
			// The new slot id is appended, so the item takes the last position.
			Integer storeId = this.storage.add(t);
			this.indexList.add(storeId);
		}
		return true;
	}

	@Override
	public boolean addAll(Collection<? extends T> c) {
		for (T t : c) {
			this.add(t);
		}
		return true;
	}

	@Override
	public List<T> asList() {
		ArrayList<T> list = new ArrayList<>();
		synchronized (this.sync) {
			for (int i : this.indexList) {
				T item = this.storage.get(i);
				if (item != null) {
					list.add(item);
				}
			}
		}
		return list;
	}

	@Override
	public void clear() {
		synchronized (this.sync) {
			indexList.clear();
			this.indexArray = new Integer[0];
			this.storage.clear();
		}
	}

	@Override
	public boolean contains(Object o) {
		return (this.indexOf(o) >= 0);
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	public boolean containsAll(Collection<?> c) {
		for (Object t : c) {
			if (!this.contains((T) t)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public T get(int index) {
		if (index >= 0 && index < this.indexList.size()) {
			return this.storage.get(this.indexList.get(index));
		}
		return null;
	}

	@Override
	public IEnumeration<T> getEnumeration() {
		synchronized (this.sync) {
			this.indexArray = indexList.toArray(new Integer[indexList.size()]);
			return new Enumeration<T>(this);
		}
	}

	@Override
	public int indexOf(Object o) {
		// Finds the first storage slot equal to o, scanning in slot order, then maps that slot id
		// to its list position: slot 4 with indexList [7,4,2] gives 1. A miss returns -1
		// unchanged.
		@SuppressWarnings("unchecked")
		Integer i = this.storage.indexOf((T) o);
		if (i >= 0) {
			return this.indexList.indexOf(i);
		}
		return i;
	}

	@Override
	public int insert(T t, int index) {
		synchronized (this.sync) {
			Integer storeId = this.storage.add(t);
			// An out-of-range index appends instead: with 3 items, insert(x, 5) appends x and
			// returns 3.
			if (index < 0 || index > this.indexList.size()) {
				this.indexList.add(storeId);
				index = this.indexList.size() - 1;
			} else {
				this.indexList.add(index, storeId);
			}
			return index;
		}
	}

	@Override
	public boolean isEmpty() {
		return this.size() == 0;
	}

	@Override
	public Iterator<T> iterator() {
		synchronized (this.sync) {
			this.indexArray = indexList.toArray(new Integer[indexList.size()]);
			return new MyIterator<>(this);
		}
	}

	@Override
	public T remove(int index) {
		synchronized (this.sync) {
			if (index < 0 || index >= this.indexList.size()) {
				return null;
			}
			int storeId = this.indexList.remove(index);
			return this.storage.remove(storeId);
		}
	}

	@Override
	public boolean remove(Object o) {
		synchronized (this.sync) {
			@SuppressWarnings("unchecked")
			int i = this.storage.remove((T) o);
			if (i < 0) {
				return false;
			}
			// The Integer cast selects List.remove(Object), so the slot id is removed by value; a
			// plain int would be read as a position.
			this.indexList.remove((Integer) i);
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean removeAll(Collection<?> c) {
		boolean result = false;
		for (Object t : c) {
			if (this.remove((T) t)) {
				result = true;
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean retainAll(Collection<?> c) {
		boolean modified = false;
		// The snapshot iterator allows removal inside the loop, because each removal changes
		// indexList but not the copy being walked.
		Iterator<T> iterator = iterator();
		while (iterator.hasNext()) {
			if (c.contains(iterator.next()) == false) {
				modified = true;
				iterator.remove();
			}
		}
		return modified;
	}

	@Override
	public int size() {
		return this.storage.size();
	}

	@Override
	public Object[] toArray() {
		Object[] array = new Object[this.size()];
		int i = 0;
		for (Iterator<T> it = iterator(); it.hasNext();) {
			array[i] = it.next();
			i++;
		}
		return array;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T[] toArray(T[] a) {
		// Always allocates a new array of a's runtime component type, sized to size(). a supplies
		// only that type and is never filled.
		T[] array = (T[]) Array.newInstance(a.getClass().getComponentType(), this.size());
		int i = 0;
		for (Iterator<?> it = iterator(); it.hasNext();) {
			array[i] = (T) it.next();
			i++;
		}
		return array;
	}

	private static class MyIterator<T> implements Iterator<T> {

		private Chain<T> chain;
		private Integer[] cachedList;
		private int index;
		private int count;

		private MyIterator(Chain<T> chain) {
			this.chain = chain;
			this.cachedList = this.chain.indexArray;
			this.count = this.cachedList.length;
		}

		public T get(int i) {
			if (i < 0 || i >= count) {
				return null;
			}
			return this.chain.storage.get(this.cachedList[i]);
		}

		@Override
		public boolean hasNext() {
			return index < count;
		}

		@Override
		public T next() {
			T t = get(index);
			index++;
			return t;
		}

		public T remove(int i) {
			T t = this.get(i);
			if (t != null) {
				this.chain.remove(t);
			}
			return t;
		}

		@Override
		public void remove() {
			// next has already advanced index, so index - 1 is the element just returned. Called
			// before any next, this passes -1, get returns null, and nothing is removed.
			this.remove(index - 1);
		}
	}
}
