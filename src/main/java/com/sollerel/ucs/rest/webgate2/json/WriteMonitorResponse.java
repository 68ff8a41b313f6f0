/*
 * Holds the integer result of a monitor write; the field is package-private, so same-package code
 * can also set it directly.
 */
package com.sollerel.ucs.rest.webgate2.json;

public class WriteMonitorResponse {

	int writeMonitorResult;

	public int getWriteMonitorResult() {
		return writeMonitorResult;
	}

	public void setWriteMonitorResult(int writeMonitorResult) {
		this.writeMonitorResult = writeMonitorResult;
	}

}
