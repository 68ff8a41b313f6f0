package com.sollerel.ucs.watch;

import com.sollerel.bridge.common.INIConfig;
import com.sollerel.bridge.common.INIFile;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class INICPUBusyWatch.
 */
public final class INICPUBusyWatch {
	
	/** The file name. */
	public final String FILE_NAME = "UCSCPUBusyWatch.ini";

	/** The file path. */
	private final String FILE_PATH = INIConfig.getINIFileFolderPath();
    
	/** The f ini file. */
	private INIFile fINIFile;

	/** The instance. */
	private static final INICPUBusyWatch INSTANCE = new INICPUBusyWatch();
	
	/** The f automatic. */
	private boolean fAutomatic;
	
	/** The f cpu names. */
	private List<String> fCPUNames = new ArrayList<String>();
	
	/** The f watch command. */
	private String fWatchCommand;
	
	/** The f command. */
	// Calculation
	private String fCommand;

	/** The f write monitor interval seconds. */
	private int fWriteMonitorIntervalSeconds;
	
	/** The f write monitor interval seconds short. */
	private int fWriteMonitorIntervalSeconds_Short;
	
	/** The f write monitor short interval output number. */
	private int fWriteMonitorShortIntervalOutputNumber;
	
	/** The f monitor interval seconds. */
	private int fMonitorIntervalSeconds;
	
	/** The Constant AVERAGE_INSTANCE_NAME_FOR_MONITOR_DATA. */
	public static final String AVERAGE_INSTANCE_NAME_FOR_MONITOR_DATA = "Average";
	
	/** The f average. */
	private boolean fAverage;
	
	/** The f average instance name. */
	private String fAverageInstanceName;

	/**
	 * Gets the single instance of INICPUBusyWatch.
	 *
	 * @return single instance of INICPUBusyWatch
	 */
	public static INICPUBusyWatch getInstance() {
        // The instance is built and loaded once, when the class is initialized, and every call
        // returns that same object.
        return INSTANCE;
    }

    /**
     * Instantiates a new INI CPU busy watch.
     */
    private INICPUBusyWatch() {
        // FILE_PATH and FILE_NAME are already set here, because instance field initializers run
        // before the constructor body.
        fINIFile = new INIFile(FILE_PATH, FILE_NAME, false);
        doLoad();
    }

    /**
     * Do load.
     */
    private void doLoad() {
		fAutomatic = fINIFile.getINIRecord("Automatic").getBoolSingleValue(true);
		// This replaces the list created at field initialization.
		fCPUNames = fINIFile.getINIRecord("CPUNames").getParamList();
		fWatchCommand = fINIFile.getINIRecord("WatchCommand").getStringSingleValue("mpstat -P ALL {interval} 1");
        fWriteMonitorIntervalSeconds = fINIFile.getINIRecord("WriteMonitorIntervalSeconds").getIntSingleValue(900);
        fWriteMonitorIntervalSeconds_Short = fINIFile.getINIRecord("WriteMonitorIntervalSeconds_Short").getIntSingleValue(300);
        fWriteMonitorShortIntervalOutputNumber = fINIFile.getINIRecord("WriteMonitorShortIntervalOutputNumber").getIntSingleValue(5);
        fMonitorIntervalSeconds = fINIFile.getINIRecord("MonitorIntervalSeconds").getIntSingleValue(60);
		// This must come after the MonitorIntervalSeconds read. Outer whitespace is trimmed and
		// every {interval} is replaced. With the defaults, "mpstat -P ALL {interval} 1" and 60
		// give "mpstat -P ALL 60 1". A command without the placeholder is kept as is.
		fCommand = fWatchCommand.trim().replace("{interval}", String.valueOf(fMonitorIntervalSeconds));
		fAverage = fINIFile.getINIRecord("Average").getBoolSingleValue(false);
		fAverageInstanceName = fINIFile.getINIRecord("AverageInstanceName").getStringSingleValue("all");
    }

    /**
     * Reload.
     *
     * @return true, if successful
     */
    public boolean reload() {
    	// When refresh returns false, nothing is reread, so the values in memory stay as they are,
    	// including changes made through setters.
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
        // Only Automatic, CPUNames and Average are set from this object. The command, interval and
        // AverageInstanceName keys are not written from fields.
        fINIFile.getINIRecord("Automatic").setSingleValue(String.valueOf(fAutomatic));
        fINIFile.getINIRecord("CPUNames").setParamList(fCPUNames);
        fINIFile.getINIRecord("Average").setSingleValue(String.valueOf(fAverage));
        fINIFile.save("UCS Linux");
    }

	/**
	 * Checks if is automatic.
	 *
	 * @return true, if is automatic
	 */
	public boolean isAutomatic() {
		return fAutomatic;
	}
	
	/**
	 * Sets the automatic.
	 *
	 * @param value the new automatic
	 */
	public void setAutomatic(boolean value) {
		fAutomatic = value;
	}

	/**
	 * Gets the cpu names.
	 *
	 * @return the cpu names
	 */
	public List<String> getCPUNames() {
		// This returns the list held by this object, so changes made to it are what save writes to
		// CPUNames.
		return fCPUNames;
	}
	
	/**
	 * Sets the cpu names.
	 *
	 * @param value the new cpu names
	 */
	public void setCPUNames(List<String> value) {
		fCPUNames = value;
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
	 * Gets the command.
	 *
	 * @return the command
	 */
	public String getCommand() {
		return fCommand;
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
	 * Gets the write monitor interval seconds short.
	 *
	 * @return the write monitor interval seconds short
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
	 * Gets the average.
	 *
	 * @return the average
	 */
	public boolean getAverage() {
		return fAverage;
	}
	
	/**
	 * Sets the average.
	 *
	 * @param value the new average
	 */
	public void setAverage(boolean value) {
		fAverage = value;
	}
	
	/**
	 * Gets the average instance name.
	 *
	 * @return the average instance name
	 */
	public String getAverageInstanceName() {
		return fAverageInstanceName;
	}
	
}
