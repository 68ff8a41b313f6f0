/*
 * Holds one network interface sample (time of the previous measurement, interface name, bandwidth,
 * and bytes received and sent per second) and converts it to and from a BSTRX. getEncodeString
 * lets the superclass fill the leading base items and then writes the five own items after
 * getBaseItemCount(); setEncodeString calls super.setParameter and then reads them back from the
 * same offsets. Unlike the mergeable records, it carries no watcher status and has no merge step.
 */
package com.sollerel.ucs.monitor;

import com.sollerel.bridge.common.BSTRX;

public class NetworkMonitorRecord extends AbstractUCSMonitorRecord{
	
	/**
	 * ネットワーク インターフェイス監視用レコードタイプ
	 */
	public static final int RECTYPECODE = 700;
	
	/**
	 * 前回計測したときの時刻
	 */
	private String fStartTime;
	
	/**
	 * ネットワーク インターフェイス名
	 */
	private String fNICName;
	
	/**
	 * 帯域幅
	 */
	private long fBandWidth;
	
	/**
	 * １秒あたりに受信されたバイト数
	 */
	private float fReceiveBytesPerSecond;

	/**
	 * １秒あたりに送信されたバイト数
	 */
	private float fTransferBytesPerSecond;
	
	/**
	 * ネットワーク インターフェイス監視用レコード
	 * @param startTime 前回計測したときの時刻
	 * @param nicName ネットワーク インターフェイス名
	 * @param bandWidth 帯域幅
	 * @param receiveBytesPerSecond １秒あたりに受信されたバイト数
	 * @param transferBytesPerSecond １秒あたりに送信されたバイト数
	 */
	public NetworkMonitorRecord(String startTime, String nicName, long bandWidth, float receiveBytesPerSecond, float transferBytesPerSecond) {
		super(RECTYPECODE);
		this.fStartTime = startTime;
		this.fNICName = nicName;
		this.fBandWidth = bandWidth;
		this.fReceiveBytesPerSecond = receiveBytesPerSecond;
		this.fTransferBytesPerSecond = transferBytesPerSecond;
		
	}
	
	/**
	 * ネットワーク インターフェイス監視用レコード
	 * @param inBSTRX BSTRX
	 */
	public NetworkMonitorRecord(BSTRX inBSTRX) {
		// This constructor passes no record type to the superclass; every field, the base ones
		// included, is filled only by decoding the given BSTRX, so a short item array surfaces as
		// an ArrayIndexOutOfBoundsException and a non-numeric item as a NumberFormatException.
		this.setEncodeString(inBSTRX);
	}

	/**
	 * { @inheritDoc }
	 */
	@Override
	public String getEncodeString() {

		//=========================================
		//BSTRX文字列に変換
		//=========================================
		BSTRX tmpBSTRX = new BSTRX(this.getItemCount());
		
		//親クラスのパラメータを取得
		super.getParameter(tmpBSTRX);
		
		// Own items start right after the base items, in the order setEncodeString reads them;
		// moving one here without moving it there shifts every later value.
		tmpBSTRX.getItemList().set(this.getBaseItemCount() + 0, this.fStartTime);
		tmpBSTRX.getItemList().set(this.getBaseItemCount() + 1, this.fNICName);
		tmpBSTRX.getItemList().set(this.getBaseItemCount() + 2, String.valueOf(this.fBandWidth));
		// String.valueOf of a float and Float.parseFloat round-trip the exact value, so the rates
		// decode unchanged.
		tmpBSTRX.getItemList().set(this.getBaseItemCount() + 3, String.valueOf(this.fReceiveBytesPerSecond));
		tmpBSTRX.getItemList().set(this.getBaseItemCount() + 4, String.valueOf(this.fTransferBytesPerSecond));
		
		return tmpBSTRX.getBase64Extension();
		
	}

	/**
	 * { @inheritDoc }
	 */
	@Override
	public void setEncodeString(BSTRX inBSTRX) {
		//親クラスのset
		super.setParameter(inBSTRX);
		
		//**********************************************
		//BSTRXの0番目以降を読み取ってパラメータ設定
		//**********************************************
				
		this.fStartTime		= inBSTRX.getItems()[this.getBaseItemCount() + 0];
		this.fNICName				= inBSTRX.getItems()[this.getBaseItemCount() + 1];
		this.fBandWidth				= Long.parseLong(inBSTRX.getItems()[this.getBaseItemCount() + 2]);
		this.fReceiveBytesPerSecond		= Float.parseFloat(inBSTRX.getItems()[this.getBaseItemCount() + 3]);
		this.fTransferBytesPerSecond	= Float.parseFloat(inBSTRX.getItems()[this.getBaseItemCount() + 4]);
	}
	
	/**
	 * 監視開始日を取得
	 * @return startTime　監視開始日時
	 */
	public String getStartTime() {
		return this.fStartTime;
	}

	/**
	 * ネットワーク インターフェイス名を取得
	 * @return nicName ネットワーク インターフェイス名
	 */
	public String getNICName() {
		return this.fNICName;
	}
	
	/**
	 * 帯域幅を取得
	 * @return bandWidth 帯域幅
	 */
	public long getBandWidth() {
		return this.fBandWidth;
	}

	/**
	 * １秒あたりに受信されたバイト数を取得
	 * @return receiveBytesPerSecond １秒あたりに受信されたバイト数
	 */
	public float getReceiveBytes(){
		return this.fReceiveBytesPerSecond;
	}

	/**
	 * １秒あたりに送信されたバイト数を取得
	 * @return transferBytesPerSecond １秒あたりに送信されたバイト数
	 */
	public float getTransferBytes(){
		return this.fTransferBytesPerSecond;
	}
	
	/**
	 * 全アイテムの数を取得する
	 * @return アイテムの数
	 */
	@Override
	public int getItemCount() {
		// Sizes the encoding BSTRX; the five must match the number of own items written in
		// getEncodeString.
		return super.getBaseItemCount() + 5;  //親クラスのBSTRXの数 + 自分のBSTRXの数
	}

}
