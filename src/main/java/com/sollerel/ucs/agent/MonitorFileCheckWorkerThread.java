/*
 * Drains a queue of per-owner monitor-file jobs and delivers each owner's queued monitor files
 * through MonitorSender. watch runs at most once per configured worker interval and hands each
 * dequeued job to execQueue, which stores it in m_QueueInstance for every helper to read. For a
 * job, files left in the temp folder are first returned to the queue folder, the queue is listed
 * in name order and checked for send delay, and then each file is locked and moved to temp, sent,
 * and finally moved to trash, renamed back into the queue, or left for a retry. An unrecoverable
 * result stops the ucswatchd and ucsagentd services.
 */
package com.sollerel.ucs.agent;

import com.sollerel.bridge.common.FileUtility;
import com.sollerel.bridge.common.ListFilesNullResultException;
import com.sollerel.bridge.common.ProcessCall;
import com.sollerel.bridge.common.UTCDate;
import com.sollerel.bridge.common.UserException;
import com.sollerel.ucs.common.LockFile;
import com.sollerel.ucs.monitor.AbstractUCSMonitorRecord;
import com.sollerel.ucs.monitor.UCSMonitorFile;
import com.sollerel.ucs.resource.LogResource;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

public class MonitorFileCheckWorkerThread extends AbstractAgentThread {

	private MonitorFileCheckQueue m_Queue;

	/**
	 * Job being processed, set by execQueue and read by every private helper, so those helpers
	 * only work while an execQueue call is in progress.
	 */
	private MonitorFileCheckQueueInstance m_QueueInstance;

	private MonitorSender m_MonitorSender;
	private INIAgentSRV m_INIAgentSRV;

	/**
	 * Earliest epoch time in milliseconds at which watch may drain the queue again; it starts at
	 * construction time, so the first call drains at once.
	 */
	private long m_NextTime;

	public MonitorFileCheckWorkerThread(MonitorFileCheckQueue inQueue) {
		super();

		super.setName("MonitorFileCheckWorker/ID=" + this.getId());
		this.m_Queue = inQueue;
		this.m_MonitorSender = new MonitorSender();
		this.m_INIAgentSRV = INIAgentSRV.getInstance();

		this.m_NextTime = new Date().getTime();
	}

	@Override
	public void watch() {

		try {
			if (!this.isRunning()) {
				return;
			}

			long tmpNow = new Date().getTime();

			if (tmpNow < this.m_NextTime) {
				this.sleepThread();
				return;
			}

			// The next slot is counted from when draining starts, not when it ends, so a long
			// drain can be followed straight away by another.
			this.m_NextTime = tmpNow + this.m_INIAgentSRV.getWorkerThreadIntervalMilliseconds();

			// Keeps taking jobs until dequeue returns null or the thread is stopped.
			while (this.isRunning()) {
				MonitorFileCheckQueueInstance tmpQueueInstance = this.m_Queue.dequeue();

				if (tmpQueueInstance == null) {
					return;
				}

				log4j.debug("Dequeue:" + tmpQueueInstance.getOwnerCD() + "/" + tmpQueueInstance.getStatus());

				this.execQueue(tmpQueueInstance);
			}

		} catch (Throwable th) {
			log4j.error(LogResource.getMessage("msg999", UserException.getExceptionMessage(th)));

			// Any throwable reaching here, including a failed folder listing, stops the ucsagentd
			// service after it is logged.
			ProcessCall.executeCommand(new String[] { "service", "ucsagentd", "stop" });
		}
	}

	@Override
	public void writeStartLog() {
		log4j.info(LogResource.getMessage("msgAgent107", this.getName()));
	}

	@Override
	public void writeStopLog() {
		log4j.info(LogResource.getMessage("msgAgent108", this.getName()));
	}

	protected void writeAliveLog() {
		this.log4j.info(this.getDefaultAliveMessage());
	}

	public void execQueue(MonitorFileCheckQueueInstance inQueueInstance) throws ListFilesNullResultException {
		this.m_QueueInstance = inQueueInstance;

		try {
			this.doWorkerProcess();
		} finally {
			// Clears the job's running flag even when processing throws.
			this.m_QueueInstance.setIsRunning(false);
		}
	}

	private void doWorkerProcess() throws ListFilesNullResultException {
		MonitorSender.MonitorSendResult tmpResult = null;

		int tmpSendFileCount = 0;

		// Monitorファイルをtempフォルダからqueueフォルダに移動する
		this.moveTemp2Queue();

		File[] tmpFiles = FileUtility.listFiles(this.m_QueueInstance.getQueueFolder(),
				"^UTC[0-9]{14,14}_[0-9A-F]{32,32}\\.ucsmonitor$");
		// Names start with UTC and fourteen fixed-width digits, so sorting by name puts the oldest
		// stamp first, and tmpFiles[0] is used as the oldest file for the delay check.
		Arrays.sort(tmpFiles);

		if (this.judgeNeedDelayCheck()) {
			// An empty queue means nothing is late, so any earlier delay error is cleared.
			if (tmpFiles.length <= 0) {
				this.recoveredOwnerDelay();
				return;
			}

			this.checkDelayed(tmpFiles[0].lastModified(), tmpFiles.length);
		}

		for (File tmpFile : tmpFiles) {
			if (!this.isRunning()) {
				return;
			}

			tmpSendFileCount++;

			// The count is raised before the test, so with a maximum of 100, files 1 to 100 are
			// sent and the 101st ends this run.
			if (tmpSendFileCount > this.m_INIAgentSRV.getMaximumMonitorBatchCount()) {
				log4j.info(LogResource.getMessage("msgAgent105", this.m_QueueInstance.getOwnerCD()));
				return;
			}

			// A file modified within the last second may still be being written; because the list
			// is sorted, the rest of the batch waits for the next run.
			if ((new Date().getTime() - tmpFile.lastModified()) <= 1000) {
				return;
			}

			File tmpSendTargetFile = this.move2Temp(tmpFile);

			if (tmpSendTargetFile == null) {
				// A null result means the lock could not be taken or the rename failed, and the
				// file stays in the queue.
				return; // 次回の処理に託す
			}

			try {
				UCSMonitorFile tmpMonitorFile = new UCSMonitorFile(tmpSendTargetFile.getAbsolutePath());

				tmpResult = this.m_MonitorSender
						.send(tmpMonitorFile.getRecordList().toArray(new AbstractUCSMonitorRecord[0]));
			} catch (IOException tmpEx) {
				log4j.error(LogResource.getMessage("msg999", UserException.getExceptionMessage(tmpEx)));
				log4j.warn(LogResource.getMessage("msgAgent193"));

				// The file is left in temp and the job's next time is pushed back by the retry
				// interval.
				this.m_QueueInstance.setNextTime(new Date().getTime() + this.m_INIAgentSRV.getMonitorRetryIntervalMilliSeconds());
				return;
			}

			if (tmpResult.getWebGateResult() == MonitorSender.WebGateResultCode.Complete) {
				log4j.debug(LogResource.getMessage("msgAgent104", String.valueOf(tmpResult.getRecordCount())));

				this.move2Trash(tmpSendTargetFile);

			} else if (tmpResult.getWebGateResult() == MonitorSender.WebGateResultCode.Retry) {
				log4j.error(LogResource.getMessage("msgAgent197", tmpSendTargetFile.getAbsolutePath()));
				this.m_QueueInstance.setNextTime(new Date().getTime() + this.m_INIAgentSRV.getMonitorRetryIntervalMilliSeconds());
				return;

			} else if (tmpResult.getWebGateResult() == MonitorSender.WebGateResultCode.Ignore) {
				log4j.error(LogResource.getMessage("msgAgent198", tmpSendTargetFile.getAbsolutePath()));

				// 拡張子を変えてqueueに戻す
				this.move2Queue(tmpSendTargetFile, ".ucsmonitor_ignore");
				return;

			} else {
				log4j.error(LogResource.getMessage("msgAgent199", tmpSendTargetFile.getAbsolutePath()));

				// 拡張子を変えてqueueに戻し、サービスを停止する
				this.move2Queue(tmpSendTargetFile, ".ucsmonitor_exception");

				log4j.info(LogResource.getMessage("msgAgent196"));

				ProcessCall.executeCommand(new String[] { "service", "ucswatchd", "stop" });

				ProcessCall.executeCommand(new String[] { "service", "ucsagentd", "stop" });
				return;
			}
		}
	}

	/**
	 * Matching temp files are moved one by one; failures are only logged by move2Queue.
	 */
	private void moveTemp2Queue() throws ListFilesNullResultException {
		File[] tmpFiles = FileUtility.listFiles(this.m_QueueInstance.getTempFolder(),
				"^UTC[0-9]{14,14}_[0-9A-F]{32,32}\\.ucsmonitor$");
		for (File tmpFile : tmpFiles) {
			this.move2Queue(tmpFile);
		}
	}

	private File move2Queue(File inTargetFile) {
		return this.move2Queue(inTargetFile, ".ucsmonitor");
	}

	/**
	 * Replaces the .ucsmonitor part of the name, for example UTC…_AB.ucsmonitor becomes
	 * UTC…_AB.ucsmonitor_exception; with the default extension the name stays the same.
	 */
	private File move2Queue(File inTargetFile, String inExtension) {
		File tmpResult = new File(this.m_QueueInstance.getQueueFolderPath(),
				inTargetFile.getName().replace(".ucsmonitor", inExtension));

		if (this.moveMonitorFileWithLock(inTargetFile, tmpResult)) {
			return tmpResult;
		}

		this.log4j.warn(LogResource.getMessage("msgAgent190", inTargetFile.getAbsolutePath()));
		return null;
	}

	private File move2Temp(File inTargetFile) {
		File tmpResult = new File(this.m_QueueInstance.getTempFolderPath(), inTargetFile.getName());

		if (this.moveMonitorFileWithLock(inTargetFile, tmpResult)) {
			return tmpResult;
		}

		this.log4j.warn(LogResource.getMessage("msgAgent191", inTargetFile.getName()));
		return null;
	}

	/**
	 * Unlike the other moves, this rename takes no lock; a trash file with the same name is
	 * removed first.
	 */
	private File move2Trash(File inTargetFile) {
		File tmpResult = new File(this.m_QueueInstance.getTrashFolderPath(), inTargetFile.getName());

		// 重複があれば削除
		if (tmpResult.exists()) {
			tmpResult.delete();
		}

		if (inTargetFile.renameTo(tmpResult)) {
			return tmpResult;
		}

		this.log4j.warn(LogResource.getMessage("msgAgent192", inTargetFile.getName()));
		return null;
	}

	/**
	 * Locks the source file under the owner code, replaces any existing destination, and renames;
	 * the lock is released in finally whether or not the rename succeeds.
	 */
	private boolean moveMonitorFileWithLock(File inTargetFile, File inDestinationFile) {

		LockFile lock = new LockFile(inTargetFile, this.m_QueueInstance.getOwnerCD());
		try {
			if (!lock.createLockFile(true)) {
				return false;
			}

			// 重複があれば削除
			if (inDestinationFile.exists()) {
				inDestinationFile.delete();
			}

			return inTargetFile.renameTo(inDestinationFile);

		} finally {
			lock.release();
		}
	}

	/**
	 * Rate-limits delay checks: with an interval of 60 seconds, a check at time T returns true and
	 * sets the next check to T plus 60000, so calls before then return false.
	 */
	private boolean judgeNeedDelayCheck() {
		long tmpNow = new Date().getTime();

		if (tmpNow < this.m_QueueInstance.getNextDelayCheckTime()) {
			return false;
		}

		this.m_QueueInstance.setNextDelayCheckTime(tmpNow + (this.m_INIAgentSRV.getMonitorFileDelayCheckIntervalSeconds() * 1000L));

		return true;
	}

	/**
	 * With a delay limit of 600 seconds the border is 600000 ms; an oldest file modified 900000 ms
	 * ago is late and is logged as 15 minutes, while one modified 300000 ms ago clears the error
	 * state.
	 */
	private void checkDelayed(long inFileTimestamp, int inMonitorFileCount) {
		long tmpNow = new Date().getTime();
		long tmpBorder = this.m_INIAgentSRV.getMonitorFileDelayTimeSeconds() * 1000L;
		long tmpDelayMilliseconds = (tmpNow - inFileTimestamp);

		log4j.debug("Do check monitor file delayed.");

		if (tmpDelayMilliseconds < tmpBorder) {
			// Monitorファイル送信が遅延していないので遅延状態を解除する。
			this.recoveredOwnerDelay();

			return;
		}

		// 既に送信遅れエラーの状態になっている場合はスキップ
		// (=間隔で送信遅れエラーを定義値の頻度で出力するためのチェック)
		if (this.m_QueueInstance.getIsDelayError() && tmpNow < this.m_QueueInstance.getNextDelayErrorPutTime()) {
			return;
		}

		this.m_QueueInstance.setIsDelayError(true);
		this.m_QueueInstance
				.setNextDelayErrorPutTime(tmpNow + (this.m_INIAgentSRV.getMonitorFileDelayErrorPutIntervalMinutes() * 60000L));

		this.log4j.warn(LogResource.getMessage("msgAgent211", this.m_QueueInstance.getOwnerCD(), String.valueOf(inMonitorFileCount),
				String.valueOf((tmpDelayMilliseconds / 1000) / 60), UTCDate.convertDate2DefaultDateFormatString(new Date(inFileTimestamp))));
	}

	private void recoveredOwnerDelay() {
		// not-Errorなら何もしない.
		if (!this.m_QueueInstance.getIsDelayError()) {
			return;
		}

		this.m_QueueInstance.setIsDelayError(false);
		// Resetting the next output time to zero lets the next delay warning be logged
		// immediately.
		this.m_QueueInstance.setNextDelayErrorPutTime(0L);

		this.log4j.info(LogResource.getMessage("msgAgent212", this.m_QueueInstance.getOwnerCD()));
	}
}
