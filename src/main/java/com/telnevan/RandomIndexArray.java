/*
 * Slot store that hands out array positions as ids: add puts an item into a null slot and returns
 * its index, removals null the slot, and get reads by index. Free slots are found by scanning
 * forward from currentIndex. Earlier holes are rescanned only once removed_dirty reaches
 * MOD_COUNT_THRESHOLD, a fifth of capacity; otherwise the array grows by half. max_index bounds
 * the scans in clear and remove(Object).
 */
package com.telnevan;

import java.util.Arrays;

class RandomIndexArray<T> {

	private static final int MIN_GROW_SIZE = 2;

	private static final int MAX_ARRAY_SIZE = Integer.MAX_VALUE - 8;

	private int currentCapacity;
	private int MOD_COUNT_THRESHOLD = 100;
	int size;
	int currentIndex;
	int modCount;
	int removed_dirty;
	int max_index;
	private Object[] array;

	public RandomIndexArray() {
		this(10);
	}

	public RandomIndexArray(int initialCapacity) {
		super();
		this.currentCapacity = 0;
		this.size = 0;
		this.modCount = 0;
		this.max_index = 0;
		this.removed_dirty = 0;
		this.currentIndex =0;
		this.array = new Object[initialCapacity];
		this.currentCapacity = this.array.length;
		this.MOD_COUNT_THRESHOLD = this.currentCapacity / 5;
	}

	private int getNextStorageIndex() {
		int index = this.getNextStorageIndex(this.currentIndex);
		if (index < 0) {
			// With capacity 10 the threshold is 2. When the forward scan runs off the end after
			// one earlier removal, the array grows; after two removals the scan restarts at 0 and
			// reuses a hole.
			if (index < 0 && this.removed_dirty >= this.MOD_COUNT_THRESHOLD) { // clear
																				// holes
				this.removed_dirty = 0;
				index = this.getNextStorageIndex(0);
			}
			if (index >= 0) {
				this.currentIndex = index + 1;
				return index;
			}
			this.grow(this.currentCapacity + RandomIndexArray.MIN_GROW_SIZE);
			this.currentIndex = 1;
			return this.getNextStorageIndex();
		}
		this.currentIndex = index +1;
		return index;
	}

	private int getNextStorageIndex(int start) {
		for (int i = start; i < this.currentCapacity; i++) {
			if (this.array[i] == null) {
				return i;
			}
		}
		return -1;
	}

	private void grow(int minCapacity) {
		int oldCapacity = this.array.length;
		// Grows by half, but at least to minCapacity: 10 becomes 15. A capacity of 0 or 1 gains
		// nothing from the shift, so it falls back to minCapacity.
		int newCapacity = oldCapacity + (oldCapacity >> 1);
		if (newCapacity - minCapacity < 0)
			newCapacity = minCapacity;
		if (newCapacity - RandomIndexArray.MAX_ARRAY_SIZE > 0)
			newCapacity = RandomIndexArray.hugeCapacity(minCapacity);
		this.array = Arrays.copyOf(this.array, newCapacity);
		this.currentCapacity = newCapacity;
		this.MOD_COUNT_THRESHOLD = this.currentCapacity / 5;

	}

	private static int hugeCapacity(int minCapacity) {
		// A negative minCapacity means the int addition overflowed.
		if (minCapacity < 0) { // overflow
			throw new OutOfMemoryError();
		}
		return (minCapacity > RandomIndexArray.MAX_ARRAY_SIZE) ? Integer.MAX_VALUE : RandomIndexArray.MAX_ARRAY_SIZE;
	}

	public int add(T t) {
		int index = this.getNextStorageIndex();
		this.array[index] = t;
		this.size++;
		this.modCount++;
		// max_index is the highest slot filled since the last clear, so no occupied slot lies
		// above it.
		if (index > this.max_index) {
			this.max_index = index;
		}
		return index;
	}

	public void clear() {
		// Slots above max_index are already null, so the loop can stop there.
		for (int i = 0; i <= this.max_index && i < this.array.length; i++) {
			this.array[i] = null;
		}
		this.size = 0;
		this.modCount++;
		this.currentIndex = 0;
		this.removed_dirty = 0;
		this.max_index = 0;
	}

	@SuppressWarnings("unchecked")
	public T get(int index) {
		// Any index below capacity returns the slot, which is null when the slot is empty.
		if (index < this.currentCapacity) {
			return (T) this.array[index];
		}
		return null;
	}

	public int indexOf(T t) {
		if (t != null) {
			for (int i = 0; i < this.currentCapacity; i++) {
				if (t.equals(this.array[i])) {
					return i;
				}
			}
		}
		return -1;
	}

	public int remove(Object o) {
		if (o != null) {
			// Checks only up to max_index and frees the lowest matching slot.
			for (int i = 0; i <= this.max_index; i++) {
				if (o.equals(this.array[i])) {
					this.array[i] = null;
					this.removed_dirty++;
					this.modCount++;
					this.size--;
					return i;
				}
			}
		}
		return -1;
	}

	@SuppressWarnings("unchecked")
	public T remove(int index) {
		if (index < this.currentCapacity) {
			Object o = this.array[index];
			if (o != null) {
				this.array[index] = null;
				this.removed_dirty++;
				this.size--;
				this.modCount++;
			}
			return (T) o;
		}
		return null;
	}

	public int size() {
		return this.size;
	}

}
