/*
 * Interactive console command that changes one of three send limit counts (error, info, warning)
 * held in the shared INISendCommand settings. Each pass reloads the settings, asks which count to
 * change and for its new value of at least 1, then asks for confirmation. On confirmation it
 * writes back all three counts and saves. The returned exit code tells a normal end, a cancel or
 * an unexpected failure, and main passes the result of run to System.exit.
 */
package com.sollerel.ucs.cli.sendcondition;

import com.sollerel.bridge.common.UserException;
import com.sollerel.ucs.cli.common.AbstractCLI;
import com.sollerel.ucs.cli.common.INISendCommand;
import com.sollerel.ucs.config.CUIUtility;
import com.sollerel.ucs.config.QuitFlagException;

public class SendConditionCLI extends AbstractCLI {

	/** EXITコード(エラーが発生せず工程が終了) */
	protected static final int EXITCODE_NORMAL_END = 0;
	/** EXITコード(処理が中断された) */
	protected static final int EXITCODE_CANCEL = 4;
	/** EXITコード(例外が発生した) */
	protected static final int EXITCODE_EXCEPTION = 16;

	/** INISendCommandコントローラのインスタンス */
	private INISendCommand iniSendCondition = INISendCommand.getInstance();

	/**
	 * 初期化処理を行う.
	 * 
	 * @param args
	 *            引数オブジェクト
	 */
	public void init(String[] args) {
		// 処理なし
	}

	/**
	 * 検証処理を実施する.
	 * 
	 * @param args
	 *            引数オブジェクト
	 * @return 常に0
	 */
	public int check(String[] args) {

		// 検証結果を返す.
		return 0;
	}

	/**
	 * メインのコマンド実行処理を行う.
	 * 
	 * @param args
	 *            引数オブジェクト
	 * @return 0:異常なし,4:中断された,16:予期せぬ例外
	 */
	public int execute(String[] args) {
		// These start at zero but are overwritten from the freshly reloaded settings on every
		// pass, so only the chosen count can differ from the file.
		int tmpLimitCount_SendError = 0;
		int tmpLimitCount_SendInfo = 0;
		int tmpLimitCount_SendWarning = 0;

		for (;;) {
			try {
				// 設定ファイルを再読み込みする
				iniSendCondition.reload();

				tmpLimitCount_SendError = iniSendCondition.getLimitCount_SendError();
				tmpLimitCount_SendInfo = iniSendCondition.getLimitCount_SendInfo();
				tmpLimitCount_SendWarning = iniSendCondition.getLimitCount_SendWarning();

				// 上限値を変更する項目を選択
				System.out.println(getMessage("msg000"));
				// The branches below handle index 0 as error, 1 as info and 2 as warning.
				int tmpTargetNumber = CUIUtility.readNumber(getMessage("msg001"), 0, 2);
				try {
					if (tmpTargetNumber == 0) {
						tmpLimitCount_SendError = CUIUtility.readNumber(getMessage("msg002",
								String.valueOf(iniSendCondition.getLimitCount_SendError())), 1, Integer.MAX_VALUE);
					} else if (tmpTargetNumber == 1) {
						tmpLimitCount_SendInfo = CUIUtility.readNumber(getMessage("msg002",
								String.valueOf(iniSendCondition.getLimitCount_SendInfo())), 1, Integer.MAX_VALUE);
					} else if (tmpTargetNumber == 2) {
						tmpLimitCount_SendWarning = CUIUtility.readNumber(getMessage("msg002",
								String.valueOf(iniSendCondition.getLimitCount_SendWarning())), 1, Integer.MAX_VALUE);
					}
				} catch (QuitFlagException ex) {
					// Quitting while typing the new value restarts the loop, which reloads the
					// file and drops the entry, whereas quitting at the choice or confirmation
					// prompts reaches the outer catch and cancels.
					continue;
				}
				if (CUIUtility.readYesNO(getMessage("msg003"))) {
					// All three counts are written back, so the two unchanged ones are saved with
					// the values read at the start of this pass.
					iniSendCondition.setLimitCount_SendError(tmpLimitCount_SendError);
					iniSendCondition.setLimitCount_SendInfo(tmpLimitCount_SendInfo);
					iniSendCondition.setLimitCount_SendWarning(tmpLimitCount_SendWarning);
					iniSendCondition.save();
					writeStandardOutput(getMessage("msg004"));
				} else {
					// Declining confirmation exits with the cancel code and saves nothing.
					return EXITCODE_CANCEL;
				}
				break;
			} catch (QuitFlagException ex) {
				return EXITCODE_CANCEL;
			} catch (Throwable th) {
				// Any other failure, including one from reload or save, is reported on standard
				// error and gives exit code 16.
				writeStandardError(getMessage("msg999", UserException.getExceptionMessage(th)));
				return EXITCODE_EXCEPTION;
			}
		}
		return EXITCODE_NORMAL_END;
	}

	/**
	 * main関数。
	 * 
	 * @param args
	 *            引数オブジェクト
	 */
	public static void main(String[] args) {
		int tmpExitCode = 0;
		// コマンド実行して戻り値を受け取る
		SendConditionCLI tmpCLI = new SendConditionCLI();
		tmpExitCode = tmpCLI.run(args);
		// 戻り値を返して処理完了
		System.exit(tmpExitCode);
	}
}
