/*
 * Ties IEventHandler to HZHEvent, so subclasses only write onEvent.
 */
package com.telnevan.event;

import com.telnevan.IEventHandler;
import com.telnevan.model.HZHEvent;

public abstract class HZHEventHandler implements IEventHandler<HZHEvent> {

    @Override
    public abstract boolean onEvent(HZHEvent event);

}
