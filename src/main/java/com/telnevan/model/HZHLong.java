/*
 * Holds one boxed long and codes it as a single long value under type code 2003. The blocking
 * read, the resumable read and the write all use this one-field layout, and no step state is kept.
 */
package com.telnevan.model;

import com.telnevan.ICoder;
import com.telnevan.IInput;
import com.telnevan.IOutput;
import com.telnevan.io.IAppendableInput;

import java.io.IOException;

/**
 * HZH long wrapper type.
 */
public class HZHLong extends HZHWrapper<Long> implements IResumableCoder {

	public static final int HZHTYPE = 2003;

	private static final long serialVersionUID = 129353445204144687L;

	public HZHLong() {
		super();
	}

	public HZHLong(final long v) {
		value = Long.valueOf(v);
	}

	@Override
	public ICoder clone() {
		final HZHLong cloned = new HZHLong();
		// A null value stays null in the copy instead of being unboxed.
		if (value != null) {
			cloned.value = value.longValue();
		}
		return cloned;
	}

	@Override
	public int getHZHType() {
		return HZHTYPE;
	}

	@Override
	protected void readProperties(final IInput is) throws IOException {
		value = Long.valueOf(is.readLong());
	}

	@Override
	public void readResume(IAppendableInput ai, IAppendableInput.Context ctx) throws IOException {
		value = Long.valueOf(ai.readLong(ctx));
	}

	@Override
	public void reset() {
	}

	@Override
	public String toString() {
		final StringBuilder b = new StringBuilder();
		b.append("HZHLong [value=").append(value).append("]");
		return b.toString();
	}

	@Override
	protected void writeProperties(final IOutput os) throws IOException {
		// Unboxing requires a non-null value before writing.
		os.write(value.longValue());
	}

}
