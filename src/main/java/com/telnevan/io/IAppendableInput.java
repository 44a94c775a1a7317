/*
 * Declares an input that callers feed with bytes through the append methods and then read with
 * typed reads that take a Context. A read that cannot finish does not block; it reports the
 * shortfall through the Context result flag.
 */
package com.telnevan.io;

import com.telnevan.IInput;
import com.telnevan.model.IResumableCoder;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface IAppendableInput extends IInput
{
	/**
	 * Holds the outcome of the last resumable read. False means too few bytes were buffered, so
	 * the value that read returned must be ignored.
	 */
	public static class Context
	{
		private boolean result;

		public boolean getResult()
		{
			return result;
		}

		public void setResult(boolean result)
		{
			this.result = result;
		}
	}

	interface IWriter
	{
		/**
		 * @return >=0 means, it read the number of bytes from the stream;otherwise it should be -1;means
		 *         end of stream
		 */
		int write(ByteBuffer buffer) throws IOException;
	}

	/**
	 * Each append returns how many bytes went into the buffer, which may be fewer than offered.
	 */
	int append(IWriter writer) throws IOException;

	int append(ByteBuffer in);

	int append(byte[] in, int offset, int length) throws IOException;

	boolean readBoolean(Context context) throws IOException;

	byte readByte(Context context) throws IOException;

	byte[] readBytes(Context context) throws IOException;

	double readDouble(Context context) throws IOException;

	float readFloat(Context context) throws IOException;

	int readInt(Context context) throws IOException;

	long readLong(Context context) throws IOException;

	IResumableCoder readObject(Context context) throws IOException;

	String readString(Context context) throws IOException;
}
