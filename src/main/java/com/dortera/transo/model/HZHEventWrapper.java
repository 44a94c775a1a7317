/*
 * Carries an event's fields through an Android Parcel. The copy constructor takes each field from
 * another event and passes its data through HZHWrapperUtil.wrap. writeToParcel wraps data again
 * and writes type, id, data, dest, hash, route, source, timestamp and token in that order. The
 * Parcel constructor reads them back in that same order.
 */
package com.dortera.transo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnevan.ICoder;
import com.telnevan.model.HZHEvent;
import com.dortera.transo.IAndroidCoder;
import com.dortera.transo.util.HZHWrapperUtil;

/**
 * Model class to use the HZHEvent class inter process
 */
public class HZHEventWrapper extends HZHEvent implements IAndroidCoder
{
	/**
	 * This loader is handed to readParcelable for the data payload.
	 */
	static ClassLoader cl = HZHEventWrapper.class.getClassLoader();
	public static final Parcelable.Creator<HZHEventWrapper> CREATOR = new Parcelable.Creator<HZHEventWrapper>()
	{
		@Override
		public HZHEventWrapper createFromParcel(Parcel source)
		{
			return new HZHEventWrapper(source);
		}

		@Override
		public HZHEventWrapper[] newArray(int size)
		{
			return new HZHEventWrapper[size];
		}
	};

	/**
	 * The class name of the wrapper class
	 */
	private String wrapperClass;

	public HZHEventWrapper()
	{
		super();
	}

	public HZHEventWrapper(Parcel in)
	{
		// This order must match writeToParcel exactly, because swapping two reads would silently
		// mix up dest, hash, route, source or token.
		this.setType(in.readInt());
		this.setId(in.readLong());
		this.setData((ICoder) in.readParcelable(cl));
		this.setDest(in.readString());
		this.setHash(in.readString());
		this.setRoute(in.readString());
		this.setSource(in.readString());
		this.setTimestamp(in.readLong());
		this.setToken(in.readString());
	}

	public HZHEventWrapper(HZHEvent event)
	{
		super();

		this.setType(event.getType());
		this.setId(event.getId());
		ICoder d = event.getData();
		this.setData(HZHWrapperUtil.wrap(d));
		this.setDest(event.getDest());
		this.setHash(event.getHash());
		this.setRoute(event.getRoute());
		this.setSource(event.getSource());
		this.setTimestamp(event.getTimestamp());
		this.setToken(event.getToken());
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

	/**
	 * wrapperClass is set only here and is not written to the parcel, so it is lost after a round
	 * trip.
	 */
	public void setWrapperClass(String clazz)
	{
		this.wrapperClass = clazz;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(this.getType());
		dest.writeLong(this.getId());
		ICoder d = this.getData();
		// The payload goes through HZHWrapperUtil.wrap at write time as well, not only in the copy
		// constructor.
		dest.writeParcelable(HZHWrapperUtil.wrap(d), flags);
		dest.writeString(this.getDest());
		dest.writeString(this.getHash());
		dest.writeString(this.getRoute());
		dest.writeString(this.getSource());
		dest.writeLong(this.getTimestamp());
		dest.writeString(this.getToken());
	}
}
