package com.sollerel.ucs.monitor;

import com.sollerel.bridge.common.BSTRX;

/**
 * Aggregates repeated disk measurements for one file system. It keeps running sums and a
 * measurement count so averages can be derived, plus the min and max of capacity and free space.
 */
public class DiskSpaceMonitorRecord extends AbstractMergeableUCSMonitorRecord{
	/**
	 * ファイル システム登録コード
	 */
	public static final int RECTYPECODE = 400;
	
	/**
	 * ファイル システム名 << BSTRX[0]
	 */
	private String fFileSystemName;
	
	/**
	 * ボリュームラベル << BSTRX[1]
	 */
	private String fVolumeLabel;
	
	/**
	 * ディスクの全サイズ (BSTRX[2]) 合計結果
	 */
	private long fCapability_Sum;
	
	/**
	 * 未使用領域のサイズ (BSTRX[3]) 合計結果
	 */
	private long fSpace_Sum;
	
	/**
	 * ディスクの全サイズ (BSTRX[4]) 最小値
	 */
	private long fCapability_Min;
	
	/**
	 * ディスクの全サイズ (BSTRX[5]) 最大値
	 */
	private long fCapability_Max;
	
	/**
	 * 未使用領域のサイズ (BSTRX[6]) 最小値
	 */
	private long fSpace_Min;
	
	/**
	 * 未使用領域のサイズ (BSTRX[7]) 最大値
	 */
	private long fSpace_Max;
	
	/**
	 * 測定回数 (BSTRX[8])
	 */
	private int fWatchCount;
	
	
	/**
	 * コンストラクタ
	 * @param inFileSystemName ファイル システム名
	 * @param inVolumeLabel ボリュームラベル
	 * @param maxVolume ディスクの全サイズ
	 * @param freeVolume 未使用領域のサイズ
	 */
	public DiskSpaceMonitorRecord(String inFileSystemName, String inVolumeLabel, long maxVolume, long freeVolume) {
		super(RECTYPECODE);
		
		fFileSystemName = inFileSystemName;
		fVolumeLabel = inVolumeLabel;
		
		fCapability_Sum = maxVolume;
		fCapability_Min = maxVolume;
		fCapability_Max = maxVolume;
		
		fSpace_Sum = freeVolume;
		fSpace_Min = freeVolume;
		fSpace_Max = freeVolume;
		
		// A fresh record counts as one measurement, so the sums equal the single values and the
		// averages divide by 1.
		fWatchCount = 1;
	}

	/**
	 * コンストラクタ
	 * @param inBSTRX BSTRX
	 */
	public DiskSpaceMonitorRecord(BSTRX inBSTRX) {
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
		
		// Items follow the parent's items. These offsets must match setEncodeString exactly, and
		// getItemCount must cover the highest offset (+9).
		tmpBSTRX.getItemList().set(this.getBaseItemCount()	+ 0, this.fFileSystemName);
		tmpBSTRX.getItemList().set(this.getBaseItemCount()	+ 1, this.fVolumeLabel);
		tmpBSTRX.getItemList().set(this.getBaseItemCount()	+ 2, String.valueOf(this.fCapability_Sum));
		tmpBSTRX.getItemList().set(this.getBaseItemCount()	+ 3, String.valueOf(this.fSpace_Sum));
		tmpBSTRX.getItemList().set(this.getBaseItemCount()	+ 4, String.valueOf(this.fCapability_Min));
		tmpBSTRX.getItemList().set(this.getBaseItemCount()	+ 5, String.valueOf(this.fCapability_Max));
		tmpBSTRX.getItemList().set(this.getBaseItemCount()	+ 6, String.valueOf(this.fSpace_Min));
		tmpBSTRX.getItemList().set(this.getBaseItemCount()	+ 7, String.valueOf(this.fSpace_Max));
		tmpBSTRX.getItemList().set(this.getBaseItemCount()	+ 8, String.valueOf(this.fWatchCount));
		tmpBSTRX.getItemList().set(this.getBaseItemCount()	+ 9, String.valueOf(this.fWatcherStatus));
		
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
		
		this.fFileSystemName	= inBSTRX.getItems()[this.getBaseItemCount() + 0];
		this.fVolumeLabel		= inBSTRX.getItems()[this.getBaseItemCount() + 1];
		this.fCapability_Sum	= Long.parseLong(inBSTRX.getItems()[this.getBaseItemCount() + 2]);
		this.fSpace_Sum			= Long.parseLong(inBSTRX.getItems()[this.getBaseItemCount() + 3]);
		
		// Older encodings carry only the first four fields. In that case min and max fall back to
		// the sums, the count to 1 and the status to 900, so a decoded short record behaves like a
		// fresh one.
		if(inBSTRX.getItems().length < this.getItemCount()){
			this.fCapability_Min		= this.fCapability_Sum;
			this.fCapability_Max		= this.fCapability_Sum;
			this.fSpace_Min				= this.fSpace_Sum;
			this.fSpace_Max				= this.fSpace_Sum;
			this.fWatchCount				= 1;
			this.fWatcherStatus		= WATCHERSTATUS_UNKNOWN;
		} else {
			// Each item is parsed without a guard; a non-numeric item throws
			// NumberFormatException.
			this.fCapability_Min		= Long.parseLong(inBSTRX.getItems()[this.getBaseItemCount() + 4]);
			this.fCapability_Max		= Long.parseLong(inBSTRX.getItems()[this.getBaseItemCount() + 5]);
			this.fSpace_Min					= Long.parseLong(inBSTRX.getItems()[this.getBaseItemCount() + 6]);
			this.fSpace_Max					= Long.parseLong(inBSTRX.getItems()[this.getBaseItemCount() + 7]);
			
			this.fWatchCount				= Integer.parseInt(inBSTRX.getItems()[this.getBaseItemCount() + 8]);
			
			this.fWatcherStatus				= Integer.parseInt(inBSTRX.getItems()[this.getBaseItemCount() + 9]);
		}
		
	}

	/**
	 * { @inheritDoc }
	 */
	@Override
	public void merge(AbstractMergeableUCSMonitorRecord inNewRecord) {
		//新しい値を持つレコード
		DiskSpaceMonitorRecord newRecord = (DiskSpaceMonitorRecord)inNewRecord;
		
		//マージした日付をセット
		super.setRecordCreateDate(newRecord.getRecordCreateDate());
		
		//測定回数を増やす
		this.fWatchCount += newRecord.getWatchCount();
		
		//ディスクの全サイズを加算する
		this.fCapability_Sum += newRecord.getCapability_Sum();
		//未使用領域のサイズ を加算する
		this.fSpace_Sum += newRecord.getSpace_Sum();
		
		//最大/最小 比較
		if(this.fCapability_Max < newRecord.getCapability_Max()) this.fCapability_Max = newRecord.getCapability_Max();
		// Each bound keeps the extreme of both records, so merge order does not change min or max.
		// The cast above throws ClassCastException for any other record type.
		if(this.fCapability_Min > newRecord.getCapability_Min()) this.fCapability_Min = newRecord.getCapability_Min();
		if(this.fSpace_Max < newRecord.getSpace_Max()) this.fSpace_Max = newRecord.getSpace_Max();
		if(this.fSpace_Min > newRecord.getSpace_Min()) this.fSpace_Min = newRecord.getSpace_Min();
	}
	
	/**
	 * ファイル システム名を取得する << BSTRX[0]
	 * @return fileSystemName ファイル システム名
	 */
	public String getFileSystemName() {
		return this.fFileSystemName;
	}

	/**
	 * ボリュームラベルを取得する << BSTRX[1]
	 * @return volumeLabel ボリュームラベル
	 */
	public String getVolumeLabel() {
		return this.fVolumeLabel;
	}

	/**
	 * ディスクの全サイズ (BSTRX[2])　合計値
	 * @return capability_Sum ディスクの全サイズ
	 */
	public long getCapability_Sum() {
		return this.fCapability_Sum;
	}
	
	/**
	 * ディスクの全サイズ　(バイト単位) (BSTRX[4])　最小値
	 * @return capability_Min ディスクの全サイズ (バイト単位)
	 */
	public long getCapability_Min() {
		return this.fCapability_Min;
	}
	
	/**
	 * ディスクの全サイズ (バイト単位) (BSTRX[5])　最大値
	 * @return capability_Max ディスクの全サイズ (バイト単位)
	 */
	public long getCapability_Max() {
		return this.fCapability_Max;
	}
	
	/**
	 * ディスクの全サイズ (バイト単位) 合計値から　平均値を計算し戻します
	 * @return capability_Average ディスクの全サイズ (バイト単位) 平均値
	 */
	public long getCapability_Average() {
		// Integer division truncates: a capacity sum of 201 over 2 measurements gives 100. A
		// decoded count of 0 throws ArithmeticException.
		return this.fCapability_Sum / this.fWatchCount;
	}

	/**
	 * 未使用領域のサイズ (バイト単位)　(BSTRX[3])　合計値
	 * @return space_Sum 未使用領域のサイズ (バイト単位)
	 */
	public long getSpace_Sum() {
		return fSpace_Sum;
	}

	/**
	 * 未使用領域のサイズ (バイト単位)　(BSTRX[6])　最小値
	 * @return space_Min 未使用領域のサイズ (バイト単位)
	 */
	public long getSpace_Min() {
		return this.fSpace_Min;
	}
	
	/**
	 * 未使用領域のサイズ (バイト単位)　(BSTRX[7])　最大値
	 * @return space_Max 未使用領域のサイズ (バイト単位)
	 */
	public long getSpace_Max() {
		return this.fSpace_Max;
	}
	
	/**
	 * 未使用領域のサイズ (バイト単位)　合計値から　平均値を計算し戻します
	 * @return space_Average 未使用領域のサイズ (バイト単位) 平均値
	 */
	public long getSpace_Average() {
		// Same truncation: free-space values 40 and 55 sum to 95, which over a count of 2 gives
		// 47.
		return this.fSpace_Sum / this.fWatchCount;
	}
	
	/**
	 * 測定回数 (BSTRX[8])
	 * @return watchCount 測定回数
	 */
	public int getWatchCount() {
		return fWatchCount;
	}

	/**
	 * 全アイテムの数を取得する
	 * @return アイテムの数
	 */
	@Override
	public int getItemCount() {
		// Ten own items at offsets 0 to 9. setEncodeString also uses this count to detect the
		// shorter older layout.
		return super.getBaseItemCount() + 10;  //親クラスのBSTRXの数 + 自分のBSTRXの数
	}
	
}
