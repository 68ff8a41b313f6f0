/*
 * Holds a virtual-memory sample collected over a time window and can fold later samples into it.
 * Free bytes are kept as a sum weighted by watched minutes, with a minimum and a maximum, so
 * getFreeBytes_Average divides the sum by the minutes. merge adds the minutes and sums, widens the
 * min and max, and keeps the larger total size. The seven own items follow the base items in the
 * BSTRX list, and older, shorter lists are filled in with one-minute defaults.
 */
package com.sollerel.ucs.monitor;

import com.sollerel.bridge.common.BSTRX;
import com.sollerel.bridge.common.UTCDate;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class VirtualMemoryMonitorRecord extends AbstractMergeableUCSMonitorRecord {
	public static final int RECTYPECODE = 610;

	private long fMaxBytes;
	private double fFreeBytes_Sum;
	private long fFreeBytes_Min;
	private long fFreeBytes_Max;
	private double fWatchMinutes;
	private String fStartTime;

	public VirtualMemoryMonitorRecord(long maxBytes, long freeBytes, String startTime) {
		super(RECTYPECODE);
		// 開始と終了時刻の差分で求める
		double tmpWatchMilliSeconds = UTCDate.getDifference(startTime, UTCDate.getNowUTCDateStringMill(), Calendar.MILLISECOND);

		// For example, 90000 ms becomes 1.5 minutes.
		this.fWatchMinutes = tmpWatchMilliSeconds / 60000;
		this.fStartTime = startTime;

		this.fMaxBytes = maxBytes;
		// The sum is weighted by time: 2,000,000 free bytes over 1.5 minutes gives 3,000,000, and
		// the average later returns 2,000,000.
		this.fFreeBytes_Sum = freeBytes * this.fWatchMinutes;
		this.fFreeBytes_Min = freeBytes;
		this.fFreeBytes_Max = freeBytes;
	}

	public VirtualMemoryMonitorRecord(BSTRX inBSTRX) {
		this.setEncodeString(inBSTRX);
	}

	// プロパティ
	@Override
	public String getEncodeString() {
		BSTRX tmpBSTRX = new BSTRX(this.getItemCount());
		// 親クラスらエンコードパラメータ作成
		super.getParameter(tmpBSTRX);
		// クラス独自のエンコードパラメータ作成
		tmpBSTRX.getItemList().set(this.getBaseItemCount() + 0, String.valueOf(this.fMaxBytes));
		tmpBSTRX.getItemList().set(this.getBaseItemCount() + 1, String.valueOf(this.fFreeBytes_Sum));
		tmpBSTRX.getItemList().set(this.getBaseItemCount() + 2, String.valueOf(this.fFreeBytes_Min));
		tmpBSTRX.getItemList().set(this.getBaseItemCount() + 3, String.valueOf(this.fFreeBytes_Max));
		tmpBSTRX.getItemList().set(this.getBaseItemCount() + 4, String.valueOf(this.fWatchMinutes));
		tmpBSTRX.getItemList().set(this.getBaseItemCount() + 5, this.fStartTime);
		// The watcher status is an inherited field, written last so that a shorter list lacks it
		// together with the other statistics.
		tmpBSTRX.getItemList().set(this.getBaseItemCount() + 6, String.valueOf(this.fWatcherStatus));
		return tmpBSTRX.getBase64Extension();
	}

	@Override
	public void setEncodeString(BSTRX inBSTRX) {
		// 親クラスへの値セット
		super.setParameter(inBSTRX);
		// クラス独自のエンコードパラメータの所得
		this.fMaxBytes = Long.parseLong(inBSTRX.getItems()[this.getBaseItemCount() + 0]);
		this.fFreeBytes_Sum = Double.parseDouble(inBSTRX.getItems()[this.getBaseItemCount() + 1]);
		// A short list treats the stored sum as a single one-minute sample. Min and max equal the
		// sum, the start is one minute before the record's create date, and the status is unknown.
		if ((inBSTRX.getItems().length) < this.getItemCount()) {
			// データに項目不足がある
			this.fFreeBytes_Min = (long) this.fFreeBytes_Sum;
			this.fFreeBytes_Max = (long) this.fFreeBytes_Sum;
			this.fWatchMinutes = 1;
			Date tmpStartTime = new Date();
			try {
				// 60000 ms, that is one minute, is taken off the create date; a date that cannot
				// be parsed is rethrown as a RuntimeException.
				tmpStartTime.setTime(UTCDate.UTCDateString2Date(this.getRecordCreateDate()).getTime() - 60000);
			} catch (ParseException e) {
				throw new RuntimeException(e);
			}
			this.fStartTime = UTCDate.Date2UTCDateString(tmpStartTime);
			this.fWatcherStatus = WATCHERSTATUS_UNKNOWN;
		} else {
			this.fFreeBytes_Min = Long.parseLong(inBSTRX.getItems()[this.getBaseItemCount() + 2]);
			this.fFreeBytes_Max = Long.parseLong(inBSTRX.getItems()[this.getBaseItemCount() + 3]);
			this.fWatchMinutes = Double.parseDouble(inBSTRX.getItems()[this.getBaseItemCount() + 4]);
			this.fStartTime = inBSTRX.getItems()[this.getBaseItemCount() + 5];
			this.fWatcherStatus = Integer.parseInt(inBSTRX.getItems()[this.getBaseItemCount() + 6]);
		}
	}

	// インタフェースメソッド
	@Override
	public void merge(AbstractMergeableUCSMonitorRecord inNewRecord) {
		// Only another VirtualMemoryMonitorRecord can be merged; any other subtype throws
		// ClassCastException.
		VirtualMemoryMonitorRecord newRecord = (VirtualMemoryMonitorRecord) inNewRecord;

		// 基礎情報を更新
		super.setRecordCreateDate(newRecord.getRecordCreateDate());

		// 統計情報を更新
		this.fWatchMinutes += newRecord.getWatchMinutes();
		this.fFreeBytes_Sum += newRecord.getFreeBytes_Sum();
		this.fFreeBytes_Max = (this.fFreeBytes_Max < newRecord.getFreeBytes_Max()) ? newRecord.getFreeBytes_Max() : this.fFreeBytes_Max;
		this.fFreeBytes_Min = (this.fFreeBytes_Min > newRecord.getFreeBytes_Min()) ? newRecord.getFreeBytes_Min() : this.fFreeBytes_Min;

		// The larger total size of the two records is kept.
		this.fMaxBytes = (this.fMaxBytes < newRecord.getMaxBytes()) ? newRecord.getMaxBytes(): this.fMaxBytes;
	}
	// メソッド
	public long getMaxBytes() {
		return this.fMaxBytes;
	}

	public double getFreeBytes_Sum() {
		return this.fFreeBytes_Sum;
	}

	public long getFreeBytes_Min() {
		return this.fFreeBytes_Min;
	}

	public long getFreeBytes_Max() {
		return this.fFreeBytes_Max;
	}

	// 平均値のゲッター
	public long getFreeBytes_Average() {
		// With zero watch minutes the double division gives NaN or infinity, which the cast turns
		// into 0 or Long.MAX_VALUE.
		return (long) (this.fFreeBytes_Sum / this.fWatchMinutes);
	}

	public double getWatchMinutes() {
		return this.fWatchMinutes;
	}

	public String getStartTime() {
		return this.fStartTime;
	}

	@Override
	public int getItemCount() {
		return this.getBaseItemCount() + 7;
	}
}
