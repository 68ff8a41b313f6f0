// Replacement of the maker's common library com.sollerel.bridge.common, written for this project from its callers.
package com.sollerel.bridge.common;

/** A CryptoP1 string that cannot be decoded: wrong password, tampered or not of that form. */
public class DecodeException extends Exception {

	private static final long serialVersionUID = 1L;

	public DecodeException(String inMessage, Throwable inCause) {
		super(inMessage, inCause);
	}
}
