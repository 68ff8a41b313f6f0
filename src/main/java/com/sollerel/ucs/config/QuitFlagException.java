/*
 * Unchecked exception carrying no message or state of its own.
 */
package com.sollerel.ucs.config;

public class QuitFlagException extends RuntimeException 
{
	private static final long serialVersionUID = 1L;
}
