/*
 * Reads the time-outs, TLS protocol name and retry settings for WebGate calls from
 * UCSAgentENV_WebService.ini once, when the singleton is first built, and hands them out through
 * read-only getters. No method here reads the file again or range-checks a value, so every value
 * stays as loaded for the life of the JVM.
 */
package com.sollerel.ucs.common;

import com.sollerel.bridge.common.INIConfig;
import com.sollerel.bridge.common.INIFile;

/**
 * UCSAgentENV_WebService.ini: time-outs, TLS protocol and retries of the WebGate calls.
 */
public final class INIAgentENV_WebService {

	/**
	 * Created during class initialisation, so the file is read the first time any member of this
	 * class is used.
	 */
	private static final INIAgentENV_WebService INSTANCE = new INIAgentENV_WebService();

	private final String FILE_NAME = "UCSAgentENV_WebService.ini";
	private final String FILE_PATH = INIConfig.getINIFileFolderPath();

	private INIFile fINIFile;

	private int fWebServiceTimeoutMilliseconds;
	private int fWebServiceReadTimeoutMilliseconds;
	private String fSSLAlgorithm;
	private int fMonitorDirectRetryMaximumCount;
	private int fMonitorDirectRetryWaitMilliSeconds;

	public static INIAgentENV_WebService getInstance() {
		return INSTANCE;
	}

	private INIAgentENV_WebService() {
		this.fINIFile = new INIFile(FILE_PATH, FILE_NAME, false);
		this.doLoad();
	}

	/**
	 * Each key falls back to the default passed in: 30000 ms and 60000 ms for the two time-outs,
	 * TLS for the protocol, 3 retries and 2000 ms between them.
	 */
	private void doLoad() {
		this.fWebServiceTimeoutMilliseconds = this.fINIFile.getINIRecord(
				"WebServiceTimeoutMilliseconds").getIntSingleValue(30000);
		this.fWebServiceReadTimeoutMilliseconds = this.fINIFile.getINIRecord(
				"WebServiceReadTimeoutMilliseconds").getIntSingleValue(60000);
		this.fSSLAlgorithm = this.fINIFile.getINIRecord("SSLAlgorithm").getStringSingleValue("TLS");
		this.fMonitorDirectRetryMaximumCount = this.fINIFile.getINIRecord(
				"MonitorDirectRetryMaximumCount").getIntSingleValue(3);
		this.fMonitorDirectRetryWaitMilliSeconds = this.fINIFile.getINIRecord(
				"MonitorDirectRetryWaitMilliSeconds").getIntSingleValue(2000);
	}

	public int getWebServiceTimeoutMilliseconds() {
		return this.fWebServiceTimeoutMilliseconds;
	}

	public int getWebServiceReadTimeoutMilliseconds() {
		return this.fWebServiceReadTimeoutMilliseconds;
	}

	/** A JSSE protocol name for SSLContext.getInstance. */
	public String getSSLAlgorithm() {
		return this.fSSLAlgorithm;
	}

	public int getMonitorDirectRetryMaximumCount() {
		return this.fMonitorDirectRetryMaximumCount;
	}

	public int getMonitorDirectRetryWaitMilliSeconds() {
		return this.fMonitorDirectRetryWaitMilliSeconds;
	}
}
