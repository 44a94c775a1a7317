/*
 * A bound device record that can pass between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel must handle the same eight fields in the same order: id, name,
 * type, address, bind time, verify code, electricity, user id. A Parcel is read back by position,
 * not by name. CREATOR is the field Android uses to rebuild the object.
 */
package com.pelvovio.data.bean.others;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 设备
 */
public class Device implements Parcelable {
	/**
	 * 设备ID
	 */
	private long device_id;
	/**
	 * 设备名称
	 */
	private String device_name;
	/**
	 * 设备类型
	 */
	private long device_type;
	/**
	 * 设备地址
	 */
	private String device_address;
	/**
	 * 绑定时间
	 */
	private long bind_time;
	/**
	 * 设备验证码
	 */
	private long device_verify_code;
	/**
	 * 设备电量
	 */
	private Long device_electricity;
	/**
	 * 用户ID
	 */
	private String user_id;

	public Device() {
	}

	/**
	 * Sets only the id; the other fields keep their defaults, 0 for the longs and null for the
	 * strings and electricity.
	 */
	public Device(long device_id) {
		this.device_id = device_id;
	}

	public Device(long device_id, String device_name, long device_type,
			String device_address, long bind_time, long device_verify_code,
			Long device_electricity, String user_id) {
		this.device_id = device_id;
		this.device_name = device_name;
		this.device_type = device_type;
		this.device_address = device_address;
		this.bind_time = bind_time;
		this.device_verify_code = device_verify_code;
		this.device_electricity = device_electricity;
		this.user_id = user_id;
	}

	protected Device(Parcel in) {
		device_id = in.readLong();
		device_name = in.readString();
		device_type = in.readLong();
		device_address = in.readString();
		bind_time = in.readLong();
		device_verify_code = in.readLong();
		// Electricity is a nullable Long, so it goes through readValue and writeValue, which store
		// a type marker and can carry null. readLong could not carry null.
		device_electricity = (Long) in.readValue(Long.class.getClassLoader());
		user_id = in.readString();
	}

	public long getBind_time() {
		return bind_time;
	}

	public String getDevice_address() {
		return device_address;
	}

	public Long getDevice_electricity() {
		return device_electricity;
	}

	public long getDevice_id() {
		return device_id;
	}

	public String getDevice_name() {
		return device_name;
	}

	public long getDevice_type() {
		return device_type;
	}

	public long getDevice_verify_code() {
		return device_verify_code;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setBind_time(long bind_time) {
		this.bind_time = bind_time;
	}

	public void setDevice_address(String device_address) {
		this.device_address = device_address;
	}

	public void setDevice_electricity(Long device_electricity) {
		this.device_electricity = device_electricity;
	}

	public void setDevice_id(long device_id) {
		this.device_id = device_id;
	}

	public void setDevice_name(String device_name) {
		this.device_name = device_name;
	}

	public void setDevice_type(long device_type) {
		this.device_type = device_type;
	}

	public void setDevice_verify_code(long device_verify_code) {
		this.device_verify_code = device_verify_code;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	/************************
	 * 
	 * 
	 * 
	 * Parcelable 接口实现 ( 注意 readFromParcel 和writeToParcel 的读取和写入顺序要一致)
	 ***********************/

	@Override
	public int describeContents() {
		// Zero means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the Parcel constructor field for field. A field added in only one
		// of the two places shifts every later read.
		dest.writeLong(device_id);
		dest.writeString(device_name);
		dest.writeLong(device_type);
		dest.writeString(device_address);
		dest.writeLong(bind_time);
		dest.writeLong(device_verify_code);
		dest.writeValue(device_electricity);
		dest.writeString(user_id);
	}

	/**
	 * Android looks up this public static field named CREATOR to unparcel Device objects; newArray
	 * builds arrays of the requested size.
	 */
	public static final Creator<Device> CREATOR = new Creator<Device>() {
		@Override
		public Device createFromParcel(Parcel in) {
			return new Device(in);
		}

		@Override
		public Device[] newArray(int size) {
			return new Device[size];
		}
	};

}
