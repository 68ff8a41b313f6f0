/*
 * Supplies the exclusive-command INI settings for the send-custom-1 command: a fixed INI file name
 * and a call limit read from the shared INISendCommand instance.
 */
package com.sollerel.ucs.cli.sendcustom1;

import com.sollerel.ucs.cli.common.INICommandExclusive;
import com.sollerel.ucs.cli.common.INISendCommand;

public class INICommandSendCustom1 extends INICommandExclusive
{

	private static final String	FILE_NAME	= "UCSSendCommand_SendCustom1.ini";

	protected	String	getINIFileName()
	{
		return FILE_NAME;
	}

	public	int	getLimitCount()
	{
		INISendCommand	tmpINIFile = INISendCommand.getInstance();
		return tmpINIFile.getLimitCount_SendCustom1();
	}
}
