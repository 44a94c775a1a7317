/*
 * Carries a request made of a long id, a type string and two nested coders, data and tag, coded in
 * that order under type code 3001. readProperties and writeProperties move the whole record at
 * once. readResume reads one field per step from an appendable input, and currentStep keeps its
 * place between calls until reset returns it to 0.
 */
package com.telnevan.model;

import com.telnevan.HZHCoder;
import com.telnevan.ICoder;
import com.telnevan.IInput;
import com.telnevan.IOutput;
import com.telnevan.io.IAppendableInput;

import java.io.IOException;

/**
 * A generic request object.
 */
public class HZHRequest extends HZHCoder implements IResumableCoder {

	/**
	 * Step count for readResume; it must match the cases in its switch.
	 */
	static final int FIELD_COUNT = 4;

	public static final int HZHTYPE = 3001;

	private static final long serialVersionUID = 6458001988390228915L;

	private ICoder data;

	/**
	 * Id of this request.
	 */
	private long id;

	private ICoder tag;

	/**
	 * Request type.
	 */
	private String type;

	int currentStep = 0;

	@Override
	public ICoder clone() {
		// id and type are copied directly, while data and tag are cloned so the copy shares no
		// nested coder; null ones stay null.
		final HZHRequest c = new HZHRequest();
		c.id = id;
		c.type = type;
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

	public String getType() {
		return type;
	}

	@Override
	protected void readProperties(final IInput is) throws IOException {
		id = readLong(is);
		type = readString(is);
		data = readObject(is);
		tag = readObject(is);
	}

	@Override
	public void readResume(IAppendableInput ai, IAppendableInput.Context ctx) throws IOException {
		// A step advances only on a successful read. If the id and type are complete but data is
		// not, currentStep stays at 2 and the next call retries data. After step 3 it rests at 4.
		while (currentStep < FIELD_COUNT) {
			switch (currentStep) {
			case 0:
				id = ai.readLong(ctx);
				break;
			case 1:
				type = ai.readString(ctx);
				break;
			case 2:
				data = ai.readObject(ctx);
				break;
			case 3:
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

	public void setType(final String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "HZHRequest [id=" + id + ", type=" + type + ", data=" + data + ", tag=" + tag + "]";
	}

	@Override
	protected void writeProperties(final IOutput os) throws IOException {
		// Field order must match readProperties and readResume: id, type, data, tag.
		write(id, os);
		write(type, os);
		write(data, os);
		write(tag, os);
	}
}
