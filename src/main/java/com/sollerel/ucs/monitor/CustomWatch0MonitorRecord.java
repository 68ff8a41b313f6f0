/*
 * Custom watch record with type code 3000 that adds no items of its own. Encoding and decoding
 * delegate entirely to the parent's getParameter and setParameter, and the BSTRX is sized by the
 * inherited getItemCount.
 */
package com.sollerel.ucs.monitor;

import com.sollerel.bridge.common.BSTRX;

/**
 * カスタムウォッチデータ0（累積値）レコード
 *
 */
public class CustomWatch0MonitorRecord extends
		AbstractCustomWatchMonitorRecord {
	
	public static final int RECTYPECODE = 3000;
	
	/**
	 * コンストラクタ
	 *
	 */
	public CustomWatch0MonitorRecord(String inCustomOrderName){
		super(RECTYPECODE,inCustomOrderName);
	}

	public CustomWatch0MonitorRecord(BSTRX inBSTRX)
	{
		super();
		// The no-argument parent constructor leaves fields unset; setEncodeString is what fills
		// them from the decoded items.
		setEncodeString(inBSTRX);
	}
	
	//UCSインターフェイス用
	//エンコード済みの文字列を取得する
	public String getEncodeString()
	{
		// 転送するためのITEMを製作
		BSTRX tmpBSTRX = new BSTRX(getItemCount());

		//基本クラスの項目を取得
		super.getParameter(tmpBSTRX);

		return tmpBSTRX.getBase64Extension();
	}
	

	//UCSインターフェイス用
	//テキストから個々のレコードに設定
	public void setEncodeString(BSTRX inBSTRX)
	{
		//基本クラスの項目を設定
		super.setParameter(inBSTRX);
	}
}
