/*
 * Supplies this command's call-limit settings to INICommandExclusive: the name of the INI file
 * used for counting, and a limit count read from the shared INISendCommand instance.
 */
package com.sollerel.ucs.cli.sendcustom0;

import com.sollerel.ucs.cli.common.INICommandExclusive;
import com.sollerel.ucs.cli.common.INISendCommand;

/**
 * カスタム監視結果の送信用コマンドクラス。
 * このクラスでは上限回数管理用のINIファイル名と上限回数を提供する。
 */
public class INICommandSendCustom0 extends INICommandExclusive {

	// 利用するINIファイルのファイル名。
	private static final String FILE_NAME = "UCSSendCommand_SendCustom0.ini";

	/**
	 * INIファイル名を取得する。
	 * @return INIファイル名を返す。
	 */
	protected String getINIFileName() {
		return FILE_NAME;
	}

	/**
	 * 上限回数を取得する。
	 * @return 上限回数を返す。
	 */
	public int getLimitCount() {
		INISendCommand tmpINIFile = INISendCommand.getInstance();
		return tmpINIFile.getLimitCount_SendCustom0();
	}

}
