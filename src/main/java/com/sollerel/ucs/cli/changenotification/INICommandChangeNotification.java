/*
 * Gives the change-notification command its own exclusive INI file name and a call limit read from
 * the shared send-command settings.
 */
package com.sollerel.ucs.cli.changenotification;

import com.sollerel.ucs.cli.common.INICommandExclusive;
import com.sollerel.ucs.cli.common.INISendCommand;

/**
* INICommandChangeNotification.java
*
* Change Notify実行専用INIファイルクラス。
* 
*/
public class INICommandChangeNotification extends INICommandExclusive
{
	//***************************************************************************
	// 変数宣言
	//***************************************************************************
	/** iniファイル名 */
	private static final String FILE_NAME = "UCSSendCommand_ChangeNotification.ini";

	//***************************************************************************
	// protectedメソッド
	//***************************************************************************
	/**
	 * INIファイル名を取得します。
	 * 
	 */
	protected String getINIFileName()
	{
		// The name is fixed, so every run of this command uses the same INI file.
		return FILE_NAME;
	}

	/**
	 * 上限値を設定にしたがって返します。
	 * 
	 */
	public int getLimitCount()
	{
		// The limit is read from the INISendCommand instance on each call rather than cached.
		INISendCommand tmpINIFile = INISendCommand.getInstance();
		return tmpINIFile.getLimitCount_ChangeNotification();
	}

}
