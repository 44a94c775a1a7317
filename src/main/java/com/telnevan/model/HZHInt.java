/*
 * Holds one boxed int and codes it as a single int value under type code 2002. The blocking read,
 * the resumable read and the write share this one-field layout, and the wrapped number also serves
 * as the object id.
 */
package com.telnevan.model;

import com.telnevan.ICoder;
import com.telnevan.IInput;
import com.telnevan.IOutput;
import com.telnevan.io.IAppendableInput;

import java.io.IOException;

/**
 * HZH integer wrapper type.
 */
public class HZHInt extends HZHWrapper<Integer> implements IResumableCoder {

	public static final int HZHTYPE = 2002;

	private static final long serialVersionUID = 3014282065507675798L;

	public HZHInt() {
		super();
	}

	public HZHInt(final int v) {
		value = Integer.valueOf(v);
	}

	@Override
	public ICoder clone() {
		final HZHInt c = new HZHInt();
		// Sharing the same Integer is enough for a copy because Integer objects cannot change.
		c.setValue(value);
		return c;
	}

	@Override
	public int getHZHType() {
		return HZHTYPE;
	}

	@Override
	public Integer getValue() {
		return value;
	}

	@Override
	public long objectId() {
		return getValue().intValue();
	}

	@Override
	protected void readProperties(final IInput is) throws IOException {
		value = Integer.valueOf(is.readInt());
	}

	@Override
	public void readResume(IAppendableInput ai, IAppendableInput.Context ctx) throws IOException {
		setValue(Integer.valueOf(ai.readInt(ctx)));
	}

	@Override
	public void reset() {
	}

	@Override
	public void setValue(final Integer v) {
		value = v;
	}

	@Override
	public String toString() {
		return "HZHInt [value=" + value + "]";
	}

	@Override
	protected void writeProperties(final IOutput os) throws IOException {
		os.write(value.intValue());
	}

}
