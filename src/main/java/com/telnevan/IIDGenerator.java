/*
 * Returns a long id for each call, given an int tag.
 */
package com.telnevan;

public interface IIDGenerator {

	long generate(int tag);

}
