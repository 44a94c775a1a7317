/*
 * Holds a list of coder objects and serializes it as an element count followed by each element. It
 * can be read in one pass from IInput, or resumably across chunks of IAppendableInput, where
 * readSize and readCount carry progress between calls. reset must run before an instance is reused
 * for another resumable read. toArray and toList turn the elements into plain Java values.
 */
package com.telnevan.model;

import com.telnevan.HZHCoder;
import com.telnevan.ICoder;
import com.telnevan.IInput;
import com.telnevan.IOutput;
import com.telnevan.io.IAppendableInput;
import com.telnevan.util.StringUtils;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * 列表对象
 */
public class HZHArray extends HZHCoder implements IResumableCoder {

	public static final int HZHTYPE = 2007;

	/**
	 * The caller's list is copied into a new ArrayList, so later changes to that list are not seen
	 * by the array; the elements themselves are shared.
	 */
	public static HZHArray fromList(List<? extends ICoder> list) {
		HZHArray array = new HZHArray();
		array.setValue(new ArrayList<>(list));
		return array;
	}

	private static final long serialVersionUID = 5937995501255801227L;
	private List<ICoder> value;

	/**
	 * -1 means the count has not been read yet in a resumable read; readCount is the number of
	 * elements already added.
	 */
	private int readSize = -1;
	private int readCount = 0;

	private static final int MAX_ITEM_SHOW = 5;

	@Override
	public ICoder clone() {
		HZHArray array = new HZHArray();
		// Deep copy: each element is cloned, and a null value stays null in the copy.
		List<ICoder> _value = null;
		if (value != null) {
			_value = new ArrayList<ICoder>();
			for (ICoder coder : value) {
				_value.add(coder.clone());
			}
			array.value = _value;
		}
		return array;
	}

	@Override
	public int getHZHType() {
		return HZHTYPE;
	}

	public List<ICoder> getValue() {
		return value;
	}

	@Override
	protected void readProperties(IInput input) throws IOException {
		int size = readInt(input);
		if (size < 0) {
			throw new IOException("invalid array size: " + size);
		}
		this.value = new ArrayList<ICoder>();
		for (int i = 0; i < size; i++) {
			this.value.add(readObject(input));
		}
	}

	@Override
	public void readResume(IAppendableInput input, IAppendableInput.Context context) throws IOException {
		// On the first call the count is read; if the context reports failure the marker goes back
		// to -1 so the next call retries the count.
		if (readSize < 0) {
			readSize = input.readInt(context);
			if (!context.getResult()) {
				readSize = -1;
				return;
			}
			// The size is cleared before throwing so the instance does not keep a negative count.
			if (readSize < 0) {
				int invalidSize = readSize;
				readSize = -1;
				throw new IOException("invalid array size: " + invalidSize);
			}
			this.value = new ArrayList<ICoder>();
		}
		// An element is added and counted only after a successful read; on a short read the method
		// returns and the next call resumes at the same index.
		while (readCount < readSize) {
			IResumableCoder coder = input.readObject(context);
			if (!context.getResult()) {
				return;
			}
			value.add(coder);
			readCount++;
		}
	}

	@Override
	public void reset() {
		// value is not cleared here; the next resumable read replaces it once its count is read.
		readSize = -1;
		readCount = 0;
	}

	public void setValue(List<ICoder> value) {
		this.value = value;
	}

	/**
	 * value数组转java数组
	 * 
	 * @param {@link
	 *            Class}类型
	 * @return 数组
	 */
	@SuppressWarnings("unchecked")
	public <V> V[] toArray(Class<V> clazz) throws ClassCastException {
		// Elements whose class equals clazz are stored as is, HZHWrapper elements contribute their
		// wrapped value, and any other element leaves null in its slot.
		int size = value != null ? value.size() : 0;
		Object[] result = (Object[]) Array.newInstance(clazz, size);
		for (int i = 0; i < size; i++) {
			ICoder coder = value.get(i);
			if (!coder.getClass().equals(clazz)) {
				if (coder instanceof HZHWrapper<?>) {
					result[i] = ((HZHWrapper<?>) coder).value;
				}
			} else {
				result[i] = coder;
			}
		}
		return (V[]) result;
	}

	/**
	 * value数组转java列表
	 * 
	 * @param {@link
	 *            Class}类型
	 * @return 列表
	 */
	@SuppressWarnings("unchecked")
	public <V> List<V> toList(Class<V> clazz) throws ClassCastException {
		// Follows the same rule as toArray, except that non-matching, non-wrapper elements are
		// skipped, so the list can be shorter than value.
		int size = value != null ? value.size() : 0;
		List<V> list = new ArrayList<V>();
		for (int i = 0; i < size; i++) {
			ICoder coder = value.get(i);
			if (!coder.getClass().equals(clazz)) {
				if (coder instanceof HZHWrapper<?>) {
					list.add((V) ((HZHWrapper<?>) coder).value);
				}
			} else {
				list.add((V) coder);
			}
		}
		return list;
	}

	@Override
	public String toString() {
		// At most MAX_ITEM_SHOW elements are printed; a 7-element array shows size=7 and only its
		// first 5 items.
		int size = value != null ? value.size() : 0;
		return "HZHArray [size=" + String.valueOf(size) + ",value=" + (size > 0
				? StringUtils.collectionToDelimitedString(size > MAX_ITEM_SHOW ? value.subList(0, MAX_ITEM_SHOW) : value, ",")
				: "") + "]";
	}

	@Override
	protected void writeProperties(IOutput output) throws IOException {
		// Null and empty both write a count of 0, so either one reads back as an empty list rather
		// than null.
		if (value == null || value.size() == 0) {
			write(0, output);
			return;
		}
		write(value.size(), output);
		for (ICoder coder : value) {
			write(coder, output);
		}
	}
}
