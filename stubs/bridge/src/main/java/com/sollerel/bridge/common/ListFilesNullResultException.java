// Replacement of the maker's common library com.sollerel.bridge.common, written for this project from its callers.
package com.sollerel.bridge.common;

/** A folder could not be listed (File.listFiles gave null). */
public class ListFilesNullResultException extends Exception {

	private static final long serialVersionUID = 1L;

	public ListFilesNullResultException(String inMessage) {
		super(inMessage);
	}
}
