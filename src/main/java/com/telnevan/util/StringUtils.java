/*
 * Converts text leniently into booleans, numbers and dates. Each method trims the input and
 * returns the default for null, blank or unparsable text. Byte and int go through getLong and
 * narrow by cast, and float goes through getDouble. The class also joins collections and splits
 * comma lists.
 */
package com.telnevan.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * String checks, joins and lenient parsers: a null, empty or unparsable text gives the default.
 */
public class StringUtils {

	/**
	 * The longer pattern is tried first because parse accepts a prefix and ignores trailing text,
	 * so the date-only pattern would drop the time.
	 */
	private static final String[] DATE_FORMATS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" };

	public static String collectionToCommaDelimitedString(Collection<?> coll) {
		return collectionToDelimitedString(coll, ",");
	}

	/**
	 * Null or empty gives ""; each element is appended through String.valueOf, so a null element
	 * becomes "null".
	 */
	public static String collectionToDelimitedString(Collection<?> coll, String delim) {
		if (coll == null || coll.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		Iterator<?> it = coll.iterator();
		while (it.hasNext()) {
			sb.append(it.next());
			if (it.hasNext()) {
				sb.append(delim);
			}
		}
		return sb.toString();
	}

	/**
	 * "a,b,,c" gives {"a", "b", "", "c"}; null gives an empty array.
	 */
	public static String[] commaDelimitedListToStringArray(String str) {
		if (str == null) {
			return new String[0];
		}
		List<String> result = new ArrayList<String>();
		int pos = 0;
		int delPos;
		while ((delPos = str.indexOf(',', pos)) != -1) {
			result.add(str.substring(pos, delPos));
			pos = delPos + 1;
		}
		// Adds the text after the last comma. "a," gives {"a", ""}, while "" gives an empty array
		// because of the length check.
		if (str.length() > 0 && pos <= str.length()) {
			result.add(str.substring(pos));
		}
		return result.toArray(new String[result.size()]);
	}

	public static boolean getBoolean(String s) {
		return getBoolean(s, false);
	}

	/**
	 * "true" in any case and "1" are true.
	 */
	public static boolean getBoolean(String s, boolean defaultValue) {
		if (!hasText(s)) {
			return defaultValue;
		}
		s = s.trim();
		// Any other text, such as "yes", gives false rather than the default.
		return "true".equalsIgnoreCase(s) || "1".equals(s);
	}

	public static byte getByte(String s) {
		return getByte(s, (byte) 0);
	}

	public static byte getByte(String s, byte defaultValue) {
		// The cast keeps the low 8 bits: "300" gives 44.
		return (byte) getLong(s, defaultValue);
	}

	/**
	 * Takes epoch milliseconds, "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd".
	 */
	public static Date getDate(String s, Date defaultValue) {
		if (!hasText(s)) {
			return defaultValue;
		}
		s = s.trim();
		try {
			// Any text that Long accepts is taken as epoch milliseconds, so a digits-only text
			// never reaches the patterns.
			return new Date(Long.parseLong(s));
		} catch (NumberFormatException e) {
		}
		for (String format : DATE_FORMATS) {
			try {
				// A new SimpleDateFormat is made per attempt because instances are not
				// thread-safe; each uses the default time zone and lenient parsing.
				return new SimpleDateFormat(format).parse(s);
			} catch (ParseException e) {
			}
		}
		return defaultValue;
	}

	public static double getDouble(String s) {
		return getDouble(s, 0);
	}

	public static double getDouble(String s, double defaultValue) {
		if (!hasText(s)) {
			return defaultValue;
		}
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static float getFloat(String s) {
		return getFloat(s, 0);
	}

	public static float getFloat(String s, float defaultValue) {
		return (float) getDouble(s, defaultValue);
	}

	public static int getInt(String s) {
		return getInt(s, 0);
	}

	public static int getInt(String s, int defaultValue) {
		// The cast keeps the low 32 bits: "4294967297" gives 1.
		return (int) getLong(s, defaultValue);
	}

	public static long getLong(String s) {
		return getLong(s, 0);
	}

	/**
	 * A decimal text such as "3.0" gives its whole part.
	 */
	public static long getLong(String s, long defaultValue) {
		if (!hasText(s)) {
			return defaultValue;
		}
		s = s.trim();
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			try {
				// Fallback for decimal and exponent forms: "3.9" gives 3, "-3.9" gives -3, "1e3"
				// gives 1000, and "NaN" gives 0.
				return (long) Double.parseDouble(s);
			} catch (NumberFormatException e1) {
				return defaultValue;
			}
		}
	}

	/**
	 * True when s is not null and holds a character that is not white space.
	 */
	public static boolean hasText(String s) {
		if (s == null) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isWhitespace(s.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Unlike hasText, only null and "" count as empty: "  " is not empty but has no text.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

}
