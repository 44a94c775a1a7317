/*
 * Holds one boxed float and codes it as a single float value under type code 2004. The blocking
 * read, the resumable read and the write all use this same one-field layout. Since there is only
 * one field, no step counter is kept and reset has nothing to clear.
 */
package com.telnevan.model;

import com.telnevan.ICoder;
import com.telnevan.IInput;
import com.telnevan.IOutput;
import com.telnevan.io.IAppendableInput;

import java.io.IOException;

/**
 * HZH float wrapper type.
 */
public class HZHFloat extends HZHWrapper<Float> implements IResumableCoder {

	public static final int HZHTYPE = 2004;

	private static final long serialVersionUID = -4084689352428773748L;

	public HZHFloat() {
		super();
	}

	public HZHFloat(final float v) {
		value = Float.valueOf(v);
	}

	@Override
	public ICoder clone() {
		final HZHFloat cloned = new HZHFloat();
		// A null value stays null in the copy rather than being unboxed.
		if (value != null) {
			cloned.value = value.floatValue();
		}
		return cloned;
	}

	@Override
	public int getHZHType() {
		return HZHTYPE;
	}

	@Override
	protected void readProperties(final IInput is) throws IOException {
		value = is.readFloat();
	}

	@Override
	public void readResume(IAppendableInput ai, IAppendableInput.Context ctx) throws IOException {
		value = Float.valueOf(ai.readFloat(ctx));
	}

	@Override
	public void reset() {
	}

	@Override
	public String toString() {
		final StringBuilder b = new StringBuilder();
		b.append("HZHFloat [value=").append(value).append("]");
		return b.toString();
	}

	@Override
	protected void writeProperties(final IOutput os) throws IOException {
		// Unboxes value, so the wrapper must hold a non-null float before it is written.
		os.write(value.floatValue());
	}
}
