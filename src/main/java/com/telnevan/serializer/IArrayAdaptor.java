package com.telnevan.serializer;

/**
 * Element access on an array object.
 */
public interface IArrayAdaptor {

    int getLength(Object arr);

    Object getValue(Object arr, int idx);

    void setValue(Object arr, int idx, Object val);

}
