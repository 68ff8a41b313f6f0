/*
 * Supplies the INFO notification settings to INICommandExclusive, whose checkCount and
 * saveComplete SendMessageCLI calls around each send.
 */
package com.sollerel.ucs.cli.sendmessage.common;

import com.sollerel.ucs.cli.common.INICommandExclusive;
import com.sollerel.ucs.cli.common.INISendCommand;

/**
 * <p>
 *   INFO通知回数制限ファイル読み込みクラス
 * </p>
 */
public class INICommandSendInfo extends INICommandExclusive
{
	/** 通知回数制限ファイル ファイル名 */
	private static final String	FILE_NAME = "UCSSendCommand_SendInfo.ini";

	/* (非 Javadoc)
	 * @see com.sollerel.ucs.cli.common.INICommandExclusive#getINIFileName()
	 */
	@Override
	protected String getINIFileName()
	{
		return FILE_NAME;
	}

	/* (非 Javadoc)
	 * @see com.sollerel.ucs.cli.common.INICommandExclusive#getLimitCount()
	 */
	@Override
	public int getLimitCount()
	{
		INISendCommand tmpINIFile = INISendCommand.getInstance();
		// The INFO limit is taken from the INISendCommand singleton, looked up again on every
		// call.
		return tmpINIFile.getLimitCount_SendInfo();
	}
}
