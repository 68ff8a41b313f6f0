/*
 * Holds one disk device's busy ratio over a measured period, kept as ratio times milliseconds so
 * that records merge into a duration-weighted average. New records take their duration from
 * startTime to the current clock. Decoded records read seven items after the base header, or
 * rebuild the missing values when an older, shorter record is given. merge accumulates sum and
 * duration and keeps the extreme min and max.
 */
package com.sollerel.ucs.monitor;

import com.sollerel.bridge.common.BSTRX;
import com.sollerel.bridge.common.UTCDate;

import java.text.ParseException;
import java.util.Calendar;

public class DiskBusyMonitorRecord extends AbstractMergeableUCSMonitorRecord {

	public static final int RECTYPECODE = 410;

	private String fStartTime;
	private String fDeviceName;
	private double fDiskBusyRatio_Sum;
	private float fDiskBusyRatio_Max;
	private float fDiskBusyRatio_Min;
	private double fWatchMilliSeconds;

	// ------------------------------------------------
	// constructor
	// ------------------------------------------------
	public DiskBusyMonitorRecord(
			String startTime,
			String DeviceName,
			float DiskBusyRatio)
	throws ParseException
	{
		super(RECTYPECODE);
		// Duration is the current time minus the parsed start time; an unparsable start time
		// raises ParseException to the caller.
		fWatchMilliSeconds =
			System.currentTimeMillis()
			-UTCDate.UTCDateString2Date(startTime).getTime()	//開始時刻から現在までのミリ秒
			;

		fStartTime = startTime;
		fDeviceName = DeviceName;
		// For example, ratio 50.0 over 4000 ms stores a sum of 200000.0, and min and max of 50.0.
		fDiskBusyRatio_Sum = DiskBusyRatio * fWatchMilliSeconds;
		fDiskBusyRatio_Max = DiskBusyRatio;
		fDiskBusyRatio_Min = DiskBusyRatio;
	}

	public DiskBusyMonitorRecord( BSTRX inBSTRX )
	{
		super();

		setEncodeString(inBSTRX);
	}

	// ------------------------------------------------
	// UCSインターフェイス用
	// ------------------------------------------------
	public String getEncodeString()
	{
		// Sized to the header plus seven items, so every set index below is in range.
		BSTRX tmpBSTRX = new BSTRX( getItemCount() );
		super.getParameter( tmpBSTRX );
		int tmpAddr = super.getBaseItemCount();

		tmpBSTRX.getItemList().set( tmpAddr + 0, fStartTime );
		tmpBSTRX.getItemList().set( tmpAddr + 1, fDeviceName );
		tmpBSTRX.getItemList().set( tmpAddr + 2, String.valueOf(fDiskBusyRatio_Sum) );
		tmpBSTRX.getItemList().set( tmpAddr + 3, String.valueOf(fDiskBusyRatio_Min) );
		tmpBSTRX.getItemList().set( tmpAddr + 4, String.valueOf(fDiskBusyRatio_Max) );
		tmpBSTRX.getItemList().set( tmpAddr + 5, String.valueOf(fWatchMilliSeconds) );
		tmpBSTRX.getItemList().set( tmpAddr + 6, String.valueOf(fWatcherStatus) );

		return tmpBSTRX.getBase64Extension();
	}

	public void setEncodeString(BSTRX inBSTRX)
	{
		//BASEの項目を設定
		super.setParameter( inBSTRX );

		//自身の項目をBSTRXより取得して設定
		int tmpAddr = super.getBaseItemCount();

		fStartTime       = inBSTRX.getItems()[tmpAddr + 0];
		fDeviceName      = inBSTRX.getItems()[tmpAddr + 1];
		fDiskBusyRatio_Sum   = Double.parseDouble( inBSTRX.getItems()[tmpAddr + 2] );

		// 項目数が足りない旧形式のレコード
		if ( inBSTRX.getItems().length < getItemCount() ) {
			// Older records have fewer items than getItemCount and store only a plain ratio in the
			// sum slot, which becomes min and max before being weighted.
			fDiskBusyRatio_Min   = (float)fDiskBusyRatio_Sum;
			fDiskBusyRatio_Max   = (float)fDiskBusyRatio_Sum;

			// For example, a start time 1500 ms before the record creation date gives a duration
			// of 1500 and a sum of ratio times 1500.
			fWatchMilliSeconds = UTCDate.getDifference(fStartTime, super.getRecordCreateDate(), Calendar.MILLISECOND);
			// A duration under 1 ms is raised to 1, which keeps the average's divisor nonzero.
			if ( fWatchMilliSeconds < 1 )
				fWatchMilliSeconds = 1;

			fDiskBusyRatio_Sum = fDiskBusyRatio_Sum * fWatchMilliSeconds;

			// Older records carry no watcher status, so it is set to unknown.
			fWatcherStatus = WATCHERSTATUS_UNKNOWN;
		} else {
			fDiskBusyRatio_Min   = Float.parseFloat( inBSTRX.getItems()[tmpAddr + 3] );
			fDiskBusyRatio_Max   = Float.parseFloat( inBSTRX.getItems()[tmpAddr + 4] );
			fWatchMilliSeconds   = Double.parseDouble( inBSTRX.getItems()[tmpAddr + 5] );
			fWatcherStatus = Integer.parseInt( inBSTRX.getItems()[tmpAddr + 6] );
		}
	}


	/**
	 * 他のDiskBusyMonitorRecordとマージする
	 */
	public void merge( AbstractMergeableUCSMonitorRecord inNewRecord ) {

		// Throws ClassCastException if given any other record type.
		DiskBusyMonitorRecord tmpNewRecord = (DiskBusyMonitorRecord)inNewRecord;

		// レコード作成時間は新しいレコードのものにする
		super.setRecordCreateDate(tmpNewRecord.getRecordCreateDate());

		// For example, 200000.0 over 4000 ms plus 10000.0 over 1000 ms gives 210000.0 over 5000
		// ms, an average of 42.0.
		fDiskBusyRatio_Sum += tmpNewRecord.getDiskBusyRatio_Sum();
		fWatchMilliSeconds += tmpNewRecord.getWatchMilliSeconds();

		if ( fDiskBusyRatio_Max < tmpNewRecord.getDiskBusyRatio_Max() )
			fDiskBusyRatio_Max = tmpNewRecord.getDiskBusyRatio_Max();

		if ( fDiskBusyRatio_Min > tmpNewRecord.getDiskBusyRatio_Min() )
			fDiskBusyRatio_Min = tmpNewRecord.getDiskBusyRatio_Min();
	}

	public String getStartTime()
	{
		return fStartTime;
	}

	public String getDeviceName()
	{
		return fDeviceName;
	}

	public double getDiskBusyRatio_Sum()
	{
		return fDiskBusyRatio_Sum;
	}

	public float getDiskBusyRatio_Max()
	{
		return fDiskBusyRatio_Max;
	}

	public float getDiskBusyRatio_Min()
	{
		return fDiskBusyRatio_Min;
	}

	public float getDiskBusyRatio_Average()
	{
		// A zero duration from the constructor gives infinity or NaN here instead of an exception.
		return (float)(fDiskBusyRatio_Sum / fWatchMilliSeconds);
	}

	//測定時間を取得
	public double getWatchMilliSeconds() {
		return fWatchMilliSeconds;
	}

	//アイテム数
	public int getItemCount() {
		// Seven own items follow the base header: start time, device name, sum, min, max, duration
		// and status.
		return super.getBaseItemCount() + 7;
	}

}
