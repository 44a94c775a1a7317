/*
 * Encodes primitives, length-prefixed byte arrays and strings, and objects into a ByteBuffer in
 * write mode, calling checkCapacity before each put. Subclasses override checkCapacity to flush,
 * and flush drains the buffer through writeToOutput. Strings shorter than maxLength2Encode are
 * encoded straight into the buffer behind a patched length; the rest go through write(byte[]),
 * which gives the same int-length-plus-bytes form.
 */
package com.telnevan.io;

import com.telnevan.Consts;
import com.telnevan.ICoder;
import com.telnevan.model.utils.StringEncoder;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public abstract class BufferBasedOutput extends AbstractOutput {

	protected static final int CAPACITY_ENSURE_FOR_ROOT_OBJECT = 512;

	protected static final int MAXTOWRITE = 10 * 1024;

	protected static final int MAX_BYTES_PERCHAR = 4;

	protected static final int SIZE = 2 * 1024 * 1024;

	protected static final int STRING_ENCODER_BUFFER = CAPACITY_ENSURE_FOR_ROOT_OBJECT;

	protected ByteBuffer buffer;

	protected int maxToWrite = MAXTOWRITE;

	protected StringEncoder stringEncoder;

	protected int maxLength2Encode;

	public BufferBasedOutput(int capacity) {
		super();
		// A capacity of zero or less falls back to SIZE, 2 MiB.
		int size = capacity<=0?SIZE:capacity;
		allocateBuffer(size);
		stringEncoder = new StringEncoder(Consts.CHARSET.newEncoder(),
				STRING_ENCODER_BUFFER);
		// size / 4 chars; for the default SIZE that is 524,288. Shorter strings are encoded in
		// place; longer ones go through getBytes.
		maxLength2Encode = size / MAX_BYTES_PERCHAR;
	}

	protected void allocateBuffer(int size) {
		buffer = ByteBuffer.allocate(size);
	}

	/**
	 * Does nothing here, so writes rely on the buffer already having room; subclasses that can
	 * flush override it.
	 */
	public void checkCapacity(int incrementSize) throws IOException {
	}

	public abstract void dispose();

	public void flush() throws IOException {
		((Buffer) buffer).flip();

		// writeToOutput may drain only part of the buffer per call, so this repeats until nothing
		// is left; clear then readies the buffer for new writes.
		while (buffer.hasRemaining()) {
			writeToOutput(buffer);
		}

		((Buffer) buffer).clear();
	}

	public void write(byte value) throws IOException {
		checkCapacity(1);
		buffer.put(value);
	}

	public void write(double value) throws IOException {
		checkCapacity(8);
		buffer.putDouble(value);
	}

	public void write(float value) throws IOException {
		checkCapacity(4);
		buffer.putFloat(value);
	}

	public void write(int value) throws IOException {
		checkCapacity(4);
		buffer.putInt(value);
	}

	public void write(long value) throws IOException {
		checkCapacity(8);
		buffer.putLong(value);
	}

	public void write(ICoder obj) throws IOException {
		int maximumBytesRequired = 4;
		// the length of serialized class id
		checkCapacity(maximumBytesRequired);
		if (obj != null) {
			obj.write(this);
		} else {
			// A null object is written as a 0 int where the class id would be.
			write(0);
		}
	}

	public void write(String value) throws IOException {
		if (value == null || value.length() == 0) {
			write(0);
		} else {
			int valueLength = value.length();
			// Reserves 4 bytes per char plus 4 for the length. An int placeholder goes before the encoded text, then is
			// overwritten with the real byte count; for example, 12 encoded bytes give after -
			// before - 4 = 16 - 4 = 12.
			if (valueLength < maxLength2Encode) {
				checkCapacity(valueLength * MAX_BYTES_PERCHAR + 4);
				int before = buffer.position();
				buffer.putInt(0);
				stringEncoder.encode(value, buffer);
				int after = buffer.position();
				((Buffer) buffer).position(before);
				buffer.putInt(after - before - 4);
				((Buffer) buffer).position(after);
			} else {
				// write(byte[]) emits the same int length followed by the bytes, so readers cannot
				// tell the two paths apart.
				write(value.getBytes(Consts.CHARSET));
			}
		}
	}

	public void write(boolean value) throws IOException {
		checkCapacity(1);
		buffer.put(value ? (byte) 1 : (byte) 0);
	}

	public void write(byte[] value) throws IOException {
		checkCapacity(4);
		if (value == null || value.length == 0) {
			// Null and empty arrays both become a bare 0 length.
			write(0);
		} else {
			write(value.length);
			writePureBytes(value);
		}
	}

	protected void writePureBytes(byte[] bytes) throws IOException {
		if (bytes == null || bytes.length == 0) {
			return;
		}
		int count = bytes.length;

		int offset = 0;
		while (offset < count) {
			// Chunks of at most maxToWrite let checkCapacity flush between them; 25,000 bytes go
			// as 10,240, 10,240 and 4,520.
			int toWrite = Math.min(maxToWrite, count - offset);
			checkCapacity(toWrite);
			buffer.put(bytes, offset, toWrite);
			offset += toWrite;
		}
	}

	public void writeRoot(ICoder obj) throws IOException {
		// Reserves 512 bytes up front, so the header and the start of the object are requested at
		// once.
		checkCapacity(CAPACITY_ENSURE_FOR_ROOT_OBJECT);
		super.writeRoot(obj);
	}

	protected abstract void writeToOutput(ByteBuffer toWrite)
			throws IOException;
}
