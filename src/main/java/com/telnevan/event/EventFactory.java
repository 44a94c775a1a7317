package com.telnevan.event;

import com.telnevan.ICoder;
import com.telnevan.IIDGenerator;
import com.telnevan.model.HZHEvent;

/**
 * Makes events through HZHEvent.create and gives each an id from the generator.
 */
public class EventFactory implements IEventFactory {

    private IIDGenerator generator;

    public EventFactory(IIDGenerator generator) {
        this.generator = generator;
    }

    @Override
    public HZHEvent create(int type, String source, ICoder data) {
        HZHEvent event = HZHEvent.create(type, source, data);
        event.setId(generator.generate(type));
        return event;
    }

}
