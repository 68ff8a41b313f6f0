/*
 * Pairs an integer result with an ErrorExceptInfos payload; getResult and
 * getGetErrorExceptInfosResult return the same field, and the getOut methods read through the
 * payload.
 */
package com.sollerel.ucs.rest.webgate2.json;

public class GetErrorExceptInfosResponse {

	private int result;

	private ErrorExceptInfos errorExceptInfos;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public ErrorExceptInfos getErrorExceptInfos() {
		return errorExceptInfos;
	}

	public void setErrorExceptInfos(ErrorExceptInfos errorExceptInfos) {
		this.errorExceptInfos = errorExceptInfos;
	}

	public int getGetErrorExceptInfosResult() {
		return result;
	}

	/**
	 * Throws NullPointerException unless setErrorExceptInfos was first called with a non-null
	 * value; getOutDefineNumber has the same requirement.
	 */
	public String getOutErrorExceptString() {
		return errorExceptInfos.getErrorExceptString();
	}

	public int getOutDefineNumber() {
		return errorExceptInfos.getDefineNumber();
	}
}
