package com.sollerel.ucs.common;

import com.sollerel.bridge.common.INIConfig;
import com.sollerel.bridge.common.ProcessCall;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Processes of this host: the command lines that `ps` lists, and the PID files of the UCS
 * services, &lt;lock folder&gt;/&lt;service name&gt;.pid (ucsagentd.pid, ucswatchd.pid,
 * ucsconditiond.pid), which bin/ucs-control.sh reads too.
 */
public final class ProcessUtility {

	/** このホストの名前 (the kernel's node name) */
	public static final String HOSTNAME = readHostName();

	private static final String PID_FILE_EXTENSION = ".pid";

	private ProcessUtility() {
	}

	private static String readHostName() {
		try {
			String tmpName = new String(Files.readAllBytes(new File("/proc/sys/kernel/hostname").toPath()),
					StandardCharsets.UTF_8).trim();
			if (tmpName.length() > 0) {
				return tmpName;
			}
		} catch (IOException e) {
			// try the resolver below
		}
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (IOException e) {
			return "localhost";
		}
	}

	/**
	 * @return true when the command line of a running process contains a match of the regex
	 */
	public static boolean existsProcess(String inRegex) {
		return findProcess(inRegex, -1, -1);
	}

	/**
	 * @return true when process inPID runs and its command line contains a match of the regex
	 */
	public static boolean existsProcess(String inRegex, int inPID) {
		return inPID > 0 && findProcess(inRegex, inPID, -1);
	}

	/**
	 * @return true when a process other than this JVM matches the regex
	 */
	public static boolean existsOtherProcess(String inRegex) {
		return findProcess(inRegex, -1, ProcessHandle.current().pid());
	}

	/**
	 * Lists the processes with `ps` and looks for one that matches.
	 *
	 * @param inPID only this process counts, when > 0
	 * @param inExcludePID this process does not count
	 */
	private static boolean findProcess(String inRegex, long inPID, long inExcludePID) {
		Pattern tmpPattern = Pattern.compile(inRegex);
		List<String> tmpLines = ProcessCall.executeCommand_wait4Result(
				new String[] {"ps", "axww", "-o", "pid=", "-o", "args="});
		if (tmpLines == null) {
			return false;
		}
		for (String tmpLine : tmpLines) {
			String[] tmpColumns = tmpLine.trim().split("\\s+", 2);
			if (tmpColumns.length < 2) {
				continue;
			}
			long tmpPID;
			try {
				tmpPID = Long.parseLong(tmpColumns[0]);
			} catch (NumberFormatException e) {
				continue;
			}
			if ((inPID > 0 && tmpPID != inPID) || tmpPID == inExcludePID) {
				continue;
			}
			if (tmpPattern.matcher(tmpColumns[1]).find()) {
				return true;
			}
		}
		return false;
	}

	private static File getPIDFile(String inServiceName) {
		return new File(INIConfig.getLockFileFolderPath(), inServiceName + PID_FILE_EXTENSION);
	}

	/**
	 * @return the PID that the service's PID file holds, -1 when there is none
	 */
	public static int getProcessID(String inServiceName) {
		try {
			return Integer.parseInt(new String(Files.readAllBytes(getPIDFile(inServiceName).toPath()),
					StandardCharsets.UTF_8).trim());
		} catch (IOException | NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Writes this JVM's PID to the service's PID file.
	 */
	public static void createPIDFile(String inServiceName) {
		File tmpFile = getPIDFile(inServiceName);
		tmpFile.getParentFile().mkdirs();
		try {
			Files.write(tmpFile.toPath(), (ProcessHandle.current().pid() + "\n").getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void deletePIDFile(String inServiceName) {
		getPIDFile(inServiceName).delete();
	}

	/**
	 * インスタンス方式の設定が行われているか: the watch daemon has written this node's instance
	 * identity (UCSInstanceENV.ini).
	 */
	public static boolean checkInstanceConfigurated() {
		INIInstanceENV tmpInstance = INIInstanceENV.getInstance();
		return tmpInstance.getNodeInstanceID().matches("[0-9A-F]{32}")
				&& tmpInstance.getNodeID().equals(INIAgentENV.getInstance().getNodeID());
	}
}
