/*
 * Carries a response with its own id, the id of the request it answers, an int status code and two
 * nested coders, data and tag, coded in that order under type code 3002. Static factories build a
 * response with only code and data set, using fixed codes and short text messages for the error
 * cases. readResume reads the five fields step by step from an appendable input, and currentStep
 * keeps its place between calls until reset.
 */
package com.telnevan.model;

import com.telnevan.HZHCoder;
import com.telnevan.ICoder;
import com.telnevan.IInput;
import com.telnevan.IOutput;
import com.telnevan.io.IAppendableInput;

import java.io.IOException;

/**
 * A generic response object.
 */
public class HZHResponse extends HZHCoder implements IResumableCoder {

	/**
	 * Status codes for the code field; the factories below pair each failure code with a message.
	 */
	public static final int FAILED_ACCESS_DENIED = 511;

	public static final int FAILED_PARAMETER_MISSING = 400;

	public static final int FAILED_TOKEN_ERROR = 510;

	public static final int FAILED_UNKNOW_EXCEPTION = 500;

	static final int FIELD_COUNT = 5;

	public static final int HZHTYPE = 3002;

	public static final int SUCCESS = 200;

	private static final long serialVersionUID = 3487315627454341450L;

	/**
	 * Sets only code and data, so id and requestId stay 0 until they are set separately.
	 */
	public static HZHResponse create(final int code, final ICoder data) {
		final HZHResponse r = new HZHResponse();
		r.setCode(code);
		r.setData(data);
		return r;
	}

	public static HZHResponse errorAccessDenied() {
		return create(FAILED_ACCESS_DENIED, new HZHString("access denied"));
	}

	public static HZHResponse errorParameterMissing() {
		return create(FAILED_PARAMETER_MISSING, new HZHString("parameter missing"));
	}

	/**
	 * A single code, 510, covers both a missing and an expired token.
	 */
	public static HZHResponse errorTokenMissing() {
		return create(FAILED_TOKEN_ERROR, new HZHString("invalid token,either missing or expired"));
	}

	public static HZHResponse errorUnknowException() {
		return create(FAILED_UNKNOW_EXCEPTION, new HZHString("internal error"));
	}

	/**
	 * Success carries whatever data the caller passes, including null.
	 */
	public static HZHResponse success(final ICoder data) {
		return create(SUCCESS, data);
	}

	/**
	 * Status code.
	 */
	private int code;

	private ICoder data;

	/**
	 * Id of this response.
	 */
	private long id;

	/**
	 * Corresponding request id.
	 */
	private long requestId;

	private ICoder tag;

	int currentStep = 0;

	@Override
	public ICoder clone() {
		// Numbers are copied directly, while data and tag are cloned so the copy owns its nested
		// coders.
		final HZHResponse c = new HZHResponse();
		c.code = code;
		c.id = id;
		c.requestId = requestId;
		if (data != null) {
			c.data = data.clone();
		}
		if (tag != null) {
			c.tag = tag.clone();
		}
		return c;
	}

	public int getCode() {
		return code;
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

	public long getRequestId() {
		return requestId;
	}

	public ICoder getTag() {
		return tag;
	}

	@Override
	protected void readProperties(final IInput is) throws IOException {
		id = readLong(is);
		requestId = readLong(is);
		code = readInt(is);
		data = readObject(is);
		tag = readObject(is);
	}

	@Override
	public void readResume(IAppendableInput ai, IAppendableInput.Context ctx) throws IOException {
		// A field is read per pass and currentStep moves on only when ctx succeeds. For example,
		// if both longs arrive but the int is cut short, currentStep stays at 2 and the next call
		// resumes with code. After tag it rests at 5 until reset.
		while (currentStep < FIELD_COUNT) {
			switch (currentStep) {
			case 0:
				id = ai.readLong(ctx);
				break;
			case 1:
				requestId = ai.readLong(ctx);
				break;
			case 2:
				code = ai.readInt(ctx);
				break;
			case 3:
				data = ai.readObject(ctx);
				break;
			case 4:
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

	public void setCode(final int code) {
		this.code = code;
	}

	public void setData(final ICoder data) {
		this.data = data;
	}

	public void setId(final long id) {
		this.id = id;
	}

	public void setRequestId(final long requestId) {
		this.requestId = requestId;
	}

	public void setTag(final ICoder tag) {
		this.tag = tag;
	}

	@Override
	public String toString() {
		return "HZHResponse [id=" + id + ", requestId=" + requestId + ", code=" + code + ", data=" + data + ", tag="
				+ tag + "]";
	}

	@Override
	protected void writeProperties(final IOutput os) throws IOException {
		// Order must match readProperties and readResume: id, requestId, code, data, tag.
		write(id, os);
		write(requestId, os);
		write(code, os);
		write(data, os);
		write(tag, os);
	}

}
