/*
 * Looks up a class name by numeric type code in a static map filled once when the class loads; a
 * code not in the map, e.g. 2010, yields null from HashMap.get.
 */
package com.dortera.transo;

import java.util.HashMap;
import java.util.Map;

public class CoderWrapperClassFactory {
	static Map<Integer, String> wrapperMap = initMap();
	
	public static String getCoderWrapperClass(int type) {
		return wrapperMap.get(type);
	}
	
	private static Map<Integer, String> initMap() {
		Map<Integer, String> ret = new HashMap<Integer, String>();
		
		// Codes 1000 and 2001 through 2009 are the only keys.
		ret.put(1000, "com.dortera.transo.model.HZHEventWrapper");
		ret.put(2001, "com.dortera.transo.model.HZHStringWrapper");
		ret.put(2002, "com.dortera.transo.model.HZHIntWrapper");
		ret.put(2003, "com.dortera.transo.model.HZHLongWrapper");
		ret.put(2004, "com.dortera.transo.model.HZHFloatWrapper");
		ret.put(2005, "com.dortera.transo.model.HZHDoubleWrapper");
		ret.put(2006, "com.dortera.transo.model.HZHByteWrapper");
		ret.put(2007, "com.dortera.transo.model.HZHArrayWrapper");
		ret.put(2008, "com.dortera.transo.model.HZHData");
		ret.put(2009, "com.dortera.transo.model.HZHByteArrayWrapper");
		
		return ret;
	}
}
