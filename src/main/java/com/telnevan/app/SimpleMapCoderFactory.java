/*
 * Builds one prototype coder per type code from a map of codes to class names, hands out clones of
 * it, and remembers each code's class. A class that fails to load, instantiate or cast to ICoder
 * is skipped after its stack trace is printed. That code then gives null from both create and
 * getClass.
 */
package com.telnevan.app;

import com.telnevan.ICoder;
import com.telnevan.ICoderFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * simple ICoderFactory implement
 * 
 */
public class SimpleMapCoderFactory implements ICoderFactory {

	private Map<Integer, Class<ICoder>> maps = new HashMap<Integer, Class<ICoder>>();
	private Map<Integer, ICoder> instanceMap = new HashMap<Integer, ICoder>();
	
	/**
	 * create an instance
	 * 
	 * @param map map the given type code to coder type
	 */
	@SuppressWarnings("unchecked")
	public SimpleMapCoderFactory(Map<Integer,String> map)
	{
		for (Map.Entry<Integer, String> entry : map.entrySet()) {
			try {
				instanceMap.put(entry.getKey(), (ICoder)(Class.forName(entry.getValue()).newInstance()));
				maps.put(entry.getKey(), (Class<ICoder>)Class.forName(entry.getValue()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.telnevan.ICoderFactory#create(int)
	 */
	public ICoder create(int type){
		if(instanceMap.containsKey(type) == false)
			return null;
		
		// Callers get a clone rather than the stored prototype itself.
		return instanceMap.get(type).clone();
	}

	/* (non-Javadoc)
	 * @see com.telnevan.ICoderFactory#getClass(int)
	 */
	@Override
	public Class<?> getClass(int type) {
		return maps.get(type);
	}
}
