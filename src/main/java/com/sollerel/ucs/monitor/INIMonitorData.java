package com.sollerel.ucs.monitor;

import com.sollerel.bridge.common.ConvertMethod;
import com.sollerel.bridge.common.INIConfig;
import com.sollerel.bridge.common.INIFile;
import com.sollerel.ucs.common.InvalidParameterException;

/**
 * <pre>
 * 監視のデータ保管フォルダ内のini解析用
 *  シングルトンなので静的変数にインスタンスを作成しゲッターのみを用意
 * </pre>
 */
public class INIMonitorData {

	/**
	 * Created eagerly when the class loads, so the ini file is read once and later edits to it are
	 * not picked up.
	 */
	private static final INIMonitorData INSTANCE = new INIMonitorData();
	private final String FILE_NAME = "UCSMonitorData.ini";
	/**INIファイルのディレクトリパス*/
	private final String FILE_PATH = INIConfig.getINIFileFolderPath();
	/**
	 * Must stay below FILE_PATH. Field initialisers run in textual order before the constructor
	 * body, and doLoad needs this file object.
	 */
	private INIFile m_INIFile = new INIFile(FILE_PATH, FILE_NAME, false);

	// ini にて設定される 各キーワード
	/** 通知ﾃｷｽﾄﾛｸﾞ用 で使用される 最大バイト数のキーワード */
	private static final String c_Keyword_MaximumByteLengthInUTF8_TextLog = "MaximumByteLengthInUTF8_TextLog";
	/** 通知ﾃｷｽﾄﾛｸﾞ用 で使用される バイト長を超えた際に伝播される文字列のキーワード */
	private static final String c_Keyword_OverflowString_TextLog = "OverflowString_TextLog";
	/** 通知ﾒｯｾｰｼﾞ 件名 用 - 最大バイト数キーワード */
	private static final String c_Keyword_MaximumByteLengthInUTF8_Message_Subject = "MaximumByteLengthInUTF8_Message_Subject";
	/** 通知ﾒｯｾｰｼﾞ 件名 用 - 溢れメッセージ用キーワード */
	private static final String c_Keyword_OverflowString_Message_Subject = "OverflowString_Message_Subject";
	/** 通知ﾒｯｾｰｼﾞ 本文 用 - 最大バイト数キーワード */
	private static final String c_Keyword_MaximumByteLengthInUTF8_Message_Body = "MaximumByteLengthInUTF8_Message_Body";
	/** 通知ﾒｯｾｰｼﾞ 本文 用 - 溢れメッセージ用キーワード */
	private static final String c_Keyword_OverflowString_Message_Body = "OverflowString_Message_Body";

	/** 通知ﾃｷｽﾄﾛｸﾞ用 で使用される 最大バイト数 */
	private int m_MaximumByteLengthInUTF8_TextLog;
	/** 通知ﾃｷｽﾄﾛｸﾞ用 で使用される 溢れメッセージ用文字列 */
	private String m_OverflowString_TextLog;
	/** 通知ﾒｯｾｰｼﾞ件名用 で使用される 最大バイト数 */
	private int m_MaximumByteLengthInUTF8_Message_Subject;
	/** 通知ﾒｯｾｰｼﾞ件名用 で使用される 溢れメッセージ用文字列 */
	private String m_OverflowString_Message_Subject;
	/** 通知ﾒｯｾｰｼﾞ本文用 で使用される 最大バイト数 */
	private int m_MaximumByteLengthInUTF8_Message_Body;
	/** 通知ﾒｯｾｰｼﾞ本文用 で使用される 溢れメッセージ用文字列 */
	private String m_OverflowString_Message_Body;

	/**
	 * A UTF-8 character takes at most 4 bytes, so getShrinkText needs at least this much room
	 * besides the overflow string.
	 */
	private static final int CHARACTER_MAXIMUM_BYTES_IN_UTF8 = 4;

	/**
	 * コンストラクタ
	 * iniからのデータ読み込み
	 */
	private INIMonitorData() {
		//読み込みだけなのでコンストラクタから読み込む
		doLoad();
	}

	/**
	 * インスタンスを取得
	 * @return インスタンス
	 */
	public static INIMonitorData getInstance() {
		return INSTANCE;
	}


	/**
	 * iniのデータを読み込みを行う
	 */
	private void doLoad() {
		// Each missing key falls back to the default shown: 8000 bytes for text log and body, 512
		// for subject, and "…" as the overflow string.
		m_MaximumByteLengthInUTF8_TextLog = m_INIFile.getINIRecord(
				c_Keyword_MaximumByteLengthInUTF8_TextLog).getIntSingleValue(8000);

		m_OverflowString_TextLog = m_INIFile.getINIRecord(c_Keyword_OverflowString_TextLog).
				getStringSingleValue("…");

		m_MaximumByteLengthInUTF8_Message_Subject = m_INIFile.getINIRecord(
				c_Keyword_MaximumByteLengthInUTF8_Message_Subject).getIntSingleValue(512);

		m_OverflowString_Message_Subject = m_INIFile.getINIRecord(c_Keyword_OverflowString_Message_Subject).
				getStringSingleValue("…");

		m_MaximumByteLengthInUTF8_Message_Body = m_INIFile.getINIRecord(
				c_Keyword_MaximumByteLengthInUTF8_Message_Body).getIntSingleValue(8000);

		m_OverflowString_Message_Body = m_INIFile.getINIRecord(c_Keyword_OverflowString_Message_Body).
				getStringSingleValue("…");
	}

	/**
	 * 読み込み後のチェック メソッド
	 */
	public void check() {
		// The constructor does not call this. Callers must invoke check themselves to reject
		// limits below 1 with InvalidParameterException.
		this.checkGE1(c_Keyword_MaximumByteLengthInUTF8_TextLog, m_MaximumByteLengthInUTF8_TextLog);
		this.checkGE1(c_Keyword_MaximumByteLengthInUTF8_Message_Subject, m_MaximumByteLengthInUTF8_Message_Subject);
		this.checkGE1(c_Keyword_MaximumByteLengthInUTF8_Message_Body, m_MaximumByteLengthInUTF8_Message_Body);

	}

	/**
	 * 1より小さい場合はエラーとする
	 * @param Key キーワード
	 * @param value 値
	 */
	private void checkGE1(String Key, int value) {
		if (value < 1) { 
			throw new InvalidParameterException(this.FILE_NAME, Key, String
					.valueOf(value));
		}
	}

	///////////////////////////////////////////////////////////////////////
	//ini値のゲッター

	/**
	 * 通知ﾃｷｽﾄﾛｸﾞ用 で使用される 最大バイト数のgetter
	 * @return 最大バイト数
	 */
	public int getMaximumByteLengthInUTF8_TextLog() {
		return m_MaximumByteLengthInUTF8_TextLog;
	}

	/**
	 * 通知ﾃｷｽﾄﾛｸﾞ用 で使用される バイト長を超えた際に伝播される文字列のgetter
	 * @return 伝播文字列
	 */
	public String getOverflowString_TextLog() {
		return m_OverflowString_TextLog;
	}

	/**
	 * 通知ﾒｯｾｰｼﾞ・件名 で使用される 最大バイト数のgetter
	 * @return 最大バイト数
	 */
	public int getMaximumByteLengthInUTF8_Message_Subject() {
		return m_MaximumByteLengthInUTF8_Message_Subject;
	}

	/**
	 * 通知ﾒｯｾｰｼﾞ・件名 で使用される バイト長を超えた際に伝播される文字列のgetter
	 * @return 伝播文字列
	 */
	public String getOverflowString_Message_Subject() {
		return m_OverflowString_Message_Subject;
	}

	/**
	 * 通知ﾒｯｾｰｼﾞ・本文 で使用される 最大バイト数のgetter
	 * @return 最大バイト長
	 */
	public int getMaximumByteLengthInUTF8_Message_Body() {
		return m_MaximumByteLengthInUTF8_Message_Body;
	}

	/**
	 * 通知ﾒｯｾｰｼﾞ・本文 で使用される バイト長を超えた際に伝播される文字列のgetter
	 * @return 伝播文字列
	 */
	public String getOverflowString_Message_Body() {
		return m_OverflowString_Message_Body;
	}

	///////////////////////////////////////////////////////////////////////

	//以降が変換ロジック

	/**
	 * 通知ﾃｷｽﾄﾛｸﾞ用 で使用されるバイト数により、長さを縮める処理で使用される
	 * 引数の文字列の長さがini定義よりも、長い場合は指定した文字列に変換する
	 * 
	 * @param inTextLog 判定対象のﾃｷｽﾄﾛｸﾞ文字列
	 * @return 加工済みの文字列
	 */
	String getShrinkTextLog(String inTextLog) {
		return getShrinkText(inTextLog, m_OverflowString_TextLog,
				m_MaximumByteLengthInUTF8_TextLog);
	}

	/**
	 * 通知ﾒｯｾｰｼﾞ・件名 で使用されるﾊﾞｲﾄ数により、長さを縮める処理で使用される
	 * 引数の文字列の長さがini定義よりも、長い場合は指定した文字列に変換する
	 * 
	 * @param inMessageSubject 元の件名
	 * @return 加工済みの文字列
	 */
	String getShrinkMessageSubject(String inMessageSubject) {
		//タブ・改行は削除する
		inMessageSubject = inMessageSubject.trim();
		// Trimming runs before these removals, so spaces next to removed tabs or line breaks
		// inside the text remain. A null subject throws NullPointerException at trim.
		inMessageSubject = inMessageSubject.replace("\t", "");
		inMessageSubject = inMessageSubject.replace("\r", "");
		inMessageSubject = inMessageSubject.replace("\n", "");
		return getShrinkText(inMessageSubject, m_OverflowString_Message_Subject,
				m_MaximumByteLengthInUTF8_Message_Subject);
	}

	/**
	 * 通知ﾒｯｾｰｼﾞ・本文 で使用されるﾊﾞｲﾄ数により、長さを縮める処理で使用される
	 * 引数の文字列の長さがini定義よりも、長い場合は指定した文字列に変換する
	 * 
	 * @param inMessage 元のﾒｯｾｰｼﾞ
	 * @return 加工済みの文字列
	 */
	String getShrinkMessageBody(String inMessage) {
		return getShrinkText(inMessage, m_OverflowString_Message_Body,
				m_MaximumByteLengthInUTF8_Message_Body);
	}

	/**
	 * バイト数により、長さを縮める処理
	 * 引数の文字列の長さがiniの設定値よりも長い場合は指定した文字列に変換する 例）"1234567" , " ", 6の場合→"12345 ";
	 * 
	 * @param inText 判定対象の文字列
	 * @param inOverflowString 溢れ対処文字列
	 * @param inMaximumByteLength 最大バイト数
	 * @return 加工済みの文字列
	 */
	private static String getShrinkText(String inText,
			String inOverflowString, int inMaximumByteLength) {

		// Limits count UTF-8 bytes, not chars; the 3-byte "…" counts as 3.
		int tmpByteCount = ConvertMethod.convertString2UTF8Byte(inText).length;

		//最大バイト数以下の場合はそのまま戻す
		if (tmpByteCount <= inMaximumByteLength) {
			return inText;
		}

		//溢れ対処文字列のバイト数を差し引いた最大バイト数
		int tmpOverflowByteLength = ConvertMethod.convertString2UTF8Byte(
				inOverflowString).length;
		// With the default "…" (3 bytes) and a subject limit of 512, at most 509 bytes of text are
		// kept.
		int tmpMaximumByteLength = inMaximumByteLength - tmpOverflowByteLength;

		//残りのバイト数がUTF-8の1文字分の最大バイト数に満たない場合はエラー
		if (tmpMaximumByteLength < CHARACTER_MAXIMUM_BYTES_IN_UTF8) {
			// Thrown only when the text actually overflows, since short text returns earlier. A
			// limit of at most the overflow length + 3 fails here.
			throw new InvalidParameterException("ShrinkTextUseByteLength Error : Invalid Interface in MaximumByteLength");
		}

		//1文字づつbyte配列にバイト数を数え最大値のところを溢れ対処文字列へ置換する
		StringBuffer tmpBuffer = new StringBuffer(inText);
		// Removes one code point per pass, so surrogate pairs are never split, and the result can
		// fall up to 3 bytes below the limit. Example: "1234567", " ", 6 gives "12345 ". The first
		// pass needs no check because the text is already known to exceed the limit.
		do {
			//後ろの一文字を削除する
			int tmpIndex = tmpBuffer.offsetByCodePoints(tmpBuffer.length(), -1);
			tmpBuffer.setLength(tmpIndex);

			//byte長を取得しにいく
			tmpByteCount = ConvertMethod.convertString2UTF8Byte(tmpBuffer.toString()).length;
		} while (tmpByteCount > tmpMaximumByteLength);

		//置き換える
		tmpBuffer.append(inOverflowString);

		//結果を戻す
		return tmpBuffer.toString();
	}
	
}
