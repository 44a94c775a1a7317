package com.dortera.transo.util;

/**
 * Renders numbers in a given radix.
 */
public class NumberUtil {
    public static final int MAX_RADIX = Character.MAX_RADIX;

    public static String toString(long value, int radix) {
        return Long.toString(value, radix);
    }
}
