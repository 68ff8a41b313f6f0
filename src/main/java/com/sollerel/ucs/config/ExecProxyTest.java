/*
 * Tests the proxy connection by running UCSConnectTool.sh from the configured bin folder. It
 * echoes the script's standard output to the console and logs that output at info level for exit
 * code 0, otherwise at error level.
 */
package com.sollerel.ucs.config;

import com.sollerel.bridge.common.INIConfig;
import com.sollerel.bridge.common.ProcessRedirect;
import com.sollerel.bridge.common.UserException;
import com.sollerel.ucs.resource.ConfigResource;

import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;

public class ExecProxyTest implements ICommandExecutor {

    private final static Logger log4j = Logger.getLogger("config");

    @Override
    public void execute(List<String> command) {

	ProcessRedirect tmpProcess = new ProcessRedirect();
	try {
	    tmpProcess.setCommand(INIConfig.getBinFolderPath() + "/UCSConnectTool.sh");
	    tmpProcess.start();
	    System.out.println(tmpProcess.getStandardOutputMessage());
	    if (tmpProcess.getExitCode() == 0) {
		// 正常終了
		log4j.info(tmpProcess.getStandardOutputMessage());
	    } else {
		// 異常終了
		log4j.error(tmpProcess.getStandardOutputMessage());
		// Standard error is logged only for exit code 1, so other non-zero codes record just the
		// standard output.
		if (tmpProcess.getExitCode() == 1) {
		    log4j.error(tmpProcess.getStandardErrorMessage());
		}
	    }

	} catch (Throwable e) {
	    log4j.error(ConfigResource.getMessage("msg999", new String[]{UserException.getExceptionMessage(e)}));
	    // The console gets the msg999 text with an empty argument, while the exception detail goes
	    // only to the log and the stack trace.
	    System.out.println(ConfigResource.getMessage("msg999", new String[]{""}));
	    e.printStackTrace();
	} finally {
	    try {
		// Runs whether or not the start failed. An IOException on close is ignored, so it cannot
		// replace the outcome above.
		tmpProcess.close();
	    } catch (IOException e) {
		/* do nothing */ }
	}
    }

    @Override
    public String getHelpMessage() {
	return ConfigResource.getMessage("msgProxyTestHelp", new String[0]);
    }

}
