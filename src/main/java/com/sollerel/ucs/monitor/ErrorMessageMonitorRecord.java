package com.sollerel.ucs.monitor;

import com.sollerel.bridge.common.BSTRX;

/**
 * Error notification record. It adds no fields and differs from InformationMessageMonitorRecord
 * only in its type code (900 vs 902).
 */
public class ErrorMessageMonitorRecord extends AbstractMessageMonitorRecord {
	/**
	 * エラーメッセージ通知コード
	 */
	public static final int RECTYPECODE = 900;

	/**
	 * コンストラクタ
	 * @param message	メッセージ
	 */
	public ErrorMessageMonitorRecord(String message) {
		super(RECTYPECODE, message);
	}
	
	/**
	 * コンストラクタ
	 * @param inMessage	メッセージ
	 * @param inSubject	件名
	 * @param inNoticeCD 通知コード
	 */
	public ErrorMessageMonitorRecord(String inMessage, String inSubject, String inNoticeCD) {
		super(RECTYPECODE, inMessage, inSubject, inNoticeCD);
	}
	
	/**
	 * メールを関連付ける為のコンストラクタ
	 * @param inMessage	メッセージ
	 * @param inSubject	件名
	 * @param inNoticeCD 通知コード
	 * @param inOwnerID 紐付くオーナーエンティティのID
	 * @param inOwnerCD 紐付くオーナーのコード
	 * @param inNodeID ノードID
	 */
	public ErrorMessageMonitorRecord(String inMessage, String inSubject, String inNoticeCD, String inOwnerID, String inOwnerCD, String inNodeID) {
		super(RECTYPECODE, inMessage, inSubject, inNoticeCD, inOwnerID, inOwnerCD, inNodeID);
	}
	
	/**
	 * メールを Root で使用する為のコンストラクタ
	 * @param inBSTRX BSTRX化された自身を保持しているBSTRX
	 */
	public ErrorMessageMonitorRecord(BSTRX inBSTRX) {
		// Unlike the other constructors, this one passes no RECTYPECODE; the record is rebuilt
		// from the encoded items.
		super(inBSTRX);
	}
}
