/*
 * Timer task that deletes files in the log folder whose names end in a dot and a year-month-day
 * stamp and whose last change is older than the configured number of days. Each run logs a start
 * message and the number deleted, and any error is logged instead of thrown.
 */
package com.sollerel.ucs.condition;

import com.sollerel.bridge.common.FileUtility;
import com.sollerel.bridge.common.INIConfig;
import com.sollerel.bridge.common.ListFilesNullResultException;
import com.sollerel.bridge.common.UserException;
import com.sollerel.ucs.common.AbstractUCSTimerTask;
import com.sollerel.ucs.resource.LogResource;

import java.io.File;
import java.util.Date;

import org.apache.log4j.Logger;

public class LogFileDeleteTask extends AbstractUCSTimerTask {

	private static final Logger log4j = Logger.getLogger("conditiond");

	private int fUCSLogFileKeepLimitDays;

	/**
	 * Month must be 01 to 12 and day 01 to 31, but the day is not checked against the month.
	 */
	private final String LOGFILE_NAMEPATTERN = "^.*\\.(\\d{4})-(0[1-9]|1[0-2])-(0[1-9]|[12][0-9]|3[01])$";

	public LogFileDeleteTask(int keepLimitDays) {
		// Interval in seconds from INIConditionSRV, e.g. 24 hours gives 86400.
		super("Log File Delete", LogFileDeleteTask.log4j, INIConditionSRV.getInstance().getUCSLogFileDeleteIntervalHours() * 60 * 60);
		this.fUCSLogFileKeepLimitDays = keepLimitDays;
	}

	@Override
	public void executeTask() {
		try {
			LogFileDeleteTask.log4j.info(LogResource.getMessage("msgCond201"));
			int deleteCount = this.deleteLogFiles();
			LogFileDeleteTask.log4j.info(LogResource.getMessage("msgCond202", String.valueOf(deleteCount)));

		} catch (Throwable t) {
			LogFileDeleteTask.log4j.error(LogResource.getMessage("msg999", UserException.getExceptionMessage(t)));
		}
	}

	private int deleteLogFiles() throws ListFilesNullResultException {
		int count = 0;
		File logFolder = new File(INIConfig.getLogFolderPath());
		if (logFolder.isDirectory()) {
			long nowDategetTime = new Date().getTime();
			long lastModified;
			for (File f : FileUtility.listFiles(logFolder, this.LOGFILE_NAMEPATTERN)) {
				lastModified = f.lastModified();
				// 24L keeps the product in long; the default 5 days is 432,000,000 ms, the test is
				// strict so a file exactly at the limit stays, and a failed delete is not counted.
				if (this.fUCSLogFileKeepLimitDays * 24L * 60 * 60 * 1000 < nowDategetTime - lastModified) {
					if (f.delete()) {
						count++;
					}
				}
			}
		}
		return count;
	}
}
