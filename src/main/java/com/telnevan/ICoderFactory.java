/*
 * Maps a numeric type id to a new ICoder instance or to its class.
 */
package com.telnevan;

public interface ICoderFactory {

	ICoder create(int hzhtype);

	Class<?> getClass(int hzhtype);

}
