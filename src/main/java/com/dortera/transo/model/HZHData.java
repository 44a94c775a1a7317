/*
 * Holds named values as a string-keyed map of wrapper coders that can travel through an Android
 * Parcel or an IInput/IOutput stream. The typed put overloads box each primitive, string, array or
 * coder into its wrapper type and return this for chaining. The typed getters return the wrapper's
 * value when the stored type matches; otherwise they parse the text from getStringValue through
 * StringUtils with a default. fromObject and toObject convert between plain objects and this map
 * through HZHUtils and HZHWrapperUtil.
 */
package com.dortera.transo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnevan.ICoder;
import com.telnevan.IInput;
import com.telnevan.IOutput;
import com.telnevan.model.HZHArray;
import com.telnevan.model.HZHMap;
import com.telnevan.model.HZHWrapper;
import com.telnevan.model.utils.HZHUtils;
import com.telnevan.util.StringUtils;
import com.dortera.transo.IAndroidCoder;
import com.dortera.transo.util.HZHWrapperUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HZHData extends HashMap<String, IAndroidCoder> implements IAndroidCoder
{
	/**
	 * This loader is passed to readParcelable so the value wrappers resolve when the map is
	 * unparcelled.
	 */
	static ClassLoader cl = HZHData.class.getClassLoader();
	public static final Parcelable.Creator<HZHData> CREATOR = new Parcelable.Creator<HZHData>()
	{
		@Override
		public HZHData createFromParcel(Parcel source)
		{
			return new HZHData(source);
		}

		@Override
		public HZHData[] newArray(int size)
		{
			return new HZHData[size];
		}
	};
	public static HZHData fromObject(Object obj)
	{
		// A null object, or an IllegalAccessException from HZHUtils.toMap, gives null.
		if (obj != null)
		{
			try
			{
				HZHMap map = HZHUtils.toMap(obj);
				return HZHWrapperUtil.wrap(map);
			} catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}
	public static void trim(HZHData data)
	{
		// Removing through the iterator drops entries during the loop without a
		// ConcurrentModificationException. Null values can arrive from a parcel in which null was
		// written.
		Iterator<Entry<String, IAndroidCoder>> i = data.entrySet().iterator();
		while (i.hasNext())
		{
			Entry<String, IAndroidCoder> e = i.next();
			if (e.getValue() == null)
			{
				i.remove();
			}
		}
	}

	public HZHData()
	{
	}
	public HZHData(Parcel in)
	{
		// Reads the count, then one key and value pair per entry, in the order writeToParcel uses.
		clear();
		int size = in.readInt();
		if (size > 0)
		{
			for (int i = 0; i < size; i++)
			{
				String key = in.readString();
				IAndroidCoder value = in.readParcelable(cl);
				put(key, value);
			}
		}
	}
	@Override
	public ICoder clone()
	{
		// HashMap.clone copies the entry table but shares the value objects.
		return (ICoder) super.clone();
	}
	@Override
	public int describeContents()
	{
		return 0;
	}
	public boolean getBoolean(String key)
	{
		// put(String, boolean) stores 1 or 0, and only a byte equal to 1 reads as true, so a
		// stored 2 reads false.
		byte b = getByte(key, (byte) 0);
		return b == 1;
	}
	public byte getByte(String key)
	{
		return getByte(key, (byte) 0);
	}
	public byte getByte(String key, byte def)
	{
		Object obj = get(key);
		byte ret = def;
		// Any value that is not an HZHByteWrapper, including null for a missing key, goes through
		// its text form, and def is handed to the parser as the fallback.
		if (!(obj instanceof HZHByteWrapper))
		{
			ret = StringUtils.getByte(this.getStringValue(obj), def);
		} else
		{
			Byte val = ((HZHByteWrapper) obj).getValue();
			ret = val.byteValue();
		}
		return ret;
	}
	public double getDouble(String key)
	{
		return getDouble(key, 0);
	}
	public double getDouble(String key, double def)
	{
		Object obj = get(key);
		double ret = def;
		if (!(obj instanceof HZHDoubleWrapper))
		{
			ret = StringUtils.getDouble(this.getStringValue(obj), def);
		} else
		{
			Double val = ((HZHDoubleWrapper) obj).getValue();
			ret = val.doubleValue();
		}
		return ret;
	}
	public float getFloat(String key)
	{
		return getFloat(key, 0.0f);
	}
	public float getFloat(String key, float def)
	{
		Object obj = get(key);
		float ret = def;
		if (!(obj instanceof HZHFloatWrapper))
		{
			ret = StringUtils.getFloat(this.getStringValue(obj), def);
		} else
		{
			Float val = ((HZHFloatWrapper) obj).getValue();
			ret = val.floatValue();
		}
		return ret;
	}
	@Override
	public int getHZHType()
	{
		return 2008;
	}
	public int getInt(String key)
	{
		return getInt(key, 0);
	}
	public int getInt(String key, int def)
	{
		Object obj = get(key);
		int ret = def;
		if (!(obj instanceof HZHIntWrapper))
		{
			ret = StringUtils.getInt(getStringValue(obj), def);
		} else
		{
			Integer val = ((HZHIntWrapper) obj).getValue();
			ret = val.intValue();
		}
		return ret;
	}
	public long getLong(String key)
	{
		return getLong(key, 0l);
	}
	public long getLong(String key, long def)
	{
		Object obj = get(key);
		long ret = def;
		if (!(obj instanceof HZHLongWrapper))
		{
			ret = StringUtils.getLong(this.getStringValue(obj), def);
		} else
		{
			Long val = ((HZHLongWrapper) obj).getValue();
			ret = val.longValue();
		}
		return ret;
	}
	public String getString(String key)
	{
		return getString(key, null);
	}
	public String getString(String key, String def)
	{
		Object obj = get(key);
		String ret = def;
		// A missing key makes getStringValue return null, so def is returned; other values return
		// their text form when it is non-null.
		if (!(obj instanceof HZHStringWrapper))
		{
			String val = this.getStringValue(obj);
			if (val != null)
			{
				ret = val;
			}
		} else
		{
			ret = ((HZHStringWrapper) obj).getValue();
		}
		return ret;
	}
	protected String getStringValue(Object obj)
	{
		String value = null;
		// HZHWrapper values are unwrapped so that their inner value's toString is used; a wrapper
		// holding null gives null.
		if (obj != null)
		{
			if (!(obj instanceof HZHWrapper))
			{
				value = obj.toString();
			} else
			{
				Object subObj = ((HZHWrapper) obj).getValue();
				if (subObj != null)
				{
					value = subObj.toString();
				}
			}
		}
		return value;
	}
	@Override
	public long objectId()
	{
		return 0;
	}
	public HZHData put(String field, byte data)
	{
		HZHByteWrapper bw = new HZHByteWrapper(data);
		this.put(field, bw);
		return this;
	}
	public HZHData put(String field, double data)
	{
		HZHDoubleWrapper dw = new HZHDoubleWrapper(data);
		this.put(field, dw);
		return this;
	}
	public HZHData put(String field, float data)
	{
		HZHFloatWrapper fw = new HZHFloatWrapper(data);
		this.put(field, fw);
		return this;
	}
	public HZHData put(String field, int data)
	{
		HZHIntWrapper iw = new HZHIntWrapper(data);
		this.put(field, iw);
		return this;
	}
	public HZHData put(String field, long data)
	{
		HZHLongWrapper lw = new HZHLongWrapper(data);
		this.put(field, lw);
		return this;
	}
	public HZHData put(String field, ICoder data)
	{
		IAndroidCoder mine = HZHWrapperUtil.wrap(data);
		this.put(field, mine);
		return this;
	}
	public HZHData put(String field, HZHArray data)
	{
		HZHArrayWrapper aw = new HZHArrayWrapper(data);
		// The cast makes this call resolve to the map's own put(String, IAndroidCoder) instead of
		// back to this HZHArray overload.
		this.put(field, (IAndroidCoder) aw);
		return this;
	}
	public HZHData put(String field, String data)
	{
		HZHStringWrapper sw = new HZHStringWrapper(data);
		this.put(field, sw);
		return this;
	}
	public HZHData put(String field, boolean data)
	{
		HZHByteWrapper bw = new HZHByteWrapper((byte) (data ? 1 : 0));
		this.put(field, bw);
		return this;
	}
	@SuppressWarnings("unchecked")
	@Override
	public void read(IInput in) throws IOException
	{
		// Reading starts at the count; the type code that write emits first is not read here.
		int size = in.readInt();
		for (int i = 0; i < size; i++)
		{
			String key = in.readString();
			IAndroidCoder value = (IAndroidCoder) in.readObject();
			this.put(key, value);
		}
	}
	public <T> T toObject(Class<T> clazz)
	{
		// The wrappers are unwrapped to an HZHMap before HZHUtils.tryConvert builds the target
		// class.
		HZHMap coder = HZHWrapperUtil.unwrap(this);
		return HZHUtils.tryConvert(clazz, coder);
	}
	public void trim()
	{
		trim(this);
	}
	@Override
	public void write(IOutput out) throws IOException
	{
		// The layout is the type code, the entry count, then a key and a value per entry.
		out.write(getHZHType());
		out.write(this.size());
		for (String key : this.keySet())
		{
			out.write(key);
			IAndroidCoder value = get(key);
			out.write(value);
		}
	}
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Pairs follow entrySet order and match the count-then-pairs layout that the Parcel
		// constructor reads.
		dest.writeInt(size());
		for (Entry<String, IAndroidCoder> e : this.entrySet())
		{
			dest.writeString(e.getKey());
			dest.writeParcelable(e.getValue(), flags);
		}
	}
}
