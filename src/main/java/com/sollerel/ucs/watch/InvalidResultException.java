/*
 * Checked exception with no message, thrown by MemInfoResult when no usable memory mode exists.
 */
package com.sollerel.ucs.watch;

public class InvalidResultException extends Exception {
}
