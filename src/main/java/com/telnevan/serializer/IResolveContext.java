/*
 * Abstracts how instances and arrays are created and how fields and array elements are accessed,
 * so the coder does not depend on the access mechanism.
 */
package com.telnevan.serializer;

import java.lang.reflect.Field;
import java.util.List;

public interface IResolveContext {
    IArrayAdaptor getArrayAdaptor(Class<?> componentType);

    IFieldAdaptor getFieldAdaptror(Field field);

    Object newArray(Class<?> componentType, int len);

    <T> T newInstance(Class<T> clazz);

    List<?> wrapArrayToList(Object arr, int len, Class<?> componentType);

}
