/*
 * Describes a node as three strings (id, OS, version), a long timestamp and an int timeout, coded
 * in that order under type code 1001. Whole-record reads and writes go through readProperties and
 * writeProperties. readResume reads the same five fields one step at a time, keeping its place in
 * currentStep across calls until reset clears it.
 */
package com.telnevan.model;

import com.telnevan.HZHCoder;
import com.telnevan.ICoder;
import com.telnevan.IInput;
import com.telnevan.IOutput;
import com.telnevan.io.IAppendableInput;

import java.io.IOException;
import java.util.Date;

/**
 * Peer information of a node.
 */
public class HZHPeer extends HZHCoder implements IResumableCoder {

	static final int FIELD_COUNT = 5;

	public static final int HZHTYPE = 1001;

	private static final long serialVersionUID = -7700323237383722369L;

	/**
	 * ID of node.
	 */
	private String id;

	/**
	 * OS of node.
	 */
	private String os;

	/**
	 * Peer version.
	 */
	private String version;

	/**
	 * Time stamp.
	 */
	private long timestamp = new Date().getTime();

	/**
	 * Timeout.
	 */
	private int timeout = 10;

	/**
	 * Index of the next field readResume will read, from 0 to FIELD_COUNT.
	 */
	int currentStep = 0;

	@Override
	public ICoder clone() {
		// All five fields are strings or primitives, so assigning them directly gives an
		// independent copy.
		final HZHPeer c = new HZHPeer();
		c.id = id;
		c.os = os;
		c.timeout = timeout;
		c.timestamp = timestamp;
		c.version = version;
		return c;
	}

	@Override
	public int getHZHType() {
		return HZHTYPE;
	}

	public String getId() {
		return id;
	}

	public String getOs() {
		return os;
	}

	/**
	 * Boxes the int field on return, so the result is never null.
	 */
	public Integer getTimeout() {
		return timeout;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public String getVersion() {
		return version;
	}

	@Override
	protected void readProperties(final IInput is) throws IOException {
		id = readString(is);
		os = readString(is);
		version = readString(is);
		timestamp = readLong(is);
		timeout = readInt(is);
	}

	@Override
	public void readResume(IAppendableInput ai, IAppendableInput.Context ctx) throws IOException {
		// Each pass reads the field for currentStep and moves on only when ctx succeeds. For
		// example, if id and os arrive but version is cut short, currentStep stays at 2 and the
		// next call starts with version. After step 4 it stays at 5 until reset.
		while (currentStep < FIELD_COUNT) {
			switch (currentStep) {
			case 0:
				id = ai.readString(ctx);
				break;
			case 1:
				os = ai.readString(ctx);
				break;
			case 2:
				version = ai.readString(ctx);
				break;
			case 3:
				timestamp = ai.readLong(ctx);
				break;
			case 4:
				timeout = ai.readInt(ctx);
				break;
			}
			if (ctx.getResult()) {
				currentStep++;
			} else {
				break;
			}
		}
	}

	@Override
	public void reset() {
		currentStep = 0;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public void setOs(final String os) {
		this.os = os;
	}

	/**
	 * Unboxes into the int field, so passing null throws NullPointerException.
	 */
	public void setTimeout(final Integer timeout) {
		this.timeout = timeout;
	}

	/**
	 * Unboxes into the long field, so null is rejected with NullPointerException.
	 */
	public void setTimestamp(final Long timestamp) {
		this.timestamp = timestamp;
	}

	public void setVersion(final String version) {
		this.version = version;
	}

	@Override
	public String toString() {
		return "HZHPeer [id=" + id + ", os=" + os + ", version=" + version + ", timestamp=" + timestamp + ", timeout="
				+ timeout + "]";
	}

	@Override
	protected void writeProperties(final IOutput os) throws IOException {
		write(id, os);
		// The parameter os shadows the field, so this.os is needed to write the OS string.
		write(this.os, os);
		write(version, os);
		write(timestamp, os);
		write(timeout, os);
	}

}
