/*
 * Validates a send command that carries a message number, a subject and a message, then relies on
 * SendMessageCLI to write the record. check runs in a fixed order and stops at the first nonzero
 * code: agent installed, arguments parsed, number, subject, message, notice level. This init does
 * not register -f, -t or -e, so the message comes only from -m. The fields shadow the parent's
 * private ones, which is why createMonitorRecord and getCommandCompleteMessage are overridden to
 * read these.
 */
package com.sollerel.ucs.cli.sendmessage.common;

import com.sollerel.bridge.common.CheckMethod;
import com.sollerel.ucs.monitor.AbstractMessageMonitorRecord;

/**
 * <p>
 *   メッセージ番号指定ファイル処理通知コマンドCLIクラス基底クラス
 * </p>
 */
public abstract class SendMessageExCLI extends SendMessageCLI
{

	/** 
	 * メッセージ番号正規表現
	 */
	private final static String REGEX_NOTICECD = "^9[1-5][0-9A-Z]{2}-[0-9A-Z]{3}-[0-9A-Z]$";

	/** メッセージ番号 */
	private String m_NoticeCD;
	/** メッセージサブジェクト */
	private String m_Subject;
	/** メッセージ */
	private String m_Message;
	/** 通知レベル */
	private String m_NoticeLevel;
	
	/* (非 Javadoc)
	 * @see com.sollerel.ucs.cli.sendmessage.common.SendMessageCLI#init(java.lang.String[])
	 */
	@Override
	public void init(String []args)
	{
		//引数設定

		// メッセージ番号
		m_Arguments.AddArgument("-c", getDefaultNoticeCD());
		// メッセージサブジェクト
		m_Arguments.AddArgument("-s", "");
		// メッセージ
		m_Arguments.AddArgument("-m", "");
		// 通知レベル
		m_Arguments.AddArgument("-l", NOTICELEV_NODE);
	}

	/* (非 Javadoc)
	 * @see com.sollerel.ucs.cli.sendmessage.common.SendMessageCLI#check(java.lang.String[])
	 */
	@Override
	public int check(String []args)
	{
		int		tmpExitCode	= 0;

		//エージェントインストールチェック
		tmpExitCode = checkNodeEnvironments();
		if(tmpExitCode != 0) {
			return tmpExitCode;
		}

		//引数チェック
		tmpExitCode = checkArguments(args);
		if(tmpExitCode != 0) {
			return tmpExitCode;
		}

		//メッセージ番号チェック
		m_NoticeCD = m_Arguments.getCLIArgument("-c").getValue().toUpperCase();
		// The value is uppercased first, so -c 9100-abc-d is checked as 9100-ABC-D; the default
		// from getDefaultNoticeCD goes through the same check.
		tmpExitCode = checkNoticeCD(m_NoticeCD, REGEX_NOTICECD);
		if(tmpExitCode != 0) {
			return tmpExitCode;
		}

		//サブジェクトチェック
		m_Subject = m_Arguments.getCLIArgument("-s").getValue();
		tmpExitCode = checkSubject(m_Subject);
		if(tmpExitCode != 0) {
			return tmpExitCode;
		}

		//メッセージチェック
		m_Message = m_Arguments.getCLIArgument("-m").getValue();
		// The message is taken as given: no Base64 decoding or file reading happens here, and a
		// blank message fails with C890.
		tmpExitCode = checkMessage(m_Message);
		if(tmpExitCode != 0) {
			return tmpExitCode;
		}

		// 通知レベル取得
		m_NoticeLevel	 = m_Arguments.getCLIArgument("-l").getValue();
		// 通知レベルチェック
		tmpExitCode = checkNoticeLevel(m_NoticeLevel);
		if(tmpExitCode != 0){
			return tmpExitCode;
		}

		// チェッククリア取得
		return 0;
	}
	
	/* (非 Javadoc)
	 * @see com.sollerel.ucs.cli.sendmessage.common.SendMessageCLI#createMonitorRecord()
	 */
	@Override
	protected AbstractMessageMonitorRecord createMonitorRecord()
	{
		// Passes this class's fields, because this check never sets the parent's own message
		// field.
		return createMonitorRecord(m_Message, m_Subject, m_NoticeCD);
	}

	/* (非 Javadoc)
	 * @see com.sollerel.ucs.cli.sendmessage.common.SendMessageCLI#getCommandCompleteMessage()
	 */
	@Override
	protected String getCommandCompleteMessage()
	{
		// Fills msg000 with level, number, subject and message in that order, two more values than
		// the parent passes.
		return getMessage("msg000",
				new String[]{m_NoticeLevel, m_NoticeCD, m_Subject, m_Message});
	}
	
	/**
	 * デフォルトのメッセージ番号取得
	 * @return デフォルトのメッセージ番号
	 */
	protected abstract String getDefaultNoticeCD();
	
	/**
	 * 通知コードチェック
	 * @param inNoticeCD メッセージ番号
	 * @param inRegExNoticeCD メッセージ番号許可表現
	 * @return int エラーコード(0:正常、0以外：エラー)
	 */
	protected int checkNoticeCD(final String inNoticeCD, final String inRegExNoticeCD)
	{
		if(CheckMethod.checkRegularExpression(inNoticeCD, inRegExNoticeCD)){
			// チェッククリア
			return 0;
		}

		// 指定された通知コードが不正な場合。
		writeErrorInformation("C892", new String[0]);
		//リターンコード(パラメーターエラー)
		return EXITCODE_ABORT_ERROR;
	}

	/**
	 * サブジェクトチェック
	 * @param inSubject サブジェクト
	 * @return int エラーコード(0:正常、0以外：エラー)
	 */
	protected int checkSubject(final String inSubject){
		
		if((inSubject != null) && (inSubject.trim().length() > 0)){
			// チェッククリア
			return 0;
		}

		// A null, empty or whitespace-only subject such as "  " ends here.
		writeErrorInformation("C891", new String[0]);
		//リターンコード(パラメーターエラー)
		return EXITCODE_ABORT_ERROR;
	}
}
