package com.sollerel.ucs.common;

/**
 * An INI setting that fails its check(). Unchecked, so callers without a throws clause may let it
 * pass up to the program's main.
 */
public class InvalidParameterException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InvalidParameterException(String inMessage) {
		super(inMessage);
	}

	/**
	 * The message names the file, the key and the rejected value.
	 */
	public InvalidParameterException(String inFileName, String inKeyName, String inValue) {
		super("Invalid parameter: " + inFileName + " / " + inKeyName + " = " + inValue);
	}
}
