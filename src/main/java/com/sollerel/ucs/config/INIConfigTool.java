/*
 * An eager singleton that reads InputCommandMaxLength once from UCSConfigTool.ini in the
 * configured INI folder, with 1024 passed as the default.
 */
package com.sollerel.ucs.config;

import com.sollerel.bridge.common.INIConfig;
import com.sollerel.bridge.common.INIFile;

public class INIConfigTool {
	private INIFile fINIFile;
	private final String FILE_NAME = "UCSConfigTool.ini";
	private final String FILE_PATH = INIConfig.getINIFileFolderPath();

	private static final INIConfigTool INSTANCE = new INIConfigTool();

	public static INIConfigTool getInstance() {
		return INSTANCE;
	}

	/**
	 * This is a compile-time constant, so doLoad can use it even though INSTANCE is built earlier
	 * during static initialization.
	 */
	private static final String c_InputCommandMaxLength = "InputCommandMaxLength";
	private int fInputCommandMaxLength = 1024;

	private INIConfigTool() {
		fINIFile = new INIFile(FILE_PATH, FILE_NAME, false);
		doLoad();
	}

	private void doLoad() {
		fInputCommandMaxLength = fINIFile.getINIRecord(
				c_InputCommandMaxLength).getIntSingleValue(1024);
	}

	public int getfInputCommandMaxLength() {
		return fInputCommandMaxLength;
	}
}
