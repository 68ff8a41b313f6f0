// Replacement of the maker's common library com.sollerel.bridge.common, written for this project from its callers.
package com.sollerel.bridge.common;

import java.io.File;

/**
 * Folders of the install root: the environment variable UCS_HOME, else the folder above the one
 * holding this class's jar (<root>/lib/x.jar gives <root>).
 */
public class INIConfig {

	private static final String ROOT = findRoot();

	private static String findRoot() {
		String tmpHome = System.getenv("UCS_HOME");
		if (tmpHome != null && tmpHome.length() > 0) {
			return new File(tmpHome).getAbsolutePath();
		}
		try {
			File tmpJar = new File(INIConfig.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			File tmpLib = tmpJar.getAbsoluteFile().getParentFile();
			return tmpLib.getParentFile() != null ? tmpLib.getParent() : tmpLib.getPath();
		} catch (Exception e) {
			return new File(".").getAbsoluteFile().getParent();
		}
	}

	private static String getFolder(String inName) {
		return ROOT + File.separator + inName;
	}

	public static String getINIFileFolderPath() {
		return getFolder("ini");
	}

	public static String getBinFolderPath() {
		return getFolder("bin");
	}

	public static String getLockFileFolderPath() {
		return getFolder("lock");
	}

	public static String getPoolFolderPath() {
		return getFolder("pool");
	}

	public static String getLogFolderPath() {
		return getFolder("log");
	}

	/** Suffix of the message bundles; the English bundles have none. */
	public static String getLanguage() {
		return "";
	}
}
