package com.sollerel.ucs.common;

/**
 * A state that stops the job, with a message already meant for the user. Unchecked.
 */
public class InvalidConditionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InvalidConditionException(String inMessage) {
		super(inMessage);
	}
}
