/*
 * Custom watch record with type code 3010 that appends one graph-type item after the parent's
 * items. New records start as GRAPH_TYPE_PLAIN. The item sits at the index given by the parent's
 * getItemCount, and this class's getItemCount is one larger, so the encode buffer has room for it.
 */
package com.sollerel.ucs.monitor;

import com.sollerel.bridge.common.BSTRX;

/**
 * カスタムウォッチデータ１（瞬時値）レコード
 *
 */
public class CustomWatch1MonitorRecord extends
		AbstractCustomWatchMonitorRecord {
	
	public static final int RECTYPECODE = 3010;

	public static final int GRAPH_TYPE_PLAIN = 100;
	public static final int GRAPH_TYPE_RATE = 200;
	
	/**
	 * Encoded as a decimal string; decoding parses it with Integer.parseInt, which throws on a
	 * non-numeric item.
	 */
	private int fGraphType;
	
	/**
	 * コンストラクタ
	 *
	 */
	public CustomWatch1MonitorRecord(String inCustomOrderName){
		super(RECTYPECODE,inCustomOrderName);
		
		fGraphType = GRAPH_TYPE_PLAIN;
	}

	public CustomWatch1MonitorRecord(BSTRX inBSTRX)
	{
		super();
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

		//自身の項目
		tmpBSTRX.getItemList().set( super.getItemCount()+0 ,String.valueOf(fGraphType));

		return tmpBSTRX.getBase64Extension();
	}
	

	//UCSインターフェイス用
	//テキストから個々のレコードに設定
	public void setEncodeString(BSTRX inBSTRX)
	{
		//基本クラスの項目を設定
		super.setParameter(inBSTRX);

		//自身の項目をBSTRXより取得して設定
		fGraphType = Integer.parseInt(inBSTRX.getItems()[super.getItemCount() +0]);

	}
	
	public int getGraphType() {
		return fGraphType;
	}
	
	public void setGraphType(int value) {
		this.fGraphType = value;
	}

	@Override
	public int getItemCount() {
		// Encode and decode index the graph type at super.getItemCount(), so this extra slot is
		// always the last one.
		return super.getItemCount()+1;
	}

}
