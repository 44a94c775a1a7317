package com.telnevan.model;

/**
 * An error with a numeric code, e.g. the reason a connection was closed.
 */
public class HZHError extends Exception {

	private static final long serialVersionUID = -2862515424313542378L;

	private int code;

	public HZHError(int code, String msg) {
		super(msg);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

}
