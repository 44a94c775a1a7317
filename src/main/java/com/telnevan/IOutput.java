/*
 * Sink for encoded data, with typed writes for primitives, strings, byte arrays and nested ICoder
 * objects, plus writeRoot for a top-level object, flush and dispose.
 */
package com.telnevan;

import java.io.IOException;

public interface IOutput {
	
	void dispose();

	void flush() throws IOException;

	void write(byte b) throws IOException;

	void write(double d) throws IOException;

	void write(float f) throws IOException;

	void write(int i) throws IOException;

	void write(long l) throws IOException;

	void write(ICoder obj) throws IOException;

	void write(String s) throws IOException;

	void write(boolean b) throws IOException;

	void write(byte[] bytes) throws IOException;

	void writeRoot(ICoder resp) throws IOException;
}
