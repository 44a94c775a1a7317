/*
 * Carries a notification made of a long id and two nested coders, data and tag, coded in that
 * order under type code 3003. readProperties and writeProperties handle the whole record at once.
 * readResume reads it field by field from an appendable input, and currentStep remembers which
 * field comes next when input runs short.
 */
package com.telnevan.model;

import com.telnevan.HZHCoder;
import com.telnevan.ICoder;
import com.telnevan.IInput;
import com.telnevan.IOutput;
import com.telnevan.io.IAppendableInput;

import java.io.IOException;

/**
 * A generic notification object.
 */
public class HZHNotification extends HZHCoder implements IResumableCoder {

	/**
	 * Number of steps readResume walks through; it must equal the cases in its switch.
	 */
	static final int FIELD_COUNT = 3;

	public static final int HZHTYPE = 3003;

	private static final long serialVersionUID = 5270144177837453823L;

	private ICoder data;

	private long id;

	private ICoder tag;

	int currentStep = 0;

	@Override
	public ICoder clone() {
		final HZHNotification c = new HZHNotification();
		c.id = id;
		if (data != null) {
			c.data = data.clone();
		}
		if (tag != null) {
			c.tag = tag.clone();
		}
		return c;
	}

	public ICoder getData() {
		return data;
	}

	@Override
	public int getHZHType() {
		return HZHTYPE;
	}

	public long getId() {
		return id;
	}

	public ICoder getTag() {
		return tag;
	}

	@Override
	protected void readProperties(final IInput is) throws IOException {
		id = readLong(is);
		data = readObject(is);
		tag = readObject(is);
	}

	@Override
	public void readResume(IAppendableInput ai, IAppendableInput.Context ctx) throws IOException {
		// A step advances only when ctx reports success, so a short read leaves currentStep on
		// that field for the next call. Once it reaches 3, later calls read nothing until reset
		// sets it back to 0.
		while (currentStep < FIELD_COUNT) {
			switch (currentStep) {
			case 0:
				id = ai.readLong(ctx);
				break;
			case 1:
				data = ai.readObject(ctx);
				break;
			case 2:
				tag = ai.readObject(ctx);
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

	public void setData(final ICoder data) {
		this.data = data;
	}

	public void setId(final long id) {
		this.id = id;
	}

	public void setTag(final ICoder tag) {
		this.tag = tag;
	}

	@Override
	protected void writeProperties(final IOutput os) throws IOException {
		write(id, os);
		write(data, os);
		write(tag, os);
	}

}
