package com.sollerel.ucs.watch;

import com.sollerel.bridge.common.INIConfig;
import com.sollerel.bridge.common.INIFile;
import com.sollerel.ucs.common.InvalidParameterException;

/**
 * The Class INIMemoryWatch.
 */
public final class INIMemoryWatch {
	
	/** The Constant MODE_AUTO. */
	public static final int MODE_AUTO   = 900;
	
	/** The Constant MODE_0. */
	public static final int MODE_0      = 0;
	
	/** The Constant MODE_1. */
	public static final int MODE_1      = 100;
	
	/** The Constant MODE_2. */
	public static final int MODE_2      = 200;
	
	/** The Constant MODE_3. */
	public static final int MODE_3      = 300;
	
	/** The Constant STR_MODE_AUTO. */
	public static final String STR_MODE_AUTO  = "Auto";
	
	/** The Constant STR_MODE_0. */
	public static final String STR_MODE_0       = "Mode 0";
	
	/** The Constant STR_MODE_1. */
	public static final String STR_MODE_1       = "Mode 1";
	
	/** The Constant STR_MODE_2. */
	public static final String STR_MODE_2       = "Mode 2";
	
	/** The Constant STR_MODE_3. */
	public static final String STR_MODE_3       = "Mode 3";
	
	/** The Constant STR_MODE_UNKNOWN. */
	public static final String STR_MODE_UNKNOWN = "Unknown";
	
	/** The Constant STR_MODE_0_DETAIL. */
	private static final String STR_MODE_0_DETAIL       = "Mode 0 (Free = MemFree + Inactive)";
	
	/** The Constant STR_MODE_1_DETAIL. */
	private static final String STR_MODE_1_DETAIL       = "Mode 1 (Free = MemFree + Buffers + Cached)";
	
	/** The Constant STR_MODE_2_DETAIL. */
	private static final String STR_MODE_2_DETAIL       = "Mode 2 (Free = MemFree + Active(file) + Inactive(file))";
	
	/** The Constant STR_MODE_3_DETAIL. */
	private static final String STR_MODE_3_DETAIL       = "Mode 3 (Free = MemAvailable)";
	
	/** The file name. */
	public final String FILE_NAME = "UCSMemoryWatch.ini";

	/** The file path. */
	private final String FILE_PATH = INIConfig.getINIFileFolderPath();
    
	/** The f ini file. */
	private INIFile fINIFile;

	/** The instance. */
	private static final INIMemoryWatch INSTANCE = new INIMemoryWatch();
	
	/** The f watch physical. */
	private boolean fWatchPhysical;
	
	/** The f watch virtual. */
	private boolean fWatchVirtual;

	/** The f watch command. */
	private String fWatchCommand;

	/** The f write monitor interval seconds. */
	private int fWriteMonitorIntervalSeconds;
	
	/** The f write monitor interval seconds_ short. */
	private int fWriteMonitorIntervalSeconds_Short;
	
	/** The f write monitor short interval output number. */
	private int fWriteMonitorShortIntervalOutputNumber;
	
	/** The f monitor interval seconds. */
	private int fMonitorIntervalSeconds;
	
	/** The f mode. */
	private int fMode;

	/**
	 * Gets the single instance of INIMemoryWatch.
	 *
	 * @return single instance of INIMemoryWatch
	 */
	public static INIMemoryWatch getInstance() {
        return INSTANCE;
    }

    /**
     * Instantiates a new INI memory watch.
     */
    private INIMemoryWatch() {
        fINIFile = new INIFile(FILE_PATH, FILE_NAME, false);
        // InvalidParameterException is unchecked, since check declares nothing. If it is thrown
        // here, the class fails to initialize: the first use raises ExceptionInInitializerError
        // and later uses raise NoClassDefFoundError.
        doLoad();
    }

    /**
     * Do load.
     */
    private void doLoad() {
		fWatchPhysical = fINIFile.getINIRecord("WatchPhysical").getBoolSingleValue(true);
		fWatchVirtual = fINIFile.getINIRecord("WatchVirtual").getBoolSingleValue(true);
		fWatchCommand = fINIFile.getINIRecord("WatchCommand").getStringSingleValue("cat /proc/meminfo");
        fWriteMonitorIntervalSeconds = fINIFile.getINIRecord("WriteMonitorIntervalSeconds").getIntSingleValue(900);
        fWriteMonitorIntervalSeconds_Short = fINIFile.getINIRecord("WriteMonitorIntervalSeconds_Short").getIntSingleValue(300);
        fWriteMonitorShortIntervalOutputNumber = fINIFile.getINIRecord("WriteMonitorShortIntervalOutputNumber").getIntSingleValue(5);
        fMonitorIntervalSeconds = fINIFile.getINIRecord("MonitorIntervalSeconds").getIntSingleValue(60);
		// Mode is stored as a raw number, one of 900, 0, 100, 200 or 300. The default is
		// MODE_AUTO, which is 900.
		fMode = fINIFile.getINIRecord("Mode").getIntSingleValue(INIMemoryWatch.MODE_AUTO);
		// Validation runs after every field is assigned. A reload that throws therefore leaves all
		// fields, fMode included, holding the newly read values.
		check();
    }
    
    /**
     * Check.
     */
    private void check() {
        // Only the five MODE_ constants are accepted. The exception carries the file name, the key
        // and the rejected value.
        if (!((fMode == INIMemoryWatch.MODE_AUTO)||
                (fMode == INIMemoryWatch.MODE_0)||(fMode == INIMemoryWatch.MODE_1)||
                (fMode == INIMemoryWatch.MODE_2)||(fMode == INIMemoryWatch.MODE_3))) {
            throw new InvalidParameterException(FILE_NAME, "Mode", String.valueOf(fMode));
        }
    }

    /**
     * Reload.
     *
     * @return true, if successful
     */
    public boolean reload() {
    	// When refresh returns false, nothing is reread, and check is not run again.
    	if (fINIFile.refresh()) {
    		doLoad();
    		return true;
    	}
    	return false;
    }

    /**
     * Save.
     */
    public void save() {
        // Only WatchPhysical, WatchVirtual and Mode are set from this object. The command and
        // interval keys are not written from fields.
        fINIFile.getINIRecord("WatchPhysical").setSingleValue(String.valueOf(fWatchPhysical));
        fINIFile.getINIRecord("WatchVirtual").setSingleValue(String.valueOf(fWatchVirtual));
        fINIFile.getINIRecord("Mode").setSingleValue(String.valueOf(fMode));
        fINIFile.save("UCS Linux");
    }

	/**
	 * Checks if is watch physical.
	 *
	 * @return true, if is watch physical
	 */
	public boolean isWatchPhysical() {
		return fWatchPhysical;
	}

	/**
	 * Checks if is watch virtual.
	 *
	 * @return true, if is watch virtual
	 */
	public boolean isWatchVirtual() {
		return fWatchVirtual;
	}

	/**
	 * Gets the watch command.
	 *
	 * @return the watch command
	 */
	public String getWatchCommand() { 
		return fWatchCommand;
	}
	
	/**
	 * Gets the write monitor interval seconds.
	 *
	 * @return the write monitor interval seconds
	 */
	public int getWriteMonitorIntervalSeconds() {
		return fWriteMonitorIntervalSeconds;
	}

	/**
	 * Gets the write monitor interval seconds_ short.
	 *
	 * @return the write monitor interval seconds_ short
	 */
	public int getWriteMonitorIntervalSeconds_Short() {
		return fWriteMonitorIntervalSeconds_Short;
	}

	/**
	 * Gets the write monitor short interval output number.
	 *
	 * @return the write monitor short interval output number
	 */
	public int getWriteMonitorShortIntervalOutputNumber() {
		return fWriteMonitorShortIntervalOutputNumber;
	}

	/**
	 * Gets the monitor interval seconds.
	 *
	 * @return the monitor interval seconds
	 */
	public int getMonitorIntervalSeconds() {
		return fMonitorIntervalSeconds;
	}
	
	/**
	 * Gets the mode.
	 *
	 * @return the mode
	 */
	public int getMode() {
		return fMode;
	}
	
	/**
	 * Sets the watch physical.
	 *
	 * @param value the new watch physical
	 */
	public void setWatchPhysical(boolean value) { 
		fWatchPhysical = value;
	}
	
	/**
	 * Sets the watch virtual.
	 *
	 * @param value the new watch virtual
	 */
	public void setWatchVirtual(boolean value) { 
		fWatchVirtual = value;
	}
	
	/**
	 * Sets the mode.
	 *
	 * @param value the new mode
	 */
	public void setMode(int value) {
		// The value is not checked here. A number outside the five modes is kept and saved, and
		// the next load of that file throws.
		fMode = value;
	}
	
	/**
	 * Gets the setting mode string.
	 *
	 * @param inMode the in mode
	 * @return the setting mode string
	 */
	public static String getSettingModeString(int inMode) {
	    // MODE_AUTO is named only in this method, because getUseModeString returns "Unknown" for
	    // it.
	    if (inMode == MODE_AUTO) {
	        return STR_MODE_AUTO;
	    }
	    return getUseModeString(inMode);
	}
	
	/**
	 * Gets the use mode string.
	 *
	 * @param inMode the in mode
	 * @return the use mode string
	 */
	public static String getUseModeString(int inMode) {
	    // This covers the four concrete modes, so MODE_AUTO and any other number give "Unknown".
	    if (inMode == MODE_0) {
	        return STR_MODE_0;
	    }
	    if (inMode == MODE_1) {
	        return STR_MODE_1;
	    }
	    if (inMode == MODE_2) {
	        return STR_MODE_2;
	    }
	    if (inMode == MODE_3) {
	        return STR_MODE_3;
	    }
	    return STR_MODE_UNKNOWN;
	}
	
	/**
	 * Gets the setting mode string detail.
	 *
	 * @param inMode the in mode
	 * @return the setting mode string detail
	 */
	public static String getSettingModeStringDetail(int inMode) {
        // Auto has no detail text, so the short caption "Auto" is returned.
        if (inMode == MODE_AUTO) {
            return STR_MODE_AUTO;
        }
	    return getUseModeStringDetail(inMode);
	}
	
	/**
	 * Gets the use mode string detail.
	 *
	 * @param inMode the in mode
	 * @return the use mode string detail
	 */
	public static String getUseModeStringDetail(int inMode) {
        // Each detail string gives the formula for free memory. MODE_AUTO and any other number
        // give "Unknown".
        if (inMode == MODE_0) {
            return STR_MODE_0_DETAIL;
        }
        if (inMode == MODE_1) {
            return STR_MODE_1_DETAIL;
        }
        if (inMode == MODE_2) {
            return STR_MODE_2_DETAIL;
        }
        if (inMode == MODE_3) {
            return STR_MODE_3_DETAIL;
        }
        return STR_MODE_UNKNOWN;
	}
}
