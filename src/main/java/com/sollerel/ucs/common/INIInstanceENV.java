/*
 * Keeps one in-memory copy of this instance's identity, read from UCSInstanceENV.ini when the
 * singleton is built; the setters change only that copy, and save() writes all six keys back. No
 * method reads the file again, so values written by another process after the first getInstance()
 * are not seen in this JVM, and delete() removes only the file, never the loaded copy.
 */
package com.sollerel.ucs.common;

import com.sollerel.bridge.common.INIConfig;
import com.sollerel.bridge.common.INIFile;

import java.io.File;

/**
 * UCSInstanceENV.ini: the identity of this running instance on a multi-instance node. The watch
 * daemon writes it at start (NodeInstanceParameter); the agent and the commands read it.
 */
public final class INIInstanceENV {

	private static final String FILE_NAME = "UCSInstanceENV.ini";

	/**
	 * Built when the class is initialised, reading the file at that moment.
	 */
	private static final INIInstanceENV INSTANCE = new INIInstanceENV();

	private final String FILE_PATH = INIConfig.getINIFileFolderPath();

	private INIFile fINIFile;

	private String fNodeInstanceID;
	private String fNodeInstanceName;
	private String fNodeID;
	/**
	 * Epoch seconds, 0 when the key is absent or not a number.
	 */
	private long fLastSystemUpTime;
	private String fNodeInformation;
	private String fAmazonInstanceID;

	public static INIInstanceENV getInstance() {
		return INSTANCE;
	}

	private INIInstanceENV() {
		this.fINIFile = new INIFile(FILE_PATH, FILE_NAME, false);
		this.doLoad();
	}

	private void doLoad() {
		this.fNodeInstanceID = this.fINIFile.getINIRecord("NodeInstanceID").getStringSingleValue("");
		this.fNodeInstanceName = this.fINIFile.getINIRecord("NodeInstanceName").getStringSingleValue("");
		this.fNodeID = this.fINIFile.getINIRecord("NodeID").getStringSingleValue("");
		// Epoch seconds: read as text, since the record gives ints only.
		try {
			// Trimmed first, so " 12345 " gives 12345; text such as "abc", or a value beyond the
			// long range, throws and the catch below stores 0.
			this.fLastSystemUpTime = Long.parseLong(this.fINIFile.getINIRecord("LastSystemUpTime")
					.getStringSingleValue("0").trim());
		} catch (NumberFormatException e) {
			this.fLastSystemUpTime = 0;
		}
		this.fNodeInformation = this.fINIFile.getINIRecord("NodeInformation").getStringSingleValue("");
		this.fAmazonInstanceID = this.fINIFile.getINIRecord("AmazonInstanceID").getStringSingleValue("");
	}

	/**
	 * Writes every field, including ones never changed, so a LastSystemUpTime that failed to parse
	 * is written back as 0.
	 */
	public void save() {
		this.fINIFile.getINIRecord("NodeInstanceID").setSingleValue(this.fNodeInstanceID);
		this.fINIFile.getINIRecord("NodeInstanceName").setSingleValue(this.fNodeInstanceName);
		this.fINIFile.getINIRecord("NodeID").setSingleValue(this.fNodeID);
		this.fINIFile.getINIRecord("LastSystemUpTime").setSingleValue(String.valueOf(this.fLastSystemUpTime));
		this.fINIFile.getINIRecord("NodeInformation").setSingleValue(this.fNodeInformation);
		this.fINIFile.getINIRecord("AmazonInstanceID").setSingleValue(this.fAmazonInstanceID);
		this.fINIFile.save("UCS Linux");
	}

	/**
	 * Deletes the file; call it before getInstance(), which would still hold the old values.
	 */
	public static void delete() {
		// Uses the same folder and name as the instance, so it removes the file the constructor
		// reads; a missing file is left alone and a failed delete is not reported.
		File tmpFile = new File(INIConfig.getINIFileFolderPath(), FILE_NAME);
		if (tmpFile.exists()) {
			tmpFile.delete();
		}
	}

	public String getNodeInstanceID() {
		return this.fNodeInstanceID;
	}

	public void setNodeInstanceID(String inNodeInstanceID) {
		this.fNodeInstanceID = inNodeInstanceID;
	}

	public String getNodeInstanceName() {
		return this.fNodeInstanceName;
	}

	public void setNodeInstanceName(String inNodeInstanceName) {
		this.fNodeInstanceName = inNodeInstanceName;
	}

	public String getNodeID() {
		return this.fNodeID;
	}

	public void setNodeID(String inNodeID) {
		this.fNodeID = inNodeID;
	}

	public long getLastSystemUpTime() {
		return this.fLastSystemUpTime;
	}

	public void setLastSystemUpTime(long inLastSystemUpTime) {
		this.fLastSystemUpTime = inLastSystemUpTime;
	}

	public String getNodeInformation() {
		return this.fNodeInformation;
	}

	public void setNodeInformation(String inNodeInformation) {
		this.fNodeInformation = inNodeInformation;
	}

	public String getAmazonInstanceID() {
		return this.fAmazonInstanceID;
	}

	public void setAmazonInstanceID(String inAmazonInstanceID) {
		this.fAmazonInstanceID = inAmazonInstanceID;
	}
}
