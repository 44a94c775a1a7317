/*
 * Describes an event bus endpoint with an id, an address, an events string and a timestamp,
 * serialized as four fields in that order. Resumable reads track the next field in currentStep,
 * and reset rewinds it for reuse. Equality and hashing depend only on id, so instances that differ
 * only in address or events count as equal.
 */
package com.telnevan.model;

import com.telnevan.HZHCoder;
import com.telnevan.ICoder;
import com.telnevan.IInput;
import com.telnevan.IOutput;
import com.telnevan.io.IAppendableInput;

import java.io.IOException;

/**
 * 事件总线地址
 */
public class HZHEventBus extends HZHCoder implements IResumableCoder {

	public static final int HZHTYPE = 1002;
	static final int FIELD_COUNT = 4;
	private static final long serialVersionUID = 4947900343586718440L;
	private String id;
	private String address;
	private String events;
	private long timestamp;
	int currentStep = 0;

	@Override
	public ICoder clone() {
		HZHEventBus hzhe = new HZHEventBus();
		hzhe.address = address;
		hzhe.events = events;
		hzhe.id = id;
		hzhe.timestamp = timestamp;
		return hzhe;
	}

	/**
	 * Compares by id alone; two instances with null ids are equal.
	 */
	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (other == null)
			return false;
		if (getClass() != other.getClass())
			return false;
		HZHEventBus event = (HZHEventBus) other;
		if (id == null) {
			if (event.id != null)
				return false;
		} else if (!id.equals(event.id))
			return false;
		return true;
	}

	public String getAddress() {
		return address;
	}

	public String getEvents() {
		return events;
	}

	@Override
	public int getHZHType() {
		return HZHTYPE;
	}


	public String getId() {
		return id;
	}

	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses only id, to stay consistent with equals; a null id hashes to 31 * 1 + 0 = 31.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	protected void readProperties(IInput input) throws IOException {
		this.id = readString(input);
		this.address = readString(input);
		this.events = readString(input);
		this.timestamp = readLong(input);
	}

	@Override
	public void readResume(IAppendableInput input, IAppendableInput.Context context) throws IOException {
		// Steps 0 to 3 read id, address, events and timestamp, and a step advances only after its
		// read succeeds.
		while (currentStep < FIELD_COUNT) {
			switch (currentStep) {
				case 0: {
					this.id = input.readString(context);
					break;
				}
				case 1: {
					this.address = input.readString(context);
					break;
				}
				case 2: {
					this.events = input.readString(context);
					break;
				}
				case 3: {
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
		currentStep = 0;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setEvents(String events) {
		this.events = events;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}


	@Override
	public String toString() {
		return "HZHEventBus [id=" + id + ", address=" + address + ", events=" + events + ", timestamp=" + timestamp + "]";
	}

	@Override
	protected void writeProperties(IOutput output) throws IOException {
		// The order must match readProperties and the step order in readResume.
		write(id, output);
		write(address, output);
		write(events, output);
		write(timestamp, output);
	}
}
