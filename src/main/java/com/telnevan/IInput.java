/*
 * Reads values in sequence: primitives, strings, byte arrays and coded objects. readRootObject
 * reads a top-level object; ByteBufferInput returns null from it once its buffer has no bytes
 * left.
 */
package com.telnevan;

import java.io.IOException;

/**
 * Read source for ICoder deserialization, the counterpart of IOutput.
 */
public interface IInput {

	void dispose();

	boolean readBoolean() throws IOException;

	byte readByte() throws IOException;

	byte[] readBytes() throws IOException;

	double readDouble() throws IOException;

	float readFloat() throws IOException;

	int readInt() throws IOException;

	long readLong() throws IOException;

	ICoder readObject() throws IOException;

	ICoder readRootObject() throws IOException;

	String readString() throws IOException;
}
