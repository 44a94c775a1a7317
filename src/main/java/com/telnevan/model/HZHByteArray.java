/*
 * Wraps a byte array as a coder and passes it whole to the byte-array read and write calls of the
 * input and output. Constructors and both read paths store the array through setValue. A resumable
 * read keeps no step state, so reset has nothing to do.
 */
package com.telnevan.model;

import com.telnevan.ICoder;
import com.telnevan.IInput;
import com.telnevan.IOutput;
import com.telnevan.io.IAppendableInput;

import java.io.IOException;
import java.util.Arrays;

public class HZHByteArray extends HZHWrapper<byte[]> implements IResumableCoder {

	public static final int HZHTYPE = 2009;
	private static final long serialVersionUID = 2963647365957266769L;

	public HZHByteArray() {
	}

	public HZHByteArray(byte[] bytes) {
		setValue(bytes);
	}

	@Override
	public ICoder clone() {
		HZHByteArray array = new HZHByteArray();
		if (value != null) {
			// The copy gets its own array, so changing its bytes leaves the original untouched; a
			// null value stays null.
			array.value = Arrays.copyOf(value, value.length);
		}
		return array;
	}

	@Override
	public int getHZHType() {
		return HZHTYPE;
	}

	@Override
	protected void readProperties(IInput input) throws IOException {
		setValue(input.readBytes());
	}

	@Override
	public void readResume(IAppendableInput input, IAppendableInput.Context context) throws IOException {
		// The whole array is taken in one call, which is why reset keeps no state.
		setValue(input.readBytes(context));
	}

	@Override
	public void reset() {
	}

	@Override
	protected void writeProperties(IOutput output) throws IOException {
		output.write(value);
	}
}
