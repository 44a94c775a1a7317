/*
 * An event whose type is fixed at construction while its extras can be replaced; toString prints
 * both.
 */
package com.dortera.transo.event;

import android.os.Bundle;

/**
 * An application event: a type code and optional extras.
 */
public class Event {
    public final int Type;
    private Bundle mExtra;

    public Event(int type) {
        // An event made this way has null extras until setExtra is called.
        this(type, null);
    }

    public Event(int type, Bundle extra) {
        Type = type;
        mExtra = extra;
    }

    public Bundle getExtra() {
        return mExtra;
    }

    public void setExtra(Bundle extra) {
        mExtra = extra;
    }

    @Override
    public String toString() {
        return "Event{Type=" + Type + ", extra=" + mExtra + "}";
    }
}
