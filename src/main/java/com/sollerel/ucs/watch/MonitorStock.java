/*
 * Holds the monitor records for one resource label and writes them to a monitor file, either when
 * the write interval has passed or at once on a good-to-bad change. stockMonitorRecord judges each
 * record against the error conditions from INIDefineUp, checking the node's conditions first and
 * then the owner's. A record with the same status as the previous one is merged into the last
 * buffered record when their creation dates share the first ten characters; otherwise it is
 * appended. A change to bad saves at once and switches to the short interval until a timed save
 * finds a good record or the configured number of short saves is reached. save() writes the
 * buffer, restarts the timer and empties the list.
 */
package com.sollerel.ucs.watch;

import com.sollerel.bridge.common.UTCDate;
import com.sollerel.ucs.definition.AbstractErrorCondition;
import com.sollerel.ucs.definition.INIDefineUp;
import com.sollerel.ucs.monitor.AbstractMergeableUCSMonitorRecord;
import com.sollerel.ucs.monitor.AbstractUCSMonitorRecord;
import com.sollerel.ucs.monitor.UCSMonitorFile;
import com.sollerel.ucs.resource.LogResource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * UCSの資源監視情報を一時的に保存するクラス。<br>
 * インスタンスを用意し{@link #stockMonitorRecord stockMonitorRecord}を
 * 呼ぶことで監視項目情報を蓄えることができる。
 * Watcherのステータス状態や監視情報出力周期に応じて、
 * ファイルにまとめ上げる動作を行う。
 */
public class MonitorStock {

	private static final Logger log4j = Logger.getLogger("watchd");

	/** 監視レコード出力間隔（秒） */
	private int fWriteMonitorIntervalSeconds = 0;
	/** 監視結果、異常時短間隔出力間隔（秒）*/
	private int fWriteMonitorIntervalSeconds_Short = 0;
	/** 監視結果短間隔実行回数 */
	private int fWriteMonitorShortIntervalOutputNumber = 0;

	/** 監視項目 */
	private String fLabel = "";
	
	/** 現在のレコードを結合しているレコードリスト */
	private List<AbstractMergeableUCSMonitorRecord> stockRecordList;
	
	/** 現在監視しているリソースのレコードアドレス */
	private AbstractMergeableUCSMonitorRecord currentRecord;
	
	/** 現在の間隔秒数 */
	private int currentInterval;
	
	/** 短間隔での出力回数 */
	private int shortIntervalOutputCount;
	
	/** 直前の監視状態 */
	private boolean previousWasGood;
	
	/** 直近のリソース出力時刻 */
	private String previousOutputTime;
	
	/** 現在、監視インターバルが短い状態か */
	private boolean isShortInterval;
		
	private INIDefineUp iniDefine;

	/**
	 * コンストラクタ<br>
	 * @param intervalSeconds ファイル書き出しをする間隔の秒数
	 * @param intervalSeconds_Short 監視結果、異常時短間隔出力間隔（秒）
	 * @param shortIntervalOutputNumber 監視結果短間隔実行回数
	 * @param inLabelName このMonitorStockがどのリソース用かを表す文字列
	 */
	public MonitorStock(int intervalSeconds, int intervalSeconds_Short, int shortIntervalOutputNumber, String inLabelName) {
		fWriteMonitorIntervalSeconds = intervalSeconds;
		fWriteMonitorIntervalSeconds_Short = intervalSeconds_Short;
		fWriteMonitorShortIntervalOutputNumber = shortIntervalOutputNumber;
		fLabel = inLabelName;
		stockRecordList = new ArrayList<AbstractMergeableUCSMonitorRecord>();
		
		currentRecord = null;
		// currentInterval switches between the normal and short write intervals; it always starts
		// on the normal one.
		currentInterval = fWriteMonitorIntervalSeconds;
		shortIntervalOutputCount = 0;
		// Starting as good means that a first record judged bad takes the good-to-bad path and is
		// saved at once.
		previousWasGood = true;
		previousOutputTime = UTCDate.getMinDateString();
		iniDefine = INIDefineUp.getInstance();
		isShortInterval = false;
		
		log4j.debug(LogResource.getMessage("msgWatch020",new String[]{fLabel}));
	}

	/**
	 * 現在stockしているrecordをファイルに保存する。
	 */
	public void save() {
		UCSMonitorFile ucsmonitorfile = new UCSMonitorFile();
		for (AbstractUCSMonitorRecord record : stockRecordList) {
			ucsmonitorfile.addRecord(record);
		}
		
		UCSMonitorFile.SaveResult result = ucsmonitorfile.saveFile();
		log4j.debug(LogResource.getMessage("msgWatch021",new String[]{fLabel, String.valueOf(result.getRecordCount()), result.getSaveFileName()}));
		// A failure to release the lock only logs a warning; the timer is still reset and the
		// buffer is still cleared.
		if (!result.getLockFileReleaseResult()) {
			log4j.warn(LogResource.getMessage("msg992",new String[]{result.getSaveFileName()}));
		}
		// The save time is later compared against record creation dates, not against wall-clock
		// time.
		previousOutputTime = UTCDate.getNowUTCDateStringMill();
		stockRecordList.clear();
	}

	/**
	 * リソース監視結果をstockする。<br>
	 * 閾値の条件やErrorであるかの条件の結果、適したら監視結果に応じたタイミングで保存する。
	 * @param inMonitorRecord 保存させる監視結果情報
	 */
	public void stockMonitorRecord(AbstractMergeableUCSMonitorRecord inMonitorRecord) {
		currentRecord = inMonitorRecord;
		
		// The status has to be set before the comparison below, which reads it.
		setWatcherStatus();
		
		// 直前の状態と同じか判定
		if (previousWasGood == currentRecord.isWatcherStatusGood()) {
			if (stockRecordList.size() == 0) {
				stockRecordList.add(currentRecord);
			} else {
				AbstractMergeableUCSMonitorRecord latestRecord = stockRecordList.get(stockRecordList.size() - 1);
				// Records merge only when their creation date strings share the first ten
				// characters; strings shorter than ten characters would throw here.
				if (latestRecord.getRecordCreateDate().substring(0,10).equals(currentRecord.getRecordCreateDate().substring(0,10))) {
					latestRecord.merge(currentRecord);
				} else {
					stockRecordList.add(currentRecord);
				}
			}
		} else {
			// Bad to good: the record is appended and the recovery is logged, but nothing is saved
			// yet. The timer check below then restores the normal interval when it saves.
			if (currentRecord.isWatcherStatusGood()) {
				stockRecordList.add(currentRecord);
				log4j.warn(LogResource.getMessage("msgWatch024",new String[]{fLabel}));
			} else {
				// Good to bad: the record is saved at once, the short interval starts with its
				// counter reset, and the method returns early. previousWasGood is set here because
				// the early return skips the assignment at the end.
				stockRecordList.add(currentRecord);
				save();
				currentInterval = fWriteMonitorIntervalSeconds_Short;
				previousWasGood = false;
				isShortInterval = true;
				shortIntervalOutputCount = 0;
				log4j.warn(LogResource.getMessage("msgWatch023",new String[]{fLabel, String.valueOf(fWriteMonitorIntervalSeconds_Short)}));
				return;
			}
		}
		
		// The elapsed seconds run from the last save to this record's creation; with an interval
		// of 300, a record 299 s after the save is only buffered, while one 300 s after it
		// triggers a save.
		if (UTCDate.getDifference(previousOutputTime, currentRecord.getRecordCreateDate(), Calendar.SECOND) >= currentInterval ) {
			save();
			
			// Short mode ends at the first timed save that finds a good record, or after
			// fWriteMonitorShortIntervalOutputNumber timed saves while still bad. With a value of
			// 3, the third bad save restores the normal interval.
			if (isShortInterval) {
				if (currentRecord.isWatcherStatusGood()) {
					currentInterval = fWriteMonitorIntervalSeconds;
					isShortInterval = false;
					log4j.debug(LogResource.getMessage("msgWatch026",new String[]{fLabel, String.valueOf(fWriteMonitorIntervalSeconds)}));
				} else {
					shortIntervalOutputCount++;
					log4j.debug(LogResource.getMessage("msgWatch025",new String[]{fLabel, String.valueOf(fWriteMonitorIntervalSeconds_Short), 
							String.valueOf(shortIntervalOutputCount),String.valueOf(fWriteMonitorShortIntervalOutputNumber)}));
					// A configured count of 0 or less ends short mode at the first timed save.
					if (shortIntervalOutputCount >= fWriteMonitorShortIntervalOutputNumber) {
						currentInterval = fWriteMonitorIntervalSeconds;
						isShortInterval = false;
						log4j.debug(LogResource.getMessage("msgWatch022",new String[]{fLabel, String.valueOf(fWriteMonitorIntervalSeconds_Short),String.valueOf(fWriteMonitorIntervalSeconds)}));
					}
				}
			}
		}
		previousWasGood = currentRecord.isWatcherStatusGood();
		
	}

	/**
	 * 情報をstockするとき、保存したいrecordのWatcherStatusを設定する。
	 */
	private void setWatcherStatus() {
		AbstractErrorCondition ec = getValidErrorCondition();
		if (ec == null) {
			// When no condition applies, the record is treated as good.
			currentRecord.setWatcherStatus(true);
		} else {
			currentRecord.setWatcherStatus(ec.checkIsGood(currentRecord));
		}
	}
	
	/**
	 * ini definition ファイルより、適用すべきErrorConditionを取得する。
	 * @return 適用すべきErrorCondition(なければnullを返す)
	 */
	private AbstractErrorCondition getValidErrorCondition() {
		AbstractErrorCondition tmpResult = null;
		// The node's conditions take priority; the owner's are consulted only when none of the
		// node's apply.
		tmpResult = getValidErrorCondition(iniDefine.getErrorConditions_Node(currentRecord));

		if (tmpResult != null) {
			return tmpResult;
		}

		return getValidErrorCondition(iniDefine.getErrorConditions_Owner(currentRecord));
	}

	/**
	 * ini definition ファイルより、適用すべきErrorConditionの取得補助を行う。
	 * @param inErrorConditions  取得対象となるErrorConditionの配列
	 * @return 適用すべきErrorCondition(なければnullを返す)
	 */
	private AbstractErrorCondition getValidErrorCondition(AbstractErrorCondition[] inErrorConditions) {

		// Array order decides: the first condition whose time window and apply test both pass is
		// used. An empty array yields null.
		for ( AbstractErrorCondition ec: inErrorConditions) {
			if ( ec.checkTime(currentRecord.getRecordCreateDate()) && ec.checkApply(currentRecord)) {
							return ec;
			}
		}
		return null;
	}

}
