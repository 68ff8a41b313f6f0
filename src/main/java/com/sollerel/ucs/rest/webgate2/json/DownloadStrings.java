/*
 * Holds the list read from the DownloadStrings JSON key and exposes it as an array.
 */
package com.sollerel.ucs.rest.webgate2.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DownloadStrings extends AbstractEntity {

	@SerializedName("DownloadStrings")
	private List<String> downloadStrings;

	/**
	 * Copies the list into a new array of matching size; if the list is null, this throws
	 * NullPointerException.
	 */
	public String[] getString() {
		return downloadStrings.toArray(new String[downloadStrings.size()]);
	}

}
