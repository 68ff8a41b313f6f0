/*
 * Supplies MainCUI with its subcommands, input reader and help text. The words add, show, rm and
 * switch map to their executors in a LinkedHashMap, which keeps that insertion order, and each
 * input line is read as multiple values under the File prompt.
 */
package com.sollerel.ucs.config;

import com.sollerel.ucs.resource.ConfigResource;

import java.util.LinkedHashMap;
import java.util.Map;

public class FileDeleteCUI extends MainCUI {
	public FileDeleteCUI() {
		super(FileDeleteCUI.class.getName());
	}

	protected Map<String, ICommandExecutor> initializeCommandMap() {
		Map<String, ICommandExecutor> tmpMap = new LinkedHashMap<String, ICommandExecutor>();
		tmpMap.put("add", new ExecFileAdd());
		tmpMap.put("show", new ExecFileShow());
		tmpMap.put("rm", new ExecFileRemove());
		tmpMap.put("switch", new ExecFileSwitch());
		return tmpMap;
	}

	protected String[] readLine() {
		return CUIUtility.readLineAsMultipleValue("File");
	}

	protected String getHelpMessage() {
		return ConfigResource.getMessage("msgFileHelp", new String[] {});
	}
}
