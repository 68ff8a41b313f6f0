/*
 * Turns watch tasks and text-log targets on or off in their settings files. execute runs a
 * numbered toggle menu with no words, or allon, alloff or textlog with one word, and prints help
 * otherwise. Each completed change is saved, logged and echoed, and the task paths then print a
 * restart reminder while the watch service is still running. Enabling the network-busy task first
 * makes the user pick an implementation class whose output check passes.
 */
package com.sollerel.ucs.config;

import com.sollerel.bridge.common.CSV;
import com.sollerel.bridge.common.ListFilesNullResultException;
import com.sollerel.bridge.common.UserException;
import com.sollerel.ucs.common.ServiceUtility;
import com.sollerel.ucs.resource.ConfigResource;
import com.sollerel.ucs.watch.INIWatchTasks;
import com.sollerel.ucs.watch.NetworkBusyWatchThread;
import com.sollerel.ucs.watch.NetworkBusyWatchThread2;
import com.sollerel.ucs.watch.textlog.INITextLogWatch_Target;

import java.util.List;

import org.apache.log4j.Logger;

public class ExecWatchSwitch implements ICommandExecutor {
	private static final String LINE_SEPARATOR = System
			.getProperty("line.separator");
	private static final Logger log4j = Logger.getLogger("config");
	private static final String HEADER_SWITCH = "switch";

	INIWatchTasks iniWatch = INIWatchTasks.getInstance();

	/**
	 * A QuitFlagException ends the command with no output. A failed file listing is logged and
	 * reported as msg999. Other exceptions are not caught here.
	 */
	public void execute(List<String> command) {
		try {
			if (command.size() == 0) {
				switchWatchTasks();
				return;
			} else if (command.size() == 1) {
				if (command.get(0).equals("allon")) {
					switchAllOn();
					return;
				} else if (command.get(0).equals("alloff")) {
					switchAllOff();
					return;
				} else if (command.get(0).equals("textlog")) {
					switchTextLog();
					return;
				}
			}
			System.out.println(getHelpMessage());

		} catch (QuitFlagException e) {
			// quit
		} catch (ListFilesNullResultException e) {
			log4j.error(ConfigResource.getMessage("msg999",
					new String[] { UserException.getExceptionMessage(e) }));
			System.out.println(ConfigResource.getMessage("msg999",
					new String[] { "" }));
			e.printStackTrace();
		}
	}

	@Override
	public String getHelpMessage() {
		return ConfigResource.getMessage("msgWatchSwitchHelp", new String[] {});
	}

	/**
	 * Shows the tasks numbered from 1 and reads a choice bounded by the task count, so entry 2 of
	 * 3 selects index 1. Prints nothing when no tasks exist.
	 */
	public void switchWatchTasks() {
		iniWatch.reload();
		List<CSV> taskList = iniWatch.getWatchTasks();

		if (iniWatch.getWatchTasks().size() > 0) {
			StringBuffer tmpBuffer = new StringBuffer(ConfigResource
					.getMessage("msgWatchSwitch101", new String[] {}));
			tmpBuffer.append(LINE_SEPARATOR);
			for (int i = 0; i < taskList.size(); i++) {
				CSV tmpCSV = taskList.get(i);
				tmpBuffer.append((i + 1) + ". ");
				tmpBuffer.append(tmpCSV.getItems()[1] + " : ");
				if (Boolean.parseBoolean(tmpCSV.getItems()[3])) {
					tmpBuffer.append("ON");
				} else {
					tmpBuffer.append("OFF");
				}
				tmpBuffer.append(LINE_SEPARATOR);
			}

			int num = CUIUtility.readNumber(tmpBuffer.toString(), HEADER_SWITCH,
					taskList.size());

			CSV targetTask = taskList.get(num - 1);

			String tmpMessage = null;
			// The message is chosen from the state before toggling: an ON task gets
			// msgWatchSwitch103 and an OFF one gets msgWatchSwitch102. When the OFF task is the
			// network-busy one, the implementation prompt runs first.
			boolean currentFlag = Boolean.parseBoolean(targetTask.getItems()[3]);
			if (currentFlag) {
				tmpMessage = ConfigResource.getMessage("msgWatchSwitch103",
						new String[] { targetTask.getItems()[1] });
			} else {
				if (iniWatch.indexOfNetworkBusyWatchTask() == num - 1) {
					changeNetworkBusyWatchThread();
				}
				tmpMessage = ConfigResource.getMessage("msgWatchSwitch102",
						new String[] { targetTask.getItems()[1] });
			}

			// Settings are reread after the user chooses. When reload() returns true, the change
			// is dropped with msg9000 and nothing is saved; otherwise the chosen index is flipped
			// on the reloaded list.
			if (iniWatch.reload()) {
				System.out.println(ConfigResource.getMessage("msg9000",
						new String[] {}));
				return;
			}
			iniWatch.switchTasks(num - 1, !currentFlag);

			iniWatch.save();

			log4j.info(tmpMessage);
			System.out.println(tmpMessage);
			writeMessageNeedServiceRestart();
			System.out.println();
		}
	}

	/**
	 * Asks for the network-busy implementation whenever that task exists, even if it is already
	 * on, before switching every task on.
	 */
	public void switchAllOn() {
		iniWatch.reload();

		changeNetworkBusyWatchThread();
		iniWatch.switchTasks(true);
		iniWatch.save();
		log4j.info(ConfigResource.getMessage("msgWatchSwitch201",
				new String[] {}));
		System.out.println(ConfigResource.getMessage("msgWatchSwitch201",
				new String[] {}));
		writeMessageNeedServiceRestart();
		System.out.println();
	}

	public void switchAllOff() {
		iniWatch.reload();
		iniWatch.switchTasks(false);
		iniWatch.save();
		log4j.info(ConfigResource.getMessage("msgWatchSwitch301",
				new String[] {}));
		System.out.println(ConfigResource.getMessage("msgWatchSwitch301",
				new String[] {}));
		writeMessageNeedServiceRestart();
		System.out.println();
	}

	/**
	 * Row n of the listing is array index n-1, and the method returns quietly when no targets
	 * exist. The target is reread and left unchanged with msg9000 when reload() returns true. The
	 * reported state is the one after toggling.
	 */
	public void switchTextLog() throws ListFilesNullResultException {
		INITextLogWatch_Target[] tmpINIFiles = ExecWatchShow.showTextLogList();
		if (tmpINIFiles.length == 0) {
			return;
		}
		String tmpMesage = ConfigResource.getMessage("msgWatchSwitch401",
				new String[] {});
		int tmpIndex = CUIUtility.readNumber(tmpMesage, HEADER_SWITCH,
				tmpINIFiles.length);

		INITextLogWatch_Target tmpSwitchTarget = tmpINIFiles[tmpIndex - 1];

		if (tmpSwitchTarget.reload()) {
			System.out.println(ConfigResource.getMessage("msg9000",
					new String[] {}));
			return;
		}
		tmpSwitchTarget.setEnabled(!tmpSwitchTarget.isEnabled());

		tmpSwitchTarget.save();
		String tmpMessage;
		if (tmpSwitchTarget.isEnabled()) {
			tmpMessage = ConfigResource.getMessage("msgWatchSwitch403",
					new String[] { tmpSwitchTarget.getRegistrationCD() });
		} else {
			tmpMessage = ConfigResource.getMessage("msgWatchSwitch404",
					new String[] { tmpSwitchTarget.getRegistrationCD() });
		}

		log4j.info(tmpMessage);
		System.out.println(tmpMessage);
		System.out.println();
	}

	/**
	 * Does nothing when no network-busy task exists. Choice 1 tests NetworkBusyWatchThread and any
	 * other number tests NetworkBusyWatchThread2. A class whose output format check passes has its
	 * name stored; otherwise msgWatchSwitch902 is printed and the question repeats.
	 */
	public void changeNetworkBusyWatchThread() {
		if (!iniWatch.existsNetworkBusyWatchTask()) {
			return;
		}

		while (true) {
			String tmpMessage = ConfigResource.getMessage("msgWatchSwitch501",
					new String[] {});
			int tmpSelectNum = CUIUtility.readNumber(tmpMessage, HEADER_SWITCH,
					1, 2);

			if (tmpSelectNum == 1) {
				NetworkBusyWatchThread tmpThread = new NetworkBusyWatchThread(900,
						60, 10, false);
				if (tmpThread.checkCommandResultFormat()) {
					iniWatch.setNetworkBusyClassName(NetworkBusyWatchThread.class
							.getName());
					return;
				}
			} else {
				NetworkBusyWatchThread2 tmpThread = new NetworkBusyWatchThread2(900,
						60, 10, false);
				if (tmpThread.checkCommandResultFormat()) {
					iniWatch.setNetworkBusyClassName(NetworkBusyWatchThread2.class
							.getName());
					return;
				}
			}
			System.out.println(ConfigResource.getMessage("msgWatchSwitch902",
					new String[] {}));
		}
	}

	/**
	 * Prints msg200 only while the watch service is not reported as stopped.
	 */
	private void writeMessageNeedServiceRestart() {
		if (ServiceUtility.checkWatchServiceStopped()) {
			return;
		}
		System.out
				.println(ConfigResource.getMessage("msg200",
						new String[] { "ucswatchd" }));
	}
}
