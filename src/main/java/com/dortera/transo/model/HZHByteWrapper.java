/*
 * Holds one byte for an Android Parcel: writeToParcel emits the inherited value with writeByte and
 * the Parcel constructor reads it with readByte, so both must stay symmetric. HZHData also stores
 * booleans here as 1 or 0.
 */
package com.dortera.transo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnevan.model.HZHByte;
import com.dortera.transo.IAndroidCoder;

public class HZHByteWrapper extends HZHByte implements IAndroidCoder
{
	public static final Parcelable.Creator<HZHByteWrapper> CREATOR = new Parcelable.Creator<HZHByteWrapper>()
	{
		@Override
		public HZHByteWrapper createFromParcel(Parcel source)
		{
			return new HZHByteWrapper(source);
		}

		@Override
		public HZHByteWrapper[] newArray(int size)
		{
			return new HZHByteWrapper[size];
		}
	};
	public HZHByteWrapper()
	{
		super();
	}
	public HZHByteWrapper(byte v)
	{
		value = v;
	}
	public HZHByteWrapper(Parcel in)
	{
		value = in.readByte();
	}
	@Override
	public int describeContents()
	{
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeByte(value);
	}
}
