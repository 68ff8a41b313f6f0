package com.sollerel.ucs.watch;

import com.sollerel.bridge.common.INIConfig;
import com.sollerel.bridge.common.INIFile;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class INIDiskBusyWatch.
 */
public final class INIDiskBusyWatch {
	
	/** The file name. */
	public final String FILE_NAME = "UCSDiskBusyWatch.ini";

	/** The file path. */
	private final String FILE_PATH = INIConfig.getINIFileFolderPath();
    
	/** The f ini file. */
	private INIFile fINIFile;

	/** The instance. */
	private static INIDiskBusyWatch INSTANCE = new INIDiskBusyWatch();
	
	/** The f automatic. */
	private boolean fAutomatic;

	/** The f device names. */
	private List<String> fDeviceNames = new ArrayList<String>();
	
	/** The f watch command. */
	private String fWatchCommand;
	
	/** The f command. */
	// Calculation
	private String fCommand;

	/** The f write monitor interval seconds. */
	private int fWriteMonitorIntervalSeconds;
	
	/** The f write monitor interval seconds_ short. */
	private int fWriteMonitorIntervalSeconds_Short;
	
	/** The f write monitor short interval output number. */
	private int fWriteMonitorShortIntervalOutputNumber;
	
	/** The f monitor interval seconds. */
	private int fMonitorIntervalSeconds;

	/**
	 * Gets the single instance of INIDiskBusyWatch.
	 *
	 * @return single instance of INIDiskBusyWatch
	 */
	public static INIDiskBusyWatch getInstance() {
        // The instance is built and loaded once, when the class is initialized, and every call
        // returns that same object.
        return INSTANCE;
    }

    /**
     * Instantiates a new INI disk busy watch.
     */
    private INIDiskBusyWatch() {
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
		fDeviceNames = fINIFile.getINIRecord("DeviceNames").getParamList();
		fWatchCommand = fINIFile.getINIRecord("WatchCommand").getStringSingleValue("iostat -dx {interval} 2");
        fWriteMonitorIntervalSeconds = fINIFile.getINIRecord("WriteMonitorIntervalSeconds").getIntSingleValue(900);
        fWriteMonitorIntervalSeconds_Short = fINIFile.getINIRecord("WriteMonitorIntervalSeconds_Short").getIntSingleValue(300);
        fWriteMonitorShortIntervalOutputNumber = fINIFile.getINIRecord("WriteMonitorShortIntervalOutputNumber").getIntSingleValue(5);
        fMonitorIntervalSeconds = fINIFile.getINIRecord("MonitorIntervalSeconds").getIntSingleValue(60);
		// This is built from the values just read, so it must stay after the
		// MonitorIntervalSeconds line. With the defaults, "iostat -dx {interval} 2" and 60 give
		// "iostat -dx 60 2". Every {interval} is replaced after trimming.
		fCommand = fWatchCommand.trim().replace("{interval}", String.valueOf(fMonitorIntervalSeconds));
    }

    /**
     * Reload.
     *
     * @return true, if successful
     */
    public boolean reload() {
    	// When refresh returns false, nothing is reread and the current values, setter changes
    	// included, stay.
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
        // Only Automatic and DeviceNames are set from this object. The command and interval keys
        // are not written from fields.
        fINIFile.getINIRecord("Automatic").setSingleValue(String.valueOf(fAutomatic));
        fINIFile.getINIRecord("DeviceNames").setParamList(fDeviceNames);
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
	 * Gets the device names.
	 *
	 * @return the device names
	 */
	public List<String> getDeviceNames() { 
		// This returns the list held by this object, so changes made to it are what save writes to
		// DeviceNames.
		return fDeviceNames;
	}
	
	/**
	 * Sets the device names.
	 *
	 * @param value the new device names
	 */
	public void setDeviceNames(List<String> value) {
		fDeviceNames = value;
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

}
