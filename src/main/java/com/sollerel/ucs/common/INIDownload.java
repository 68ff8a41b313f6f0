package com.sollerel.ucs.common;

import com.sollerel.bridge.common.GUID;
import com.sollerel.bridge.common.INIConfig;
import com.sollerel.bridge.common.INIFile;
import com.sollerel.ucs.resource.ConfigResource;

import java.io.File;

/**
 * UCSDownload.ini: the set-up strings the console tool downloaded from WebGate, read anew on each
 * construction. createAgentENV() turns them into UCSAgentENV.ini.
 */
public class INIDownload {

	private static final String FILE_NAME = "UCSDownload.ini";

	private INIFile fINIFile;

	/**
	 * @throws InvalidConditionException when nothing has been downloaded yet
	 */
	public INIDownload() {
		if (!new File(getFilePath()).isFile()) {
			throw new InvalidConditionException(ConfigResource.getMessage("msgInstall901"));
		}
		this.fINIFile = new INIFile(INIConfig.getINIFileFolderPath(), FILE_NAME, false);
	}

	public static String getFilePath() {
		return new File(INIConfig.getINIFileFolderPath(), FILE_NAME).getPath();
	}

	/** Only the Linux node types, 110 and 111, can be set up here. */
	public boolean isValidAgentNodeType() {
		int tmpType = this.fINIFile.getINIRecord("AgentNodeType").getIntSingleValue(0);
		return tmpType == 110 || tmpType == 111;
	}

	public String getCloudID() {
		return this.fINIFile.getINIRecord("CloudID").getStringSingleValue("");
	}

	public String getOwnerID() {
		return this.fINIFile.getINIRecord("OwnerID").getStringSingleValue("");
	}

	public String getNodeID() {
		return this.fINIFile.getINIRecord("NodeID").getStringSingleValue("");
	}

	/**
	 * Writes UCSAgentENV.ini from the downloaded values and the WebGate host and port of
	 * UCSDownload_FQDN.ini, keeping its other keys, and loads INIAgentENV again.
	 */
	public void createAgentENV() {
		if (!this.isValidAgentNodeType()) {
			throw new InvalidConditionException(ConfigResource.getMessage("msgDownload401"));
		}
		INIDownload_FQDN tmpFQDN = new INIDownload_FQDN();
		INIFile tmpAgentENV = new INIFile(INIConfig.getINIFileFolderPath(), INIAgentENV.FILE_NAME, false);
		for (String tmpKey : INIAgentENV.DOWNLOAD_KEYS) {
			tmpAgentENV.getINIRecord(tmpKey).setSingleValue(
					this.fINIFile.getINIRecord(tmpKey).getStringSingleValue(""));
		}
		tmpAgentENV.getINIRecord("WebGateFQDN").setSingleValue(tmpFQDN.getFQDN());
		tmpAgentENV.getINIRecord("WebGatePort").setSingleValue(String.valueOf(tmpFQDN.getPort()));
		// The ID in the monitor file names: the server's when it gives one, else this node's own.
		String tmpWebGateID = this.fINIFile.getINIRecord("WebGateID").getStringSingleValue("");
		if (!tmpWebGateID.matches("[0-9A-F]{32}")) {
			tmpWebGateID = tmpAgentENV.getINIRecord("WebGateID").getStringSingleValue("");
		}
		if (!tmpWebGateID.matches("[0-9A-F]{32}")) {
			tmpWebGateID = GUID.getGUID();
		}
		tmpAgentENV.getINIRecord("WebGateID").setSingleValue(tmpWebGateID);
		tmpAgentENV.save("UCS Linux");
		INIAgentENV.getInstance().load();
	}
}
