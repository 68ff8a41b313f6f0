/*
 * Carries an error condition string and its define number from their JSON keys; with no setters,
 * both stay null and 0 unless the JSON mapping fills them.
 */
package com.sollerel.ucs.rest.webgate2.json;

import com.google.gson.annotations.SerializedName;

public class ErrorConditionInfos extends AbstractEntity {

	@SerializedName("ErrorConditionString")
	private String errorConditionString;

	@SerializedName("DefineNumber")
	private int defineNumber;

	public String getErrorConditionString() {
		return errorConditionString;
	}

	public int getDefineNumber() {
		return defineNumber;
	}

}
