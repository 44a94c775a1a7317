package com.telnevan.model;

import com.telnevan.ICoder;
import com.telnevan.io.IAppendableInput;

import java.io.IOException;

/**
 * A coder that can read its properties in steps: when the input runs short, the context result is
 * false and readResume is called again after more bytes are appended. reset starts over.
 */
public interface IResumableCoder extends ICoder {

	void readResume(IAppendableInput input, IAppendableInput.Context context) throws IOException;

	void reset();

}
