package com.telnevan.model;

import com.telnevan.ICoder;
import com.telnevan.IInput;
import com.telnevan.IOutput;
import com.telnevan.io.IAppendableInput;
import com.telnevan.model.utils.HZHUtils;
import com.telnevan.util.StringUtils;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * String-object key-value map.
 */
public class HZHMap extends HashMap<String, ICoder> implements ICoder, IResumableCoder {

	public static final int HZHTYPE = 2008;
	private static final long serialVersionUID = 3154276482984940173L;

	/**
	 * Progress that readResume keeps between calls. It holds a key already read but not yet paired
	 * with its value, the entry count (-1 until it is read), and the number of entries stored so
	 * far.
	 */
	private String lastReadKey = null;
	private int sizeRead = -1;
	private int readCount = 0;

	public HZHMap() {
		super();
	}

	/**
	 * New map with (key, value).
	 * 
	 * @param key
	 * 
	 * @param pojo
	 */
	public HZHMap(final String key, final Object pojo) {
		super();
		putObject(key, pojo);
	}

	/**
	 * Copies references only, so values are shared with the source map, not cloned.
	 */
	public HZHMap(final Map<String, ICoder> pojo) {
		super();
		for (final Entry<String, ICoder> entry : pojo.entrySet()) {
			put(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Each String goes through put(String, String) and is stored as an HZHString. A null value
	 * becomes an HZHString holding null.
	 */
	public static HZHMap fromMap(final Map<String, String> values) {
		final HZHMap m = new HZHMap();
		for (final Entry<String, String> entry : values.entrySet()) {
			m.put(entry.getKey(), entry.getValue());
		}
		return m;
	}

	/**
	 * Read a boolean from stream.
	 * 
	 * @param is
	 * @return
	 * @throws IOException
	 */
	protected static boolean readBoolean(final IInput is) throws IOException {
		return is.readBoolean();
	}

	/**
	 * Read a byte from stream.
	 * 
	 * @param is
	 * @return
	 * @throws IOException
	 */
	protected static byte readByte(final IInput is) throws IOException {
		return is.readByte();
	}

	/**
	 * Read a date from stream.
	 * 
	 * @param is
	 * @return
	 * @throws IOException
	 */
	protected static Date readDate(final IInput is) throws IOException {
		final long v = is.readLong();
		return new Date(v);
	}

	/**
	 * Read a double from stream.
	 * 
	 * @param is
	 * @return
	 * @throws IOException
	 */
	protected static double readDouble(final IInput is) throws IOException {
		return is.readDouble();
	}

	/**
	 * Read a float from stream.
	 * 
	 * @param is
	 * @return
	 * @throws IOException
	 */
	protected static float readFloat(final IInput is) throws IOException {
		return is.readFloat();
	}

	/**
	 * Read an integer from stream.
	 * 
	 * @param is
	 * @return
	 * @throws IOException
	 */
	protected static int readInt(final IInput is) throws IOException {
		return is.readInt();
	}

	/**
	 * Read a long from stream.
	 * 
	 * @param is
	 * @return
	 * @throws IOException
	 */
	protected static long readLong(final IInput is) throws IOException {
		return is.readLong();
	}

	/**
	 * Read an object.
	 * 
	 * @param is
	 * @return
	 * @throws IOException
	 */
	protected static ICoder readObject(final IInput is) throws IOException {
		return is.readObject();
	}

	/**
	 * Read a string from stream.
	 * 
	 * @param is
	 * @return
	 * @throws IOException
	 */
	protected static String readString(final IInput is) throws IOException {
		return is.readString();
	}

	/**
	 * Write a byte to stream.
	 * 
	 * @param v
	 * @param os
	 * @throws IOException
	 */
	protected static void write(final byte v, final IOutput os) throws IOException {
		os.write(v);
	}

	/**
	 * Write a double to stream.
	 * 
	 * @param v
	 * @param os
	 * @throws IOException
	 */
	protected static void write(final double v, final IOutput os) throws IOException {
		os.write(v);
	}

	/**
	 * Write a float to stream.
	 * 
	 * @param v
	 * @param os
	 * @throws IOException
	 */
	protected static void write(final float v, final IOutput os) throws IOException {
		os.write(v);
	}

	/**
	 * Write an integer to stream.
	 * 
	 * @param v
	 * @param os
	 * @throws IOException
	 */
	protected static void write(final int v, final IOutput os) throws IOException {
		os.write(v);
	}

	/**
	 * Write a long to stream.
	 * 
	 * @param v
	 * @param os
	 * @throws IOException
	 */
	protected static void write(final long v, final IOutput os) throws IOException {
		os.write(v);
	}

	/**
	 * Write an object to stream.
	 * 
	 * @param c
	 * @param os
	 * @throws IOException
	 */
	protected static void write(final ICoder c, final IOutput os) throws IOException {
		os.write(c);
	}

	/**
	 * Write a string to stream.
	 * 
	 * @param v
	 * @param os
	 * @throws IOException
	 */
	protected static void write(final String v, final IOutput os) throws IOException {
		os.write(v);
	}

	/**
	 * Write a date to stream.
	 * 
	 * @param v
	 * @param os
	 * @throws IOException
	 */
	protected static void write(final Date v, final IOutput os) throws IOException {
		// A date is sent as its epoch milliseconds; readDate rebuilds it from the same long.
		write(v.getTime(), os);
	}

	/**
	 * Write a boolean to stream.
	 * 
	 * @param v
	 * @param os
	 * @throws IOException
	 */
	protected static void write(final boolean v, final IOutput os) throws IOException {
		// A boolean is sent as the byte 1 or 0. put(String, boolean) stores the same encoding and
		// getBoolean reads it.
		write((byte) (v ? 1 : 0), os);
	}

	/**
	 * Deep copy: each value is cloned and null values stay null. Resume progress is not copied.
	 */
	@Override
	public HZHMap clone() {
		final HZHMap c = new HZHMap();
		if (!isEmpty()) {
			for (final Entry<String, ICoder> entry : entrySet()) {
				ICoder v = entry.getValue();
				if (v != null) {
					v = v.clone();
				}
				c.put(entry.getKey(), v);
			}
		}
		return c;
	}

	/**
	 * Returns null both when the key is absent and when the stored value is not a cls, so the two
	 * cases look the same.
	 */
	public <T extends ICoder> T get(final String k, final Class<T> cls) {
		final ICoder c = get(k);
		if (c != null) {
			if (cls.isAssignableFrom(c.getClass())) {
				return (T) c;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Get a boolean value on this key, return false if not exists.
	 * 
	 * @param k
	 * @return
	 */
	public boolean getBoolean(final String k) {
		return getBoolean(k, false);
	}

	/**
	 * Get a boolean value on this key, return default boolean if not exists.
	 * 
	 * @param k
	 * @param defaultBoolean
	 * @return
	 */
	public boolean getBoolean(final String k, final boolean defaultBoolean) {
		final ICoder c = get(k);
		boolean b;
		// Only an HZHByte holding exactly 1 is true. Values such as 0, 2 or -1 give false, not the
		// default.
		if (c != null && c instanceof HZHByte) {
			final byte v = ((HZHByte) c).value.byteValue();
			b = (v == 1);
		} else if (c instanceof HZHWrapper) {
			final Object v = ((HZHWrapper<?>) c).value;
			b = StringUtils.getBoolean(String.valueOf(v), defaultBoolean);
		} else {
			b = defaultBoolean;
		}
		return b;
	}

	/**
	 * Get a byte value on this key, return 0 if not exists.
	 * 
	 * @param k
	 * @return
	 */
	public byte getByte(final String k) {
		return getByte(k, (byte) 0);
	}

	/**
	 * Get a byte value on this key, return default value if not exists.
	 * 
	 * @param k
	 * @param i
	 * @return
	 */
	public byte getByte(final String k, final byte i) {
		final ICoder c = get(k);
		byte b;
		// Unlike the other numeric getters, only HZHByte and HZHString are read. An HZHInt here
		// yields the default.
		if (c != null && c instanceof HZHByte) {
			b = ((HZHByte) c).value.byteValue();
		} else if (c instanceof HZHString) {
			b = StringUtils.getByte(((HZHString) c).value, i);
		} else {
			b = i;
		}
		return b;
	}

	/**
	 * Get a double value on this key, return 0 if not exists.
	 * 
	 * @param k
	 * @return
	 */
	public double getDouble(final String k) {
		return getDouble(k, 0);
	}

	/**
	 * Get a double value on this key, return default value if not exists.
	 * 
	 * @param k
	 * @param i
	 * @return
	 */
	public double getDouble(final String k, final double i) {
		final ICoder c = get(k);
		double f;
		if (c != null && (c instanceof HZHDouble)) {
			f = ((HZHDouble) c).value.doubleValue();
		} else if (c instanceof HZHWrapper) {
			final Object v = ((HZHWrapper<?>) c).value;
			f = StringUtils.getDouble(String.valueOf(v), i);
		} else {
			f = i;
		}
		return f;
	}

	/**
	 * Get a float value on this key, return 0 if not exists.
	 * 
	 * @param k
	 * @return
	 */
	public float getFloat(final String k) {
		return getFloat(k, 0);
	}

	/**
	 * Get a float value on this key, return default value if not exists.
	 * 
	 * @param k
	 * @param i
	 * @return
	 */
	public float getFloat(final String k, final float i) {
		final ICoder c = get(k);
		float f;
		if (c != null && (c instanceof HZHFloat)) {
			f = ((HZHFloat) c).value.floatValue();
		} else if (c instanceof HZHWrapper) {
			final Object v = ((HZHWrapper<?>) c).value;
			f = StringUtils.getFloat(String.valueOf(v), i);
		} else {
			f = i;
		}
		return f;
	}

	@Override
	public int getHZHType() {
		return HZHTYPE;
	}

	/**
	 * Get an integer value on this key, return 0 if not exists.
	 * 
	 * @param k
	 * @return
	 */
	public int getInt(final String k) {
		return getInt(k, 0);
	}

	/**
	 * Get an integer value on this key, return default value if not exists.
	 * 
	 * @param k
	 * @param i
	 * @return
	 */
	public int getInt(final String k, final int i) {
		final ICoder c = get(k);
		int a;
		if (c != null && (c instanceof HZHInt)) {
			a = ((HZHInt) c).getValue().intValue();
		} else if (c instanceof HZHWrapper) {
			final Object v = ((HZHWrapper<?>) c).value;
			a = StringUtils.getInt(String.valueOf(v), i);
		} else {
			a = i;
		}
		return a;
	}

	/**
	 * Get a long value on this key, return 0 if not exists.
	 * 
	 * @param k
	 * @return
	 */
	public long getLong(final String k) {
		return getLong(k, 0);
	}

	/**
	 * Get a long value on this key, return default value if not exists.
	 * 
	 * @param k
	 * @param i
	 * @return
	 */
	public long getLong(final String k, final long i) {
		final ICoder c = get(k);
		long a;
		if (c != null && (c instanceof HZHLong)) {
			a = ((HZHLong) c).value.longValue();
		} else if (c instanceof HZHWrapper) {
			final Object v = ((HZHWrapper<?>) c).value;
			a = StringUtils.getLong(String.valueOf(v), i);
		} else {
			a = i;
		}
		return a;
	}

	/**
	 * Get a string value on this key, return null if not exists.
	 * 
	 * @param k
	 * @return
	 */
	public String getString(final String k) {
		return getString(k, null);
	}

	/**
	 * Get a string value on this key, return default value if not exists.
	 * 
	 * @param k
	 * @param i
	 * @return
	 */
	public String getString(final String k, final String i) {
		final ICoder c = get(k);
		String s;
		// A wrapper holding null yields the default. Any other coder yields its own toString, so a
		// nested map comes back as "HZHMap [size=...".
		if (c != null) {
			if (c instanceof HZHWrapper) {
				final Object v = ((HZHWrapper<?>) c).value;
				s = (v != null ? v.toString() : i);
			} else {
				s = c.toString();
			}
		} else {
			s = i;
		}
		return s;
	}

	/**
	 * HashMap's hash code is built from the entries. The id therefore changes whenever the
	 * contents change, and equal maps share an id.
	 */
	@Override
	public long objectId() {
		return hashCode();
	}

	/**
	 * Typed puts wrap the value in the matching HZH type and return the map so calls can be
	 * chained.
	 */
	public HZHMap put(final String k, final byte v) {
		super.put(k, new HZHByte(v));
		return this;
	}

	public HZHMap put(final String k, final double v) {
		super.put(k, new HZHDouble(v));
		return this;
	}

	public HZHMap put(final String k, final float v) {
		super.put(k, new HZHFloat(v));
		return this;
	}

	public HZHMap put(final String k, final int v) {
		super.put(k, new HZHInt(v));
		return this;
	}

	public HZHMap put(final String k, final long v) {
		super.put(k, new HZHLong(v));
		return this;
	}

	/**
	 * Unlike HashMap.put, this returns the map, not the previous value; the replaced value is
	 * dropped.
	 */
	@Override
	public HZHMap put(final String k, final ICoder v) {
		super.put(k, v);
		return this;
	}

	public HZHMap put(final String k, final String v) {
		super.put(k, new HZHString(v));
		return this;
	}

	public HZHMap put(final String k, final boolean v) {
		super.put(k, new HZHByte((byte) (v ? 1 : 0)));
		return this;
	}

	public HZHMap putObject(final String k, final Object v) {
		put(k, HZHUtils.coderize(v));
		return this;
	}

	@Override
	public void read(final IInput is) throws IOException {
		// Starts at the entry count; the type code that write puts first is not read here. A
		// repeated key keeps its last value.
		final int size = readInt(is);
		for (int i = 0; i < size; i++) {
			put(readString(is), readObject(is));
		}
	}

	@Override
	public void readResume(IAppendableInput ai, IAppendableInput.Context ctx) throws IOException {
		// -1 means the count has not been read yet.
		if (sizeRead < 0) {
			sizeRead = ai.readInt(ctx);
			if (!ctx.getResult()) {
				return;
			}
		}
		while (readCount < sizeRead) {
			// A key read in an earlier call is kept, so a value cut short is read again without
			// reading the key twice.
			if (lastReadKey == null) {
				lastReadKey = ai.readString(ctx);
				if (!ctx.getResult()) {
					return;
				}
			}
			IResumableCoder v = ai.readObject(ctx);
			if (!ctx.getResult()) {
				return;
			}
			// The entry is stored and the count advanced only once the value has fully arrived.
			put(lastReadKey, v);
			lastReadKey = null;
			readCount++;
		}
		// After the last entry the progress fields go back to their start, so this instance can
		// read another map.
		reset();
	}

	@Override
	public void reset() {
		lastReadKey = null;
		sizeRead = -1;
		readCount = 0;
	}

	@Override
	public String toString() {
		final StringBuilder b = new StringBuilder();
		b.append("HZHMap [size=").append(size()).append(", values=[");
		for (final String k : keySet()) {
			b.append(k).append("=").append(get(k)).append(", ");
		}
		b.append("]");
		return b.toString();
	}

	@Override
	public void write(final IOutput os) throws IOException {
		// Layout is type code, entry count, then each key followed by its value.
		write(getHZHType(), os);
		write(size(), os);
		for (final String k : keySet()) {
			write(k, os);
			write(get(k), os);
		}
	}
}
