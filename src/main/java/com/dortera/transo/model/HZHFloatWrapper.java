/*
 * Holds one float for an Android Parcel: writeToParcel emits the inherited value with writeFloat
 * and the Parcel constructor reads it with readFloat, so both must stay symmetric. HZHData's put
 * and getFloat create and unwrap this type.
 */
package com.dortera.transo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnevan.model.HZHFloat;
import com.dortera.transo.IAndroidCoder;

public class HZHFloatWrapper extends HZHFloat implements IAndroidCoder
{
	public static final Parcelable.Creator<HZHFloatWrapper> CREATOR = new Parcelable.Creator<HZHFloatWrapper>()
	{
		@Override
		public HZHFloatWrapper createFromParcel(Parcel source)
		{
			return new HZHFloatWrapper(source);
		}

		@Override
		public HZHFloatWrapper[] newArray(int size)
		{
			return new HZHFloatWrapper[size];
		}
	};
	public HZHFloatWrapper()
	{
		super();
	}
	public HZHFloatWrapper(float v)
	{
		value = v;
	}
	public HZHFloatWrapper(Parcel in)
	{
		value = in.readFloat();
	}
	@Override
	public int describeContents()
	{
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeFloat(value);
	}
}
