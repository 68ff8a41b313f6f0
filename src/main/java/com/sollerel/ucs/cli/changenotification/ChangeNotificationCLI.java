/*
 * Validates three true/false options for writing a message, sending mail and calling a phone, then
 * records them as a change-notification operation in a monitor file. check loads the arguments,
 * gives empty mail and phone values the -w value, and rejects non-boolean values or turning mail
 * or phone on while message writing is off. The three fields that check fills are the ones exec
 * writes, so exec relies on check having succeeded first. execBefore stops the run when the INI
 * file's count check fails, and main exits with the code returned by run.
 */
package com.sollerel.ucs.cli.changenotification;

import com.sollerel.bridge.common.CheckMethod;
import com.sollerel.ucs.cli.common.AbstractCLIExclusive;
import com.sollerel.ucs.cli.common.CLIArguments;
import com.sollerel.ucs.cli.common.INICommandExclusive;
import com.sollerel.ucs.common.INIAgentENV;
import com.sollerel.ucs.common.ProcessUtility;
import com.sollerel.ucs.monitor.OperationMonitorRecord;
import com.sollerel.ucs.monitor.UCSMonitorFile;

/**
* ChangeNotificationCLI.java
*
* Change Notifyの実行CLI。
* 
*/
public class ChangeNotificationCLI extends AbstractCLIExclusive
{
	//***************************************************************************
	// 変数宣言
	//***************************************************************************

	private String m_WriteMessage;
	/**
	 * Both hold the raw option text; when the option is left empty, check replaces it with the -w
	 * value.
	 */
	private String m_SendMail;
	private String m_CallPhone;
	
	//***************************************************************************
	// public function
	//***************************************************************************

	/**
	 * 初期化処理です。
	 * 
	 */
	public void init(String[] in_Args) {
		//オプション登録
		m_Arguments.AddArgument("-w", "true");
		// -m and -p default to empty so that check can tell they were left out and copy -w
		// instead, while -w itself defaults to true.
		m_Arguments.AddArgument("-m", "");
		m_Arguments.AddArgument("-p", "");
	}
	
	/**
	 * チェック処理です。
	 * 
	 */
	public int check(String[] in_Args) 
	{
		//***************************************************************************
		//Master情報チェック
		//***************************************************************************

		//エージェントチェック
		if(!checkAgentInstalled()){
			 writeErrorInformation("C999", new String[]{});
			 return EXITCODE_ABORT_EXCEPTION;
		}
		
		// Instance configuration is only required on a multi-instance node; a single-instance node
		// skips this check.
		if(INIAgentENV.getInstance().isMultiInstanceNode() && !ProcessUtility.checkInstanceConfigurated()){
			writeErrorInformation("C995", new String[]{});
			return EXITCODE_ABORT_EXCEPTION;
		}
		
		//***************************************************************************
		//CLI引数チェック
		//***************************************************************************
		try
		{
			m_Arguments.loadCLIArguments(in_Args);
		}
		catch (CLIArguments.CLIArgumentsErrorException e)
		{
			writeErrorInformation("C998",new String[]{e.getMessage()});
			return EXITCODE_ABORT_ERROR;
		}
		
		m_WriteMessage = m_Arguments.getCLIArgument("-w").getValue();
		m_SendMail = m_Arguments.getCLIArgument("-m").getValue();
		// For example, -w false with -m left out makes mail false, and -w true with -m left out
		// makes mail true.
		if(CheckMethod.isNullOrEmpty(m_SendMail)){
			m_SendMail = m_WriteMessage;
		}
		m_CallPhone = m_Arguments.getCLIArgument("-p").getValue();
		if(CheckMethod.isNullOrEmpty(m_CallPhone)){
			m_CallPhone = m_WriteMessage;
		}
		// -w is checked first, so a bad -w reports C800 even when -m or -p is also bad; values
		// copied from -w pass once -w has passed.
		if(!CheckMethod.isBooleanString(m_WriteMessage)){
			writeErrorInformation("C800", new String[]{});
			return EXITCODE_ABORT_ERROR;
		}
		if(!CheckMethod.isBooleanString(m_SendMail)){
			writeErrorInformation("C810", new String[]{});
			return EXITCODE_ABORT_ERROR;
		}
		if(!CheckMethod.isBooleanString(m_CallPhone)){
			writeErrorInformation("C820", new String[]{});
			return EXITCODE_ABORT_ERROR;
		}
		//メッセージ出力がfalseの場合、メール・電話のtrue指定はエラー
		if(!Boolean.parseBoolean(m_WriteMessage)){
			if(Boolean.parseBoolean(m_SendMail)){
				writeErrorInformation("C830", new String[]{});
				return EXITCODE_ABORT_ERROR;
			}
			if(Boolean.parseBoolean(m_CallPhone)){
				writeErrorInformation("C840", new String[]{});
				return EXITCODE_ABORT_ERROR;
			}
		}
		return 0;
	}	
	
	/**
	 * 実行前のチェックを行います。
	 * 
	 */
	protected int execBefore(INICommandExclusive in_INIFile)
	{
		// A failed count check gives its own exit code for the call limit, not the general abort
		// code.
		if(!in_INIFile.checkCount()){
			writeErrorInformation("C997", new String[]{});
			return EXITCODE_ABORT_CALLLIMITOVER;
		}
		return 0;
	}
	
	/**
	 * CLI本体処理です。
	 * 
	 */
	protected int exec(INICommandExclusive in_INIFile)
	{
		//監視オペレーションの作成
		UCSMonitorFile monitorFile = new UCSMonitorFile();
		// The parameters go in the fixed order write, mail, phone, the same order the success log
		// message uses.
		OperationMonitorRecord tmpRecord = new OperationMonitorRecord(OperationMonitorRecord.FUNC_CD_CHANGE_NOTIFICATION,new String[]{m_WriteMessage,m_SendMail,m_CallPhone});
		tmpRecord.setWatcherTypeUCSCommand();
		monitorFile.addRecord(tmpRecord);
		UCSMonitorFile.SaveResult saveResult = monitorFile.saveFile();
		// A failed lock release does not fail the command; only a warning naming the saved file is
		// logged, and the run still completes and returns 0.
		if(!saveResult.getLockFileReleaseResult()){
			//ロックファイル解放の失敗はWarning
			writeWarningLog(getMessage("msg700",new String[]{saveResult.getSaveFileName()}));
		}
		//完了を保存
		in_INIFile.saveComplete();
		//処理成功
		writeInfoLog(getMessage("msg000",new String[]{m_WriteMessage,m_SendMail,m_CallPhone}));

		return 0;
	}

	/**
	 * INIファイル専用クラスのインスタンスを生成して返します。
	 * 
	 */
	protected INICommandExclusive createINICommandExclusive() {
		// Supplies the INI helper that carries this command's file name and call limit.
		return new INICommandChangeNotification();
	}

	//***************************************************************************
	// Main
	//***************************************************************************
	/**
	 * ChangeNotifyの実行CLI
	 * 
	 * @param in_Args コマンドラインオプション
	 */
	public static void main(String[] in_Args)
	{
		// 実行ステータス
		int tmpExitCode = 0;
		// CLIクラス
		ChangeNotificationCLI tmpCLI = new ChangeNotificationCLI();
		// 実行
		tmpExitCode = tmpCLI.run(in_Args);
		// 終了
		System.exit(tmpExitCode);
	}
}
