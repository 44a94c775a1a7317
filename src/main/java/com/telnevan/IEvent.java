/*
 * An event as an int type number together with an ICoder data payload.
 */
package com.telnevan;

public interface IEvent {

	int getType();

	ICoder getData();

}
