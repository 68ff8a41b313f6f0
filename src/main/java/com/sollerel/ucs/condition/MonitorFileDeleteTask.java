/*
 * Timer task that sweeps every entry of the pool folder, creating that folder if it is missing. In
 * each entry's Queue subfolder it deletes monitor files with the exception or ignore suffix older
 * than the exception limit, and in its Trash subfolder plain monitor files older than the normal
 * limit. Both limits are hours compared against one timestamp taken at the start of the sweep; the
 * run logs the total deleted, and errors are logged rather than thrown.
 */
package com.sollerel.ucs.condition;

import com.sollerel.bridge.common.FileUtility;
import com.sollerel.bridge.common.INIConfig;
import com.sollerel.bridge.common.ListFilesNullResultException;
import com.sollerel.bridge.common.UserException;
import com.sollerel.ucs.common.AbstractUCSTimerTask;
import com.sollerel.ucs.resource.LogResource;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Date;

import org.apache.log4j.Logger;

public class MonitorFileDeleteTask extends AbstractUCSTimerTask {

	private static final Logger log4j = Logger.getLogger("conditiond");

	private int fMonitorFileKeepLimitHours;
	private int fExceptionMonitorFileKeepLimitHours;

	public MonitorFileDeleteTask(int keepLimitHours, int exceptionKeepLimitHours) {
		// Interval in seconds from INIConditionSRV, e.g. the default 1 hour gives 3600.
		super("Monitor File Delete", MonitorFileDeleteTask.log4j, INIConditionSRV.getInstance().getMonitorFileDeleteIntervalHours() * 60 * 60);
		this.fMonitorFileKeepLimitHours = keepLimitHours;
		this.fExceptionMonitorFileKeepLimitHours = exceptionKeepLimitHours;
	}

	@Override
	public void executeTask() {
		try {
			MonitorFileDeleteTask.log4j.info(LogResource.getMessage("msgCond101"));
			int deleteCount = this.deleteMonitorFiles();
			MonitorFileDeleteTask.log4j.info(LogResource.getMessage("msgCond102", String.valueOf(deleteCount)));

		} catch (Throwable t) {
			MonitorFileDeleteTask.log4j.error(LogResource.getMessage("msg999", UserException.getExceptionMessage(t)));
		}
	}

	private int deleteMonitorFiles() throws ListFilesNullResultException {
		File poolFolder = new File(INIConfig.getPoolFolderPath());
		if (!poolFolder.isDirectory()) {// Poolフォルダが未作成だったら作成しておく
			poolFolder.mkdirs();
		}

		long nowDategetTime = new Date().getTime();

		int count = 0;
		// Plain files among the entries have no Queue or Trash subdirectory, so both isDirectory
		// tests skip them.
		for (File ownerFolder : FileUtility.listFilesAndDirectories(poolFolder)) {

			// Queue
			File queueFolder = new File(ownerFolder, "Queue");
			if (queueFolder.isDirectory()) {
				long lastModified;
				for (File monitorFile : FileUtility.listFilesAndDirectories(queueFolder, this.filterException)) {
					lastModified = monitorFile.lastModified();
					// The default 240 hours is 864,000,000 ms; the strict test keeps a file
					// exactly at the limit.
					if (this.fExceptionMonitorFileKeepLimitHours * 60L * 60 * 1000 < nowDategetTime - lastModified) {
						if (monitorFile.delete()) {
							count++;
						}
					}
				}
			}

			// Trash
			File trashFolder = new File(ownerFolder, "Trash");
			if (trashFolder.isDirectory()) {
				long lastModified;
				// The name must be UTC, 14 digits, an underscore, 32 uppercase hex digits and
				// .ucsmonitor with nothing after it, so exception and ignore files in Trash are
				// left alone.
				for (File monitorFile : FileUtility.listFiles(trashFolder, "^UTC[0-9]{14,14}_[0-9A-F]{32,32}\\.ucsmonitor$")) {
					lastModified = monitorFile.lastModified();
					// The default 6 hours is 21,600,000 ms.
					if (this.fMonitorFileKeepLimitHours * 60L * 60 * 1000 < nowDategetTime - lastModified) {
						if (monitorFile.delete()) {
							count++;
						}
					}
				}
			}
		}
		return count;
	}

	/**
	 * Only the two suffixed forms are accepted, so a plain .ucsmonitor file in Queue is never
	 * removed by this task.
	 */
	private FilenameFilter filterException = new FilenameFilter() {
		@Override
		public boolean accept(java.io.File dir, String name) {
			if (name.matches("^UTC[0-9]{14,14}_[0-9A-F]{32,32}\\.ucsmonitor_exception$")
				|| name.matches("^UTC[0-9]{14,14}_[0-9A-F]{32,32}\\.ucsmonitor_ignore$")) {
				return true;
			}
			return false;
		};
	};
}
