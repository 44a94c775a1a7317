package com.telnevan.serializer;

/**
 * Reads and writes one field of an object.
 */
public interface IFieldAdaptor {

    Object getValue(Object target);

    void setValue(Object target, Object value);

}
