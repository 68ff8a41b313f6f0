package com.sollerel.ucs.watch;

import com.sollerel.bridge.common.CheckMethod;
import com.sollerel.bridge.common.ProcessCall;
import com.sollerel.bridge.common.UTCDate;
import com.sollerel.bridge.common.UserException;
import com.sollerel.ucs.monitor.DiskBusyMonitorRecord;
import com.sollerel.ucs.resource.LogResource;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * DiskBusyWatchThread This class reports DISK information of a Unix server by
 * running the configured watch command.
 **/
public class DiskBusyWatchThread extends AbstractUCSMonitorStockThread {
	private static final org.apache.log4j.Logger log4j = Logger
			.getLogger("watchd");

	private INIDiskBusyWatch iniDiskbusy;

	/**
	 * Constant : DiskBusyWatchThread Constructor
	 * 
	 * @param intervalSeconds
	 *            int : report interval(seconds)
	 * @param intervalSeconds_Error
	 *            int : burden interval(seconds)
	 * @param errorThreshold
	 *            int : burden threshold
	 * @param reportRecovery
	 *            boolean : report recovery choice(true or false)
	 **/
	public DiskBusyWatchThread(int intervalSeconds, int intervalSeconds_Error,
			int errorThreshold, boolean reportRecovery) {
		super(intervalSeconds, intervalSeconds_Error, errorThreshold,
				reportRecovery);
		super.setName("DiskBusyWatch");
		super.setSleepWithIntervalSeconds(false);

		iniDiskbusy = INIDiskBusyWatch.getInstance();
	}

	/**
	 * watch : override
	 **/
	@Override
	public void watch() {
		// Each watch cycle resets this flag. It is set to true only where a command fails.
		super.setSleepWithIntervalSeconds(false);

		try {
			if (iniDiskbusy.reload()) {
				log4j.info(LogResource.getMessage("msg2000",
						new String[] { "UCSDiskBusyWatch.ini" }));
			}

			getDiskBusyStatus();

		} catch (Throwable e) {
			log4j.error(LogResource.getMessage("msg999", new String[] { UserException
				    .getExceptionMessage(e) }));
			// Any Throwable, including one from reload, stops the whole service and ends this
			// thread.
			ProcessCall.executeCommand(new String[] {"service", "ucswatchd", "stop" });
			setRunning(false);
			return;
		}
	}

	/**
	 * writeStartLog : override
	 **/
	@Override
	public void writeStartLog() {
		log4j.info(LogResource.getMessage("msgWatch401", new String[0]));
	}

	/**
	 * writeStopLog : override
	 **/
	@Override
	public void writeStopLog() {
		log4j.info(LogResource.getMessage("msgWatch402", new String[0]));
	}

	/**
	 * Check suspend setting
	 * 
	 * @return boolean : suspend(true) or not(false)
	 **/
	@Override
	protected boolean checkSuspend() {
		// Suspends only when automatic is off and no device is listed.
		if (iniDiskbusy.isAutomatic() == false
				&& iniDiskbusy.getDeviceNames().size() == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Get disk busy information.<br>
	 * The command is defined in INIDiskBusyWatch.getCommand().
	 **/
	protected void getDiskBusyStatus() throws Exception {
		if (isSuspend()) {
			super.setWatchIntervalSeconds(iniDiskbusy
					.getMonitorIntervalSeconds());
			return;
		}

		String tmpStartTime = UTCDate.getNowUTCDateStringMill();

		// Command execution
		List<String> result = null;
		String command = iniDiskbusy.getCommand();
		try {
			result = ProcessCall.executeCommand_wait4Result(command
					.split("\\s+"));

			// At least two "%util" lines are required. Rows are read only below the second one.
			CommandResultChecker.checkKeywordExists(result, "%util", 2);

			// Variable that counts the number of hit character strings
			int counter = 0;

			// Column number of "%util"
			int utilPosition = 0;

			for (int i = 0; i < result.size(); i++) {
				String line = result.get(i);
				if (counter == 0) {
					// The %util column index is taken from the first header and reused for the
					// rows under the second header.
					if (line.contains("%util")) {
						counter++;
						// Check where "%util" is
						String[] resultArray = line.trim().split("\\s+");
						for (int j = 0; j < resultArray.length; j++) {
							if (resultArray[j].equals("%util")) {
								utilPosition = j;
							}
						}
					}
				} else if (counter == 1) {
					if (line.contains("%util")) {
						for (int k = i + 1; k < result.size(); k++) {
							String[] resultArray = result.get(k).trim()
									.split("\\s+");
							// Rows too short to reach the %util column are skipped.
							if ((resultArray.length - 1) >= utilPosition) {
								boolean checkFlag = false;

								if (iniDiskbusy.isAutomatic()) {
									checkFlag = true;
								} else {
									if (iniDiskbusy.getDeviceNames().contains(
											resultArray[0])) {
										checkFlag = true;
									}
								}

								// Only rows wide enough to hold %util are logged.
								log4j.debug(result.get(k));

								if (checkFlag) {
									// Check "%util"
									if (!(CheckMethod
											.isFloat(resultArray[utilPosition]))) {
										throw new InvalidResultException();
									}
									Float value = Float
											.valueOf(resultArray[utilPosition]);
									// A negative or non-numeric value fails the whole cycle;
									// values above 100 are clamped. Unlike CPU busy, the value is
									// stocked as read, not inverted.
									if (value < 0) {
										throw new InvalidResultException();
									} else if (value > 100) {
										value = 100F;
									}

									// Stock diskinformation
									DiskBusyMonitorRecord dbmr = new DiskBusyMonitorRecord(
											tmpStartTime, resultArray[0], value);

									// Monitor stock
									super.stockRecord(
											getInstanceName(dbmr),
											dbmr,
											iniDiskbusy
													.getWriteMonitorIntervalSeconds(),
											iniDiskbusy
													.getWriteMonitorIntervalSeconds_Short(),
											iniDiskbusy
													.getWriteMonitorShortIntervalOutputNumber());
								}
							}
						}
						// Only the block under the second header is parsed.
						break;
					}
				}
			}

			// Refresh Stock Map
			refreshStockMap();
			watchComplete();

		} catch (RuntimeException re) {
			// The exception message becomes a one-line result so the report shows it. A failure
			// skips refreshStockMap.
			result = new ArrayList<String>();
			result.add(re.getMessage());
			reportCommandError(command, result);
			super.setSleepWithIntervalSeconds(true);
		} catch (Exception e) {
			// result is still null here if the command itself threw.
			reportCommandError(command, result);
			super.setSleepWithIntervalSeconds(true);
		}
	}

	/**
	 * Create Instance name.
	 * 
	 * @param inRecord
	 *            DiskBusyMonitorRecord : DiskBusyMonitorRecord
	 * @return String : Instance name
	 **/
	private String getInstanceName(DiskBusyMonitorRecord inRecord) {
		// Builds a key of the form "DiskBusy[<device>]", for example "DiskBusy[sda]".
		StringBuilder tmpBuffer = new StringBuilder("DiskBusy");
		tmpBuffer.append("[");
		tmpBuffer.append(inRecord.getDeviceName());
		tmpBuffer.append("]");
		return tmpBuffer.toString();
	}

	/**
	 * Get disk device names.<br>
	 * 
	 * @return String[] : disk device names.
	 **/
	public static String[] getDeviceNames() {
		// Fetch the DiskBusy setting information from the iniFile
		INIDiskBusyWatch tmpINIFile = INIDiskBusyWatch.getInstance();

		// Get command
		String tmpCommand = tmpINIFile.getWatchCommand().replace("{interval}",
				"1");

		List<String> tmpCommandResult = null;
		// Command Result
		List<String> tmpResultList = new ArrayList<String>();

		try {
			tmpCommandResult = ProcessCall.executeCommand_wait4Result(tmpCommand.split("\\s+"));

			CommandResultChecker.checkKeywordExists(tmpCommandResult, "%util", 2);

			// Variable that counts the number of hit character strings
			int tmpHeaderCounter = 0;

			// Collects non-header rows after the second header. A line with leading whitespace
			// splits to an empty first token and is dropped.
			for (int tmpRowNo = 0; tmpRowNo < tmpCommandResult.size(); tmpRowNo++) {
				String tmpLine = tmpCommandResult.get(tmpRowNo);
				if (tmpLine.contains("%util")) {
					tmpHeaderCounter++;
				} else {
					if (tmpHeaderCounter == 2) {
						String[] tmpColumns = tmpLine.split("\\s+");
						String tmpDeviceName = tmpColumns[0].trim();
						if (tmpDeviceName.length() > 0) {
							tmpResultList.add(tmpDeviceName);
						}
					}
				}
			}

			// Return DeviceName
			return tmpResultList.toArray(new String[0]);
		} catch (Exception ex) {
			// Any failure reaches the caller as an unchecked exception.
			throw new RuntimeException(ex);
		}
	}
}
