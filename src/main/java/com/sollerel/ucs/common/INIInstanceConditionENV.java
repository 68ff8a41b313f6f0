package com.sollerel.ucs.common;

import com.sollerel.bridge.common.INIConfig;
import com.sollerel.bridge.common.INIFile;

/**
 * INIInstanceConditionENV File
 * 
 * NodeInstanceNamePattern ( NodeInformationCode matching)
 * 	Standard
 * 		- %ComputerName%			: Local ComputerName
 * 		- %AmazonInstanceID%		: Amazon EC2 InstanceID 
 * "UCSInstanceConditionENV.ini"
 * 
 * 
 */
public final class INIInstanceConditionENV {

	private INIFile fINIFile;
	private static final INIInstanceConditionENV INSTANCE = new INIInstanceConditionENV();
	
	// INI File Name
	private final String FILE_NAME = "UCSInstanceConditionENV.ini";
	
	/**
	 * The folder path is read once, when the singleton is built.
	 */
	private final String FILE_PATH = INIConfig.getINIFileFolderPath(); 
	
	// ====================
	// INI File Item List
	// ====================
	
	/**
	 * Instance ID Lock
	 */
	private boolean fInstanceIDLock;
	
	/**
	 *  NodeInformationCode 
	 */
	private String fNodeInformationCode;

	/**
	 * Node Instance Name Pattern
	 * 	Standard
	 * 		- %ComputerName%			: Local ComputerName
	 * 		- %AmazonInstanceID%		: Amazon EC2 InstanceID 
	 */
	private String fNodeInstanceNamePattern;

	/**
	 * Second between connection failure Check (UpTime Check) 
	 */
	private int fSystemUpTimeCheckSeconds;
	
	// ====================
	// Constructor
	// ====================
	private INIInstanceConditionENV() {
		// The file is read once, at class initialisation. Nothing here reloads it, so later
		// changes to the file are not seen.
		fINIFile = new INIFile(FILE_PATH, FILE_NAME, false); 
		doLoad();
	}

	// ====================
	// Get Instance Class
	// ====================
	public static INIInstanceConditionENV getInstance(){
		return INSTANCE;
	}
	
	// ==============================
	// Method INI Value.
	// ==============================
	/**
	 * Load Instance condition information.
	 * Set... fields 
	 */
	private void doLoad(){
	
		// Load Instance Environment Info.
		fInstanceIDLock = fINIFile.getINIRecord("InstanceIDLock").getBoolSingleValue(false);
		// Each argument is the value used when the record gives none.
		fNodeInformationCode = fINIFile.getINIRecord("NodeInformationCode").getStringSingleValue("01100000");
		fNodeInstanceNamePattern = fINIFile.getINIRecord("NodeInstanceNamePattern").getStringSingleValue("%ComputerName%");
		// The default of 15 passes check().
		fSystemUpTimeCheckSeconds = fINIFile.getINIRecord("SystemUpTimeCheckSeconds").getIntSingleValue(15);
	}
	
	/**
	 * Check UCSInstanceConditionENV.ini Value Exception 
	 * Example)
	 * 	SystemUpTimeCheckSeconds
	 * 		- Must be greather than zero.
	 * 
	 * @throws InvalidParameterException
	 */
	public void check() throws InvalidParameterException{
		// check() is not called by the constructor, so callers must invoke it before relying on
		// these values.
		if(this.fSystemUpTimeCheckSeconds < 1){
			throw new InvalidParameterException(FILE_NAME, "SystemUpTimeCheckSeconds", String.valueOf(this.fSystemUpTimeCheckSeconds));
		}
	}
	
	// ==============================
	// Method Option Value.
	// ==============================
	public boolean isInstanceIDLock() {
		return fInstanceIDLock;
	}

	public String getNodeInformationCode() {
		return fNodeInformationCode;
	}

	public String getNodeInstanceNamePattern() {
		return fNodeInstanceNamePattern;
	}

	public int getSystemUpTimeCheckSeconds() {
		return fSystemUpTimeCheckSeconds;
	}
}
