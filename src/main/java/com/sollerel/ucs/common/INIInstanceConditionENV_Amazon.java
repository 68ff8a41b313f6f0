package com.sollerel.ucs.common;

import com.sollerel.bridge.common.INIConfig;
import com.sollerel.bridge.common.INIFile;

/**
 * INIInstanceConditionENV_Amazon File
 * 
 * NodeInstanceNamePattern ( NodeInformationCode matching)
 * 	Standard
 * 		- %AmazonInstanceID%		: Amazon EC2 InstanceID 
 * 
 */
public final class INIInstanceConditionENV_Amazon {

	private INIFile fINIFile;
	private static final INIInstanceConditionENV_Amazon INSTANCE = new INIInstanceConditionENV_Amazon();
	
	// INI File Name
	private final String FILE_NAME = "UCSInstanceConditionENV_Amazon.ini";
	
	private final String FILE_PATH = INIConfig.getINIFileFolderPath(); 
	
	// ====================
	// INI File Item List
	// ====================
	/**
	 * Node Instance Name Pattern
	 * 	Standard
	 * 		- %AmazonInstanceID%		: Amazon EC2 InstanceID 
	 */
	private String fNodeInstanceNamePattern;
	
	/**
	 * Http Timeout MilliSeconds
	 */
	private int fHttpTimeoutMilliseconds;
	
	/**
	 * Maximum Retry Instance Get Count
	 */
	private int fMaximumRetryCount;
	
	/**
	 * Retry Interval MilliSeconds
	 */
	private int fRetryIntervalMilliseconds;
	
	
	/**
	 * URL that is used to obtain the instance ID.
	 */
	private String fURL2InstanceID;

	// ====================
	// Constructor
	// ====================
	private INIInstanceConditionENV_Amazon() {
		// The file is read once, at class initialisation. Nothing here reloads it.
		fINIFile = new INIFile(FILE_PATH, FILE_NAME, false); 
		doLoad();
	}

	// ====================
	// Get Instance Class
	// ====================
	public static INIInstanceConditionENV_Amazon getInstance(){
		return INSTANCE;
	}

	
	// ==============================
	// Method INI Value.
	// ==============================
	private void doLoad(){
		// Load Instance Environment Info.
		fNodeInstanceNamePattern = fINIFile.getINIRecord("NodeInstanceNamePattern").getStringSingleValue("%AmazonInstanceID%");
		fHttpTimeoutMilliseconds = fINIFile.getINIRecord("HttpTimeoutMilliseconds").getIntSingleValue(5000);
		// Defaults are a 5000 ms timeout, 2 retries and a 500 ms retry interval. All three pass
		// check().
		fMaximumRetryCount = fINIFile.getINIRecord("MaximumRetryCount").getIntSingleValue(2);
		fRetryIntervalMilliseconds = fINIFile.getINIRecord("RetryIntervalMilliseconds").getIntSingleValue(500);
		// The default points at the instance metadata service's instance ID path.
		fURL2InstanceID = fINIFile.getINIRecord("URL2InstanceID").getStringSingleValue("http://169.254.169.254/latest/meta-data/instance-id/");
	}
	
	/**
	 * Check UCSInstanceConditionENV_Amazon.ini Value Exception 
	 * 
	 * @throws InvalidParameterException
	 */
	public void check() throws InvalidParameterException{
		// Check ini value.
		if(this.fHttpTimeoutMilliseconds < 1){
			// Only the three numeric values must be at least 1. The name pattern and URL are not
			// validated.
			throw new InvalidParameterException(FILE_NAME, "HttpTimeoutMilliseconds", String.valueOf(this.fHttpTimeoutMilliseconds));
		}
		if(this.fMaximumRetryCount < 1){
			throw new InvalidParameterException(FILE_NAME, "MaximumRetryCount", String.valueOf(this.fMaximumRetryCount));
		}
		if(this.fRetryIntervalMilliseconds < 1){
			throw new InvalidParameterException(FILE_NAME, "RetryIntervalMilliseconds", String.valueOf(this.fRetryIntervalMilliseconds));
		}
	}
	
	// ==============================
	// Method Option Value.
	// ==============================
	public String getNodeInstanceNamePattern() {
		return fNodeInstanceNamePattern;
	}

	public int getHttpTimeoutMilliSeconds() {
		return fHttpTimeoutMilliseconds;
	}

	public int getMaximumRetryCount() {
		return fMaximumRetryCount;
	}

	public int getRetryIntervalMilliseconds() {
		return fRetryIntervalMilliseconds;
	}

	public String getURL2InstanceID() {
		return fURL2InstanceID;
	}
}
