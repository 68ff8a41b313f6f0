/*
 * Pairs an integer result with an ErrorConditionInfos payload; getResult and
 * getGetErrorConditionInfosResult return the same field, and the getOut methods read through the
 * payload.
 */
package com.sollerel.ucs.rest.webgate2.json;

public class GetErrorConditionInfosResponse {

	private int result;

	private ErrorConditionInfos errorConditionInfos;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public ErrorConditionInfos getErrorConditionInfos() {
		return errorConditionInfos;
	}

	public void setErrorConditionInfos(ErrorConditionInfos errorConditionInfos) {
		this.errorConditionInfos = errorConditionInfos;
	}

	/**
	 * Throws NullPointerException unless setErrorConditionInfos was first called with a non-null
	 * value; getOutDefineNumber has the same requirement.
	 */
	public String getOutErrorConditionString() {
		return errorConditionInfos.getErrorConditionString();
	}

	public int getOutDefineNumber() {
		return errorConditionInfos.getDefineNumber();
	}

	public int getGetErrorConditionInfosResult() {
		return result;
	}

}
