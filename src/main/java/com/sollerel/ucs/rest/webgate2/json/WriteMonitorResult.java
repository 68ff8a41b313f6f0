/*
 * Reads the ReturnCD integer from JSON; with no setter, it stays 0 unless the JSON mapping fills
 * it.
 */
package com.sollerel.ucs.rest.webgate2.json;

import com.google.gson.annotations.SerializedName;

public class WriteMonitorResult extends AbstractEntity {
	
	@SerializedName("ReturnCD")
	private int ReturnCD;

	public int getReturnCD() {
		return ReturnCD;
	}
}
