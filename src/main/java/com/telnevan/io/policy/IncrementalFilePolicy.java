/*
 * Rolls output over to a new file once the current one reaches a byte limit, naming the files by
 * an increasing number. The comparator orders existing names by their numeric stem, and getNext
 * builds the next name from that stem. A single size value drives both check and maxSize.
 */
package com.telnevan.io.policy;

import com.telnevan.Assert;
import com.telnevan.io.FilePolicy;
import com.telnevan.util.StringUtils;

import java.io.File;
import java.nio.file.Paths;
import java.util.Comparator;

/**
 * 基于自增常数的文件切割策略
 */
public class IncrementalFilePolicy extends FilePolicy {
	/**
	 * Compares by the numeric value of each stem, so "10" sorts after "9" instead of before it as
	 * plain string order would; 0 is the default passed to getLong.
	 */
	protected Comparator<String> fileNameComparator = new Comparator<String>() {

		@Override
		public int compare(String name, String otherName) {
			int result = 0;
			long index = StringUtils.getLong(getFileNameWithoutExtension(name), 0);
			long otherIndex = StringUtils.getLong(getFileNameWithoutExtension(otherName), 0);
			if (index >= otherIndex) {
				if (index != otherIndex) {
					result = 1;
				} else {
					result = 0;
				}
			} else {
				result = -1;
			}
			return result;
		}

	};
	protected int size;

	public IncrementalFilePolicy(int size) {
		this.size = size;
	}

	@Override
	public boolean check(File file) {
		// A file exactly size bytes long already returns true, so rolling happens once the limit
		// is reached, not only once it is exceeded.
		return file.length() < size ? false : true;
	}

	@Override
	protected Comparator<String> getFileNameComparator() {
		return fileNameComparator;
	}

	@Override
	public File getNext(File file) {
		Assert.notNull(file, "current file can not be null");
		String[] fileNameInfo = getFileNameInfo(file.getName());
		// The new index is the current stem plus one, kept in the same directory with the same
		// suffix part; for example, stem "5" with suffix "log" gives "6.log".
		long next = StringUtils.getLong(fileNameInfo[0], 0) + 1;
		return Paths.get(file.getParentFile().getAbsolutePath(), next + "." + fileNameInfo[1]).toFile();
	}

	@Override
	public long maxSize() {
		return this.size;
	}

}
