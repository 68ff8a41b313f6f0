/*
 * Each cycle reloads the memory settings, runs the configured memory command and parses its
 * output, then stocks a physical and a virtual memory record through the parent's stock. watch()
 * calls getMemoryStatus(), which chooses watchPhysical and watchVirtual from the settings and
 * reports success only when both finish without an exception. previousWatchTime is written in a
 * finally block at the end of each attempt, and the next attempt's records carry it as their time.
 * lastSettingMode, lastUseMode and nothingSwap carry state between cycles so that mode changes and
 * the no-swap message are logged only when something changes.
 */
package com.sollerel.ucs.watch;

import com.sollerel.bridge.common.ProcessCall;
import com.sollerel.bridge.common.UTCDate;
import com.sollerel.bridge.common.UserException;
import com.sollerel.ucs.monitor.PhysicalMemoryMonitorRecord;
import com.sollerel.ucs.monitor.VirtualMemoryMonitorRecord;
import com.sollerel.ucs.resource.LogResource;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * メモリ監視機能。
 */
public class MemoryWatchThread extends AbstractUCSMonitorStockThread {

	private static final Logger log4j = Logger.getLogger("watchd");

	/** サイクル設定情報 */
	private INIMemoryWatch iniMemory;
	
	/** 前回watch時間 */
	private String previousWatchTime;
		
	/** 前回実行時の設定モード */
	private int lastSettingMode = -1;
	/** 前回実行時の使用モード */
	private int lastUseMode = -1;

	/** スワップなしログ出力済みフラグ */
	private boolean nothingSwap = false;

	/**
	 * コンストラクタ。<br>
	 * スレッドの名称を「MemoryWatch」に設定する。<br>
	 * 前回の監視時刻を、ini設定ファイルの「閾値チェックインターバル秒」分前に設定する。<br>
	 * スレッドの待ち時間をini設定ファイルの「閾値チェックインターバル秒」に設定する。
	 * @param intervalSeconds 待ち時間（秒）
	 * @param intervalSeconds_Error 監視に失敗した際の待ち時間（秒）
	 * @param errorThreshold 監視失敗回数の閾値
	 * @param reportRecovery 復旧報告の有無
	 */
	public MemoryWatchThread(int intervalSeconds, int intervalSeconds_Error, int errorThreshold, boolean reportRecovery) {
		super(intervalSeconds, intervalSeconds_Error, errorThreshold, reportRecovery);
		super.setName("MemoryWatch");
		iniMemory = INIMemoryWatch.getInstance();
		// One interval before now, in milliseconds; an interval of 60 seconds gives a time 60,000
		// ms ago, so the first records carry a time one interval before start.
		long tmpStartTime = new Date().getTime()- (iniMemory.getMonitorIntervalSeconds()*1000);
		previousWatchTime = UTCDate.Date2UTCDateString(new Date(tmpStartTime));
		// The parent received intervalSeconds in super(); after that the watch interval is set
		// from the ini value here.
		super.setWatchIntervalSeconds(iniMemory.getMonitorIntervalSeconds());
	}

	/**
	 * メモリ使用状況を監視する。
	 */
	@Override
	public void watch() {
		try {
			// デフォルト設定ファイルの再読み込み
			if (iniMemory.reload()) {
				log4j.info(LogResource.getMessage("msg2000", new String[]{"UCSMemoryWatch.ini"}));
			}
			getMemoryStatus();
		} catch (Throwable e) {
			// Any Throwable, including Errors, that escapes the reload or getMemoryStatus stops
			// the whole ucswatchd service, not just this thread, and clears the running flag.
			log4j.error(LogResource.getMessage("msg999", new String[]{UserException.getExceptionMessage(e)}));
			ProcessCall.executeCommand(new String[]{"service","ucswatchd","stop"});
			setRunning(false);
		}
	}

	/**
	 * メモリ使用率監視開始時ログを出力
	 */
	@Override
	public void writeStartLog() {
		log4j.info(LogResource.getMessage("msgWatch601", new String[]{}));
	}

	/**
	 * メモリ使用率監視停止時ログを出力
	 */
	@Override
	public void writeStopLog() {
		log4j.info(LogResource.getMessage("msgWatch602", new String[]{}));
	}

	/**
	 * 物理メモリ、仮想メモリのどちらも監視しない場合、監視を中止する。
	 * @return 監視が行われる場合はfalse、監視を中断する場合はtrue
	 */
	@Override
	protected boolean checkSuspend() {
		// Both kinds of watching must be off to suspend; either one enabled keeps the thread
		// watching.
		if (!iniMemory.isWatchPhysical() && !iniMemory.isWatchVirtual()) {
			return true;
		}
		return false;
	}

	/**
	 * メッセージ引数にスレッド名を追加し出力。
	 */
	@Override
	protected void writeLogAtSuspend() {
		log4j.warn(LogResource.getMessage("msgWatch604", new String[]{getName()}));
	}

/**
 * メモリ使用状況の取得を行う。
 * @throws Exception
 */
protected void getMemoryStatus() throws Exception {

	// 監視中断時処理
	if (isSuspend()) {
		// A suspended cycle returns before the try, so previousWatchTime is not refreshed and
		// watchComplete is not called.
		return;
	}
		
	List<String> result = null;
	// Trimming matters: a leading space would make split("\\s+") return an empty first token that
	// would be run as the program name.
	String command = iniMemory.getWatchCommand().trim();
	try {
	
		// Arguments are split on runs of whitespace, so no single argument can contain a space.
		result = ProcessCall.executeCommand_wait4Result(command.split("\\s+"));
		
		MemInfoResult tmpResult = new MemInfoResult(result);

		// 物理メモリおよび仮想メモリ監視の有無判断
		if (iniMemory.isWatchPhysical()) {
			watchPhysical(tmpResult);
		} else {
			// Setting both modes back to -1 makes the first-time mode messages log again once
			// physical watching is re-enabled.
			lastSettingMode = -1;
			lastUseMode = -1;
		}
		
		if (iniMemory.isWatchVirtual()) {
			watchVirtual(tmpResult);			
		} else {
			// Clearing the flag lets the no-swap message log again once virtual watching is
			// re-enabled.
			nothingSwap = false;
		}

		refreshStockMap();

		// 監視成功時処理
		watchComplete();

		
	} catch (Exception e) {		
		// Parse failures from either watcher land here too; if watchPhysical already stocked its
		// record before watchVirtual threw, that record stays stocked. result is still null when
		// the command itself failed.
		reportCommandError(command, result);
		return;
	} finally {
		// The finally block runs on success and also after the catch's return, so the next cycle's
		// records are stamped with this attempt's end time.
		previousWatchTime = UTCDate.getNowUTCDateStringMill();
	}
}

/**
 * 物理メモリ監視を行う。
 * @param inMemInfo	メモリ情報コマンド実行結果構造体
 * @throws InvalidResultException メモリ情報の取得に失敗した場合
 */
private void watchPhysical(MemInfoResult inMemInfo) throws InvalidResultException {

	long tmpTotal = 0;
	long tmpFree = 0;

	int tmpSettingMode = iniMemory.getMode();
	
	// The mode read from the ini is handed to the parsed result, which returns the mode actually
	// used for the free-size calculation.
	int tmpUseMode = inMemInfo.getUseMode(tmpSettingMode);

	tmpTotal = inMemInfo.getPhysicalMemoryTotalSize();

	if (tmpUseMode == INIMemoryWatch.MODE_0) {
		tmpFree = inMemInfo.getPhysicalMemoryFreeSizeByMode0();
	} else if (tmpUseMode == INIMemoryWatch.MODE_1) {
		tmpFree = inMemInfo.getPhysicalMemoryFreeSizeByMode1();
	} else if (tmpUseMode == INIMemoryWatch.MODE_2) {
		tmpFree = inMemInfo.getPhysicalMemoryFreeSizeByMode2();
	} else if (tmpUseMode == INIMemoryWatch.MODE_3) {
		tmpFree = inMemInfo.getPhysicalMemoryFreeSizeByMode3();
	} else {
		// An unrecognised use mode stocks nothing, leaves the last modes untouched and raises no
		// error, so watchComplete still runs for the cycle.
		return;
	}


	// 初回および設定モード変更時にログ出力
	if (lastSettingMode == -1) {
		// A value of -1 means the first stocked cycle, or that physical watching was just
		// re-enabled; after that a message is logged only on a change, giving both the old and the
		// new mode.
		log4j.info(LogResource.getMessage("msgWatch605", new String[]{INIMemoryWatch.getSettingModeString(tmpSettingMode)}));
	} else {
		if (lastSettingMode != tmpSettingMode ) {
			log4j.info(LogResource.getMessage("msgWatch606", new String[]{INIMemoryWatch.getSettingModeString(lastSettingMode),INIMemoryWatch.getSettingModeString(tmpSettingMode)}));
		}
	}

	// 初回および使用モード変更時にログ出力
	if (lastUseMode == -1) {
		log4j.info(LogResource.getMessage("msgWatch607", new String[]{INIMemoryWatch.getSettingModeString(tmpUseMode)}));
	} else {
		if (lastUseMode != tmpUseMode ) {
			log4j.info(LogResource.getMessage("msgWatch608", new String[]{INIMemoryWatch.getSettingModeString(lastUseMode),INIMemoryWatch.getSettingModeString(tmpUseMode)}));
		}
	}


	/* 取得結果の単位はKB（1024）なので、byteに変換する必要がある。 */
	PhysicalMemoryMonitorRecord pmmr = new PhysicalMemoryMonitorRecord(tmpTotal*1024, tmpFree*1024, previousWatchTime);
	
	// The record holds bytes; for example 8,000,000 KB becomes 8,192,000,000. The write-interval
	// settings are read on every cycle, so a reloaded ini takes effect here.
	stockRecord("Memory[Physical]", pmmr, iniMemory.getWriteMonitorIntervalSeconds(),iniMemory.getWriteMonitorIntervalSeconds_Short(),iniMemory.getWriteMonitorShortIntervalOutputNumber());
	
	// Modes are saved only after a record is stocked, so change messages compare against the last
	// cycle that was actually recorded.
	lastSettingMode = tmpSettingMode;
	lastUseMode = tmpUseMode;
}

/**
 * 仮想メモリ監視を行う。
 * @param inMemInfo	メモリ情報コマンド実行結果構造体
 * @throws InvalidResultException 仮想メモリ情報が利用できない場合
 */
private void watchVirtual(MemInfoResult inMemInfo) throws InvalidResultException {

	long tmpTotal = 0;
	long tmpFree = 0;

	tmpTotal = inMemInfo.getVirtualMemoryTotalSize();

	// When virtual information is unavailable, the method throws, and getMemoryStatus reports that
	// as a command error.
	if (inMemInfo.isAvailableVirtual()) {

		tmpFree = inMemInfo.getVirtualMemoryFreeSize();

		/* ExistSwapMemoryがTrue（スワップ有り）の場合のみ記録 */
		if (inMemInfo.existSwapMemory()) {
			/* 取得結果の単位はKB（1024）なので、byteに変換する必要がある。 */
			VirtualMemoryMonitorRecord vmmr = new VirtualMemoryMonitorRecord(tmpTotal*1024, tmpFree*1024, previousWatchTime);
			stockRecord("Memory[Virtual]", vmmr, iniMemory.getWriteMonitorIntervalSeconds(),iniMemory.getWriteMonitorIntervalSeconds_Short(),iniMemory.getWriteMonitorShortIntervalOutputNumber());
			nothingSwap = false;		
		} else {
			// While there is no swap, msgWatch609 is logged once, on the first such cycle; a cycle
			// with swap clears the flag again.
			if (nothingSwap == false) {
				nothingSwap = true;
				log4j.info(LogResource.getMessage("msgWatch609", new String[]{}));
			}
		}

	} else {
		throw new InvalidResultException();
	}
}

}
