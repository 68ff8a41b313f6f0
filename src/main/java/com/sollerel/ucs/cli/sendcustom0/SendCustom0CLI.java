/*
 * Command-line tool that validates its arguments and writes one custom-watch result record to the
 * UCS monitor file. check loads the registered options, fills the fields and picks the mode. With
 * -cd it expects a watch code plus average, minimum and maximum values (type 2); otherwise it
 * expects a good, warning or error status (type 1). Each mode rejects the other mode's options.
 * execBefore stops with a distinct exit code when the call limit is exceeded. exec builds the
 * record from the fields check filled, saves the file, records the completed call and logs the
 * values; every failed check writes an error code and returns non-zero.
 */
package com.sollerel.ucs.cli.sendcustom0;

import com.sollerel.bridge.common.CheckMethod;
import com.sollerel.ucs.cli.common.AbstractCLIExclusive;
import com.sollerel.ucs.cli.common.CLIArguments;
import com.sollerel.ucs.cli.common.INICommandExclusive;
import com.sollerel.ucs.common.INIAgentENV;
import com.sollerel.ucs.common.ProcessUtility;
import com.sollerel.ucs.monitor.AbstractCustomWatchMonitorRecord;
import com.sollerel.ucs.monitor.CustomWatch0MonitorRecord;
import com.sollerel.ucs.monitor.UCSMonitorFile;

/**
 * カスタム監視結果を送信するコマンドクラス。
 * コマンドの利用方法として2種類の方法があり
 * ステータスを渡す方法（タイプ1）と監視結果コードと数値を渡す方法（タイプ2）を実装している。
 * カスタム監視結果コード（-cd）の指定有無で利用方法を切り替え、
 * 作成する監視結果レコードの内容を変える。
 */
public class SendCustom0CLI extends AbstractCLIExclusive {

	// ステータス文言。
	private static final String STATUS_GOOD = "good";
	/**
	 * These words are compared with the lowercased -s value in checkStatus, so any letter case is
	 * accepted, e.g. "Warning" or "ERROR".
	 */
	private static final String STATUS_WARNING = "warning";
	private static final String STATUS_ERROR = "error";

	// カスタムキーで予約されている文字列。
	private static final String RESERVED_PREFIX = "#R_";

	// 引数情報。監視順序名。
	private String m_OrderName;
	// 引数情報。カスタム監視結果キー。
	private String m_KeyString;
	// 引数情報。カスタム監視結果メッセージ。
	private String m_ValueString;
	// 引数情報。ステータス。
	private int m_Status;
	// 引数情報。カスタムキー1－5。
	private String m_Key1;
	private String m_Key2;
	private String m_Key3;
	private String m_Key4;
	private String m_Key5;

	// 引数情報。カスタム監視結果コード。
	private String m_WatchCode;
	// 引数情報。平均値。
	private float m_Value_Average;
	// 引数情報。最小値。
	private float m_Value_Minimum;
	// 引数情報。最大値。
	private float m_Value_Maximum;

	// コマンドの利用方法を切り替えるためのフラグ。
	private boolean m_UsageType1 = true;

	/**
	 * CLIの初期化処理を行う。
	 * ここでは引数の登録のみ行う。
	 * @param args 引数情報を渡す。
	 */
	public void init(String[] args) {
		// check reads each option back by these names, so any option read there must also be
		// registered here.
		m_Arguments.AddArgument("-on", "");
		m_Arguments.AddArgument("-ks", "");
		m_Arguments.AddArgument("-vs", "");
		m_Arguments.AddArgument("-s", "");
		m_Arguments.AddArgument("-k1", "");
		m_Arguments.AddArgument("-k2", "");
		m_Arguments.AddArgument("-k3", "");
		m_Arguments.AddArgument("-k4", "");
		m_Arguments.AddArgument("-k5", "");
		m_Arguments.AddArgument("-cd", "");
		m_Arguments.AddArgument("-v", "");
		m_Arguments.AddArgument("-vmin", "");
		m_Arguments.AddArgument("-vmax", "");
	}

	/**
	 * CLIの起動前チェック処理を行う。
	 * @param args 引数情報を渡す。
	 * @return 起動前チェックが正常終了すれば0を、異常終了すれば0以外を返す。
	 */
	public int check(String[] args) {

		// 「UCS Agent」がインストールされているか確認する。
		if (!checkAgentInstalled()) {
			// The environment checks run before the arguments are parsed, and their failures
			// return EXITCODE_ABORT_EXCEPTION; argument problems below return EXITCODE_ABORT_ERROR
			// instead.
			writeErrorInformation("C999", new String[] {});
			return EXITCODE_ABORT_EXCEPTION;
		}

		// 「UCS Agent」にて「カスタム監視を利用するか」確認する。
		if (!INIAgentENV.getInstance().getUseCustomWatch()) {
			writeErrorInformation("C996", new String[] {});
			return EXITCODE_ABORT_EXCEPTION;
		}

		// インスタンス方式の設定が行われているかを確認する。
		if (INIAgentENV.getInstance().isMultiInstanceNode() && !ProcessUtility.checkInstanceConfigurated()) {
			// The instance configuration is required only on a multi-instance node; on any other
			// node this test is skipped.
			writeErrorInformation("C995", new String[] {});
			return EXITCODE_ABORT_EXCEPTION;
		}

		// 引数のロード。
		try {
			// A parse failure arrives as CLIArgumentsErrorException, and its message is passed
			// into the C998 error text.
			m_Arguments.loadCLIArguments(args);
		} catch (CLIArguments.CLIArgumentsErrorException ex) {
			writeErrorInformation("C998", new String[] {ex.getMessage()});
			return EXITCODE_ABORT_ERROR;
		}

		// 監視順序名を取得。
		m_OrderName = m_Arguments.getCLIArgument("-on").getValue();
		// カスタム監視結果キーを取得。
		m_KeyString = m_Arguments.getCLIArgument("-ks").getValue();
		// カスタム監視結果メッセージを取得。
		m_ValueString = m_Arguments.getCLIArgument("-vs").getValue();

		// カスタムキーを取得。
		m_Key1 = m_Arguments.getCLIArgument("-k1").getValue();
		m_Key2 = m_Arguments.getCLIArgument("-k2").getValue();
		m_Key3 = m_Arguments.getCLIArgument("-k3").getValue();
		m_Key4 = m_Arguments.getCLIArgument("-k4").getValue();
		m_Key5 = m_Arguments.getCLIArgument("-k5").getValue();

		// カスタムキー1とカスタムキー4は引数の指定が無ければ監視順序名やカスタム監視結果キーで補完する
		if (m_Key1.length() == 0) {
			// The defaults are applied before any validation, so a copied value is later checked
			// under the key's own error code. For example, "-on disk" with no -k1 stores "disk" in
			// both fields.
			m_Key1 = m_OrderName;
		}
		if (m_Key4.length() == 0) {
			m_Key4 = m_KeyString;
		}

		// 監視順序名のチェック。
		if (!checkOrderName()) {
			// checkOrderName has already written its own error code, so none is written here.
			return EXITCODE_ABORT_ERROR;
		}

		// カスタム監視結果の種類を判定する。
		// カスタム監視結果コード（-cd）が入力されていればタイプ2、
		// そうでなければタイプ1と判定する。
		String tmpWatchCode = m_Arguments.getCLIArgument("-cd").getValue();
		// The mode depends only on whether -cd is non-empty. m_UsageType1 starts as true, so type
		// 1 is the default.
		if (!CheckMethod.isNullOrEmpty(tmpWatchCode)) {
			// タイプ2。
			// フラグ情報をタイプ2に変更する。
			m_UsageType1 = false;
			// カスタム監視結果の詳細情報に関する引数を確認する。
			if (!checkType2()) {
				// Besides validating, checkType2 stores m_WatchCode and the three float values
				// that createMonitorRecord and exec read later.
				return EXITCODE_ABORT_ERROR;
			}
		} else {
			// タイプ1。
			// カスタム監視結果の詳細情報に関する引数を確認する。
			if (!checkType1()) {
				// Besides validating, checkType1 stores the numeric status in m_Status.
				return EXITCODE_ABORT_ERROR;
			}
		}

		// カスタム監視結果キーのチェック。
		// 「#R_」から始まる文字列は利用できない。
		if (!checkCommon2(m_KeyString)) {
			// checkCommon2 tests the length limit, surrogate pairs, control characters and the
			// "#R_" prefix. No emptiness test is made on -ks here.
			writeErrorInformation("C820", new String[] {});
			return EXITCODE_ABORT_ERROR;
		}

		// カスタム監視結果メッセージのチェック。
		// 「#R_」から始まるかのチェックは行わない。
		if (!checkCommon1(m_ValueString)) {
			// checkCommon1 is used instead of checkCommon2, so a message may start with "#R_".
			writeErrorInformation("C830", new String[] {});
			return EXITCODE_ABORT_ERROR;
		}

		// カスタムキーのチェック。
		// 「#R_」からはじまる文字列は利用出来ないためエラーを返す。
		if (!checkCommon2(m_Key1)) {
			// These checks run after the -k1 and -k4 defaults were applied, so an order name or
			// result key copied into them is checked again under C900 or C930.
			writeErrorInformation("C900", new String[] {});
			return EXITCODE_ABORT_ERROR;
		}
		if (!checkCommon2(m_Key2)) {
			writeErrorInformation("C910", new String[] {});
			return EXITCODE_ABORT_ERROR;
		}
		if (!checkCommon2(m_Key3)) {
			writeErrorInformation("C920", new String[] {});
			return EXITCODE_ABORT_ERROR;
		}
		if (!checkCommon2(m_Key4)) {
			writeErrorInformation("C930", new String[] {});
			return EXITCODE_ABORT_ERROR;
		}
		if (!checkCommon2(m_Key5)) {
			writeErrorInformation("C940", new String[] {});
			return EXITCODE_ABORT_ERROR;
		}

		// Zero means every argument is valid and all fields that exec and createMonitorRecord read
		// are set for the chosen mode.
		return 0;
	}

	/**
	 * 監視結果書き込み前の処理として上限回数のチェックを行う。
	 * @param inINIFile 上限回数管理用クラスを渡す。
	 * @return 処理が正常終了すれば0を、異常終了すれば0以外を返す。
	 */
	protected int execBefore(INICommandExclusive inINIFile) {
		// 上限回数をチェックする。
		if (!inINIFile.checkCount()) {
			// EXITCODE_ABORT_CALLLIMITOVER keeps the call-limit case apart from argument errors in
			// the process exit status.
			writeErrorInformation("C997", new String[] {});
			return EXITCODE_ABORT_CALLLIMITOVER;
		}
		return 0;
	}

	/**
	 * CLIのメイン処理を行う。
	 * @param inINIFile 上限回数管理用クラスを渡す。
	 * @return メイン処理の結果を返す。正常終了すれば0を異常終了すれば0以外を返す。
	 */
	protected int exec(INICommandExclusive inINIFile) {

		// 監視結果格納用クラスを作成。
		UCSMonitorFile monitorFile = new UCSMonitorFile();

		 // 監視結果格納レコードを作成。
		CustomWatch0MonitorRecord tmpRecord = createMonitorRecord();

		// 監視結果格納レコードを登録。
		monitorFile.addRecord(tmpRecord);

		// 監視結果格納ファイルの保存。
		UCSMonitorFile.SaveResult saveResult = monitorFile.saveFile();

		// ロックファイルの解放結果を確認する。
		if (!saveResult.getLockFileReleaseResult()) {
			// A failed lock-file release is only logged as a warning naming the saved file; exec
			// still records the completed call and returns 0.
			writeWarningLog(getMessage("msg700", new String[] {saveResult.getSaveFileName()}));
		}

		// 上限回数を更新する。
		inINIFile.saveComplete();

		String tmpMessage = null;
		// The debug message lists the active mode's fields. msg000 takes nine values ending with
		// the numeric status. msg100 takes twelve values, ending with the watch code and the
		// average, minimum and maximum.
		if (m_UsageType1) {
			// ログ出力。メッセージ。
			tmpMessage = this.getMessage("msg000", new String[] {
					m_OrderName,
					m_KeyString,
					m_ValueString,
					m_Key1,
					m_Key2,
					m_Key3,
					m_Key4,
					m_Key5,
					String.valueOf(m_Status)});
		} else {
			// ログ出力。メッセージ。
			tmpMessage = this.getMessage("msg100", new String[] {
					m_OrderName,
					m_KeyString,
					m_ValueString,
					m_Key1,
					m_Key2,
					m_Key3,
					m_Key4,
					m_Key5,
					m_WatchCode,
					String.valueOf(m_Value_Average),
					String.valueOf(m_Value_Minimum),
					String.valueOf(m_Value_Maximum)});
		}
		writeDebugLog(tmpMessage);
		return 0;
	}

	/**
	 * メインメソッド。
	 * @param args 実行時引数。
	 */
	public static void main(String[] args) {

		// The value returned by run becomes the process exit status, e.g. EXITCODE_ABORT_ERROR
		// when an argument check fails.
		int tmpExitCode = 0;

		// 本CLIのインスタンス化。
		SendCustom0CLI tmpCLI = new SendCustom0CLI();

		// CLIの実行。
		tmpExitCode = tmpCLI.run(args);

		// 終了コード。
		System.exit(tmpExitCode);
	}

	/**
	 * タイプ1の引数情報をチェックする。
	 * @return タイプ1の引数情報に問題がなければtrue、あればfalse返す。
	 */
	private boolean checkType1() {
		// ステータスのチェック。
		if (!checkStatus()) {
			// checkStatus writes its own error code before returning false.
			return false;
		}
		// 値、値の最小、値の最大が指定された場合エラーとする。
		if (!CheckMethod.isNullOrEmpty(m_Arguments.getCLIArgument("-v").getValue())) {
			// Type 1 must not receive value options. These errors reuse the codes that type 2
			// writes for an unparsable -v, -vmin or -vmax.
			writeErrorInformation("C841", new String[] {});
			return false;
		}
		if (!CheckMethod.isNullOrEmpty(m_Arguments.getCLIArgument("-vmin").getValue())) {
			writeErrorInformation("C851", new String[] {});
			return false;
		}
		if (!CheckMethod.isNullOrEmpty(m_Arguments.getCLIArgument("-vmax").getValue())) {
			writeErrorInformation("C861", new String[] {});
			return false;
		}
		return true;
	}

	/**
	 * タイプ2の引数情報をチェックする。
	 * @return タイプ2の引数情報に問題がなければtrue、あればfalseを返す。
	 */
	private boolean checkType2() {
		// カスタム監視結果コードをチェックする。
		if (!checkWatchCode()) {
			return false;
		}
		// 値に関する引数情報をチェックする。
		if (!checkValue()) {
			return false;
		}
		// checkValue must run first, because the minimum and maximum checks compare against
		// m_Value_Average and copy it when their option is empty.
		if (!checkValue_Min()) {
			return false;
		}
		if (!checkValue_Max()) {
			return false;
		}
		// ステータスが指定された場合エラーとする。
		if (!CheckMethod.isNullOrEmpty(m_Arguments.getCLIArgument("-s").getValue())) {
			// C951 is also the code checkStatus writes for an unknown status word.
			writeErrorInformation("C951", new String[] {});
			return false;
		}
		return true;
	}

	/**
	 * カスタム監視結果コードをチェックする。
	 * @return カスタム監視結果コードの指定に問題が無ければtrueを、問題があればfalseを返す。
	 */
	private boolean checkWatchCode() {
		// The code is uppercased before the pattern test, so lowercase input passes and is stored
		// in uppercase, e.g. "disk_io" becomes "DISK_IO".
		m_WatchCode = m_Arguments.getCLIArgument("-cd").getValue().toUpperCase();
		// null or 空文字チェック。
		if (CheckMethod.isNullOrEmpty(m_WatchCode)) {
			writeErrorInformation("C800", new String[] {});
			return false;
		}
		// 英数字とアンダーバーのみであること、32文字以内であることをチェックする。
		if (!CheckMethod.checkRegularExpression(m_WatchCode, "^([0-9]|[A-Z]|_){1,32}$")) {
			// The pattern allows 1 to 32 characters that are each a digit, an uppercase letter or
			// "_". "CPU-1" (hyphen) and any 33-character code both fail.
			writeErrorInformation("C801", new String[] {});
			return false;
		}
		return true;
	}

	/**
	 * 監視順序名をチェックする。
	 * @return 監視順序名の指定に問題が無ければtrue、問題があればfalseを返す。
	 */
	private boolean checkOrderName() {
		// 監視順序名が指定されていることをチェック。
		if (CheckMethod.isNullOrEmpty(m_OrderName)) {
			writeErrorInformation("C810", new String[] {});
			return false;
		}
		// 「#R_」から始まる文字列を利用できないためチェック。
		if (!checkCommon2(m_OrderName)) {
			// C811 covers both a "#R_" prefix and a failure of the length or character checks
			// inside checkCommon2.
			writeErrorInformation("C811", new String[] {});
			return false;
		}
		return true;
	}

	/**
	 * ステータスをチェックする。
	 * @return ステータスの指定に問題が無ければtrue、問題があればfalseを返す。
	 */
	private boolean checkStatus() {
		// ステータス。
		String tmpStatus = m_Arguments.getCLIArgument("-s").getValue().toLowerCase();

		// 空文字チェック。
		if (CheckMethod.isNullOrEmpty(tmpStatus)) {
			writeErrorInformation("C950", new String[] {});
			return false;
		}

		// ステータスのチェック。
		if (tmpStatus.equals(STATUS_GOOD)) {
			// UCSのステータスコードを設定。
			m_Status = AbstractCustomWatchMonitorRecord.CUSTOM_STATUS_GOOD;
			// m_Status holds the record's numeric status constant, not the text; exec logs that
			// number.
			return true;

		} else if (tmpStatus.equals(STATUS_WARNING)) {
			// UCSのステータスコードを設定。
			m_Status = AbstractCustomWatchMonitorRecord.CUSTOM_STATUS_WARNING;
			return true;

		} else if (tmpStatus.equals(STATUS_ERROR)) {
			// UCSのステータスコードを設定。
			m_Status = AbstractCustomWatchMonitorRecord.CUSTOM_STATUS_ERROR;
			return true;
		}

		// Any other word, for example "critical", falls through to C951.
		writeErrorInformation("C951", new String[] {});
		return false;
	}

	/**
	 * 値に関する引数情報のチェック。
	 * @return 値に関する引数情報に問題がなければtrue、問題があった場合falseを返す。
	 */
	private boolean checkValue() {
		// 値を取得。
		String tmpValue = m_Arguments.getCLIArgument("-v").getValue();

		// 空文字チェック。
		if (CheckMethod.isNullOrEmpty(tmpValue)) {
			writeErrorInformation("C840", new String[] {});
			return false;
		}

		// parseFloat below runs only after isFloat has accepted the text.
		if (!CheckMethod.isFloat(tmpValue)) {
			writeErrorInformation("C841", new String[] {});
			return false;
		}

		// チェックを通過した値を設定。
		m_Value_Average = Float.parseFloat(tmpValue);

		return true;
	}

	/**
	 * 値の最小に関する引数情報のチェック。
	 * @return 値の最小に関する引数情報に問題がなければtrue、問題があった場合falseを返す。
	 */
	private boolean checkValue_Min() {
		// 値の最小を取得。
		String tmpValue = m_Arguments.getCLIArgument("-vmin").getValue();

		// 空文字チェック。
		if (CheckMethod.isNullOrEmpty(tmpValue)) {
			// 平均値で代用。
			m_Value_Minimum = m_Value_Average;
			// An omitted -vmin defaults to the average, so "-v 5" alone records minimum 5, average
			// 5 and maximum 5.
			return true;
		}

		if (!CheckMethod.isFloat(tmpValue)) {
			writeErrorInformation("C851", new String[] {});
			return false;
		}

		// チェックを通過した値を設定。
		m_Value_Minimum = Float.parseFloat(tmpValue);

		// 値の平均と値の最小を比較。
		if (m_Value_Average < m_Value_Minimum) {
			// Only a minimum above the average is rejected. "-v 5 -vmin 6" gives C852, while
			// "-vmin 5" equal to the average passes.
			writeErrorInformation("C852", new String[] {});
			return false;
		}

		return true;
	}

	/**
	 * 値の最大に関する引数情報のチェック。
	 * @return 値の最大に関する引数情報に問題がなければtrue、問題があった場合falseを返す。
	 */
	private boolean checkValue_Max() {
		// 値の最大を取得。
		String tmpValue = m_Arguments.getCLIArgument("-vmax").getValue();

		// 空文字チェック。
		if (CheckMethod.isNullOrEmpty(tmpValue)) {
			// 平均値で代用。
			m_Value_Maximum = m_Value_Average;
			// An omitted -vmax likewise defaults to the average.
			return true;
		}

		if (!CheckMethod.isFloat(tmpValue)) {
			writeErrorInformation("C861", new String[] {});
			return false;
		}

		// チェックを通過した値を設定。
		m_Value_Maximum = Float.parseFloat(tmpValue);

		// 値の平均と値の最大を比較。
		if (m_Value_Average > m_Value_Maximum) {
			// A maximum below the average is rejected, e.g. "-v 5 -vmax 4" gives C862.
			writeErrorInformation("C862", new String[] {});
			return false;
		}
		return true;
	}

	/**
	 * 引数の共通チェック。
	 * 128文字以内であること、サロゲートペアと制御文字を含まないことをチェックする。
	 * @param inValue チェック対象文字列。
	 * @return 指定に問題が無ければtrueを、問題があればfalseを返す。
	 */
	private boolean checkCommon1(String inValue) {
		// String.length counts UTF-16 units, so a 129-unit value fails here. Neither this helper
		// nor checkCommon2 writes an error; each caller writes its own code.
		if (inValue.length() > 128) {
			return false;
		}
		if (!CheckMethod.isExcludeSurrogatePair(inValue)) {
			return false;
		}
		if (!CheckMethod.isExcludeControlChar(inValue)) {
			return false;
		}
		return true;
	}

	/**
	 * 「#R_」から始まる文字列を利用できないため引数をチェックする処理を行う。
	 * @param inValue チェック対象文字列。
	 * @return 引数指定が問題なければtrue、問題があればfalseを返す。
	 */
	private boolean checkCommon2(String inValue) {
		// The shared checks run first, so a single false result covers both the format failures
		// and the reserved prefix.
		if (!checkCommon1(inValue)) {
			return false;
		}
		// 先頭文字が「#R_」でないかチェックする。
		if (inValue.startsWith(RESERVED_PREFIX)) {
			// startsWith is case-sensitive, so "#r_" is not rejected here.
			return false;
		}
		return true;
	}

	/**
	 * 監視結果用格納ファイルに登録するレコードを作成して返す。
	 * ファイルを作成するための情報を設定するためフラグ情報を確認して処理を分ける。
	 * @return 作成したレコードを返す。
	 */
	public CustomWatch0MonitorRecord createMonitorRecord() {

		// Only fields that check fills are read here, so this method depends on check having
		// succeeded first.
		CustomWatch0MonitorRecord tmpRecord = new CustomWatch0MonitorRecord(m_OrderName);

		// カスタム監視結果キーを設定。
		tmpRecord.setCustomKeyString(m_KeyString);
		// カスタム監視結果メッセージを設定。
		tmpRecord.setCustomValueString(m_ValueString);

		// カスタムキーを設定。
		tmpRecord.setCustomKey1(m_Key1);
		tmpRecord.setCustomKey2(m_Key2);
		tmpRecord.setCustomKey3(m_Key3);
		tmpRecord.setCustomKey4(m_Key4);
		tmpRecord.setCustomKey5(m_Key5);

		// 監視種別をUCSコマンドに設定。
		tmpRecord.setWatcherTypeUCSCommand();

		// A type 1 record gets only a status, and a type 2 record gets only the code and the
		// values. The average from -v goes to the Total setter.
		if (m_UsageType1) {
			// 監視結果。
			tmpRecord.setCustomStatus(m_Status);
		} else {
			// カスタム監視結果コード。
			tmpRecord.setCustomWatchCD(m_WatchCode);
			// 監視結果。
			tmpRecord.setCustomValue_Total(m_Value_Average);
			tmpRecord.setCustomValue_Minimum(m_Value_Minimum);
			tmpRecord.setCustomValue_Maximum(m_Value_Maximum);
		}

		return tmpRecord;
	}

	/**
	 * 上限回数管理用クラスを作成し返す。
	 * @return 上限回数管理用クラスを返す。
	 */
	protected INICommandExclusive createINICommandExclusive() {
		// This returns the INICommandSendCustom0 holder, which supplies this command's own INI
		// file name and limit count.
		return new INICommandSendCustom0();
	}
}
