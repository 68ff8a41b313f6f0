package com.sollerel.ucs.watch;

import com.sollerel.bridge.common.CSV;
import com.sollerel.bridge.common.CheckMethod;
import com.sollerel.bridge.common.INIConfig;
import com.sollerel.bridge.common.INIFile;
import com.sollerel.ucs.common.INIAgentENV;
import com.sollerel.ucs.common.InvalidParameterException;

import java.util.ArrayList;
import java.util.List;

/**
 * UCSWatchTasks.ini: the watch threads that ucswatchd starts, one CSV row each:<br>
 * class name, label, interval seconds, enabled, interval seconds in error, error threshold,
 * report recovery.
 */
public final class INIWatchTasks {

	private static final INIWatchTasks INSTANCE = new INIWatchTasks();

	private final String FILE_NAME = "UCSWatchTasks.ini";
	private final String FILE_PATH = INIConfig.getINIFileFolderPath();
	private final String KEYWORD_WATCHTASKS = "WatchTasks";

	private static final int INDEX_CLASS = 0;
	private static final int INDEX_ENABLED = 3;

	/** The rows written when the file is absent. */
	private static final String[][] DEFAULT_TASKS = {
			{ServiceWatchThread.class.getName(), "Service", "60", "true", "60", "3", "true"},
			{ProcessWatchThread.class.getName(), "Process", "60", "true", "60", "3", "true"},
			{TextLogWatchThread.class.getName(), "TextLog", "60", "true", "60", "3", "true"},
			{DiskSpaceWatchThread.class.getName(), "DiskSpace", "300", "true", "300", "3", "true"},
			{CPUBusyWatchThread.class.getName(), "CPUBusy", "60", "true", "60", "3", "true"},
			{DiskBusyWatchThread.class.getName(), "DiskBusy", "60", "true", "60", "3", "true"},
			{MemoryWatchThread.class.getName(), "Memory", "60", "true", "60", "3", "true"},
			// Off until the console tool's switch picks the command that suits this host.
			{NetworkBusyWatchThread.class.getName(), "NetworkBusy", "60", "false", "60", "3", "true"}};

	private INIFile fINIFile;

	private List<CSV> fWatchTasks = new ArrayList<CSV>();

	public static INIWatchTasks getInstance() {
		return INSTANCE;
	}

	private INIWatchTasks() {
		this.fINIFile = new INIFile(FILE_PATH, FILE_NAME, false);
		this.doLoad();
	}

	private void doLoad() {
		this.fWatchTasks.clear();
		for (String tmpLine : this.fINIFile.getINIRecord(KEYWORD_WATCHTASKS).getParams()) {
			CSV tmpCSV = new CSV();
			tmpCSV.setCSVString(tmpLine);
			this.fWatchTasks.add(tmpCSV);
		}
	}

	/**
	 * @return true when the file had changed and was read again
	 */
	public boolean reload() {
		if (this.fINIFile.refresh()) {
			this.doLoad();
			return true;
		}
		return false;
	}

	/**
	 * Every row needs its 7 columns, whole numbers, an interval of 1 or more and true/false flags.
	 */
	public void check() throws InvalidParameterException {
		for (CSV tmpCSV : this.fWatchTasks) {
			String[] tmpItems = tmpCSV.getItems();
			if (tmpItems.length < 7 || !CheckMethod.isInt(tmpItems[2]) || Integer.parseInt(tmpItems[2]) < 1
					|| !CheckMethod.isBooleanString(tmpItems[3]) || !CheckMethod.isInt(tmpItems[4])
					|| !CheckMethod.isInt(tmpItems[5]) || !CheckMethod.isBooleanString(tmpItems[6])) {
				throw new InvalidParameterException(FILE_NAME, KEYWORD_WATCHTASKS, tmpCSV.getCSVString());
			}
		}
	}

	public void save() {
		List<String> tmpList = new ArrayList<String>();
		for (CSV tmpCSV : this.fWatchTasks) {
			tmpList.add(tmpCSV.getCSVString());
		}
		this.fINIFile.getINIRecord(KEYWORD_WATCHTASKS).setParamList(tmpList);
		this.fINIFile.save("UCS Linux");
	}

	/** The rows in file order; edits to them are written by save(). */
	public List<CSV> getWatchTasks() {
		return this.fWatchTasks;
	}

	public void switchTasks(int inIndex, boolean inEnabled) {
		this.fWatchTasks.get(inIndex).getItemList().set(INDEX_ENABLED, String.valueOf(inEnabled));
	}

	public void switchTasks(boolean inEnabled) {
		for (int i = 0; i < this.fWatchTasks.size(); i++) {
			this.switchTasks(i, inEnabled);
		}
	}

	/**
	 * @return the row of the network busy watch, in either of its two forms, -1 when none
	 */
	public int indexOfNetworkBusyWatchTask() {
		for (int i = 0; i < this.fWatchTasks.size(); i++) {
			String tmpClassName = this.fWatchTasks.get(i).getItems()[INDEX_CLASS];
			if (tmpClassName.equals(NetworkBusyWatchThread.class.getName())
					|| tmpClassName.equals(NetworkBusyWatchThread2.class.getName())) {
				return i;
			}
		}
		return -1;
	}

	public boolean existsNetworkBusyWatchTask() {
		return this.indexOfNetworkBusyWatchTask() >= 0;
	}

	/** Picks the network busy watch's class; save() writes it. */
	public void setNetworkBusyClassName(String inClassName) {
		int tmpIndex = this.indexOfNetworkBusyWatchTask();
		if (tmpIndex >= 0) {
			this.fWatchTasks.get(tmpIndex).getItemList().set(INDEX_CLASS, inClassName);
		}
	}

	/** Writes the default tasks when the file is absent. */
	public void createIfNotExists() {
		if (!this.fINIFile.getINIAttribute().getExists()) {
			this.fWatchTasks.clear();
			for (String[] tmpTask : DEFAULT_TASKS) {
				this.fWatchTasks.add(new CSV(tmpTask.clone()));
			}
			this.save();
		}
	}

	/** createIfNotExists(), once set-up has been done. */
	public void createIfInstallCompleted() {
		if (INIAgentENV.getInstance().isValid()) {
			this.createIfNotExists();
		}
	}
}
