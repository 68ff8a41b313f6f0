/*
 * Command-line entry point that runs the inherited SendMessageCLI flow and supplies its
 * warning-specific parts: a WarningMessageMonitorRecord and an INICommandSendWarning.
 */
package com.sollerel.ucs.cli.sendmessage.sendwarning;

import com.sollerel.ucs.cli.common.INICommandExclusive;
import com.sollerel.ucs.cli.sendmessage.common.INICommandSendWarning;
import com.sollerel.ucs.cli.sendmessage.common.SendMessageCLI;
import com.sollerel.ucs.monitor.AbstractMessageMonitorRecord;
import com.sollerel.ucs.monitor.WarningMessageMonitorRecord;

public class SendWarningCLI  extends SendMessageCLI
{
	public static void main(String[] args)
	{
		int 				exitCode;
		SendWarningCLI 		cli;
		
		exitCode = 0;
		cli = new SendWarningCLI();

		// The value run returns becomes the process exit status, so the initial 0 is always
		// replaced.
		exitCode = cli.run(args);
		System.exit(exitCode);
	}

	public AbstractMessageMonitorRecord createMonitorRecord(
			String message, String subject, String noticeCD) 
	{
		// Only the message reaches the record; subject and noticeCD are ignored for warnings.
		return new WarningMessageMonitorRecord(message);
	}

	protected INICommandExclusive createINICommandExclusive() 
	{
		return new INICommandSendWarning();
	}
}
