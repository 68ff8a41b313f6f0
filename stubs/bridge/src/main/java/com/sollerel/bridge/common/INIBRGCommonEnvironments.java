// Replacement of the maker's common library com.sollerel.bridge.common, written for this project from its callers.
package com.sollerel.bridge.common;

/** Defaults shared by the service threads. */
public class INIBRGCommonEnvironments {

	public static int getDefaultServiceSleepIntervalMilliseconds() {
		return 1000;
	}

	/** Minutes between alive log lines; a negative value turns them off. */
	public static int getServiceAliveIntervalMinutes() {
		return 60;
	}
}
