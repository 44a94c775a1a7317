/*
 * Base class for objects encoded to IInput/IOutput streams. The static helpers forward each
 * primitive to the stream, sending a Date as its millisecond long and writing a boolean as byte 1
 * or 0. write emits the getHZHType id as an int, then the subclass's writeProperties. read runs
 * only readProperties, so the stream must already be past the type id when read is called.
 */
package com.telnevan;

import java.io.IOException;
import java.util.Date;

public abstract class HZHCoder implements ICoder {

	private static final long serialVersionUID = 373976255647885227L;

	public HZHCoder() {
	}

	protected static boolean readBoolean(IInput input) throws IOException {
		return input.readBoolean();
	}

	protected static byte readByte(IInput input) throws IOException {
		return input.readByte();
	}

	protected static Date readDate(IInput input) throws IOException {
		return new Date(input.readLong());
	}

	protected static double readDouble(IInput input) throws IOException {
		return input.readDouble();
	}

	protected static float readFloat(IInput input) throws IOException {
		return input.readFloat();
	}

	protected static int readInt(IInput input) throws IOException {
		return input.readInt();
	}

	protected static long readLong(IInput input) throws IOException {
		return input.readLong();
	}

	protected static ICoder readObject(IInput input) throws IOException {
		return input.readObject();
	}

	protected static String readString(IInput input) throws IOException {
		return input.readString();
	}

	protected static void write(byte b, IOutput output) throws IOException {
		output.write(b);
	}

	protected static void write(double d, IOutput output) throws IOException {
		output.write(d);
	}

	protected static void write(float f, IOutput output) throws IOException {
		output.write(f);
	}

	protected static void write(int i, IOutput output) throws IOException {
		output.write(i);
	}

	protected static void write(long l, IOutput output) throws IOException {
		output.write(l);
	}

	protected static void write(ICoder obj, IOutput output) throws IOException {
		output.write(obj);
	}

	protected static void write(String s, IOutput output) throws IOException {
		output.write(s);
	}

	protected static void write(Date date, IOutput output) throws IOException {
		write(date.getTime(), output);
	}

	protected static void write(boolean b, IOutput output) throws IOException {
		write((byte) (b ? 1 : 0), output);
	}

	@Override
	public ICoder clone() {
		// Subclasses that can be cloned must override this; the base version always throws.
		throw new RuntimeException("should be overrided in subclass");
	}

	@Override
	public boolean equals(Object obj) {
		// equals and hashCode keep Object identity semantics.
		return super.equals(obj);
	}

	public abstract int getHZHType();

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public long objectId() {
		// This is the identity hash widened to long, so two distinct live objects can still share
		// an id.
		return this.hashCode();
	}

	@Override
	public void read(IInput input) throws IOException {
		readProperties(input);
	}

	protected abstract void readProperties(IInput input) throws IOException;

	@Override
	public void write(IOutput output) throws IOException {
		// The type id comes before the properties so a reader can choose the class before decoding
		// the rest.
		write(getHZHType(), output);
		writeProperties(output);
	}

	protected abstract void writeProperties(IOutput output) throws IOException;

}
