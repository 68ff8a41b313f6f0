/*
 * Pairs a result code with an INIFile; getOutUploadNumber reads through it, so setIniFile must
 * receive a non-null value first.
 */
package com.sollerel.ucs.rest.webgate2.json;

public class GetINIFileResponse {

	private int getINIFileResult;

	private INIFile iniFile;

	public int getGetINIFileResult() {
		return getINIFileResult;
	}

	public void setGetINIFileResult(int getINIFileResult) {
		this.getINIFileResult = getINIFileResult;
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

	/**
	 * Returns the INIFile object itself, not its string array; call getString on it for the
	 * strings.
	 */
	public INIFile getOutINIFileStrings() {
		return iniFile;
	}
}
