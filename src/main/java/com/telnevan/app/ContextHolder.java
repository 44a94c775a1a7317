package com.telnevan.app;

import com.telnevan.Options;

/**
 * global instance lookup,hzh will store the Option and startUpLocation instance in this and you can get those two instances from every thread
 * 
 */
public class ContextHolder {
	/**
	 * Process-wide values shared by every thread; both stay null until their setter runs, and each
	 * setter overwrites the previous value.
	 */
	private static Options globalOptions;
	private static String startUpLocation;
	
	/**
	 * get the global options
	 * 
	 * @return
	 */
	public static Options getGlobalOptions() {
		return globalOptions;
	}

	/**
	 * get the startUpLocation
	 * 
	 * @return
	 */
	public static String getStartUpLocation() {
		return startUpLocation;
	}

	/**
	 * assign global options
	 * 
	 * @param globalOptions
	 */
	public static void setGlobalOptions(Options globalOptions) {
		ContextHolder.globalOptions = globalOptions;
	}

	/**
	 * assign start up location
	 * 
	 * @param startUpLocation
	 */
	public static void setStartUpLocation(String startUpLocation) {
		ContextHolder.startUpLocation = startUpLocation;
	}
}
