/*
 * Declares conversions between Java values and ICoder trees. Entities are encoded to and decoded
 * from ICoder maps, and single values are coderized or normalized.
 */
package com.telnevan.serializer;

import com.telnevan.ICoder;
import com.telnevan.model.HZHMap;

import java.util.Map;

/**
 * Converts Java values into ICoder trees and back.
 */
public interface ICoderizer {

    ICoder coderize(Object value);

    <T> T decode(Map<String, ? extends ICoder> coders, Class<T> type);

    void decode(Map<String, ? extends ICoder> coders, Object entity);

    HZHMap encode(Object entity);

    Object normalize(ICoder coder);

    void register(Class<?> type);

}
