/*
 * Pairs a result code with an MORelay and forwards its owner ID, owner CD and node ID.
 */
package com.sollerel.ucs.rest.webgate2.json;

public class GetMORelayResponse {

	private int getMORelayResult;

	private MORelay moRelay;

	public int getGetMORelayResult() {
		return getMORelayResult;
	}

	public void setGetMORelayResult(int getMORelayResult) {
		this.getMORelayResult = getMORelayResult;
	}

	public MORelay getMoRelay() {
		return moRelay;
	}

	public void setMoRelay(MORelay moRelay) {
		this.moRelay = moRelay;
	}

	/**
	 * Each of the three getOut methods throws NullPointerException unless setMoRelay was first
	 * called with a non-null value.
	 */
	public String getOutOwnerID() {
		return moRelay.getOwnerID();
	}

	public String getOutOwnerCD() {
		return moRelay.getOwnerCD();
	}

	public String getOutNodeID() {
		return moRelay.getNodeID();
	}
}
