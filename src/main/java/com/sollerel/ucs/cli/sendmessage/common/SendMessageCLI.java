package com.sollerel.ucs.cli.sendmessage.common;

import com.sollerel.bridge.common.CheckMethod;
import com.sollerel.bridge.common.ConvertMethod;
import com.sollerel.ucs.cli.common.AbstractCLIExclusive;
import com.sollerel.ucs.cli.common.CLIArguments;
import com.sollerel.ucs.cli.common.INICommandExclusive;
import com.sollerel.ucs.common.INIAgentENV;
import com.sollerel.ucs.common.ProcessUtility;
import com.sollerel.ucs.monitor.AbstractMessageMonitorRecord;
import com.sollerel.ucs.monitor.UCSMonitorFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <p>
 *   メッセージファイル処理通知コマンドCLIクラス基底クラス
 * </p>
 */
public abstract class SendMessageCLI extends AbstractCLIExclusive
{
	/**
	 * Encode Type (utf8) キー
	 */
	private static final String ENCODE_UTF8			    = "utf8";

	/**
	 * Encode Type (default)	キー
	 */
	private static final String ENCODE_DEFAULT		= "default";

	/**
	 * Notice Level (owner) キー
	 */
	protected static final String NOTICELEV_OWNER	     = "owner";

	/**
	 * Notice Level (node)	キー
	 */
	protected static final String NOTICELEV_NODE	     = "node";

	/**
	 * StdIn入力値	キー
	 */
	private static final String FILE_STDIN		     = "*in";

	/**
	 * Message Type (Plaintext)	キー
	 */
	private static final String STRTYPE_PLAIN		     = "plain";

	/**
	 * Message Type (Base64) キー
	 */
	private static final String STRTYPE_BASE64		 = "base64";

	/**
	 * メッセージ
	 */
	private String m_Message;

	/**
	 * 通知レベル
	 */
	private String m_NoticeLevel;

	/**
	 * 通知レベル(owner)フラグ
	 */
	private boolean m_NoticeLevelOwner = false;

	/* (非 Javadoc)
	 * @see com.sollerel.ucs.cli.common.CLI#init(java.lang.String [])
	 */
	@Override
	public void init(String []args)
	{
		//引数設定

		// メッセージ
		m_Arguments.AddArgument("-m", "");
		// ファイル名
		m_Arguments.AddArgument("-f", "");
		// メッセージタイプ
		m_Arguments.AddArgument("-t", STRTYPE_PLAIN);
		// 文字コード
		m_Arguments.AddArgument("-e", ENCODE_UTF8);
		// 通知レベル
		m_Arguments.AddArgument("-l", NOTICELEV_NODE);
	}

	/* (非 Javadoc)
	 * @see com.sollerel.ucs.cli.common.CLI#check(java.lang.String [])
	 */
	@Override
	public int check(String []args)
	{
		int		tmpExitCode	= 0;

		//エージェントインストールチェック
		tmpExitCode = checkNodeEnvironments();
		// The agent is checked before the arguments are parsed, so a missing agent returns 16 even
		// when the arguments are also bad.
		if(tmpExitCode != 0) {
			return tmpExitCode;
		}

		//引数チェック
		tmpExitCode = checkArguments(args);
		if(tmpExitCode != 0) {
			return tmpExitCode;
		}

		// 引数(メッセージ設定タイプ)よりメッセージ取得処理
		if(CheckMethod.isNullOrEmpty(m_Arguments.getCLIArgument("-m").getValue())) {
			// メッセージもファイル名も未指定の場合はエラー
			if(CheckMethod.isNullOrEmpty(m_Arguments.getCLIArgument("-f").getValue())) {
				writeErrorInformation("C810", new String[0]);
				return EXITCODE_ABORT_ERROR;
			}
			// 引数がString以外場合はファイル入力から取得
			tmpExitCode = checkType3();
		} else {
			// 引数がStringの場合は引数から解読
			tmpExitCode = checkType1();
		}
		// When both are given, -m wins and -f is ignored. -t applies only to -m, and -e applies
		// only to -f.
		if(tmpExitCode != 0) {
			return tmpExitCode;
		}
		//メッセージチェック
		tmpExitCode = checkMessage(m_Message);
		// Whichever source filled m_Message, an empty or whitespace-only message fails here with
		// 12.
		if(tmpExitCode != 0) {
			return tmpExitCode;
		}

		// 通知レベル取得
		m_NoticeLevel	 = m_Arguments.getCLIArgument("-l").getValue();
		// 通知レベルチェック
		tmpExitCode = checkNoticeLevel(m_NoticeLevel);
		// checkNoticeLevel also sets m_NoticeLevelOwner, which exec reads, so check must run
		// before exec.
		if(tmpExitCode != 0){
			return tmpExitCode;
		}

		// チェッククリア取得
		return 0;
	}

	/* (非 Javadoc)
	 * @see com.sollerel.ucs.cli.common.AbstractCLIExclusive#execBefore(com.sollerel.ucs.cli.common.INICommandExclusive)
	 */
	@Override
	protected int execBefore(final INICommandExclusive inINIFile)
	{
		// NULLチェック
		if(inINIFile == null) {
			// Without a limit file the count check is skipped and the command always proceeds.
			return 0;
		}

		// 制限回数チェック
		if(!inINIFile.checkCount()) {
			// メッセージ出力
			writeErrorInformation("C997", new String[0]);
			// リターンコード(異常終了)
			return EXITCODE_ABORT_CALLLIMITOVER;
		}

		return 0;
	}

	/* (非 Javadoc)
	 * @see com.sollerel.ucs.cli.common.AbstractCLIExclusive#exec(com.sollerel.ucs.cli.common.INICommandExclusive)
	 */
	@Override
	protected int exec(INICommandExclusive inINIFile)
	{
		// メッセージファイル作成
		UCSMonitorFile	monitorFile = new UCSMonitorFile();
		AbstractMessageMonitorRecord tmpRecord = createMonitorRecord();
		// 発行タイプセット
		tmpRecord.setWatcherTypeUCSCommand();
		if(m_NoticeLevelOwner){
			tmpRecord.changeOwnerLevel();
		}
		// メッセージファイル対象にセット
		monitorFile.addRecord(tmpRecord);
		// メッセージファイル保存
		UCSMonitorFile.SaveResult result = monitorFile.saveFile();
		// A lock file that was not released is only logged as a warning, and the exit code stays
		// 0.
		if(!result.getLockFileReleaseResult()) {
			writeWarningLog(getMessage("msg700", new String[]{result.getSaveFileName()}));
		}

		// The limit file is told of the send only after saveFile has returned.
		if(inINIFile != null) {
			// 保存完了通知
			inINIFile.saveComplete();
		}

		//完了メッセージ出力
		writeInfoLog(getCommandCompleteMessage());

		return 0;
	}

	/**
	 * メッセージファイル処理通知レコードの生成
	 * @return AbstractMessageMonitorRecord 生成したレコード
	 */
	protected AbstractMessageMonitorRecord createMonitorRecord()
	{
		// The base command has no subject or message number, so both are passed as empty strings.
		return createMonitorRecord(m_Message,"","");
	}

	/**
	 * メッセージファイル処理通知レコードの生成
	 * @param inMessage メッセージ
	 * @param inSubject サブジェクト
	 * @param inNoticeCD メッセージ番号
	 * @return AbstractMessageMonitorRecord 生成したレコード
	 */
	public abstract AbstractMessageMonitorRecord createMonitorRecord(final String inMessage, final String inSubject,
			final String inNoticeCD);

	/**
	 * コマンド完了メッセージ取得
	 * @return 完了メッセージ
	 */
	protected String getCommandCompleteMessage()
	{
		return getMessage("msg000",
				new String[]{m_NoticeLevel, m_Message});
	}

	/**
	 * 事前環境チェック<br>
	 * <ul>
	 *  <li>エージェントインストールチェック
	 * </ul>
	 * @return int エラーコード(0:正常、0以外：エラー)
	 */
	protected int checkNodeEnvironments()
	{
		if(!checkAgentInstalled()) {
			//Not Install UCSAgent
			writeErrorInformation("C999", new String[0]);
			return EXITCODE_ABORT_EXCEPTION;
		}
		return 0;
	}

	/**
	 * コマンド引数チェック処理
	 * @param  args 引数
	 * @return int エラーコード(0:正常、0以外：エラー)
	 */
	protected int checkArguments(final String []args)
	{
		try {
			m_Arguments.loadCLIArguments(args);
		} catch(CLIArguments.CLIArgumentsErrorException ex) {			
			// メッセージ出力
			writeErrorInformation("C998", new String[]{ex.getMessage()});
			//リターンコード(パラメーターエラー)
			return EXITCODE_ABORT_ERROR;
		}

		// チェッククリア
		return 0;
	}

	/**
	 * メッセージチェック
	 * @param inMessage メッセージ
	 * @return int エラーコード(0:正常、0以外：エラー)
	 */
	protected int checkMessage(final String inMessage)
	{
		if((inMessage != null) && (inMessage.trim().length() > 0)){
			// チェッククリア
			return 0;
		}

		writeErrorInformation("C890", new String[0]);
		//リターンコード(パラメーターエラー)
		return EXITCODE_ABORT_ERROR;
	}

	/**
	 * 通知レベルチェック
	 * @param inNoticeLevel 通知レベル取得
	 * @return int エラーコード(0:正常、0以外：エラー)
	 */
	protected int checkNoticeLevel(final String inNoticeLevel)
	{
		// The owner level returns at once and skips the multi-instance configuration check, which
		// runs only for the node level.
		if(inNoticeLevel.equals(NOTICELEV_OWNER)){
			// チェッククリア(オーナーレベルで通知)
			m_NoticeLevelOwner = true;
			return 0;
		}

		if(!inNoticeLevel.equals(NOTICELEV_NODE)){
			//通知レベル指定エラー
			writeErrorInformation("C830", new String[0]);
			return EXITCODE_ABORT_ERROR;
		}
		//マルチインスタンスチェック
		if((INIAgentENV.getInstance()).isMultiInstanceNode()){
			// マルチインスタンス構成は設定ファイルパスのチェック
			if(!ProcessUtility.checkInstanceConfigurated()){
				//Not Setting ConfigFilePath
				writeErrorInformation("C995", new String[0]);
				return EXITCODE_ABORT_EXCEPTION;
			}
		}

		//チェッククリア
		return 0;
	}

	/**
	 * メッセージタイプチェック(コマンド引数)
	 * @return int エラーコード(0:正常、0以外：エラー)
	 */
	private int checkType1()
	{
		// With base64 the message stays encoded. convertBase64String only tests that it decodes
		// and never replaces m_Message.
		m_Message = m_Arguments.getCLIArgument("-m").getValue();

		//メッセージタイプ
		String tmpStringType = m_Arguments.getCLIArgument("-t").getValue();
		if((tmpStringType.equals(STRTYPE_PLAIN))) {
			// Plainのときは引数のメッセージをそのまま使用する
		} else if((tmpStringType.equals(STRTYPE_BASE64))) {
			// Base64のときはデコードチェックを実施
			if(!convertBase64String()) {
				// デコードエラー
				writeErrorInformation("C820", new String[0]);
				return EXITCODE_ABORT_ERROR;
			}
		} else {
			writeErrorInformation("C800", new String[0]);
			return EXITCODE_ABORT_ERROR;
		}

		return 0;
	}

	/**
	 * 文字コードチェック(ファイル入力)
	 * @return int エラーコード(0:正常、0以外：エラー)
	 */
	private int checkType3()
	{
		// StandardInput or File から取得
		String tmpEncoding = "UTF-8";
		String tmpEncodeType = m_Arguments.getCLIArgument("-e").getValue();
		if (tmpEncodeType.equals(ENCODE_UTF8)) {
			tmpEncoding = "UTF-8";
		} else if (tmpEncodeType.equals(ENCODE_DEFAULT)) {
			// default uses the JVM's file.encoding property, not a fixed charset.
			tmpEncoding = System.getProperty("file.encoding");
		} else {
			writeErrorInformation("C850", new String[0]);
			return EXITCODE_ABORT_ERROR;
		}

		String tmpFilePath = m_Arguments.getCLIArgument("-f").getValue();
		// *in reads standard input to its end, and getMessageFromInputStream then closes
		// System.in.
		if (tmpFilePath.equals(FILE_STDIN)) {
			m_Message = getMessageFromInputStream(System.in,tmpEncoding);
		} else {
			File tmpFile = new File(tmpFilePath);
			if (!tmpFile.isFile()) {
				// ファイル指定エラー
				writeErrorInformation("C840", new String[0]);
				return EXITCODE_ABORT_ERROR;
			}
			try {
				// The stream is closed in the finally block of getMessageFromInputStream.
				@SuppressWarnings("resource")
				FileInputStream tmpFileInputStream = new FileInputStream(tmpFile.getAbsoluteFile());		
				m_Message = getMessageFromInputStream(tmpFileInputStream,tmpEncoding);
			} catch (Exception ex) {
				// Open and read failures escape as an unchecked exception, not as an exit code.
				throw new RuntimeException(ex);
			}

		}

		return 0;
	}

	/**
	 * InputStreamから読み込んだメッセージを取得
	 * @param inInputStream InputStream
	 * @param inEncoding エンコーディング
	 * @return メッセージ
	 */
	private String getMessageFromInputStream(InputStream inInputStream, String inEncoding){
		byte[] tmpBuffer = new byte[1024];
		List<byte []> tmpByteList = new ArrayList<byte []>();
		int tmpSize = 0;
		
		try {
			for (;;) {
				// read returns -1 only at end of stream. A short read just adds a smaller chunk.
				int tmpReadSize = inInputStream.read(tmpBuffer);
				if (tmpReadSize == -1) {
					break;
				}
				// tmpBuffer is reused on every read, so each chunk is copied to its read length.
				// For example, 2500 bytes may arrive as 1024, 1024 and 452.
				tmpByteList.add(Arrays.copyOf(tmpBuffer, tmpReadSize));
				tmpSize += tmpReadSize;
			}
			
			// All chunks are joined before decoding, so a multibyte character split between two
			// reads still decodes correctly.
			byte[] tmpResultBytes = new byte[tmpSize];
			int tmpIndex = 0;
			for (byte []tmpBytes: tmpByteList) {
				System.arraycopy(tmpBytes, 0, tmpResultBytes, tmpIndex, tmpBytes.length);
				tmpIndex += tmpBytes.length;
			}
			return new String(tmpResultBytes, inEncoding);
		} catch (Exception ex){
			throw new RuntimeException(ex);
		} finally {
			// The given stream is always closed, and errors on close are ignored.
			if (inInputStream != null) {
				try {
					inInputStream.close();
				} catch (IOException e) {
					// 本処理的にはこのエラーは無視する.
				}
			}
		}
	}

	/**
	 * Base64で取得したメッセージのデコードチェック
	 * @return true:成功、false：失敗
	 */
	private boolean convertBase64String()
	{
		boolean tmpResult = false;

		// Any Throwable during decoding or re-encoding makes the result false, which check reports
		// as C820. The given message is compared with its re-encoded form, with or without the
		// 3-character header.
		try{
			String tmpConvertString = ConvertMethod.convertBase64Extension2String(m_Message);
			// 再変換結果の長さが異なる場合は先頭3文字を除去して比較する
			String tmpReConvertString = ConvertMethod.convertString2Base64Extension(tmpConvertString);
			if(m_Message.length() != tmpReConvertString.length()) {
				tmpReConvertString = tmpReConvertString.substring(3);
			}
			if(m_Message.equals(tmpReConvertString)) {
				tmpResult = true;
			}
		} catch(Throwable ex){
			// デコード失敗時はfalseを返す
		}

		return tmpResult;
	}
}
