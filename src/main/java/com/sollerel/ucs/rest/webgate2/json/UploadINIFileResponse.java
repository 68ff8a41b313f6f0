/*
 * Pairs an upload result code with an INIFile; getOutUploadNumber reads through that INIFile, so
 * setIniFile needs a non-null value first.
 */
package com.sollerel.ucs.rest.webgate2.json;

public class UploadINIFileResponse {

	private int uploadINIFileResult;

	private INIFile iniFile;

	public int getUploadINIFileResult() {
		return uploadINIFileResult;
	}

	public void setUploadINIFileResult(int uploadINIFileResult) {
		this.uploadINIFileResult = uploadINIFileResult;
	}

	public INIFile getIniFile() {
		return iniFile;
	}

	public void setIniFile(INIFile iniFile) {
		this.iniFile = iniFile;
	}

	public int getOutUploadNumber() {
		return iniFile.getINIFileUploadNumber();
	}
}
