/*
 * Pairs an integer result code with a DownloadStrings payload; both are plain fields, set and read
 * through paired accessors with no checks.
 */
package com.sollerel.ucs.rest.webgate2.json;

public class GetDownloadStringsResponse {

	/**
	 * Stays 0 until setGetDownloadStringsResult is called.
	 */
	private int localGetDownloadStringsResult;
	
	/**
	 * Stays null until setOutDownloadStrings is called; getOutDownloadStrings returns it as
	 * stored.
	 */
	private DownloadStrings localOutDownloadStrings;

	
	public int getGetDownloadStringsResult() {
		return localGetDownloadStringsResult;
	}

	public void setGetDownloadStringsResult(int localGetDownloadStringsResult) {
		this.localGetDownloadStringsResult = localGetDownloadStringsResult;
	}

	public DownloadStrings getOutDownloadStrings() {
		return localOutDownloadStrings;
	}

	public void setOutDownloadStrings(
			DownloadStrings localOutDownloadStrings) {
		this.localOutDownloadStrings = localOutDownloadStrings;
	}
}
