/*
 * Exception the REST client throws when a call's status is not 200; it carries the APICallResult
 * so callers can read the status code.
 */
package com.sollerel.ucs.rest.common;

import java.io.IOException;

public class InvalidHttpResponseCodeException extends IOException {
	
	private static final String MESSAGE = new StringBuilder("Invalid Http Response code returned.").append(System.getProperty("line.separator")).toString();
	
	private APICallResult m_APICallResult;
	
	public InvalidHttpResponseCodeException(APICallResult inAPICallResult) {
		// The message is the fixed line, a platform line separator, then the result's toString().
		super(new StringBuilder(MESSAGE).append(inAPICallResult.toString()).toString());
		
		m_APICallResult = inAPICallResult;
	}
	
	public int getHttpResponseCode() {
		return m_APICallResult.getHttpStatus();
	}
}
