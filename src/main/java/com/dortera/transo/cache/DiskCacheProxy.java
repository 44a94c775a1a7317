/*
 * Stores cache items on disk through DiskLruCache, one entry per key with a single stream, and
 * serialises each CacheItem with Java object streams. Subclasses can replace readFromInputStream
 * and writeToOutputStream to change the format. put stamps the creation and expiry times, getRaw
 * reads the item back, and AbstractCache.get applies the expiry check.
 */
package com.dortera.transo.cache;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dortera.transo.util.FileUtil;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class DiskCacheProxy<V extends Serializable> extends
		AbstractCache<String, V> {
	private static String TAG = DiskCacheProxy.class.getName();
	public static final long MAX_SIZE = 5 * 1024 * 1024;

	public DiskCacheProxy(Context context, String name) throws IOException {
		this(context, name, MAX_SIZE);
	}

	public DiskCacheProxy(Context context, String name, long maxSize)
			throws IOException {
		this(FileUtil.getFileDir(context, "/TransoCache/" + name),
				getVersionCode(context), maxSize);
	}

	public DiskCacheProxy(File dir, int versionCode, long maxSize)
			throws IOException {
		try {
			cache = openCache(dir, versionCode, maxSize);
			this.versionCode = versionCode;
		} catch (IOException e) {
			Log.e(TAG, "open cache failed", e);
			throw e;
		}
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	DiskLruCache cache;
	private int versionCode;

	@Override
	public void clear() {
		// Deleting clears the cache's directory, so the cache is reopened with the same directory,
		// version and size limit to stay usable.
		try {
			File dir = cache.getDirectory();
			long maxSize = cache.getMaxSize();
			cache.delete();
			cache = openCache(dir, versionCode, maxSize);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public V delete(String key) {
		// Goes through get, so removal happens only when a non-expired value exists; an absent or
		// expired entry returns null without touching the disk.
		V old = get(key);
		if (old != null) {
			try {
				cache.remove(key);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return old;
	}

	@Override
	public CacheItem getRaw(String key) {

		try {
			// Index 0 is the only stream because openCache asks for one value per entry. The
			// snapshot is closed even if reading fails, and read or class errors are printed and
			// give null.
			DiskLruCache.Snapshot snapshot = cache.get(key);
			if (snapshot != null) {
				try {
					return readFromInputStream(snapshot.getInputStream(0));
				} finally {
					snapshot.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return null;
	}

	protected DiskLruCache openCache(File dir, int versionCode, long maxSize)
			throws IOException {
		return DiskLruCache.open(dir, versionCode, 1, maxSize);
	}

	@Override
	public void put(String key, V value, long expiration) {
		long crTime = System.currentTimeMillis();
		long epTime = -1;
		// A non-positive expiration means no expiry (-1); otherwise it becomes absolute, so 60000
		// passed at time T expires at T+60000.
		try {
			if (expiration <= 0)
				epTime = -1;
			else
				epTime = System.currentTimeMillis() + expiration;
			CacheItem item = new CacheItem(value, crTime, epTime);
			DiskLruCache.Editor editor = cache.edit(key);
			// This RuntimeException escapes put, unlike IOExceptions, which are printed and leave
			// the entry unwritten.
			if (editor == null) {
				throw new RuntimeException(
						"another thread is editing the given key:" + key);
			}
			try {
				OutputStream outStream = editor.newOutputStream(0);
				writeToOutputStream(item, outStream);
			} catch (IOException e) {
				// Aborting releases the edit so later puts of this key can obtain an editor.
				editor.abort();
				throw e;
			}
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected CacheItem readFromInputStream(InputStream in) throws IOException,
			ClassNotFoundException {
		ObjectInputStream stream = new ObjectInputStream(in);
		CacheItem ret = (CacheItem) stream.readObject();
		stream.close();
		return ret;
	}

	protected void writeToOutputStream(CacheItem item, OutputStream out)
			throws IOException {
		ObjectOutputStream stream = new ObjectOutputStream(out);
		stream.writeObject(item);
		stream.close();
	}

}
