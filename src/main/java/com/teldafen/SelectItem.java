/*
 * Pairs a fixed id with a mutable name and tag; getId and getTag cast to the caller's target type,
 * and toString yields the name.
 */
package com.teldafen;

public class SelectItem {
    public static final Integer INVALID_ID = -1;

    public final Object id;
    public String name;
    public Object tag;

    public SelectItem(Object id) {
        this.id = id;
    }

    public SelectItem(Object id, String name, Object tag) {
        this.id = id;
        this.name = name;
        this.tag = tag;
    }

    @SuppressWarnings("unchecked")
    public <T> T getId() {
        // A wrong target type fails at the caller's assignment, not here.
        return (T) this.id;
    }

    @SuppressWarnings("unchecked")
    public <T> T getTag() {
        return (T) this.tag;
    }

    @Override
    public String toString() {
        return name;
    }
}
