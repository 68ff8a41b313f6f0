/*
 * Holds one CPU's busy ratio over a measured period, kept as a time-weighted sum so that
 * successive records can be merged. The constructor measures the milliseconds from startTime to
 * now, stores ratio times duration as the sum, and uses the ratio as both minimum and maximum.
 * merge adds sums and durations and widens the min and max, so getCPUBusyRatio_Average yields a
 * duration-weighted mean. The record's seven items follow the base header at getBaseItemCount, and
 * decoding also accepts an older, shorter form that lacks min, max, duration and status.
 */
package com.sollerel.ucs.monitor;

import com.sollerel.bridge.common.BSTRX;
import com.sollerel.bridge.common.UTCDate;

import java.text.ParseException;
import java.util.Calendar;

public class CPUBusyMonitorRecord extends AbstractMergeableUCSMonitorRecord {

	public static final int RECTYPECODE = 500;

	private String fStartTime;
	private String fCPUName;
	private double fCPUBusyRatio_Sum;
	private float fCPUBusyRatio_Max;
	private float fCPUBusyRatio_Min;
	private double fWatchMilliSeconds;

	// ------------------------------------------------
	// constructor
	// ------------------------------------------------
	public CPUBusyMonitorRecord(
			String startTime,
			String cpuName,
			float cpuBusyRatio)
	throws ParseException
	{
		super(RECTYPECODE);

		// A startTime that cannot be parsed raises ParseException, which propagates out of the
		// constructor.
		fWatchMilliSeconds =
			System.currentTimeMillis()
			-UTCDate.UTCDateString2Date(startTime).getTime();	//開始時刻から現在までのミリ秒

		fStartTime = startTime;
		fCPUName = cpuName;
		// For example, a start time 5000 ms ago with ratio 20.0 gives a sum of 100000.0.
		fCPUBusyRatio_Sum = cpuBusyRatio * fWatchMilliSeconds;
		fCPUBusyRatio_Max = cpuBusyRatio;
		fCPUBusyRatio_Min = cpuBusyRatio;
	}

	public CPUBusyMonitorRecord(BSTRX inBSTRX)
	{
		super();

		setEncodeString(inBSTRX);
	}

	// ------------------------------------------------
	// UCSインターフェイス用
	// ------------------------------------------------
	//エンコード済みの文字列を取得する
	public String getEncodeString()
	{
		// Sized to the header plus seven, so slots tmpAddr through tmpAddr+6 exist for the set
		// calls below.
		BSTRX tmpBSTRX = new BSTRX( getItemCount() );
		super.getParameter( tmpBSTRX );
		int tmpAddr = super.getBaseItemCount();

		tmpBSTRX.getItemList().set( tmpAddr + 0, fStartTime );
		tmpBSTRX.getItemList().set( tmpAddr + 1, fCPUName );
		tmpBSTRX.getItemList().set( tmpAddr + 2, String.valueOf(fCPUBusyRatio_Sum) );
		tmpBSTRX.getItemList().set( tmpAddr + 3, String.valueOf(fCPUBusyRatio_Min) );
		tmpBSTRX.getItemList().set( tmpAddr + 4, String.valueOf(fCPUBusyRatio_Max) );
		tmpBSTRX.getItemList().set( tmpAddr + 5, String.valueOf(fWatchMilliSeconds) );
		// fWatcherStatus is inherited from the mergeable base class and is written as a decimal
		// integer.
		tmpBSTRX.getItemList().set( tmpAddr + 6, String.valueOf(fWatcherStatus) );

		return tmpBSTRX.getBase64Extension();
	}

	//テキストから個々のレコードに設定
	public void setEncodeString(BSTRX inBSTRX)
	{
		//BASEの項目を設定
		super.setParameter(inBSTRX);

		//自身の項目をBSTRXより取得して設定
		int tmpAddr = super.getBaseItemCount();

		fStartTime       = inBSTRX.getItems()[tmpAddr + 0];
		fCPUName         = inBSTRX.getItems()[tmpAddr + 1];
		fCPUBusyRatio_Sum   = Double.parseDouble( inBSTRX.getItems()[tmpAddr + 2] );
		// 項目数が足りない旧形式のレコード
		if ( inBSTRX.getItems().length < getItemCount() ) {

			fCPUBusyRatio_Min   = (float)fCPUBusyRatio_Sum;
			fCPUBusyRatio_Max   = (float)fCPUBusyRatio_Sum;

			// The duration is raised to at least 1 ms, so the later average divides by a nonzero
			// value and the sum is not zeroed.
			fWatchMilliSeconds =
				UTCDate.getDifference(fStartTime, super.getRecordCreateDate(), Calendar.MILLISECOND);

			// 測定時間が1msec未満だったら1msecを入れる
			if ( fWatchMilliSeconds < 1 )
				fWatchMilliSeconds = 1;

			// 測定時間を掛けて合計値にする
			fCPUBusyRatio_Sum = fCPUBusyRatio_Sum * fWatchMilliSeconds;
			// The older form carries no status, so it is marked unknown.
			fWatcherStatus = WATCHERSTATUS_UNKNOWN;
		} else {
			fCPUBusyRatio_Min   = Float.parseFloat( inBSTRX.getItems()[tmpAddr + 3] );
			fCPUBusyRatio_Max   = Float.parseFloat( inBSTRX.getItems()[tmpAddr + 4] );
			fWatchMilliSeconds = Double.parseDouble( inBSTRX.getItems()[tmpAddr + 5] );
			fWatcherStatus = Integer.parseInt( inBSTRX.getItems()[tmpAddr + 6] );
		}
	}


	/**
	 * 他のCPUBusyMonitorRecordとマージする
	 */
	public void merge( AbstractMergeableUCSMonitorRecord inNewRecord ) {

		// A record of any other type throws ClassCastException here.
		CPUBusyMonitorRecord tmpNewRecord = (CPUBusyMonitorRecord)inNewRecord;

		// レコード作成時間は新しいレコードのものにする
		super.setRecordCreateDate(tmpNewRecord.getRecordCreateDate());

		// For example, merging 60000.0 over 2000 ms with 20000.0 over 1000 ms gives 80000.0 over
		// 3000 ms, an average of about 26.67.
		fCPUBusyRatio_Sum += tmpNewRecord.getCPUBusyRatio_Sum();
		fWatchMilliSeconds += tmpNewRecord.getWatchMilliSeconds();

		if ( fCPUBusyRatio_Max < tmpNewRecord.getCPUBusyRatio_Max() )
			fCPUBusyRatio_Max = tmpNewRecord.getCPUBusyRatio_Max();

		if ( fCPUBusyRatio_Min > tmpNewRecord.getCPUBusyRatio_Min() )
			fCPUBusyRatio_Min = tmpNewRecord.getCPUBusyRatio_Min();
	}

	public String getStartTime()
	{
		return fStartTime;
	}

	public String getCPUName()
	{
		return fCPUName;
	}

	/**
	 * CPU使用率の合計（使用率×測定ミリ秒）
	 */
	public double getCPUBusyRatio_Sum()
	{
		return fCPUBusyRatio_Sum;
	}

	public float getCPUBusyRatio_Max()
	{
		return fCPUBusyRatio_Max;
	}

	public float getCPUBusyRatio_Min()
	{
		return fCPUBusyRatio_Min;
	}

	public float getCPUBusyRatio_Average() {
		// A zero duration, possible when the constructor runs in the same millisecond as
		// startTime, makes the double division yield infinity or NaN rather than throw.
		return (float)( fCPUBusyRatio_Sum / fWatchMilliSeconds);
	}
	/**
	 * 測定時間を取得
	 * @return 測定時間(msec)
	 */
	public double getWatchMilliSeconds() {
		return fWatchMilliSeconds;
	}

	//アイテム数
	public int getItemCount() {
		// Seven own items: start time, name, sum, min, max, duration and status.
		return super.getBaseItemCount() + 7;
	}
}
