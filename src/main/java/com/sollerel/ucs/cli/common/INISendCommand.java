/*
 * Holds the per-command limits read from UCSSendCommand.ini in the INI folder, as one instance
 * created when the class is first used. The constructor and reload read six integer records, each
 * passing its own number to getIntSingleValue: 50 for change notifications, 100 for info, warning
 * and error, and 500 for the two custom sends. reload rereads them only when refresh reports true.
 */
package com.sollerel.ucs.cli.common;

import com.sollerel.bridge.common.INIConfig;
import com.sollerel.bridge.common.INIFile;

public class INISendCommand
{
	private static final String	FILE_NAME									= "UCSSendCommand.ini";
	private static final String	FILE_PATH									= INIConfig.getINIFileFolderPath();
	/**
	 * Built during class initialization, so any exception from the constructor surfaces as an
	 * ExceptionInInitializerError on first use of the class.
	 */
	private static final INISendCommand	INSTANCE							= new INISendCommand();

	private INIFile	m_INIFile;

	private int								m_LimitCount_ChangeNotification;
	private int								m_LimitCount_SendInfo;
	private int								m_LimitCount_SendWarning;
	private int								m_LimitCount_SendError;
	private int								m_LimitCount_SendCustom0;
	private int								m_LimitCount_SendCustom1;

	public static INISendCommand getInstance()
	{
		return INSTANCE;
	}

	private INISendCommand()
	{
		m_INIFile = new INIFile(INISendCommand.FILE_PATH, INISendCommand.FILE_NAME, false);
		doLoad();
	}

	private void doLoad()
	{
		m_LimitCount_ChangeNotification = m_INIFile.getINIRecord("LimitCount_ChangeNotification").getIntSingleValue(50);
		m_LimitCount_SendInfo = m_INIFile.getINIRecord("LimitCount_SendInfo").getIntSingleValue(100);
		m_LimitCount_SendWarning = m_INIFile.getINIRecord("LimitCount_SendWarning").getIntSingleValue(100);
		m_LimitCount_SendError = m_INIFile.getINIRecord("LimitCount_SendError").getIntSingleValue(100);
		m_LimitCount_SendCustom0 = m_INIFile.getINIRecord("LimitCount_SendCustom0").getIntSingleValue(500);
		m_LimitCount_SendCustom1 = m_INIFile.getINIRecord("LimitCount_SendCustom1").getIntSingleValue(500);
	}

	public void save()
	{
		// Setters change only the cached fields, and values reach the file only here;
		// ChangeNotification and the two Custom limits are never written.
		m_INIFile.getINIRecord("LimitCount_SendInfo").setSingleValue(String.valueOf(m_LimitCount_SendInfo));
		m_INIFile.getINIRecord("LimitCount_SendWarning").setSingleValue(String.valueOf(m_LimitCount_SendWarning));
		m_INIFile.getINIRecord("LimitCount_SendError").setSingleValue(String.valueOf(m_LimitCount_SendError));

		m_INIFile.save("UCS Linux");
	}

	public boolean reload()
	{
		// When refresh returns false the cached limits stay as they were, including values changed
		// by setters but not yet saved.
		if (m_INIFile.refresh()) {
			doLoad();
			return true;
		} else {
			return false;
		}
	}

	public int getLimitCount_ChangeNotification()
	{
		return m_LimitCount_ChangeNotification;
	}

	public int getLimitCount_SendInfo()
	{
		return m_LimitCount_SendInfo;
	}

	public void setLimitCount_SendInfo(int value)
	{
		m_LimitCount_SendInfo = value;
	}

	public int getLimitCount_SendWarning()
	{
		return m_LimitCount_SendWarning;
	}

	public void setLimitCount_SendWarning(int value)
	{
		m_LimitCount_SendWarning = value;
	}

	public int getLimitCount_SendError()
	{
		return m_LimitCount_SendError;
	}

	public void setLimitCount_SendError(int value)
	{
		m_LimitCount_SendError = value;
	}

	public int getLimitCount_SendCustom0()
	{
		return m_LimitCount_SendCustom0;
	}

	public int getLimitCount_SendCustom1()
	{
		return m_LimitCount_SendCustom1;
	}
}
