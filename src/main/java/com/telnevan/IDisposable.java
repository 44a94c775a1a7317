/*
 * One dispose call that releases whatever the implementing object holds.
 */
package com.telnevan;

public interface IDisposable {

	void dispose();

}
