/*
 * Subclasses supply a name comparator plus check, getNext and maxSize, while shared helpers split
 * names at the first dot and sort lists in place.
 */
package com.telnevan.io;

import java.io.File;
import java.util.Comparator;
import java.util.List;

public abstract class FilePolicy {

	protected abstract Comparator<String> getFileNameComparator();

	protected String[] getFileNameInfo(String fileName) {
		// The limit of 2 splits only at the first dot: "a.b.c" gives ["a", "b.c"], a name with no
		// dot gives one element, and null gives two nulls.
		return fileName != null ? fileName.split("\\.", 2) : new String[2];
	}

	protected String getFileNameWithoutExtension(String fileName) {
		String[] fileNameinfo = getFileNameInfo(fileName);

		return fileNameinfo[0];
	}

	public abstract boolean check(File file);

	public abstract File getNext(File file);

	public abstract long maxSize();

	public List<String> sortFileNames(List<String> fileNames) {
		fileNames.sort(getFileNameComparator());

		return fileNames;
	}

	public List<File> sortFiles(List<File> files) {
		final Comparator<String> fileNameComparator = getFileNameComparator();
		files.sort(new Comparator<File>() {
			@Override
			public int compare(File o1, File o2) {
				// Compares only getName, the last path component, so files in different folders
				// sort by name alone.
				return fileNameComparator.compare(o1.getName(), o2.getName());
			}
		});

		return files;
	}
}
