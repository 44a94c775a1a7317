/*
 * Wraps a single byte value as a coder that is written and read as one byte. A resumable read
 * finishes in a single call, so no step state is kept.
 */
package com.telnevan.model;

import com.telnevan.ICoder;
import com.telnevan.IInput;
import com.telnevan.IOutput;
import com.telnevan.io.IAppendableInput;

import java.io.IOException;

/**
 * byte对象
 */
public class HZHByte extends HZHWrapper<Byte> implements IResumableCoder {

	public static final int HZHTYPE = 2006;
	private static final long serialVersionUID = 8472579260222413432L;

	public HZHByte() {
	}

	public HZHByte(byte newValue) {
		value = newValue;
	}

	@Override
	public ICoder clone() {
		HZHByte hzhb = new HZHByte();
		// Byte is immutable, so sharing the boxed value is enough for an independent copy.
		hzhb.value = value;
		return hzhb;
	}

	@Override
	public int getHZHType() {
		return HZHTYPE;
	}

	@Override
	protected void readProperties(IInput input) throws IOException {
		value = input.readByte();
	}

	@Override
	public void readResume(IAppendableInput input, IAppendableInput.Context context) throws IOException {
		value = input.readByte(context);
	}

	/**
	 * There is no per-field progress to rewind, since the single value is read in one call.
	 */
	@Override
	public void reset() {
	}

	@Override
	public String toString() {
		return "HZHByte [value=" + String.valueOf(value) + "]";
	}

	@Override
	protected void writeProperties(IOutput output) throws IOException {
		output.write(value.byteValue());
	}
}
