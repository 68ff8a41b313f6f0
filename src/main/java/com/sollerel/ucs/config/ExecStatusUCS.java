/*
 * Runs ucs-control.sh status, waits for its output and prints each returned line. The argument
 * list is not read, so callers such as ExecStartUCS pass null.
 */
package com.sollerel.ucs.config;

import com.sollerel.bridge.common.INIConfig;
import com.sollerel.bridge.common.ProcessCall;
import com.sollerel.ucs.resource.ConfigResource;

import java.util.List;

public class ExecStatusUCS implements ICommandExecutor {

    @Override
    public void execute(List<String> command) {
	List<String> result = ProcessCall.executeCommand_wait4Result(new String[]{INIConfig.getBinFolderPath() + "/ucs-control.sh", "status"});
	for (String line : result) {
	    System.out.println(line);
	}

    }

    @Override
    public String getHelpMessage() {
	return ConfigResource.getMessage("msgStatusUCSHelp", new String[0]);
    }

}
