/*
 * Holds owner ID, owner CD and node ID strings mapped from same-named JSON keys, with a getter and
 * setter for each.
 */
package com.sollerel.ucs.rest.webgate2.json;

import com.google.gson.annotations.SerializedName;

public class MORelay extends AbstractEntity {
	
	@SerializedName("OwnerID")
	private String ownerID;
	
	/**
	 * The SerializedName key fixes the JSON name, so the capitalized field name can change without
	 * affecting the mapping.
	 */
	@SerializedName("OwnerCD")
	private String OwnerCD;
	
	@SerializedName("NodeID")
	private String nodeID;

	public String getOwnerID() {
		return ownerID;
	}

	public void setOwnerID(String ownerID) {
		this.ownerID = ownerID;
	}

	public String getOwnerCD() {
		return OwnerCD;
	}

	public void setOwnerCD(String ownerCD) {
		OwnerCD = ownerCD;
	}

	public String getNodeID() {
		return nodeID;
	}

	public void setNodeID(String nodeID) {
		this.nodeID = nodeID;
	}
}
