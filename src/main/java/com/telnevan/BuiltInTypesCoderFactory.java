/*
 * Builds the type-number-to-class-name map that SimpleMapCoderFactory is given, by asking each
 * built-in model class for its own number.
 */
package com.telnevan;

import com.telnevan.app.SimpleMapCoderFactory;
import com.telnevan.model.HZHArray;
import com.telnevan.model.HZHByte;
import com.telnevan.model.HZHByteArray;
import com.telnevan.model.HZHDouble;
import com.telnevan.model.HZHEvent;
import com.telnevan.model.HZHEventBus;
import com.telnevan.model.HZHFloat;
import com.telnevan.model.HZHInt;
import com.telnevan.model.HZHLong;
import com.telnevan.model.HZHMap;
import com.telnevan.model.HZHNotification;
import com.telnevan.model.HZHPeer;
import com.telnevan.model.HZHRequest;
import com.telnevan.model.HZHResponse;
import com.telnevan.model.HZHString;

import java.util.HashMap;
import java.util.Map;

/**
 * The factory for the built-in model types, keyed by their HZHTYPE numbers.
 */
public class BuiltInTypesCoderFactory extends SimpleMapCoderFactory {

	/**
	 * Each class needs a no-argument constructor and must implement ICoder, because builtInTypes
	 * creates and casts one of each.
	 */
	private static final Class<?>[] TYPES = { HZHEvent.class, HZHPeer.class, HZHEventBus.class, HZHString.class,
			HZHInt.class, HZHLong.class, HZHFloat.class, HZHDouble.class, HZHByte.class, HZHArray.class, HZHMap.class,
			HZHByteArray.class, HZHRequest.class, HZHResponse.class, HZHNotification.class };

	public BuiltInTypesCoderFactory() {
		super(builtInTypes());
	}

	private static Map<Integer, String> builtInTypes() {
		Map<Integer, String> map = new HashMap<Integer, String>();
		for (Class<?> type : TYPES) {
			try {
				// If two classes report the same number, the later one in TYPES replaces the
				// earlier one in the map.
				map.put(((ICoder) type.newInstance()).getHZHType(), type.getName());
			} catch (Exception e) {
				// A class that cannot be instantiated or cast makes the factory constructor fail,
				// instead of leaving that type out.
				throw new IllegalStateException(e);
			}
		}
		return map;
	}

}
