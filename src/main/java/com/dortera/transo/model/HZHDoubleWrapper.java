/*
 * Holds one double for an Android Parcel: writeToParcel emits the inherited value with writeDouble
 * and the Parcel constructor restores it with readDouble, so the two must stay symmetric.
 * HZHData's put and getDouble create and unwrap this type.
 */
package com.dortera.transo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnevan.model.HZHDouble;
import com.dortera.transo.IAndroidCoder;

public class HZHDoubleWrapper extends HZHDouble implements IAndroidCoder
{
	public static final Parcelable.Creator<HZHDoubleWrapper> CREATOR = new Parcelable.Creator<HZHDoubleWrapper>()
	{
		@Override
		public HZHDoubleWrapper createFromParcel(Parcel source)
		{
			return new HZHDoubleWrapper(source);
		}

		@Override
		public HZHDoubleWrapper[] newArray(int size)
		{
			return new HZHDoubleWrapper[size];
		}
	};
	public HZHDoubleWrapper()
	{
		super();
	}
	public HZHDoubleWrapper(double v)
	{
		value = v;
	}
	public HZHDoubleWrapper(Parcel in)
	{
		value = in.readDouble();
	}
	@Override
	public int describeContents()
	{
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeDouble(value);
	}
}
