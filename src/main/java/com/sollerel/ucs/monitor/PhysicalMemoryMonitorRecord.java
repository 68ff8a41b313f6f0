/*
 * Accumulates physical memory samples as a time-weighted running total so records can be merged
 * and averaged later. The constructor turns the minutes elapsed since the start time into a weight
 * and stores free bytes times that weight; merge adds weights and totals and widens the min and
 * max; getFreeBytes_Average divides total by weight. Encoding writes seven own items after the
 * base items, and decoding accepts a shorter item array by filling defaults.
 */
package com.sollerel.ucs.monitor;

import com.sollerel.bridge.common.BSTRX;
import com.sollerel.bridge.common.UTCDate;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class PhysicalMemoryMonitorRecord extends AbstractMergeableUCSMonitorRecord{

	/**
	 * 物理メモリ監視用レコードタイプ
	 */
	public static final int RECTYPECODE = 600;
	
	/**
	 * 最大物理メモリサイズ << BSTRX[0]
	 */
	private long fMaxBytes;
	
	/**
	 * 空き物理メモリ 合計値 << BSTRX[1]
	 * ※空きサイズ × 監視分数を加算し、平均値を出すときは監視分数で除算する
	 */
	private double fFreeBytes_Sum;
	
	/**
	 * 空き物理メモリ 最小値 << BSTRX[2]
	 */
	private long fFreeBytes_Min;
	
	/**
	 * 空き物理メモリ 最大値 << BSTRX[3]
	 */
	private long fFreeBytes_Max;
	
	/**
	 * 監視分数 << BSTRX[4]
	 * ※存在しないときはデフォルト値は１とする
	 */
	private double fWatchMinutes;
	
	/**
	 * スタート時刻 (マージの起点となる) << BSTRX[5]
	 */
	private String fStartTime; 
	
	/**
	 * 物理メモリ監視用レコード
	 * @param maxBytes 最大物理メモリサイズ
	 * @param freeBytes 空きメモリ
	 * @param startTime スタート時刻
	 */
	public PhysicalMemoryMonitorRecord(long maxBytes, long freeBytes, String startTime) {
		super(RECTYPECODE);
		
		//現在までの経過時間をミリ秒で求める
		double tmpWatchMilliSeconds =  UTCDate.getDifference(startTime, UTCDate.getNowUTCDateStringMill(), Calendar.MILLISECOND);
		
		// Elapsed milliseconds become fractional minutes: a start 90 seconds ago gives 90000 /
		// 60000 = 1.5.
		this.fWatchMinutes = tmpWatchMilliSeconds / (60 * 1000);
		this.fStartTime = startTime;
		this.fMaxBytes = maxBytes;
		// With 2,000,000 free bytes over 1.5 minutes the total is 3,000,000, and the average later
		// divides back to 2,000,000.
		this.fFreeBytes_Sum = freeBytes * this.fWatchMinutes;  //現在までの経過時間で平均を出すことで補正をする
		this.fFreeBytes_Min = freeBytes;
		this.fFreeBytes_Max = freeBytes;
	}
	
	/**
	 * 物理メモリ監視用レコード
	 * @param inBSTRX BSTRX
	 */
	public PhysicalMemoryMonitorRecord(BSTRX inBSTRX) {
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
		
		tmpBSTRX.getItemList().set(this.getBaseItemCount() + 0, String.valueOf(this.fMaxBytes));
		tmpBSTRX.getItemList().set(this.getBaseItemCount() + 1, String.valueOf(this.fFreeBytes_Sum));
		tmpBSTRX.getItemList().set(this.getBaseItemCount() + 2, String.valueOf(this.fFreeBytes_Min));
		tmpBSTRX.getItemList().set(this.getBaseItemCount() + 3, String.valueOf(this.fFreeBytes_Max));
		tmpBSTRX.getItemList().set(this.getBaseItemCount() + 4, String.valueOf(this.fWatchMinutes));
		tmpBSTRX.getItemList().set(this.getBaseItemCount() + 5, this.fStartTime);
		tmpBSTRX.getItemList().set(this.getBaseItemCount() + 6, String.valueOf(this.fWatcherStatus));
		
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
		
		this.fMaxBytes		= Long.parseLong(inBSTRX.getItems()[this.getBaseItemCount() + 0]);
		this.fFreeBytes_Sum = Double.parseDouble(inBSTRX.getItems()[this.getBaseItemCount() + 1]);
		
		// An item array shorter than getItemCount() is read as the shorter form that ends after
		// the total; the defaults below treat it as a one-minute sample so the average equals the
		// stored total.
		if(inBSTRX.getItems().length < this.getItemCount()) {
			//レコード無いときのデフォルト設定(最小・最高を自身の値とし、watch分数・開始時刻を作成する）
			this.fFreeBytes_Min		= (long) this.fFreeBytes_Sum;
			this.fFreeBytes_Max		= (long) this.fFreeBytes_Sum;
			this.fWatchMinutes				= 1;
			
			//開始時刻をデフォルト設定（レコード記録日時の1分前とする）
			Date tmpStartTime = new Date();
			try {
				// Relies on super.setParameter having already set the record creation date; the
				// start time is placed one minute before it to agree with the one-minute weight,
				// and a parse failure is rethrown unchecked.
				tmpStartTime.setTime(UTCDate.UTCDateString2Date(super.getRecordCreateDate()).getTime() - (60 * 1000));
			} catch (ParseException e) {
				//想定外エラーなのでそのままエラーとする
				throw new RuntimeException(e);
			}
			this.fStartTime = UTCDate.Date2UTCDateString(tmpStartTime);
			this.fWatcherStatus		= WATCHERSTATUS_UNKNOWN;
			
		} else {
			//各データを読み出す
			this.fFreeBytes_Min		= Long.parseLong(inBSTRX.getItems()[this.getBaseItemCount() + 2]);
			this.fFreeBytes_Max		= Long.parseLong(inBSTRX.getItems()[this.getBaseItemCount() + 3]);
			
			this.fWatchMinutes				= Double.parseDouble(inBSTRX.getItems()[this.getBaseItemCount() + 4]);
			this.fStartTime					= inBSTRX.getItems()[this.getBaseItemCount() + 5];	
			
			this.fWatcherStatus				= Integer.parseInt(inBSTRX.getItems()[this.getBaseItemCount() + 6]);
		}
	}

	/**
	 * { @inheritDoc }
	 */
	@Override
	public void merge(AbstractMergeableUCSMonitorRecord inNewRecord) {
		//新しい値を持つレコード
		PhysicalMemoryMonitorRecord newRecord = (PhysicalMemoryMonitorRecord)inNewRecord;
		
		//マージした日付をセット
		super.setRecordCreateDate(newRecord.getRecordCreateDate());
		
		//監視分数を加算する
		 this.fWatchMinutes += newRecord.getWatchMinutes(); 
		
		//空きメモリを加算する
		this.fFreeBytes_Sum += newRecord.getFreeBytes_Sum();
		
		//最大/最小 比較
		if(this.fFreeBytes_Max < newRecord.getFreeBytes_Max()) this.fFreeBytes_Max = newRecord.getFreeBytes_Max();
		// Because totals are stored already multiplied by minutes, adding totals and minutes
		// yields a weighted average: 10 minutes at 1000 (total 10000) merged with 5 minutes at
		// 4000 (total 20000) gives 30000 / 15 = 2000. The start time is left as that of this
		// record while the creation date moves to the newer one, and a record of another type
		// fails the cast.
		if(this.fFreeBytes_Min > newRecord.getFreeBytes_Min()) this.fFreeBytes_Min = newRecord.getFreeBytes_Min();
		//物理メモリは最も大きい値を使用する
		if(this.fMaxBytes < newRecord.getMaxBytes()) this.fMaxBytes = newRecord.getMaxBytes();
		
	}

	/**
	 * 最大物理メモリサイズを取得する
	 * @return maxBytes 最大物理メモリサイズ
	 */
	public long getMaxBytes() {
		return this.fMaxBytes;
	}

	/**
	 * 空き物理メモリ 合計値を取得する
	 * @return 空き物理メモリ 合計値
	 */
	public double getFreeBytes_Sum() {
		return this.fFreeBytes_Sum;
	}

	/**
	 * 空き物理メモリ 最小値を取得する
	 * @return 空き物理メモリ 最小値
	 */
	public long getFreeBytes_Min() {
		return this.fFreeBytes_Min;
	}

	/**
	 * 空き物理メモリ 最大値を取得する
	 * @return 空き物理メモリ 最大値
	 */
	public long getFreeBytes_Max() {
		return this.fFreeBytes_Max;
	}
	
	/**
	 * 合計値から平均値を戻す
	 * @return 空き物理メモリ 平均値
	 */
	public long getFreeBytes_Average() {
		// A watch time of zero makes the division NaN or infinite, which the cast turns into 0 or
		// Long.MAX_VALUE.
		return (long)(this.fFreeBytes_Sum / this.fWatchMinutes);
	}

	/**
	 * 監視分数を取得する
	 * @return 監視分数
	 */
	public double getWatchMinutes() {
		return this.fWatchMinutes;
	}

	/**
	 * 開始時刻を取得する
	 * @return startTime 開始時刻
	 */
	public String getStartTime() {
		return this.fStartTime;
	}

	/**
	 * 全アイテムの数を取得する
	 * @return アイテムの数
	 */
	@Override
	public int getItemCount() {
		// The seven own items also serve as the threshold in setEncodeString for telling the full
		// form from the shorter one.
		return super.getBaseItemCount() + 7;  //親クラスのBSTRXの数 + 自分のBSTRXの数
	}
	
	
}
