/*
 * Contract for objects that encode to an IOutput, decode from an IInput, and carry a numeric type
 * id.
 */
package com.telnevan;

import java.io.IOException;
import java.io.Serializable;

public interface ICoder extends Serializable {

	ICoder clone();

	int getHZHType();

	long objectId();

	void read(IInput input) throws IOException;

	void write(IOutput output) throws IOException;

}
