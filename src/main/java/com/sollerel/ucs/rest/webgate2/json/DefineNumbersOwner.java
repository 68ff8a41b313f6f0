/*
 * Wraps an int array as given; get_int returns that same array, neither copied nor checked.
 */
package com.sollerel.ucs.rest.webgate2.json;

public class DefineNumbersOwner {

	private int[] defineNumbers;

	public int[] get_int() {
		return defineNumbers;
	}

	public DefineNumbersOwner(int[] inDefineNumbers) {
		this.defineNumbers = inDefineNumbers;
	}
}
