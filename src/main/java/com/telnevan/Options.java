/*
 * String-to-string settings map filled from "key=value" lines taken from a file, a stream or an
 * array. Every source is read fully into lines and then passed to init(String[]). Typed getters
 * parse the stored text through StringUtils and fall back to a default. Only instances created by
 * openWrite may save, which rewrites the remembered file with the current entries.
 */
package com.telnevan;

import com.telnevan.util.StringUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Options extends HashMap<String, String> {

	private static final long serialVersionUID = 9204363374100179916L;

	public static Options create(String[] lines) {
		return new Options(lines);
	}

	public static Options create() {
		return new Options(new String[0]);
	}

	public static Options open(InputStream is) {
		return new Options(is);
	}

	public static Options open(String file) {
		return new Options(file);
	}

	/**
	 * The file path is kept even when the file does not exist yet, so save can create it later.
	 */
	public static Options openWrite(String file) {
		Options opt = open(file);
		opt.writable = true;
		return opt;
	}

	private String file;
	private boolean writable;

	protected Options(InputStream inputStream) {
		this.writable = false;
		this.init(inputStream);
	}

	protected Options(String file) {
		this.writable = false;
		this.init(file);
	}

	protected Options(String[] lines) {
		this.writable = false;
		this.init(lines);
	}

	public void combine(Options opt) {
		Iterator<Map.Entry<String, String>> it = opt.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			// Entries from opt replace entries of the same name here.
			this.put(entry.getKey(), entry.getValue());
		}
	}

	public boolean getBoolean(String key) {
		return StringUtils.getBoolean(this.getValue(key), false);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return StringUtils.getBoolean(this.getValue(key), defaultValue);
	}

	public Date getDate(String key) {
		return StringUtils.getDate(this.getValue(key), null);
	}

	public Date getDate(String key, Date defaultValue) {
		return StringUtils.getDate(this.getValue(key), defaultValue);
	}

	public double getDouble(String key) {
		return StringUtils.getDouble(this.getValue(key), 0);
	}

	public double getDouble(String key, double defaultValue) {
		return StringUtils.getDouble(this.getValue(key), defaultValue);
	}

	public int getInt(String key) {
		return StringUtils.getInt(this.getValue(key), 0);
	}

	public int getInt(String key, int defaultValue) {
		return StringUtils.getInt(this.getValue(key), defaultValue);
	}

	public long getLong(String key) {
		return StringUtils.getLong(this.getValue(key), 0);
	}

	public long getLong(String key, long defaultValue) {
		return StringUtils.getLong(this.getValue(key), defaultValue);
	}

	public String getValue(String key) {
		// Returns null when the key is absent.
		return get(key);
	}

	public String getValue(String key, String defaultValue) {
		String ret = get(key);
		if (ret == null) {
			ret = defaultValue;
		}
		return ret;
	}

	public Boolean hasValue(String key) {
		// Returns true for any present key, even when its value is null.
		return this.containsKey(key);
	}

	protected void init(InputStream inputStream) {
		try {
			// Lines are decoded as UTF-8. On an I/O error the stack trace is printed and the map
			// is left unchanged, because lines are parsed only after the whole stream has been
			// read.
			BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			String line = null;
			List<String> list = new ArrayList<String>();
			while ((line = br.readLine()) != null) {
				list.add(line);
			}
			br.close();
			this.init(list.toArray(new String[list.size()]));

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void init(String file) {
		// The path is stored before the existence check, so a missing file gives an empty map that
		// still knows where save should write.
		this.file = file;
		File f = new File(file);
		if (!f.exists()) {
			return;
		}
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line = null;
			List<String> list = new ArrayList<String>();
			while ((line = br.readLine()) != null) {
				list.add(line);
			}
			br.close();
			this.init(list.toArray(new String[list.size()]));

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void init(String[] lines) {
		for (String s : lines) {
			if (s.startsWith("[")) { // 如[default]之类的节名，忽略
				continue;
			}
			// split drops any text after a second '=', so "a=b=c" stores a → b. Keys and values
			// are not trimmed, so "a = b" gives key "a " and value " b".
			String[] a = s.split("=");
			if (a.length > 1) {
				this.put(a[0], a[1]);
			} else {
				// A line without '=' is stored as a flag: "debug" stores debug → "1".
				this.put(a[0], "1");
			}
		}
	}

	public void save() throws IOException {
		if (!this.writable) {
			// Only openWrite sets writable, so options built from a stream or an array cannot be
			// saved.
			throw new IOException("this options is not writable");
		}
		File f = new File(this.file);
		// Missing parent directories are created so that writing to a new path does not fail.
		if (f.getParentFile() != null && !f.getParentFile().exists()) {
			f.getParentFile().mkdirs();
		}
		// The file is overwritten with one key=value line per entry, in map iteration order.
		// Section lines skipped on load are not written back.
		FileOutputStream fos = new FileOutputStream(f);
		BufferedWriter br = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"));
		try {
			Iterator<Map.Entry<String, String>> it = this.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				br.write(entry.getKey() + "=" + entry.getValue());
				br.newLine();
			}
		} finally {
			br.close();
		}
	}

	public void update(String key, String value) {
		this.put(key, value);
	}
}
