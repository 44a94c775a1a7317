/*
 * Carries an event with a numeric type, a source, a destination, a hash, a token, a route, an id,
 * a timestamp and a nested data coder. It is serialized as nine fields in one fixed order: id,
 * type, source, data, hash, route, dest, token, timestamp. readProperties, readResume and
 * writeProperties must all keep that order. For resumable reads, currentStep records the next
 * field, so input that runs short resumes at the same field, and reset rewinds it for reuse.
 */
package com.telnevan.model;

import com.telnevan.HZHCoder;
import com.telnevan.ICoder;
import com.telnevan.IEvent;
import com.telnevan.IInput;
import com.telnevan.IOutput;
import com.telnevan.io.IAppendableInput;

import java.io.IOException;
import java.util.Date;

/**
 * 网络事件
 */
public class HZHEvent extends HZHCoder implements IEvent, IResumableCoder {
	
	public static HZHEvent create(int type, String source, ICoder data) {
		return create(type, source, data, null, null, null);
	}

	public static HZHEvent create(int type, String source, ICoder data, String hash) {
		return create(type, source, data, hash, null, null);
	}

	public static HZHEvent create(int type, String source, ICoder data, String hash, String token) {
		return create(type, source, data, hash, token, null);
	}

	/**
	 * The timestamp is set to the current epoch milliseconds; id and route stay at 0 and null.
	 */
	public static HZHEvent create(int type, String source, ICoder data, String hash, String token, String dest) {
		HZHEvent e = new HZHEvent();
		e.type = type;
		e.source = source;
		e.data = data;
		e.hash = hash;
		e.dest = dest;
		e.token = token;
		e.timestamp = new Date().getTime();
		return e;
	}

	public static final int HZHTYPE = 1000;
	/**
	 * Must match the number of switch cases in readResume and the number of fields that
	 * writeProperties writes.
	 */
	static final int FIELD_COUNT = 9;
	private static final long serialVersionUID = 9049571148939187883L;
	private long id;
	private int type;
	private ICoder data;
	private String source;
	private String hash;
	private String token;
	private String route;
	private String dest;
	private long timestamp;
	/**
	 * Index of the next field readResume reads, from 0 to FIELD_COUNT; FIELD_COUNT means every
	 * field has been read.
	 */
	int currentStep = 0;

	@Override
	public ICoder clone() {
		// Strings and primitives are shared, while data is copied through its own clone, so
		// changing the copy's payload does not touch the original.
		HZHEvent copy = new HZHEvent();
		copy.id = id;
		copy.type = type;
		copy.source = source;
		copy.route = route;
		copy.hash = hash;
		copy.dest = dest;
		copy.token = token;
		copy.timestamp = timestamp;
		if (data != null) {
			copy.data = data.clone();
		}
		return copy;
	}

	@Override
	public ICoder getData() {
		return data;
	}

	public String getDest() {
		return dest;
	}

	@Override
	public int getHZHType() {
		return HZHTYPE;
	}

	public String getHash() {
		return hash;
	}

	public long getId() {
		return id;
	}

	public String getRoute() {
		return route;
	}

	public String getSource() {
		return source;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getToken() {
		return token;
	}

	@Override
	public int getType() {
		return type;
	}

	/**
	 * 对象唯一id
	 */
	@Override
	public long objectId() {
		return id;
	}

	@Override
	protected void readProperties(IInput input) throws IOException {
		// The read order has to mirror writeProperties exactly, or every later field is read as
		// the wrong type.
		this.id = readLong(input);
		this.type = readInt(input);
		this.source = readString(input);
		this.data = readObject(input);
		this.hash = readString(input);
		this.route = readString(input);
		this.dest = readString(input);
		this.token = readString(input);
		this.timestamp = readLong(input);
	}

	@Override
	public void readResume(IAppendableInput input, IAppendableInput.Context context) throws IOException {
		// currentStep advances only when the context reports success; otherwise the loop stops and
		// the next call retries the same field. For example, if id and type arrive but source is
		// incomplete, currentStep stays at 2.
		while (currentStep < FIELD_COUNT) {
			switch (currentStep) {
				case 0: {
					this.id = input.readLong(context);
					break;
				}
				case 1: {
					this.type = input.readInt(context);
					break;
				}
				case 2: {
					this.source = input.readString(context);
					break;
				}
				case 3: {
					this.data = input.readObject(context);
					break;
				}
				case 4: {
					this.hash = input.readString(context);
					break;
				}
				case 5: {
					this.route = input.readString(context);
					break;
				}
				case 6: {
					this.dest = input.readString(context);
					break;
				}
				case 7: {
					this.token = input.readString(context);
					break;
				}
				case 8: {
					this.timestamp = input.readLong(context);
					break;
				}
			}
			if (!context.getResult()) {
				break;
			}
			currentStep++;
		}
	}

	@Override
	public void reset() {
		// Without this, a reused instance still has currentStep at 9, and readResume would read
		// nothing.
		currentStep = 0;
	}

	public void setData(ICoder data) {
		this.data = data;
	}

	public void setDest(String dest) {
		this.dest = dest;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setRoute(String route) {
		this.route = route;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "HZHEvent [id=" + id + ", type=" + type + ", data=" + data + ", source=" + source + ", hash=" + hash + ", token=" + token + ", route=" + route + ", dest=" + dest + ", timestamp=" + timestamp + "]";
	}

	@Override
	protected void writeProperties(IOutput output) throws IOException {
		// The write order must stay identical to both read paths.
		write(id, output);
		write(type, output);
		write(source, output);
		write(data, output);
		write(hash, output);
		write(route, output);
		write(dest, output);
		write(token, output);
		write(timestamp, output);
	}
}
