/*
 * Holds the WebGate host and port of UCSDownload_FQDN.ini: the constructor reads both, the setters
 * change only the in-memory copy, and save() writes both keys back.
 */
package com.sollerel.ucs.common;

import com.sollerel.bridge.common.INIConfig;
import com.sollerel.bridge.common.INIFile;

/**
 * UCSDownload_FQDN.ini: the WebGate host and port that the last good download came from. Read
 * anew on each construction.
 */
public class INIDownload_FQDN {

	private final String FILE_NAME = "UCSDownload_FQDN.ini";
	private final String FILE_PATH = INIConfig.getINIFileFolderPath();

	private INIFile fINIFile;

	private String fFQDN;
	private int fPort;

	public INIDownload_FQDN() {
		this.fINIFile = new INIFile(FILE_PATH, FILE_NAME, false);
		this.fFQDN = this.fINIFile.getINIRecord("WebGateFQDN").getStringSingleValue("");
		// A missing key gives the default 0, and INIAgentENV.isValid() needs 1 to 65535, so a 0
		// copied by INIDownload.createAgentENV() leaves the agent counted as not set up.
		this.fPort = this.fINIFile.getINIRecord("WebGatePort").getIntSingleValue(0);
	}

	public void save() {
		this.fINIFile.getINIRecord("WebGateFQDN").setSingleValue(this.fFQDN);
		this.fINIFile.getINIRecord("WebGatePort").setSingleValue(String.valueOf(this.fPort));
		this.fINIFile.save("UCS Linux");
	}

	public String getFQDN() {
		return this.fFQDN;
	}

	public void setFQDN(String inFQDN) {
		this.fFQDN = inFQDN;
	}

	public int getPort() {
		return this.fPort;
	}

	public void setPort(int inPort) {
		this.fPort = inPort;
	}
}
