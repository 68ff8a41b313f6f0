/*
 * Timer task that watches one named service and its command process and writes a service monitor
 * record for it. executeTask logs the install state on the first run and then only on changes,
 * skips when the service is absent, and derives a status code from the processes. createRecord
 * adds a record when the status changes or the output interval has passed, and the file is saved
 * only if it holds a record. State across runs is kept in the last status, last output time,
 * first-run flag and last install state.
 */
package com.sollerel.ucs.agent;

import com.sollerel.bridge.common.EnvironmentInfo;
import com.sollerel.bridge.common.ProcessCall;
import com.sollerel.bridge.common.UserException;
import com.sollerel.ucs.common.AbstractUCSTimerTask;
import com.sollerel.ucs.common.ProcessUtility;
import com.sollerel.ucs.monitor.ServiceMonitorRecord;
import com.sollerel.ucs.monitor.UCSMonitorFile;
import com.sollerel.ucs.resource.LogResource;

import java.util.Date;

import org.apache.log4j.Logger;

/**
 * 指定された UCS のサービス名を監視
 */
public class UCSServiceCheckTask extends AbstractUCSTimerTask {
	private static final Logger log4j = Logger.getLogger("agentd");
	private int fMonitorIntervalSeconds;
	private String fTargetSRVName;
	private String fTargetCommand;

	/**
	 * Time of the last record in epoch milliseconds; together with fLastStatusCode it throttles
	 * repeated records.
	 */
	private long fLastCreatedTime = 0;
	/**
	 * Starts at -1, which no status equals, so the first check always writes a record.
	 */
	private int fLastStatusCode = -1;
	private boolean f1stTime = true;
	private boolean fTargetInstalled = true;

	/**
	 * 指定された UCS のサービス名とコマンド名でサービス監視タスクを生成
	 */
	public UCSServiceCheckTask(String inTargetService, String inTargetCommand, int inCheckIntervalSeconds) { 
		super("UCS Service Watch(" + inTargetService + ")", log4j, inCheckIntervalSeconds);
		this.fTargetSRVName = inTargetService;
		this.fTargetCommand = inTargetCommand;
		this.fMonitorIntervalSeconds = INIAgentSRV.getInstance().getServiceMonitorIntervalSeconds();
	}

	/**
	 * 指定された UCS のサービスの状態を確認し、監視ファイルを出力
	 */
	public void executeTask() {
		try {
			boolean tmpTargetInstalled = EnvironmentInfo.existService(this.fTargetSRVName);

			if (this.f1stTime) {
				this.f1stTime = false;

				if (tmpTargetInstalled) {
					this.log4j.info(LogResource.getMessage("msgAgent3000", this.fTargetSRVName));
				} else {
					this.log4j.info(LogResource.getMessage("msgAgent3001", this.fTargetSRVName));
				}
			} else {
				if (tmpTargetInstalled != this.fTargetInstalled) {
					if (tmpTargetInstalled) {
						this.log4j.info(LogResource.getMessage("msgAgent3010", this.fTargetSRVName));
					} else {
						this.log4j.info(LogResource.getMessage("msgAgent3011", this.fTargetSRVName));
					}
				}
			}
			this.fTargetInstalled = tmpTargetInstalled;

			// No record is written for an uninstalled service, and fLastStatusCode keeps its old
			// value.
			if (!tmpTargetInstalled)
				return;

			UCSMonitorFile monitorFile = new UCSMonitorFile();

			int tmpStatusCode;

			if(ProcessUtility.existsProcess(this.fTargetCommand)) {
				// Code 10 needs both a process for the command and the process ID looked up by
				// service name to be running that command; otherwise it is 110.
				int pid = ProcessUtility.getProcessID(this.fTargetSRVName);
				if(ProcessUtility.existsProcess(this.fTargetCommand, pid))
					tmpStatusCode = 10; // running
				else
					tmpStatusCode = 110; // stopping
			} else {
				// ucswatchd が存在しない場合は ucsagentd も停止する
				if(this.fTargetSRVName.equals("ucswatchd")){
					this.log4j.error(LogResource.getMessage("msgAgent902", new String[] {}));
					ProcessCall.executeCommand(new String[] {"service", "ucsagentd", "stop"});
				}
				tmpStatusCode = 20; //system down
			}

			this.createRecord(monitorFile, tmpStatusCode);

			// Records are throttled, so the file may be empty and is then not saved.
			if (monitorFile.getSize() > 0) {
				UCSMonitorFile.SaveResult saveResult = monitorFile.saveFile();
				this.log4j.debug(LogResource.getMessage("msgAgent203", this.fTargetSRVName, String.valueOf(tmpStatusCode), saveResult.getSaveFileName()));
		         // A failed lock-file release is only warned about; the saved file stays.
		         if(!saveResult.getLockFileReleaseResult()){
			    this.log4j.warn(LogResource.getMessage("msg992", saveResult.getSaveFileName()));
		         }
			}
		} catch (Throwable th) {
			// Every error is logged here and not passed to the caller.
			this.log4j.error(LogResource.getMessage("msg999", UserException.getExceptionMessage(th)));
		}
	}

	/**
	 * 監視レコードを作成
	 */
	private void createRecord(UCSMonitorFile monitorFile, int statusCode) {
		long nowDateTime = (new Date()).getTime();

		if (this.fLastStatusCode == statusCode) { // 直前と同じ
			// With a 300-second interval, the same status seen 200 seconds after the last record
			// writes nothing, and at 301 seconds it writes a record and resets the time.
			if (nowDateTime - this.fLastCreatedTime > (this.fMonitorIntervalSeconds * 1000)) { // 出力間隔を超えた場合のみ作成
				ServiceMonitorRecord smr = new ServiceMonitorRecord(this.fTargetSRVName, statusCode);
				monitorFile.addRecord(smr);
				this.fLastCreatedTime = nowDateTime;
			}
		} else { // 直前と異なり必ず作成
			ServiceMonitorRecord smr = new ServiceMonitorRecord(this.fTargetSRVName, statusCode);
			monitorFile.addRecord(smr);
			this.fLastStatusCode = statusCode;
			this.fLastCreatedTime = nowDateTime;
		}
	}
}
