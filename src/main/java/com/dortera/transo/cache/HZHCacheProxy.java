/*
 * Stores cache items on disk in the HZH coder format instead of Java serialisation.
 * writeToOutputStream copies each item into a MyCacheItem and writes it as the root object.
 * readFromInputStream reads a root object back, with coderFactory turning type ids into instances.
 * Stored values must be ICoder instances.
 */
package com.dortera.transo.cache;

import android.content.Context;

import com.telnevan.ICoder;
import com.telnevan.ICoderFactory;
import com.telnevan.IInput;
import com.telnevan.IOutput;
import com.telnevan.app.SimpleMapCoderFactory;
import com.telnevan.io.BufferBasedStreamInput;
import com.telnevan.io.BufferBasedStreamOutput;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class HZHCacheProxy<V extends ICoder> extends DiskCacheProxy<V> {
	static class CoderFactory extends SimpleMapCoderFactory {
		public CoderFactory() {
			super(initMap());
		}

		/**
		 * Maps type ids to fully qualified class names; 9001 matches MyCacheItem.getHZHType, so
		 * stored items can be recreated on read.
		 */
		private static Map<Integer, String> initMap() {
			Map<Integer, String> map = new HashMap<Integer, String>();

			map.put(1000, "com.dortera.transo.model.HZHEventWrapper");
			map.put(2001, "com.dortera.transo.model.HZHStringWrapper");
			map.put(2002, "com.dortera.transo.model.HZHIntWrapper");
			map.put(2003, "com.dortera.transo.model.HZHLongWrapper");
			map.put(2004, "com.dortera.transo.model.HZHFloatWrapper");
			map.put(2005, "com.dortera.transo.model.HZHDoubleWrapper");
			map.put(2006, "com.dortera.transo.model.HZHByteWrapper");
			map.put(2007, "com.dortera.transo.model.HZHArrayWrapper");
			map.put(2008, "com.dortera.transo.model.HZHData");
			map.put(2009, "com.dortera.transo.model.HZHByteArrayWrapper");

			map.put(9001, "com.dortera.transo.cache.HZHCacheProxy$MyCacheItem");
			return map;
		}

		@Override
		public ICoder create(int hzhType) {
			Class<?> clz = getClass(hzhType);
			if (clz != null) {
				try {
					return (ICoder) clz.newInstance();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
			return super.create(hzhType);
		}

	}

	public static class MyCacheItem extends CacheItem implements ICoder {
		/**
		 * Needed for reflective creation through newInstance; read then fills the fields.
		 */
		public MyCacheItem() {
			super(null, 0, 0);
		}

		public MyCacheItem(Object value, long creation, long expiration) {
			super(value, creation, expiration);
		}

		@Override
		public ICoder clone() {
			MyCacheItem m;
			try {
				// Object.clone already copies these fields shallowly, so the clone shares the same
				// value object.
				m = (MyCacheItem) super.clone();
				m.creation = creation;
				m.expiration = expiration;
				m.value = value;
				return m;
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		public int getHZHType() {
			return 9001;
		}

		@Override
		public long objectId() {
			return 0;
		}

		@Override
		public void read(IInput in) throws IOException {
			creation = in.readLong();
			expiration = in.readLong();
			value = in.readObject();
		}

		@Override
		public void write(IOutput out) throws IOException {
			// Writes the type id, then creation, expiration and the value; the cast relies on V
			// extending ICoder for values stored through this class.
			out.write(getHZHType());
			out.write(creation);
			out.write(expiration);
			out.write((ICoder) value);
		}
	}

	private ICoderFactory coderFactory = new CoderFactory();

	public HZHCacheProxy(Context context, String name) throws IOException {
		super(context, name);
	}

	public HZHCacheProxy(Context context, String name, long maxSize)
			throws IOException {
		super(context, name, maxSize);
	}

	public HZHCacheProxy(File dir, int versionCode, long maxSize)
			throws IOException {
		super(dir, versionCode, maxSize);
	}

	@Override
	protected CacheItem readFromInputStream(InputStream in) throws IOException,
			ClassNotFoundException {
		IInput input = new BufferBasedStreamInput(coderFactory, in);
		// The root object is cast to CacheItem, which fits MyCacheItem created through the 9001
		// mapping.
		CacheItem item = (CacheItem) input.readRootObject();
		input.dispose();
		return item;
	}

	/**
	 * Replacing the factory affects later reads only; writing does not use it.
	 */
	public void setCoderFactory(ICoderFactory coderFactory) {
		this.coderFactory = coderFactory;
	}
	@Override
	protected void writeToOutputStream(CacheItem item, OutputStream out)
			throws IOException {
		IOutput output = new BufferBasedStreamOutput(out);
		output.writeRoot(new MyCacheItem(item.value, item.creation,
				item.expiration));
		// Flushed so buffered bytes reach the stream before DiskCacheProxy.put commits the entry.
		output.flush();
		output.dispose();
	}

}
