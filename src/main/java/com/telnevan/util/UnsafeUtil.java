/*
 * Fetches sun.misc.Unsafe once, by reflection on its static "theUnsafe" field. It then offers
 * array layout queries and typed reads and writes at raw offsets, choosing the accessor from the
 * declared field type.
 */
package com.telnevan.util;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

/**
 * Access to sun.misc.Unsafe; unsafe() is null where the runtime does not offer it.
 */
public class UnsafeUtil {

	private static final Unsafe UNSAFE;

	static {
		Unsafe unsafe = null;
		try {
			Field f = Unsafe.class.getDeclaredField("theUnsafe");
			f.setAccessible(true);
			unsafe = (Unsafe) f.get(null);
		} catch (Throwable e) {
			unsafe = null;
		}
		UNSAFE = unsafe;
	}

	public static Unsafe unsafe() {
		return UNSAFE;
	}

	public static long getArrayBaseOffset(Class<?> arrayClass) {
		return UNSAFE.arrayBaseOffset(arrayClass);
	}

	public static long getArrayIndexScale(Class<?> arrayClass) {
		return UNSAFE.arrayIndexScale(arrayClass);
	}

	/**
	 * Reads the value at offset as type; primitives come back boxed.
	 */
	public static Object getValue(Object target, long offset, Class<?> type) {
		// Matches only the exact primitive classes; any other type, wrappers included, is read as
		// an object reference.
		if (type == int.class) {
			return UNSAFE.getInt(target, offset);
		} else if (type == long.class) {
			return UNSAFE.getLong(target, offset);
		} else if (type == boolean.class) {
			return UNSAFE.getBoolean(target, offset);
		} else if (type == byte.class) {
			return UNSAFE.getByte(target, offset);
		} else if (type == short.class) {
			return UNSAFE.getShort(target, offset);
		} else if (type == char.class) {
			return UNSAFE.getChar(target, offset);
		} else if (type == float.class) {
			return UNSAFE.getFloat(target, offset);
		} else if (type == double.class) {
			return UNSAFE.getDouble(target, offset);
		}
		return UNSAFE.getObject(target, offset);
	}

	/**
	 * Writes value at offset as type; a boxed value is unboxed for a primitive type.
	 */
	public static void setValue(Object target, long offset, Object value, Class<?> type) {
		if (type == int.class) {
			// Numeric types accept any Number, so an Integer can fill a long field. A null value
			// throws NullPointerException, and boolean and char need an actual Boolean or
			// Character.
			UNSAFE.putInt(target, offset, ((Number) value).intValue());
		} else if (type == long.class) {
			UNSAFE.putLong(target, offset, ((Number) value).longValue());
		} else if (type == boolean.class) {
			UNSAFE.putBoolean(target, offset, (Boolean) value);
		} else if (type == byte.class) {
			UNSAFE.putByte(target, offset, ((Number) value).byteValue());
		} else if (type == short.class) {
			UNSAFE.putShort(target, offset, ((Number) value).shortValue());
		} else if (type == char.class) {
			UNSAFE.putChar(target, offset, (Character) value);
		} else if (type == float.class) {
			UNSAFE.putFloat(target, offset, ((Number) value).floatValue());
		} else if (type == double.class) {
			UNSAFE.putDouble(target, offset, ((Number) value).doubleValue());
		} else {
			// cast throws ClassCastException before anything is written if value is not an
			// instance of type.
			UNSAFE.putObject(target, offset, type.cast(value));
		}
	}

}
