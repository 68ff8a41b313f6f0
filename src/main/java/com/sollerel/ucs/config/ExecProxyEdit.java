/*
 * Interactively edits the proxy settings. It first shows the current values through ExecProxyShow,
 * then prompts for the host name, port, user ID and password. It writes all four values to the
 * shared INIProxy instance and saves them. A null command list marks a nested call: success is
 * then only logged, and a quit is passed back to the caller.
 */
package com.sollerel.ucs.config;

import com.sollerel.ucs.common.INIProxy;
import com.sollerel.ucs.resource.ConfigResource;

import java.util.List;

import org.apache.log4j.Logger;

public class ExecProxyEdit implements ICommandExecutor {

    private final static Logger log4j = Logger.getLogger("config");
    private final static String CMD_HEADER = "edit";

    @Override
    public void execute(List<String> command) {

	try {
	    // Prints the stored values before any prompt, so the user sees them while typing the
	    // replacements.
	    new ExecProxyShow().execute(null);

	    INIProxy iniProxy = INIProxy.getInstance();

	    String tmpMessage = ConfigResource.getMessage("msgProxy103", new String[0]);
	    String tmpFQDN = CUIUtility.readLineAsSingleValue(tmpMessage, CMD_HEADER, false, true);

	    tmpMessage = ConfigResource.getMessage("msgProxy104", new String[0]);
	    int tmpPort = CUIUtility.readPortNumber(tmpMessage, CMD_HEADER);

	    tmpMessage = ConfigResource.getMessage("msgProxy105", new String[0]);
	    String tmpUserID = CUIUtility.readLineAsSingleValue(tmpMessage, CMD_HEADER, true, true);

	    tmpMessage = ConfigResource.getMessage("msgProxy106", new String[0]);
	    String tmpPassword = CUIUtility.readPassword(tmpMessage, CMD_HEADER, true);

	    // Reached only after all four prompts complete; a quit leaves the settings as they were.
	    iniProxy.setProxyFQDN(tmpFQDN);
	    iniProxy.setProxyPort(tmpPort);
	    iniProxy.setProxyUserID(tmpUserID);
	    iniProxy.setProxyPassword(tmpPassword);
	    iniProxy.save();

	    log4j.info(ConfigResource.getMessage("msgProxy101", new String[0]) + System.getProperty("line.separator"));

	    // The console confirmation appears only for a direct command, because nested calls pass
	    // null here.
	    if (command != null) {
		System.out.println(ConfigResource.getMessage("msgProxy101", new String[0]));
	    }
	} catch (QuitFlagException e) {
	    // When run as a console command, the quit is swallowed and just ends this edit. When
	    // nested, it is rethrown so the calling step stops too.
	    if (command == null) {
		throw new QuitFlagException();
	    }
	}
    }

    @Override
    public String getHelpMessage() {
	return ConfigResource.getMessage("msgProxyEditHelp", new String[0]);
    }
}
