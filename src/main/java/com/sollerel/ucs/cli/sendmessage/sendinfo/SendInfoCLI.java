/*
 * Command-line entry point that runs the shared send-message flow from SendMessageCLI, supplying
 * an information-message monitor record and an INICommandSendInfo command.
 */
package com.sollerel.ucs.cli.sendmessage.sendinfo;

import com.sollerel.ucs.cli.common.INICommandExclusive;
import com.sollerel.ucs.cli.sendmessage.common.INICommandSendInfo;
import com.sollerel.ucs.cli.sendmessage.common.SendMessageCLI;
import com.sollerel.ucs.monitor.AbstractMessageMonitorRecord;
import com.sollerel.ucs.monitor.InformationMessageMonitorRecord;

public class SendInfoCLI extends SendMessageCLI {
	public static void main(String[] args) {
		int exitCode = 0;
		SendInfoCLI cli = new SendInfoCLI();
		// The value run returns becomes the process exit status through System.exit, which ends
		// the JVM even if other threads are still running.
		exitCode = cli.run(args);
		System.exit(exitCode);
	}
	
	/**
	 * Only the message text reaches the record; subject and noticeCD are ignored here.
	 */
	@Override
	public AbstractMessageMonitorRecord createMonitorRecord(String message, String subject, String noticeCD) {
		return new InformationMessageMonitorRecord(message);
	}
	
	@Override
	protected INICommandExclusive createINICommandExclusive() {
		// Each call returns a new instance.
		return new INICommandSendInfo();
	}
}
