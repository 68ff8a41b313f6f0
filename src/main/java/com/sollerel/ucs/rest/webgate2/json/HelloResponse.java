/*
 * Holds one integer result code, read and written through the Hello accessors.
 */
package com.sollerel.ucs.rest.webgate2.json;

public class HelloResponse {

	private int returnCD;

	public int getHelloResult() {
		return returnCD;
	}

	public void setHelloResult(int returnCD) {
		this.returnCD = returnCD;
	}
}
