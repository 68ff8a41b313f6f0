/*
 * Carries an error-except string and its define number from their JSON keys; with no setters, both
 * stay null and 0 unless the JSON mapping fills them.
 */
package com.sollerel.ucs.rest.webgate2.json;

import com.google.gson.annotations.SerializedName;

public class ErrorExceptInfos extends AbstractEntity {

	@SerializedName("ErrorExceptString")
	private String errorExceptString;

	@SerializedName("DefineNumber")
	private int defineNumber;

	public String getErrorExceptString() {
		return errorExceptString;
	}

	public int getDefineNumber() {
		return defineNumber;
	}

}
