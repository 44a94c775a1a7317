/*
 * Parcels the byte array as a length int followed, when the length is nonzero, by
 * Parcel.writeByteArray; the Parcel constructor reverses this.
 */
package com.dortera.transo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnevan.model.HZHByteArray;
import com.dortera.transo.IAndroidCoder;

/**
 * A model class to carry byte array data through a Parcel
 */
public class HZHByteArrayWrapper extends HZHByteArray implements IAndroidCoder
{
	public static final Parcelable.Creator<HZHByteArrayWrapper> CREATOR = new Parcelable.Creator<HZHByteArrayWrapper>()
	{
		@Override
		public HZHByteArrayWrapper createFromParcel(Parcel source)
		{
			return new HZHByteArrayWrapper(source);
		}

		@Override
		public HZHByteArrayWrapper[] newArray(int size)
		{
			return new HZHByteArrayWrapper[size];
		}
	};
	public HZHByteArrayWrapper()
	{
		super();
	}
	public HZHByteArrayWrapper(Parcel in)
	{
		int length = in.readInt();
		// A negative length, or one larger than the bytes left in the parcel, is rejected before
		// allocating, so a bad length cannot force a huge array.
		if (length < 0 || length > in.dataAvail())
		{
			throw new IllegalArgumentException("invalid byte array length: " + length);
		}
		// A length of 0 yields an empty array, so a null value that was written as 0 comes back
		// non-null.
		value = new byte[length];
		if (length > 0)
		{
			in.readByteArray(value);
		}
	}
	public HZHByteArrayWrapper(byte[] value)
	{
		this.value = value;
	}
	@Override
	public int describeContents()
	{
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(value != null ? value.length : 0);
		if (value != null && value.length > 0)
		{
			dest.writeByteArray(value);
		}
	}
}
