/*
 * Stops all UCS daemons, or one named daemon, through ucs-control.sh, waits for the script and
 * prints its output lines. Unlike ExecStartUCS, it shows no status afterwards. The command list
 * must not be null, and only its first element is read.
 */
package com.sollerel.ucs.config;

import com.sollerel.bridge.common.INIConfig;
import com.sollerel.bridge.common.ProcessCall;
import com.sollerel.ucs.resource.ConfigResource;

import java.util.List;

public class ExecStopUCS implements ICommandExecutor {

    @Override
    public void execute(List<String> command) {

	if (command.size() == 0) {
	    List<String> result = ProcessCall.executeCommand_wait4Result(new String[]{INIConfig.getBinFolderPath() + "/ucs-control.sh", "stop"});
	    for (String line : result) {
		System.out.println(line);
	    }

	} else if (command.size() > 0) {
	    // Only these three names reach the script. Any other name prints the short usage text
	    // shared with the start command.
	    if (command.get(0).equals("ucsagentd") || command.get(0).equals("ucsconditiond") || command.get(0).equals("ucswatchd")) {
		List<String> result = ProcessCall.executeCommand_wait4Result(new String[]{INIConfig.getBinFolderPath() + "/ucs-control.sh", "stop", command.get(0)});
		for (String line : result) {
		    System.out.println(line);
		}

	    } else {
		System.out.println(ConfigResource.getMessage("msgStartUCSHelpShort", new String[0]) + System.getProperty("line.separator"));
	    }
	}

    }

    @Override
    public String getHelpMessage() {
	return ConfigResource.getMessage("msgStopUCSHelp", new String[0]);
    }

}
