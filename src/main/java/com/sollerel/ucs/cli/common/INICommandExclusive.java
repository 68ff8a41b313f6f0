/*
 * Keeps a per-command record of completion times from the last hour in an INI file guarded by a
 * lock file, so a command can be limited to a number of runs per hour. The constructor takes the
 * lock and, only when it is granted, opens the INI file and loads the recent times; release must
 * be called afterwards to free the lock. checkCount compares the loaded count with the subclass's
 * limit, and saveComplete appends the current time and writes the list back. Subclasses supply the
 * file name and the limit.
 */
package com.sollerel.ucs.cli.common;

import com.sollerel.bridge.common.CheckMethod;
import com.sollerel.bridge.common.INIConfig;
import com.sollerel.bridge.common.INIFile;
import com.sollerel.bridge.common.UTCDate;
import com.sollerel.ucs.common.LockFile;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public abstract class INICommandExclusive
{
	private static final String	FILE_PATH						= INIConfig.getINIFileFolderPath();

	protected static final String	c_CommandCompleteTimes			= "CommandCompleteTimes";

	protected INIFile					m_INIFile;

	/**
	 * Initialized before any subclass field, so a getINIFileName override must not depend on the
	 * subclass's own instance fields.
	 */
	private LockFile				m_LockFile						= new LockFile(new File(INICommandExclusive.FILE_PATH, getINIFileName()));

	private long					m_LoadTime;

	private List<String>			m_CommandCompleteTimeList;

	protected abstract String getINIFileName();

	public abstract int getLimitCount();

	public INICommandExclusive()
	{
		try {
			if (m_LockFile.createLockFile(true)) {
				m_INIFile = new INIFile(INICommandExclusive.FILE_PATH, getINIFileName(), false);
				doLoad();
			}
		} catch (Exception ex) {
			// Frees the lock if opening or loading fails after it was taken, then rethrows wrapped
			// in a RuntimeException.
			release();
			throw new RuntimeException(ex);
		}
	}

	public void release()
	{
		if (m_LockFile == null) {
			return;
		}
		m_LockFile.release();
	}

	private void doLoad()
	{
		// Initialize.
		m_LoadTime = new Date().getTime();
		m_CommandCompleteTimeList = new ArrayList<String>();

		// Get CommandCompleteTimeList from INI.
		String[] tmpCommandCompleteTimes = m_INIFile.getINIRecord(INICommandExclusive.c_CommandCompleteTimes).getParams();
		// Throw old arguments.
		long tmpBorderTime = m_LoadTime - 1 * 60 * 60 * 1000L; // Time that keeps arguments for commands.
		for (String tmpCommandCompleteTime:tmpCommandCompleteTimes) {
			// Malformed or unparsable entries are skipped, so they are gone from the file after
			// the next save.
			if (!CheckMethod.isDateTimeMillisecond(tmpCommandCompleteTime)) {
				// Invalid Argument is thrown.
				continue;
			}
			Date tmpDateCommandComplete;
			try {
				tmpDateCommandComplete = UTCDate.UTCDateString2Date(tmpCommandCompleteTime);
			} catch (ParseException e) {
				continue;
			}
			if (tmpBorderTime < tmpDateCommandComplete.getTime()) {
				m_CommandCompleteTimeList.add(tmpCommandCompleteTime);
			}
		}

		// Sort for Performance
		Collections.sort(m_CommandCompleteTimeList);
	}

	public void saveComplete()
	{
		// With a zero or negative limit nothing is recorded or written.
		if (this.getLimitCount() <= 0) {
			return;
		}
		// Add To now DateTimeMilliseconds.
		m_CommandCompleteTimeList.add(UTCDate.getNowUTCDateStringMill());
		// Save
		m_INIFile.getINIRecord(INICommandExclusive.c_CommandCompleteTimes).setParamList(m_CommandCompleteTimeList);
		m_INIFile.save("UCS Linux");
	}

	public String[] getCommandCompleteTimes()
	{
		return m_CommandCompleteTimeList.toArray(new String[0]);
	}

	public int getCount()
	{
		return m_CommandCompleteTimeList.size();
	}

	public String getLoadDateTimeMilliseconds()
	{
		return UTCDate.Date2UTCDateString(new Date(m_LoadTime));
	}

	public boolean checkCount()
	{
		int tmpLimitCount = this.getLimitCount();
		// Negative means unlimited, while 0 never allows a run because the count cannot be below
		// 0.
		if (tmpLimitCount < 0) {
			// It means no limit.
			return true;
		}
		if (getCount() < tmpLimitCount) {
			// Enable to execute command.
			return true;
		}
		return false;
	}
}
