package com.telnevan;

import java.nio.charset.Charset;

public class Consts {

	/**
	 * Charset of every string on the wire.
	 */
	public static final Charset CHARSET = Charset.forName("UTF-8");

}
