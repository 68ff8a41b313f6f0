// Replacement of the maker's common library com.sollerel.bridge.common, written for this project from its callers.
package com.sollerel.bridge.common;

public class UserException extends Exception {

	private static final long serialVersionUID = 1L;

	/** "Class: message", followed by " / Caused by: Class: message" for each cause. */
	public static String getExceptionMessage(Throwable inThrowable) {
		StringBuilder tmpResult = new StringBuilder();
		for (Throwable t = inThrowable; t != null; t = t.getCause()) {
			if (tmpResult.length() > 0) {
				tmpResult.append(" / Caused by: ");
			}
			tmpResult.append(t.getClass().getName());
			if (t.getMessage() != null) {
				tmpResult.append(": ").append(t.getMessage());
			}
		}
		return tmpResult.toString();
	}
}
