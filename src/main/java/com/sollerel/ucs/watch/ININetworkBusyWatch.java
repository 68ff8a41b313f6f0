package com.sollerel.ucs.watch;

import com.sollerel.bridge.common.INIConfig;
import com.sollerel.bridge.common.INIFile;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class ININetworkBusyWatch.
 */
public final class ININetworkBusyWatch {
	
	/** The Constant USE_COMMAND_TYPE_IFCONFIG. */
	public static int USE_COMMAND_TYPE_IFCONFIG = 100;
	
	/** The Constant USE_COMMAND_TYPE_IP. */
	public static int USE_COMMAND_TYPE_IP = 200;
    
	/** The f ini file. */
	private INIFile fINIFile;

	/** The file name. */
	private final String FILE_NAME = "UCSNetworkBusyWatch.ini";

	/** The file path. */
	private final String FILE_PATH = INIConfig.getINIFileFolderPath();

	/** The instance. */
	private static final ININetworkBusyWatch INSTANCE = new ININetworkBusyWatch();
	
	/** The f automatic. */
	private boolean fAutomatic;

	/** The f nic names. */
	private List<String> fNICNames = new ArrayList<String>();
	
	/** The f ifconfig command. */
	private String fIfconfigCommand;
	
	/** The f ethtool command. */
	private String fEthtoolCommand;
	
	/** The f ip command. */
	private String fIpCommand;

	/** The Constant c_Automatic. */
	private static final String c_Automatic = "Automatic";
	
	/** The Constant c_NICNames. */
	private static final String c_NICNames  = "NICNames";
	
	/** The Constant c_IfconfigCommand. */
	private static final String c_IfconfigCommand = "IfconfigCommand";
	
	/** The Constant c_EthtoolCommand. */
	private static final String c_EthtoolCommand  = "EthtoolCommand";
	
	/** The Constant c_IpCommand. */
	private static final String c_IpCommand       = "IpCommand";

	/**
	 * Gets the single instance of ININetworkBusyWatch.
	 *
	 * @return single instance of ININetworkBusyWatch
	 */
	public static ININetworkBusyWatch getInstance() {
        return INSTANCE;
    }

	/**
	 * Instantiates a new INI network busy watch.
	 */
    private ININetworkBusyWatch() {
        fINIFile = new INIFile(FILE_PATH, FILE_NAME, false);
        // This is the only load. The class has no reload or save, so later edits to the file are
        // not picked up by this instance.
        doLoad();
    }
    
    /**
     * Do load.
     */
    private void doLoad() {
		// The c_ key constants are declared after INSTANCE, but they are compile-time constants,
		// so they already hold their strings when the static initializer runs this constructor. A
		// non-constant initializer would leave them null here.
		fAutomatic = fINIFile.getINIRecord(c_Automatic).getBoolSingleValue(true);
		fNICNames = fINIFile.getINIRecord(c_NICNames).getParamList();
		// The {nic} placeholders are kept as read, because this class does not substitute them.
		fIfconfigCommand = fINIFile.getINIRecord(c_IfconfigCommand).getStringSingleValue("ifconfig {nic}");
		fEthtoolCommand = fINIFile.getINIRecord(c_EthtoolCommand).getStringSingleValue("ethtool {nic}");
		fIpCommand = fINIFile.getINIRecord(c_IpCommand).getStringSingleValue("ip -s link show dev {nic}");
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
	 * Gets the NIC names.
	 *
	 * @return the NIC names
	 */
	public List<String> getNICNames() {
		// This returns the list held by this object, so changes made to it are seen by every other
		// caller.
		return fNICNames;
	}
	
	/**
	 * Gets the ifconfig command.
	 *
	 * @return the ifconfig command
	 */
	public String getIfconfigCommand() {
		return fIfconfigCommand;
	}

	/**
	 * Gets the ethtool command.
	 *
	 * @return the ethtool command
	 */
	public String getEthtoolCommand() {
		return fEthtoolCommand;
	}

	/**
	 * Gets the ip command.
	 *
	 * @return the ip command
	 */
	public String getIpCommand() {
		return fIpCommand;
	}
}
