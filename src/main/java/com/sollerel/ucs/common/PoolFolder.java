package com.sollerel.ucs.common;

import com.sollerel.bridge.common.INIConfig;

import java.io.File;
import java.nio.file.Files;

/**
 * The monitor file pool: &lt;pool&gt;/&lt;OwnerCD&gt;/{Queue,Temp,Trash}, the same folders that the
 * condition daemon cleans through INIConfig.getPoolFolderPath(). Each getter makes its folder
 * when it is missing.
 */
public final class PoolFolder {

	private PoolFolder() {
	}

	public static String getRootFolderPath() {
		return INIConfig.getPoolFolderPath();
	}

	/** Monitor files waiting to be sent. */
	public static String getQueueFolderPath(String inOwnerCD) {
		return getSubFolderPath(inOwnerCD, "Queue");
	}

	/** Monitor files being sent. */
	public static String getTempFolderPath(String inOwnerCD) {
		return getSubFolderPath(inOwnerCD, "Temp");
	}

	/** Monitor files that were sent. */
	public static String getTrashFolderPath(String inOwnerCD) {
		return getSubFolderPath(inOwnerCD, "Trash");
	}

	private static String getSubFolderPath(String inOwnerCD, String inName) {
		File tmpFolder = new File(new File(getRootFolderPath(), inOwnerCD), inName);
		if (!tmpFolder.isDirectory()) {
			tmpFolder.mkdirs();
		}
		return tmpFolder.getPath();
	}

	/**
	 * オーナー変更時: deletes every owner folder but the one of the current INIAgentENV.
	 */
	public static void removeOtherOwnerSubFolder() {
		String tmpOwnerCD = INIAgentENV.getInstance().getOwnerCD();
		File[] tmpFolders = new File(getRootFolderPath()).listFiles();
		if (tmpFolders == null) {
			return;
		}
		for (File tmpFolder : tmpFolders) {
			if (tmpFolder.isDirectory() && !tmpFolder.getName().equals(tmpOwnerCD)) {
				delete(tmpFolder);
			}
		}
	}

	private static void delete(File inFile) {
		// A link is removed, never followed.
		File[] tmpChildren = Files.isSymbolicLink(inFile.toPath()) ? null : inFile.listFiles();
		if (tmpChildren != null) {
			for (File tmpChild : tmpChildren) {
				delete(tmpChild);
			}
		}
		inFile.delete();
	}
}
