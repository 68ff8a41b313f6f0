package com.sollerel.ucs.common;

import com.sollerel.bridge.common.INIConfig;
import com.sollerel.bridge.common.INIFile;

/**
 * UCSAgentENV.ini: the identity of this agent and its WebGate, written by INIDownload.createAgentENV()
 * at set-up. It must not use LockFile while it loads: LockFile reads this class in its static
 * initialiser.
 */
public final class INIAgentENV {

	/** INIファイル名 */
	static final String FILE_NAME = "UCSAgentENV.ini";

	/** Keys that set-up copies from UCSDownload.ini. */
	static final String[] DOWNLOAD_KEYS = {"CloudID", "OwnerID", "OwnerCD", "NodeID",
			"WebServicePassword", "AgentNodeType", "AgentSalesNodeType", "MultiInstanceNode",
			"UseCustomWatch"};

	// シングルトンインスタンス
	private static final INIAgentENV INSTANCE = new INIAgentENV();

	private final String FILE_PATH = INIConfig.getINIFileFolderPath();

	private INIFile fINIFile;

	private String fCloudID;
	private String fOwnerID;
	private String fOwnerCD;
	private String fNodeID;
	private String fWebServicePassword;
	private String fWebGateFQDN;
	private int fWebGatePort;
	private String fWebGateID;
	private int fAgentNodeType;
	private int fAgentSalesNodeType;
	private boolean fMultiInstanceNode;
	private boolean fUseCustomWatch;
	private int fFileLockRetryIntervalMilliSeconds;

	public static INIAgentENV getInstance() {
		return INSTANCE;
	}

	private INIAgentENV() {
		this.load();
	}

	/**
	 * Reads the file again whether or not its time stamp moved: set-up rewrites it within the
	 * same run of the console tool.
	 */
	void load() {
		this.fINIFile = new INIFile(FILE_PATH, FILE_NAME, false);
		this.doLoad();
	}

	private void doLoad() {
		this.fCloudID = this.fINIFile.getINIRecord("CloudID").getStringSingleValue("");
		this.fOwnerID = this.fINIFile.getINIRecord("OwnerID").getStringSingleValue("");
		this.fOwnerCD = this.fINIFile.getINIRecord("OwnerCD").getStringSingleValue("");
		this.fNodeID = this.fINIFile.getINIRecord("NodeID").getStringSingleValue("");
		this.fWebServicePassword = this.fINIFile.getINIRecord("WebServicePassword").getStringSingleValue("");
		this.fWebGateFQDN = this.fINIFile.getINIRecord("WebGateFQDN").getStringSingleValue("");
		this.fWebGatePort = this.fINIFile.getINIRecord("WebGatePort").getIntSingleValue(0);
		this.fWebGateID = this.fINIFile.getINIRecord("WebGateID").getStringSingleValue("");
		this.fAgentNodeType = this.fINIFile.getINIRecord("AgentNodeType").getIntSingleValue(0);
		this.fAgentSalesNodeType = this.fINIFile.getINIRecord("AgentSalesNodeType").getIntSingleValue(0);
		this.fMultiInstanceNode = this.fINIFile.getINIRecord("MultiInstanceNode").getBoolSingleValue(false);
		this.fUseCustomWatch = this.fINIFile.getINIRecord("UseCustomWatch").getBoolSingleValue(false);
		this.fFileLockRetryIntervalMilliSeconds = this.fINIFile.getINIRecord(
				"FileLockRetryIntervalMilliSeconds").getIntSingleValue(100);
	}

	/**
	 * Checks the tunables only; an agent that is not set up yet passes, and isValid() tells.
	 */
	public void check() throws InvalidParameterException {
		if (this.fFileLockRetryIntervalMilliSeconds < 1) {
			throw new InvalidParameterException(FILE_NAME, "FileLockRetryIntervalMilliSeconds",
					String.valueOf(this.fFileLockRetryIntervalMilliSeconds));
		}
		if (this.fWebGatePort < 0 || this.fWebGatePort > 65535) {
			throw new InvalidParameterException(FILE_NAME, "WebGatePort", String.valueOf(this.fWebGatePort));
		}
	}

	/**
	 * セットアップ済みか (download and install done)
	 */
	public boolean isValid() {
		return this.fINIFile.getINIAttribute().getExists()
				&& this.fOwnerID.length() > 0 && this.fOwnerCD.length() > 0
				&& this.fNodeID.length() > 0 && this.fWebServicePassword.length() > 0
				&& this.fWebGateFQDN.length() > 0 && this.fWebGatePort >= 1 && this.fWebGatePort <= 65535
				&& this.fWebGateID.matches("[0-9A-F]{32}")
				&& (this.fAgentNodeType == 110 || this.fAgentNodeType == 111);
	}

	public String getCloudID() {
		return this.fCloudID;
	}

	public String getOwnerID() {
		return this.fOwnerID;
	}

	public String getOwnerCD() {
		return this.fOwnerCD;
	}

	public String getNodeID() {
		return this.fNodeID;
	}

	public String getWebServicePassword() {
		return this.fWebServicePassword;
	}

	public String getWebGateFQDN() {
		return this.fWebGateFQDN;
	}

	public int getWebGatePort() {
		return this.fWebGatePort;
	}

	/** 32 upper-case hex digits, part of every monitor file name. */
	public String getWebGateID() {
		return this.fWebGateID;
	}

	/** 110 = Linux, 111 = Linux on Amazon EC2 */
	public int getAgentNodeType() {
		return this.fAgentNodeType;
	}

	/** 230 = AWS, 220 = Azure, else on-premises */
	public int getAgentSalesNodeType() {
		return this.fAgentSalesNodeType;
	}

	public boolean isMultiInstanceNode() {
		return this.fMultiInstanceNode;
	}

	public boolean getUseCustomWatch() {
		return this.fUseCustomWatch;
	}

	public int getFileLockRetryIntervalMilliSeconds() {
		return this.fFileLockRetryIntervalMilliSeconds;
	}
}
