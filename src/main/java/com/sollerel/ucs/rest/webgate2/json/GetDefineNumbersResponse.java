/*
 * Wraps a DefineNumbers payload, and each getOut method reads through it, so setDefineNumbers must
 * receive a non-null value first or those calls throw NullPointerException.
 */
package com.sollerel.ucs.rest.webgate2.json;

public class GetDefineNumbersResponse {

	private DefineNumbers defineNumbers;

	public DefineNumbers getDefineNumbers() {
		return defineNumbers;
	}

	public void setDefineNumbers(DefineNumbers defineNumbers) {
		this.defineNumbers = defineNumbers;
	}

	/**
	 * Returns a fresh wrapper on each call, holding the same node array as the payload.
	 */
	public DefineNumbersNode getOutDefineNumbers_Node() {
		return defineNumbers.getDefineNumbersNode();
	}

	public DefineNumbersOwner getOutDefineNumbers_Owner() {
		return defineNumbers.getDefineNumbersOwner();
	}

	public int getOutINIFileUploadNumber() {
		return defineNumbers.getINIFileUploadNumber();
	}
}
