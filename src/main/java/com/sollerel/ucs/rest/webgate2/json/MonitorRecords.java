/*
 * Holds monitor record strings under the MonitorRecords JSON key; the setter stores the caller's
 * array without copying it.
 */
package com.sollerel.ucs.rest.webgate2.json;

import com.google.gson.annotations.SerializedName;

public class MonitorRecords extends AbstractEntity {
	
	@SerializedName("MonitorRecords")
	private String[] monitorRecords;

	public String[] getMonitorRecords() {
		return monitorRecords;
	}

	public void setMonitorRecords(String[] monitorRecords) {
		this.monitorRecords = monitorRecords;
	}
}
