package com.sollerel.ucs.watch;

import com.sollerel.bridge.common.INIConfig;
import com.sollerel.bridge.common.INIFile;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class INIDiskSpaceWatch.
 */
public final class INIDiskSpaceWatch {
	
	/**
	 * The Enum KeyNameType.
	 */
	public enum KeyNameType {
		
		/** The File system name. */
		FileSystemName, 
 /** The Mount point. */
 MountPoint, 
 /** The File system name mount point. */
 FileSystemName_MountPoint, 
 /** The Unknown. */
 Unknown;
		
		/**
		 * Value.
		 *
		 * @return the int
		 */
		public int value() {
			// These numbers are what the KeyNameType key stores, and doLoad maps them back.
			// Changing one makes files holding the old number load as Unknown.
			if (this == FileSystemName) return 100;
			if (this == MountPoint) return 200;
			if (this == FileSystemName_MountPoint) return 300;
			return 900;
		}
		
		/**
		 * Caption.
		 *
		 * @return the string
		 */
		public String caption() {
			if (this == FileSystemName) return "File system name";
			if (this == MountPoint) return "Mount point";
			if (this == FileSystemName_MountPoint) return "File system name + Mount point";
			return "Unknown";
		}
		
		/**
		 * Detail.
		 *
		 * @return the string
		 */
		public String detail() {
			if (this == FileSystemName) return "File system name (ex. /dev/sda1)";
			if (this == MountPoint) return "Mount point (ex. /)";
			if (this == FileSystemName_MountPoint) return "File system name + Mount point (ex. /dev/sda1 [/])";
			return "Unknown";
		}
	}
	
	/** The file name. */
	public final String FILE_NAME = "UCSDiskSpaceWatch.ini";

	/** The file path. */
	private final String FILE_PATH = INIConfig.getINIFileFolderPath();
    
	/** The f ini file. */
	private INIFile fINIFile;

	/** The instance. */
	private static final INIDiskSpaceWatch INSTANCE = new INIDiskSpaceWatch();
	
	/** The f mount point. */
	private List<String> fMountPoint = new ArrayList<String>();
	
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
	
    /** The f key name type value. */
    private int fKeyNameTypeValue;
    
    /** The f key name type. */
    private KeyNameType fKeyNameType;

	/**
	 * Gets the single instance of INIDiskSpaceWatch.
	 *
	 * @return single instance of INIDiskSpaceWatch
	 */
	public static INIDiskSpaceWatch getInstance() {
        return INSTANCE;
    }

    /**
     * Instantiates a new INI disk space watch.
     */
    private INIDiskSpaceWatch() {
        fINIFile = new INIFile(FILE_PATH, FILE_NAME, false);
        doLoad();
    }

    /**
     * Do load.
     */
    private void doLoad() {
		List<String> tmpList = fINIFile.getINIRecord("MountPoint").getParamList();
		// An empty MountPoint list falls back to the root mount point. Because save writes
		// fMountPoint, that "/" then goes into the file.
		if (tmpList.size() == 0) {
		    tmpList.add("/");
		}
		fMountPoint = tmpList;
		// No {interval} substitution is done for this watch, so the command is used as read.
		fWatchCommand = fINIFile.getINIRecord("WatchCommand").getStringSingleValue("df -Pk");
        fWriteMonitorIntervalSeconds = fINIFile.getINIRecord("WriteMonitorIntervalSeconds").getIntSingleValue(1800);
        fWriteMonitorIntervalSeconds_Short = fINIFile.getINIRecord("WriteMonitorIntervalSeconds_Short").getIntSingleValue(1800);
        fWriteMonitorShortIntervalOutputNumber = fINIFile.getINIRecord("WriteMonitorShortIntervalOutputNumber").getIntSingleValue(0);
        fMonitorIntervalSeconds = fINIFile.getINIRecord("MonitorIntervalSeconds").getIntSingleValue(300);
        // The default of 100 selects FileSystemName. Any number other than 100, 200 or 300 gives
        // Unknown, but fKeyNameTypeValue keeps the number read, so save writes that number back,
        // not 900.
        fKeyNameTypeValue = fINIFile.getINIRecord("KeyNameType").getIntSingleValue(KeyNameType.FileSystemName.value());
        if (fKeyNameTypeValue == KeyNameType.FileSystemName.value()) {
            fKeyNameType = KeyNameType.FileSystemName;
        } else if (fKeyNameTypeValue == KeyNameType.MountPoint.value()) {
            fKeyNameType = KeyNameType.MountPoint;
        } else if (fKeyNameTypeValue == KeyNameType.FileSystemName_MountPoint.value()) {
            fKeyNameType = KeyNameType.FileSystemName_MountPoint;
        } else {
            fKeyNameType = KeyNameType.Unknown;
        }
    }

    /**
     * Reload.
     *
     * @return true, if successful
     */
    public boolean reload() {
    	// When refresh returns false, nothing is reread and the current values stay.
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
        // Only MountPoint and KeyNameType are set from this object. The command and interval keys
        // are not written from fields.
        fINIFile.getINIRecord("MountPoint").setParamList(fMountPoint);
        fINIFile.getINIRecord("KeyNameType").setSingleValue(String.valueOf(fKeyNameTypeValue));
        fINIFile.save("UCS Linux");
    }

	/**
	 * Gets the mount point.
	 *
	 * @return the mount point
	 */
	public List<String> getMountPoint() {
		return fMountPoint;
	}
	
	/**
	 * Sets the mount point.
	 *
	 * @param value the new mount point
	 */
	public void setMountPoint(List<String> value) {
		fMountPoint = value;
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
	 * Gets the key name type.
	 *
	 * @return the key name type
	 */
    public KeyNameType getKeyNameType() {
        return fKeyNameType;
    }
    
    /**
     * Sets the key name type.
     *
     * @param value the new key name type
     */
    public void setKeyNameType(KeyNameType value) {
        // This keeps the number that save writes in step with the enum. A null value throws here,
        // after fKeyNameType has already been set to null.
        fKeyNameType = value;
        fKeyNameTypeValue = fKeyNameType.value();
    }
}
