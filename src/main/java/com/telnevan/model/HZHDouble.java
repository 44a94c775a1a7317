/*
 * Wraps a single double value as a coder that is written and read as one double. A resumable read
 * needs no step state.
 */
package com.telnevan.model;

import com.telnevan.ICoder;
import com.telnevan.IInput;
import com.telnevan.IOutput;
import com.telnevan.io.IAppendableInput;

import java.io.IOException;

/**
 * double对象
 */
public class HZHDouble extends HZHWrapper<Double> implements IResumableCoder {

	public static final int HZHTYPE = 2005;
	private static final long serialVersionUID = 9190902566871443067L;

	public HZHDouble() {
	}

	public HZHDouble(double newValue) {
		value = newValue;
	}

	@Override
	public ICoder clone() {
		HZHDouble hzhd = new HZHDouble();
		// Double is immutable, so sharing the boxed value makes an independent copy, and a null
		// value stays null.
		if (value != null) {
			hzhd.value = value;
		}
		return hzhd;
	}

	@Override
	public int getHZHType() {
		return HZHTYPE;
	}

	@Override
	protected void readProperties(IInput input) throws IOException {
		value = input.readDouble();
	}

	@Override
	public void readResume(IAppendableInput input, IAppendableInput.Context context) throws IOException {
		value = input.readDouble(context);
	}

	/**
	 * No progress to rewind: the value is read in a single call.
	 */
	@Override
	public void reset() {
	}

	@Override
	public String toString() {
		return "HZHDouble [value=" + String.valueOf(value) + "]";
	}

	@Override
	protected void writeProperties(IOutput output) throws IOException {
		output.write(value.doubleValue());
	}

}
