package com.telnevan.util;

public class ObjectUtils {

	/**
	 * @return "null" for null, otherwise toString()
	 */
	public static String nullSafeToString(Object obj) {
		return obj == null ? "null" : obj.toString();
	}

}
