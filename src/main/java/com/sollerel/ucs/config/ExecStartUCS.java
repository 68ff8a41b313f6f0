/*
 * Starts the UCS daemons through ucs-control.sh, either all of them or one named daemon, then
 * shows their status by reusing ExecStatusUCS. The command list must not be null, and only its
 * first element is read.
 */
package com.sollerel.ucs.config;

import com.sollerel.bridge.common.INIConfig;
import com.sollerel.bridge.common.ProcessCall;
import com.sollerel.ucs.resource.ConfigResource;

import java.util.List;

public class ExecStartUCS implements ICommandExecutor {

    @Override
    public void execute(List<String> command) {

	if (command.size() == 0) {
	    ProcessCall.executeCommand(new String[]{INIConfig.getBinFolderPath() + "/ucs-control.sh", "start"});

	    try {
		// Gives the daemons time to come up before the status query. An interrupt just ends the
		// wait early, and the status is still shown.
		Thread.sleep(3000L);
	    } catch (InterruptedException e) { /* do nothing */ }

	    new ExecStatusUCS().execute(null);

	} else if (command.size() > 0) {
	    if (command.get(0).equals("ucsagentd") || command.get(0).equals("ucsconditiond") || command.get(0).equals("ucswatchd")) {
		ProcessCall.executeCommand(new String[]{INIConfig.getBinFolderPath() + "/ucs-control.sh", "start", command.get(0)});

		try {
		    Thread.sleep(1000L);
		} catch (InterruptedException e) { /* do nothing */ }

		new ExecStatusUCS().execute(null);

	    } else {
		// Any other name, for example ucsfoo, starts nothing and prints the short usage text.
		System.out.println(ConfigResource.getMessage("msgStartUCSHelpShort", new String[0]) + System.getProperty("line.separator"));
	    }
	}

    }

    @Override
    public String getHelpMessage() {
	return ConfigResource.getMessage("msgStartUCSHelp", new String[0]);
    }

}
