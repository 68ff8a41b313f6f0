/*
 * Holds node and owner define-number arrays and an upload number, filled from the
 * NodeDefineNumbers, OwnerDefineNumbers and INIFileUploadNumber JSON keys; the two arrays are
 * handed out wrapped in holder objects.
 */
package com.sollerel.ucs.rest.webgate2.json;

import com.google.gson.annotations.SerializedName;

public class DefineNumbers extends AbstractEntity {

	@SerializedName("NodeDefineNumbers")
	private int[] nodeDefineNumbers;

	@SerializedName("OwnerDefineNumbers")
	private int[] ownerDefineNumbers;

	@SerializedName("INIFileUploadNumber")
	private int iniFileUploadNumber;

	/**
	 * Builds a new wrapper on every call, sharing this array rather than copying it.
	 */
	public DefineNumbersNode getDefineNumbersNode() {
		return new DefineNumbersNode(nodeDefineNumbers);
	}

	public DefineNumbersOwner getDefineNumbersOwner() {
		return new DefineNumbersOwner(ownerDefineNumbers);
	}

	public int getINIFileUploadNumber() {
		return iniFileUploadNumber;
	}
}
