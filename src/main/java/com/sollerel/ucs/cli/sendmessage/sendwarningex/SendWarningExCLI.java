/*
 * Runs the shared send-message CLI flow for warnings: main calls the inherited run and exits with
 * its result, and the overrides give that flow a fixed default notice code, a warning monitor
 * record and the warning INI command.
 */
package com.sollerel.ucs.cli.sendmessage.sendwarningex;

import com.sollerel.ucs.cli.common.INICommandExclusive;
import com.sollerel.ucs.cli.sendmessage.common.INICommandSendWarning;
import com.sollerel.ucs.cli.sendmessage.common.SendMessageExCLI;
import com.sollerel.ucs.monitor.AbstractMessageMonitorRecord;
import com.sollerel.ucs.monitor.WarningMessageMonitorRecord;

public class SendWarningExCLI extends SendMessageExCLI {

	private static final String DEFAULT_NOTICECD = "9200-030-C";

	public static void main(String[] args) {

		int tmpExitCode = 0;

		SendWarningExCLI tmpCLI = new SendWarningExCLI();

		tmpExitCode = tmpCLI.run(args);

		// The value returned by run becomes the process exit status.
		System.exit(tmpExitCode);

	}

	protected String getDefaultNoticeCD() {
		return DEFAULT_NOTICECD;
	}

	public AbstractMessageMonitorRecord createMonitorRecord(String inMessage, String inSubject, String inNoticeCD) {
		return new WarningMessageMonitorRecord(inMessage, inSubject, inNoticeCD);
	}

	protected INICommandExclusive createINICommandExclusive() {
		return new INICommandSendWarning();
	}
}
