/*
 * Builds an HZHEvent from a type number, a source string and an ICoder payload.
 */
package com.telnevan.event;

import com.telnevan.ICoder;
import com.telnevan.model.HZHEvent;

public interface IEventFactory {

    HZHEvent create(int type, String source, ICoder data);

}
