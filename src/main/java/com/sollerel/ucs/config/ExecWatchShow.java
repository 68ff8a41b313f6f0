/*
 * Prints the current watch configuration to the console: each watch task's on/off state, watched
 * services and their status keywords, processes, text-log targets, disk-space mount points, CPU
 * and disk-busy targets, and memory watch modes. execute picks one display routine from the word
 * count and the first word, and prints help for an unknown single word or for three or more words.
 * The instance routines reload their settings objects before reading them. The static text-log
 * routines also return the targets they print, so the switch command can reuse the numbered
 * listing.
 */
package com.sollerel.ucs.config;

import com.sollerel.bridge.common.CSV;
import com.sollerel.bridge.common.ListFilesNullResultException;
import com.sollerel.bridge.common.UserException;
import com.sollerel.ucs.resource.ConfigResource;
import com.sollerel.ucs.watch.CPUBusyWatchThread;
import com.sollerel.ucs.watch.DiskBusyWatchThread;
import com.sollerel.ucs.watch.INICPUBusyWatch;
import com.sollerel.ucs.watch.INIDiskBusyWatch;
import com.sollerel.ucs.watch.INIDiskSpaceWatch;
import com.sollerel.ucs.watch.INIMemoryWatch;
import com.sollerel.ucs.watch.INIProcessWatch;
import com.sollerel.ucs.watch.INIServiceWatch;
import com.sollerel.ucs.watch.INIWatchTasks;
import com.sollerel.ucs.watch.InvalidResultException;
import com.sollerel.ucs.watch.MemInfoResult;
import com.sollerel.ucs.watch.ServiceWatchThread;
import com.sollerel.ucs.watch.textlog.INITextLogWatch_Target;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ExecWatchShow implements ICommandExecutor {
	private static final String LINE_SEPARATOR = System
			.getProperty("line.separator");
	private static final Logger log4j = Logger.getLogger("config");
	/**
	 * Shared settings singletons are fetched once per executor. Each routine calls reload() on
	 * them before reading, so a long-lived executor still prints the current file contents.
	 */
	private INIServiceWatch iniService = INIServiceWatch.getInstance();
	private INIProcessWatch iniProcess = INIProcessWatch.getInstance();
	private INIDiskSpaceWatch iniDisk = INIDiskSpaceWatch.getInstance();
	private INIWatchTasks iniWatchTasks = INIWatchTasks.getInstance();

	/**
	 * With no words it shows the task on/off states, and with one word it picks a listing. With
	 * two words it shows one text-log target, but only when the first word is textlog. Any
	 * exception is logged with its full message, while the console gets msg999 with an empty
	 * argument, followed by the stack trace.
	 */
	public void execute(List<String> command) {
		try {
			if (command.size() == 0) {
				showWatchStatus();
			} else if (command.size() == 1) {
				if (command.get(0).equals("service")) {
					showServiceList();
				} else if (command.get(0).equals("keyword")) {
					showServiceKeywords();
				} else if (command.get(0).equals("process")) {
					showProcessList();
				} else if (command.get(0).equals("textlog")) {
					showTextLogList();
				} else if (command.get(0).equals("diskspace")) {
					showDiskSpace();
				} else if (command.get(0).equals("cpubusy")) {
					showCPUBusy();
				} else if (command.get(0).equals("diskbusy")) {
					showDiskBusy();
				} else if (command.get(0).equals("memory")) {
					showMemory();
				} else {
					System.out.println(getHelpMessage());
				}
			} else if (command.size() == 2) {
				if (command.get(0).equals("textlog")) {
					showTextLog(command.get(1));
				}
			} else {
				System.out.println(getHelpMessage());
			}
		} catch (Exception e) {
			log4j.error(ConfigResource.getMessage("msg999",
					new String[] { UserException.getExceptionMessage(e) }));
			System.out.println(ConfigResource.getMessage("msg999",
					new String[] { "" }));
			e.printStackTrace();
		}
	}

	@Override
	public String getHelpMessage() {
		return ConfigResource.getMessage("msgWatchShowHelp", new String[] {});
	}

	public void showWatchStatus() {
		StringBuffer tmpBuffer = new StringBuffer();
		iniWatchTasks.reload();
		for (CSV tmpCSV : iniWatchTasks.getWatchTasks()) {
			// Each task row is a CSV: item 1 is printed as the name and item 3 as the flag.
			// Boolean.parseBoolean accepts only a case-insensitive true, so TRUE gives ON while
			// yes or an empty item gives OFF.
			tmpBuffer.append(tmpCSV.getItems()[1] + " : ");
			if (Boolean.parseBoolean(tmpCSV.getItems()[3])) {
				tmpBuffer.append("ON");
			} else {
				tmpBuffer.append("OFF");
			}
			tmpBuffer.append(LINE_SEPARATOR);
		}
		System.out.println(tmpBuffer.toString());
	}

	public void showServiceList() {
		System.out.println(ConfigResource.getMessage("msgWatchShow101",
				new String[] {}));
		CUIListViewer tmpListViewer = new CUIListViewer("[Service]",
				"[systemd managed]");
		iniService.reload();
		for (INIServiceWatch.WatchTargetService tmpWatchTargetService : iniService
				.getServiceNames()) {
			// The second column is yes or no, depending on whether the target is flagged as
			// systemd-managed.
			if (tmpWatchTargetService.isSystemdService()) {
				tmpListViewer
						.addLine(tmpWatchTargetService.getServiceName(), "yes");
			} else {
				tmpListViewer
						.addLine(tmpWatchTargetService.getServiceName(), "no");
			}
		}
		tmpListViewer.show();
		System.out.println();
	}

	public void showServiceKeywords() throws Exception {
		System.out.println(ConfigResource.getMessage("msgWatchShow201",
				new String[] {}));
		ServiceWatchThread tmpServiceWatch = new ServiceWatchThread(100, 60, 0,
				false);
		CUIListViewer tmpListViewer = new CUIListViewer("[Service]",
				"[Keyword]", "[Status]");
		iniService.reload();
		for (INIServiceWatch.WatchTargetService tmpWatchTargetService : iniService
				.getServiceNames()) {
			// The watch thread is built only to look up each service's keyword-to-code map. Codes
			// other than the two handled below are not listed.
			Map<String, Integer> keywordMap = tmpServiceWatch
					.getKeywordMapping(tmpWatchTargetService.getServiceName());
			for (String key : keywordMap.keySet()) {
				// 10 = running keyword, 20 = stopped keyword
				if (keywordMap.get(key).intValue() == 10) {
					tmpListViewer.addLine(
							tmpWatchTargetService.getServiceName(), key,
							"Running");
				} else if (keywordMap.get(key).intValue() == 20) {
					tmpListViewer.addLine(
							tmpWatchTargetService.getServiceName(), key,
							"Stopped");
				}
			}
		}
		tmpListViewer.show();
		System.out.println();
	}

	public void showProcessList() {
		System.out.println(ConfigResource.getMessage("msgWatchShow301",
				new String[] {}));
		CUIListViewer tmpListViewer = new CUIListViewer("[Display Name]",
				"[Process Name]", "[Regular Expression of Command Line]");
		iniProcess.reload();
		for (INIProcessWatch.WatchTargetProcess tmpProcess : iniProcess.getProcesses()) {
			tmpListViewer.addLine(tmpProcess.getDisplayName(),
					tmpProcess.getProcessName(),
					tmpProcess.getCommandLineRegularExpression());
		}
		tmpListViewer.show();
		System.out.println();
	}

	/**
	 * Static so the switch command can reuse it: row n of the printed table is element n-1 of the
	 * returned array, which is how a typed number maps back to a target. With no target files it
	 * prints msgWatchShow900 and returns a zero-length array, never null.
	 */
	public static INITextLogWatch_Target[] showTextLogList()
			throws ListFilesNullResultException {
		File[] tmpFiles = INITextLogWatch_Target.getFiles();
		INITextLogWatch_Target[] tmpResult = new INITextLogWatch_Target[tmpFiles.length];
		if (tmpFiles.length == 0) {
			System.out.println(ConfigResource.getMessage("msgWatchShow900",
					new String[] {}));
			System.out.println();
			return tmpResult;
		}

		System.out.println(ConfigResource.getMessage("msgWatchShow401",
				new String[] {}));
		CUIListViewer tmpListViewer = new CUIListViewer("No.",
				"[Registration Code]", "[Log Rotation]", "[Directory Path]",
				"[File Name Pattern]", "[Validity]");
		for (int i = 0; i < tmpFiles.length; i++) {
			INITextLogWatch_Target tmpINIFile = new INITextLogWatch_Target(
					tmpFiles[i].getName());
			tmpResult[i] = tmpINIFile;
			String tmpFileName;
			// Targets in rotation mode 3 show their specific file name in the pattern column.
			// Every other mode shows the file name pattern.
			if (tmpINIFile.getLogRotation() == INITextLogWatch_Target.LOGROTATION3) {
				tmpFileName = tmpINIFile.getLogRotation3_FileName();
			} else {
				tmpFileName = tmpINIFile.getFileNamePattern();
			}

			tmpListViewer.addLine(String.valueOf(i + 1),
					tmpINIFile.getRegistrationCD(),
					tmpINIFile.getLogRotationString(),
					tmpINIFile.getFolderPath(), tmpFileName,
					String.valueOf(tmpINIFile.isEnabled()));
		}
		tmpListViewer.show();
		System.out.println();
		return tmpResult;
	}

	/**
	 * Builds a target for each file in turn and stops at the first whose registration code equals
	 * the argument exactly, case included. With no match it prints msgWatchShow901 naming the code
	 * plus a blank line, and returns null.
	 */
	public static INITextLogWatch_Target showTextLog(String inRegistrationCode)
			throws ListFilesNullResultException {
		File[] tmpFiles = INITextLogWatch_Target.getFiles();
		INITextLogWatch_Target tmpResult = null;
		for (int i = 0; i < tmpFiles.length; i++) {
			INITextLogWatch_Target tmpINIFile = new INITextLogWatch_Target(
					tmpFiles[i].getName());
			if (inRegistrationCode.equals(tmpINIFile.getRegistrationCD())) {
				tmpResult = tmpINIFile;
				break;
			}
		}
		if (tmpResult == null) {
			System.out
					.println(ConfigResource.getMessage("msgWatchShow901",
							new String[] { inRegistrationCode })
							+ LINE_SEPARATOR);
			return null;
		}
		showTextLog(tmpResult);
		return tmpResult;
	}

	/**
	 * Prints the details under the standard msgWatchShow501 header, which carries the registration
	 * code.
	 */
	public static void showTextLog(INITextLogWatch_Target inINIFile) {
		String tmpMessage = ConfigResource.getMessage("msgWatchShow501",
				new String[] { inINIFile.getRegistrationCD() });
		showTextLog(inINIFile, tmpMessage);
	}

	/**
	 * The header is printed as given, then one template chosen by rotation mode. Mode 1 passes
	 * eleven values, ending with the two read-same-size and read-small-size flags. Any other mode
	 * passes ten, with the rotation-3 file name inserted before the pattern. The array order is
	 * the order in which the template receives its arguments, so the two must change together.
	 */
	public static void showTextLog(INITextLogWatch_Target inINIFile,
			String inHeaderMessage) {
		System.out.println(inHeaderMessage);
		String tmpMessage = "";
		String[] tmpArgs;
		if (inINIFile.getLogRotation() == INITextLogWatch_Target.LOGROTATION1) {
			tmpArgs = new String[] { inINIFile.getRegistrationCD(),
					inINIFile.getLogRotationString(),
					inINIFile.getFolderPath(),
					inINIFile.getFolderWatchOptionString(),
					inINIFile.getSubFolderNamePattern(),
					inINIFile.getFileNamePattern(),
					inINIFile.getFileDescription(),
					inINIFile.getTextEncodeType(),
					String.valueOf(inINIFile.isEnabled()),
					String.valueOf(inINIFile.getReadSameSizeUpdateFuture()),
					String.valueOf(inINIFile.getReadSmallSizeUpdateFuture()) };
			tmpMessage = ConfigResource.getMessage("msgWatchShow502", tmpArgs);
		} else {
			tmpArgs = new String[] { inINIFile.getRegistrationCD(),
					inINIFile.getLogRotationString(),
					inINIFile.getFolderPath(),
					inINIFile.getFolderWatchOptionString(),
					inINIFile.getSubFolderNamePattern(),
					inINIFile.getLogRotation3_FileName(),
					inINIFile.getFileNamePattern(),
					inINIFile.getFileDescription(),
					inINIFile.getTextEncodeType(),
					String.valueOf(inINIFile.isEnabled()) };
			tmpMessage = ConfigResource.getMessage("msgWatchShow503", tmpArgs);
		}
		System.out.println(tmpMessage);
	}

	public void showDiskSpace() {
		iniDisk.reload();
		// The key-name type caption is printed first, then every configured mount point on its own
		// line.
		System.out.println(ConfigResource.getMessage("msgWatchShow602",
				new String[] { iniDisk.getKeyNameType().caption() }));
		System.out.println(ConfigResource.getMessage("msgWatchShow601",
				new String[] {}));
		for (String mountPoint : iniDisk.getMountPoint()) {
			System.out.println(mountPoint);
		}
		System.out.println();
	}

	public void showCPUBusy() {
		INICPUBusyWatch tmpINIFile = INICPUBusyWatch.getInstance();
		tmpINIFile.reload();

		// The literal word Average is passed to the header; the same text is printed as a row
		// below when averaging is on.
		System.out.println(ConfigResource.getMessage("msgWatchShow1000",
				new String[] { "Average" }));

		// In automatic mode the names come from CPUBusyWatchThread.getCPUNames(false) instead of
		// the settings, so configured names are not shown.
		if (tmpINIFile.isAutomatic()) {
			for (String tmpCPUName : CPUBusyWatchThread.getCPUNames(false)) {
				System.out.println(tmpCPUName);
			}
		} else {
			for (String tmpCPUName : tmpINIFile.getCPUNames()) {
				System.out.println(tmpCPUName);
			}
		}
		if (tmpINIFile.getAverage()) {
			System.out.println("Average");
		}
		System.out.println();
	}

	public void showDiskBusy() {
		INIDiskBusyWatch tmpINIFile = INIDiskBusyWatch.getInstance();
		tmpINIFile.reload();

		System.out.println(ConfigResource.getMessage("msgWatchShow1100",
				new String[] {}));

		// As with CPU, automatic mode lists the device names that DiskBusyWatchThread reports
		// instead of the configured ones.
		if (tmpINIFile.isAutomatic()) {
			for (String tmpDeviceName : DiskBusyWatchThread.getDeviceNames()) {
				System.out.println(tmpDeviceName);
			}
		} else {
			for (String tmpDeviceName : tmpINIFile.getDeviceNames()) {
				System.out.println(tmpDeviceName);
			}
		}
		System.out.println();
	}

	public void showMemory() {
		// These are the defaults printed when a watch is off. The mode stays --- unless physical
		// watching is on, because the mode is only looked up in that case.
		String tmpPhysical = "OFF";
		String tmpMode = "---";
		String tmpVirtual = "OFF";
		INIMemoryWatch tmpINIFile = INIMemoryWatch.getInstance();
		tmpINIFile.reload();
		if (tmpINIFile.isWatchPhysical()) {
			tmpPhysical = "ON";
			tmpMode = getWatchModeString(tmpINIFile);
		}
		if (tmpINIFile.isWatchVirtual()) {
			tmpVirtual = "ON";
		}
		System.out.println(ConfigResource.getMessage("msgWatchShow701",
				new String[] {}));
		System.out.println(ConfigResource.getMessage("msgWatchShow702",
				new String[] { tmpPhysical, tmpMode, tmpVirtual }));
		System.out.println();
	}

	/**
	 * Compares the configured memory mode with the one in use. If memory info cannot be read, the
	 * result is STR_MODE_UNKNOWN. If the in-use mode cannot be derived, or it equals the setting,
	 * or the setting's detail is the unknown string, the setting's detail is returned alone. Only
	 * a mode that getUseMode resolves to a different value yields msgWatchShow703 naming both.
	 */
	private String getWatchModeString(INIMemoryWatch inINIFile) {
		MemInfoResult tmpMemInfo;
		try {
			tmpMemInfo = MemInfoResult.getMemInfoResult();
		} catch (InvalidResultException e1) {
			return INIMemoryWatch.STR_MODE_UNKNOWN; //MemInfoResult could not be created
		}

		int tmpSettingMode = inINIFile.getMode();
		String tmpSettingModeString = INIMemoryWatch
				.getSettingModeStringDetail(tmpSettingMode);
		int tmpUseMode;
		try {
			tmpUseMode = tmpMemInfo.getUseMode(inINIFile.getMode());
		} catch (InvalidResultException e1) {
			return tmpSettingModeString; 
		}

		if (tmpSettingMode == tmpUseMode) {
			return tmpSettingModeString;
		} else {
			if (tmpSettingModeString.equals(INIMemoryWatch.STR_MODE_UNKNOWN)) {
				return tmpSettingModeString;
			} else {
				return ConfigResource.getMessage("msgWatchShow703",
						new String[] {
								tmpSettingModeString,
								INIMemoryWatch
										.getUseModeStringDetail(tmpUseMode) });
			}
		}
	}
}
