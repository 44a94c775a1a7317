/*
 * Converts between int or long values and big-endian byte arrays, with the first byte most
 * significant, and each pair of methods round-trips; for example, intToBytes(258) gives {0,0,1,2}.
 */
package com.telnevan.util;

/**
 * 字节相关的工具类
 */
public class BytesUtil {
	
	private static final int INTSIZE = 4;
	private static final int LONGSIZE = 8;
	
	/**
	 * java中int为32位，占4个字节，这里只考虑4个字节的。
	 */
	public static int bytesToInt(byte[] b) {
		int value = 0;
		// Only the first four bytes are read, and a shorter array throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < INTSIZE; i++) {
			int shift = (INTSIZE - 1 - i) * 8;
			value += (b[i] & 0x000000FF) << shift;// 往高位游
		}
		return value;
	}
	/**
	 * java中long为64位，占8个字节
	 */
	public static long bytesToLong(byte[] b) {
		long value = 0;
		for (int i = 0; i < LONGSIZE; i++) {
			int shift = (LONGSIZE - 1 - i) * 8;
			// The cast to long comes before the shift because an int shift by 56 would use only
			// the low five bits of the count.
			value += ((long) (b[i] & 0x000000FF)) << shift;// 往高位游
		}
		return value;
	}
	 
	public static byte[] intToBytes(int value) {
		byte[] b = new byte[INTSIZE];
		for (int i = INTSIZE -1; i >= 0; i--) {
			b[i] = (byte) (value & 0xFF);
			value >>= 8;
		}
		return b;
	}
	/**
	 * long占8个字节
	 */
	public static byte[] longToBytes(long value) {
		byte[] b = new byte[LONGSIZE];
		for (int i = LONGSIZE -1; i >= 0; i--) {
			b[i] = (byte) (value & 0xFF);
			value >>= 8;
		}
		return b;
	}
}
