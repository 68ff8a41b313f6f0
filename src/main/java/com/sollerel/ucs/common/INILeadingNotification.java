package com.sollerel.ucs.common;

import com.sollerel.bridge.common.INIConfig;
import com.sollerel.bridge.common.INIFile;

/**
 * 	UCSLeadingNotification.ini
 */
public class INILeadingNotification
{
	// ========================
	// Fields
	// ========================
	private INIFile fINIFile;
	
	// Singleton.
	private static final INILeadingNotification INSTANCE = new INILeadingNotification();
	
	/**
	 * INI File Name
	 */
	public static final String FILE_NAME = "UCSLeadingNotification.ini";

	/**
	 * FilePath.
	 */
	private final String FILE_PATH = INIConfig.getINIFileFolderPath(); 

	// ====================
	// INI File Item List
	// ====================
	
	/**
	 * UseServiceStart flag
	 */
	private boolean fUseServiceStart;
	
	/**
	 * UseServiceStop flag
	 */
	private boolean fUseServiceStop;
	
	/**
	 * UseCloudSetting flag
	 */
	private boolean fUseCloudSetting;
	

	// ========================================
	// Constructor,Initialization,Refresh,Save
	// ========================================
	
	/**
	 * Constructor
	 */	
	private INILeadingNotification()
	{
		// The file is read once, at class initialisation. Later reloads come only through
		// refresh().
		fINIFile = new INIFile(FILE_PATH, FILE_NAME, false);
		doLoad();
	}
	
	/**
	 * Get INILeadingNotification Singleton Instance.
	 * 
	 * @return INILeadingNotification
	 */
	public static INILeadingNotification getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Refresh UCSLeadingNotification.ini Inforamtion (Load Method)
	 * 
	 * @return boolean. false if the ini file was not refreshed.
	 */
	public boolean refresh()
	{
		// if not modified, return.
		if (fINIFile.refresh() == false)
			return false;
		
		// Reloading overwrites values changed through the setters but not yet saved.
		doLoad();
		
		// True only when the file had changed and the fields were reloaded.
		return true;
	}
	
	/**
	 * Load UCSLeadingNotification.ini Information (Load Method)
	 */
	private void doLoad()
	{
		this.fUseServiceStart = this.fINIFile.getINIRecord("UseServiceStart").getBoolSingleValue(false);
		this.fUseServiceStop = this.fINIFile.getINIRecord("UseServiceStop").getBoolSingleValue(false);
		this.fUseCloudSetting = this.fINIFile.getINIRecord("UseCloudSetting").getBoolSingleValue(false);
	}

	/**
	 * Save Inforamtion (Save File).
	 */
	public void save()
	{
		// All three flags are written back, not only the ones that changed. Setters affect memory
		// only until save() is called.
		fINIFile.getINIRecord("UseServiceStart").setSingleValue(String.valueOf(fUseServiceStart));
		fINIFile.getINIRecord("UseServiceStop").setSingleValue(String.valueOf(fUseServiceStop));
		fINIFile.getINIRecord("UseCloudSetting").setSingleValue(String.valueOf(fUseCloudSetting));
		this.fINIFile.save("UCS Linux");
	}
	
	// =============
	// Properties.
	// =============
	
	public boolean getUseServiceStart()
	{
		return fUseServiceStart;
	}
	public void setUseServiceStart(boolean inValue)
	{
		fUseServiceStart = inValue;
	}
	
	public boolean getUseServiceStop()
	{
		return fUseServiceStop;
	}
	public void setUseServiceStop(boolean inValue)
	{
		fUseServiceStop = inValue;
	}
	
	public boolean getUseCloudSetting()
	{
		return fUseCloudSetting;
	}
	public void setUseCloudSetting(boolean inValue)
	{
		fUseCloudSetting = inValue;
	}
}
