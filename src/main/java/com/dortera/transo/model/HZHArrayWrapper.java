/*
 * Carries a list of coder values through an Android Parcel, passing every element through
 * HZHWrapperUtil.wrap whenever the list is set. setValue records in wrapperClass the class name
 * that CoderWrapperClassFactory gives for the first element's HZH type. writeToParcel writes the
 * element count, then that name, then each element as a Parcelable. The Parcel constructor reads
 * the same order back, loading the named class to check that it is Parcelable before reading any
 * element.
 */
package com.dortera.transo.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.telnevan.ICoder;
import com.telnevan.model.HZHArray;
import com.dortera.transo.CoderWrapperClassFactory;
import com.dortera.transo.IAndroidCoder;
import com.dortera.transo.util.HZHWrapperUtil;

import java.util.ArrayList;
import java.util.List;

public class HZHArrayWrapper extends HZHArray implements IAndroidCoder
{
	/**
	 * One shared loader both resolves wrapperClass by name and unparcels the elements.
	 */
	static ClassLoader cl = HZHArrayWrapper.class.getClassLoader();
	public static final Parcelable.Creator<HZHArrayWrapper> CREATOR = new Parcelable.Creator<HZHArrayWrapper>()
	{
		@Override
		public HZHArrayWrapper createFromParcel(Parcel source)
		{
			return new HZHArrayWrapper(source);
		}

		@Override
		public HZHArrayWrapper[] newArray(int size)
		{
			return new HZHArrayWrapper[size];
		}
	};
	private String wrapperClass;

	public HZHArrayWrapper()
	{
		super();
	}
	public HZHArrayWrapper(Parcel in)
	{
		List<ICoder> vlist = new ArrayList<ICoder>();
		// The count comes first; the class name and the elements follow only when it is positive.
		// For example, a two-item list reads 2, then a name, then two parcelables.
		int size = in.readInt();
		if (size > 0)
		{
			wrapperClass = in.readString();
			try
			{
				Class<?> clazz = cl.loadClass(wrapperClass);
				// Elements are read only when the named class is Parcelable; otherwise the
				// constructor logs and returns without calling setValue.
				if (Parcelable.class.isAssignableFrom(clazz))
				{
					for (int i = 0; i < size; i++)
					{
						ICoder coder = (ICoder) in.readParcelable(cl);
						vlist.add(coder);
					}
				} else
				{
					Log.e("HZHArrayWrapper","read HZHArrayWrapper from parcel failed,the instance class is not Parcelable");
					return;
				}
			} catch (Exception e)
			{
				// After this log, execution falls through, so any elements read before the failure
				// are still stored by setValue below.
				Log.e("HZHArrayWrapper","read HZHArrayWrapper from parcel failed",e);
			}
		}
		// setValue wraps the elements again and recomputes wrapperClass from the first one, which
		// replaces the name read from the parcel.
		setValue(vlist);
	}
	public HZHArrayWrapper(HZHArray arr)
	{
		super();
		setValue(arr.getValue());
	}
	@Override
	public int describeContents()
	{
		return 0;
	}
	public String getWrapperClass()
	{
		return wrapperClass;
	}
	@Override
	public void setValue(List<ICoder> value)
	{
		List<ICoder> vlist =new ArrayList<ICoder>();
		// A null or empty list stores an empty list and leaves wrapperClass unchanged.
		if(value!=null&&value.size()>0)
		{
			// Only the first element's type chooses the class name.
			wrapperClass=CoderWrapperClassFactory.getCoderWrapperClass(value.get(0).getHZHType());
			for(ICoder coder:value)
			{
				vlist.add(HZHWrapperUtil.wrap(coder));
			}
		}
		super.setValue(vlist);
	}
	public void setWrapperClass(String wrapperClass)
	{
		this.wrapperClass = wrapperClass;
	}
	public int size()
	{
		return getValue()!=null?getValue().size():0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The count goes first, so the reader knows whether a class name and elements follow.
		dest.writeInt(size());
		if (this.size() > 0)
		{
			dest.writeString(wrapperClass);
			for (ICoder o : getValue())
			{
				// Each stored element must be Parcelable for this cast, and a null element stops
				// the write with a RuntimeException.
				Parcelable p = (Parcelable) o;
				if (p == null)
				{
					Log.e("HZHArrayWrapper","the value in the array does not have a proper warpper class");
					throw new RuntimeException("the value in the array does not have a proper warpper class");
				}
				dest.writeParcelable(p, flags);
			}
		}
	}
}
