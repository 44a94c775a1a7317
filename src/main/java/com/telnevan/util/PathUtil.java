package com.telnevan.util;

import java.io.File;

public class PathUtil {

	/**
	 * An absolute path is kept; a relative one is taken from the working directory.
	 */
	public static String resolve(String path) {
		File file = new File(path);
		if (file.isAbsolute()) {
			return file.getPath();
		}
		return new File(System.getProperty("user.dir"), path).getPath();
	}

}
