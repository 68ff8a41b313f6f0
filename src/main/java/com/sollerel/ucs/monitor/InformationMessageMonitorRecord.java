package com.sollerel.ucs.monitor;

import com.sollerel.bridge.common.BSTRX;

/**
 * Information notification record. It adds no fields and differs from ErrorMessageMonitorRecord
 * only in its type code (902 vs 900).
 */
public class InformationMessageMonitorRecord extends AbstractMessageMonitorRecord {
	/**
	 * インフォメーションメッセージ通知ｺｰﾄﾞ
	 */
	public static final int RECTYPECODE = 902;

	/**
	 * コンストラクタ
	 * @param message	メッセージ
	 */
	public InformationMessageMonitorRecord(String message) {
		super(RECTYPECODE, message);
	}
	
	/**
	 * コンストラクタ
	 * @param inMessage	メッセージ
	 * @param inSubject	件名
	 * @param inNoticeCD 通知コード
	 */
	public InformationMessageMonitorRecord(String inMessage, String inSubject, String inNoticeCD) {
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
	public InformationMessageMonitorRecord(String inMessage, String inSubject, String inNoticeCD, String inOwnerID, String inOwnerCD, String inNodeID) {
		super(RECTYPECODE, inMessage, inSubject, inNoticeCD, inOwnerID, inOwnerCD, inNodeID);
	}
	
	/**
	 * メールを Root で使用する為のコンストラクタ
	 * @param inBSTRX BSTRX化された自身を保持しているBSTRX
	 */
	public InformationMessageMonitorRecord(BSTRX inBSTRX) {
		// Unlike the other constructors, this one passes no RECTYPECODE; the record is rebuilt
		// from the encoded items.
		super(inBSTRX);
	}
}
