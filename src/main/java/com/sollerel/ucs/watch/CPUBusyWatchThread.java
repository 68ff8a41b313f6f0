package com.sollerel.ucs.watch;

import com.sollerel.bridge.common.CheckMethod;
import com.sollerel.bridge.common.ProcessCall;
import com.sollerel.bridge.common.UTCDate;
import com.sollerel.bridge.common.UserException;
import com.sollerel.ucs.monitor.CPUBusyMonitorRecord;
import com.sollerel.ucs.resource.LogResource;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * class : CPUBusyWatchThread This class reports CPU information of a Unix server
 * by running the configured watch command.
 **/
public class CPUBusyWatchThread extends AbstractUCSMonitorStockThread {
	private static final org.apache.log4j.Logger log4j = Logger
			.getLogger("watchd");

	private INICPUBusyWatch iniCpubusy;

	/**
	 * Constant : CPUBusyWatchThread Constructor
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
	public CPUBusyWatchThread(int intervalSeconds, int intervalSeconds_Error,
			int errorThreshold, boolean reportRecovery) {
		super(intervalSeconds, intervalSeconds_Error, errorThreshold,
				reportRecovery);
		super.setName("CPUBusyWatch");
		// Each watch cycle resets this flag. It is set to true only where a command fails.
		super.setSleepWithIntervalSeconds(false);

		iniCpubusy = INICPUBusyWatch.getInstance();
	}

	/**
	 * watch : override
	 **/
	@Override
	public void watch() {
		super.setSleepWithIntervalSeconds(false);

		try {
			if (iniCpubusy.reload()) {
				log4j.info(LogResource.getMessage("msg2000",
						new String[] { "UCSCPUBusyWatch.ini" }));
			}

			getCPUBusyStatus();

		} catch (Throwable e) {
			log4j.error(LogResource.getMessage("msg999", new String[] { UserException
				    .getExceptionMessage(e) }));
			// Any Throwable, including one from reload, stops the whole service and ends this
			// thread; there is no retry.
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
		log4j.info(LogResource.getMessage("msgWatch501", new String[0]));
	}

	/**
	 * writeStopLog : override
	 **/
	@Override
	public void writeStopLog() {
		log4j.info(LogResource.getMessage("msgWatch502", new String[0]));
	}

	/**
	 * Check suspend setting
	 * 
	 * @return boolean : suspend(true) or not(false)
	 **/
	@Override
	protected boolean checkSuspend() {
		// Suspends only when all three selectors are off: not automatic, no average, and no listed
		// CPU.
		if (iniCpubusy.isAutomatic() == false
				&& iniCpubusy.getAverage() == false
				&& iniCpubusy.getCPUNames().size() == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Get CPU state.<br>
	 * The command is defined in INICPUBusyWatch.getCommand().
	 **/
	protected void getCPUBusyStatus() throws Exception {
		if (isSuspend()) {
			// While suspended no command runs, and the interval is re-read from the ini on every
			// cycle.
			super.setWatchIntervalSeconds(iniCpubusy
					.getMonitorIntervalSeconds());
			return;
		}

		// One timestamp is shared by every record stocked in this cycle.
		String tmpStartTime = UTCDate.getNowUTCDateStringMill();

		// Command execution
		List<String> result = null;
		String command = iniCpubusy.getCommand();
		try {
			// The command is split on whitespace only, so arguments cannot contain spaces.
			result = ProcessCall.executeCommand_wait4Result(command
					.split("\\s+"));

			// At least two lines containing "%idle" are required. The first header is only
			// counted, and rows are read only below the second header.
			CommandResultChecker.checkKeywordExists(result, "%idle", 2);

			// Variable that counts the number of hit character strings
			int counter = 0;
			// Column No where CPU exists
			int cpuPosition = 0;
			// Column No where %idle exists
			int idlePosition = 0;

			for (int i = 0; i < result.size(); i++) {
				String line = result.get(i);
				if (counter == 0) {

					if (line.contains("CPU") && line.contains("%idle")) {
						counter++;
					}

				} else if (counter == 1) {
					if (line.contains("CPU") && line.contains("%idle")) {
						String[] resultArray1 = line.trim().split("\\s+");
						for (int j = 0; j < resultArray1.length; j++) {
							if (resultArray1[j].equals("CPU")) {
								cpuPosition = j;
							} else if (resultArray1[j].equals("%idle")) {
								idlePosition = j;
							}
						}

						for (int k = i + 1; k < result.size(); k++) {
							log4j.debug(result.get(k));
							String[] resultArray2 = result.get(k).trim()
									.split("\\s+");
							// Rows too short to reach the %idle column are skipped, for example a
							// blank line, which splits to one empty token.
							if ((resultArray2.length - 1) >= idlePosition) {
								String tmpCPUInstanceName = resultArray2[cpuPosition];

								// The average row is stocked as "Average" and only if average is
								// enabled. Any other CPU row is stocked if automatic is on or it
								// is listed.
								if (tmpCPUInstanceName
										.equals(iniCpubusy
												.getAverageInstanceName())) {
									if (!iniCpubusy.getAverage()) {
										continue;
									}
									tmpCPUInstanceName = "Average";
								} else {
									if (!(iniCpubusy.isAutomatic() || iniCpubusy
											.getCPUNames().contains(
													tmpCPUInstanceName))) {
										continue;
									}
								}

								// Check %idle
								if (!(CheckMethod.isFloat(resultArray2[idlePosition]))) {
									throw new InvalidResultException();
								}
								Float value = Float
										.valueOf(resultArray2[idlePosition]);
								// A negative or non-numeric idle fails the whole cycle. Values
								// above 100 are clamped, so busy stays within 0..100; idle 97.5
								// gives busy 2.5.
								if (value < 0) {
									throw new InvalidResultException();
								} else if (value > 100) {
									value = 100F;
								}

								// CPU busy record
								CPUBusyMonitorRecord cbmr = new CPUBusyMonitorRecord(
										tmpStartTime, tmpCPUInstanceName,
										(100F - value));

								// Monitor stock
								super.stockRecord(getInstanceName(cbmr), cbmr,
										iniCpubusy
												.getWriteMonitorIntervalSeconds(),
										iniCpubusy
												.getWriteMonitorIntervalSeconds_Short(),
										iniCpubusy
												.getWriteMonitorShortIntervalOutputNumber());
							}
						}
						// Only the block under the second header is parsed; later lines are
						// ignored.
						break;
					}
				}
			}
			// Refresh Stock Map
			refreshStockMap();
			// Complete watching CPU Busy Information
			watchComplete();

		} catch (RuntimeException re) {
			// The exception message becomes a one-line result so the report shows it. A failure
			// skips refreshStockMap, so records stocked before it stay counted as reported.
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
	 * Create CPU instance name.
	 * 
	 * @param inRecord
	 *            CPUBusyMonitorRecord : cpu information.
	 * @return String : CPU Instance Name
	 **/
	private String getInstanceName(CPUBusyMonitorRecord inRecord) {
		// Builds a key of the form "CPUBusy[<cpu name>]", for example "CPUBusy[all]" for a row
		// named "all".
		StringBuilder tmpBuffer = new StringBuilder("CPUBusy");
		tmpBuffer.append("[");
		tmpBuffer.append(inRecord.getCPUName());
		tmpBuffer.append("]");
		return tmpBuffer.toString();
	}

	/**
	 * Get CPU Name.<br>
	 * 
	 * @param inIncludeAverage
	 *            boolean : included average or not.
	 * @return String[] : CPU Name Array
	 **/
	public static String[] getCPUNames(boolean inIncludeAverage) {
		// Fetch the CPUBusy setting information from the iniFile
		INICPUBusyWatch tmpINIFile = INICPUBusyWatch.getInstance();

		// Get command
		String tmpCommand = tmpINIFile.getWatchCommand().replace("{interval}",
				"1");

		List<String> tmpCommandResult = null;

		// Command Result
		List<String> tmpResultList = new ArrayList<String>();

		// Runs the watch command with "{interval}" replaced by 1, independent of the stock state.
		try {
			tmpCommandResult = ProcessCall.executeCommand_wait4Result(tmpCommand.split("\\s+"));

			CommandResultChecker.checkKeywordExists(tmpCommandResult, "%idle", 2);

			// Variable that counts the number of hit character strings
			int tmpHeaderCounter = 0;

			// Column No where CPU exists
			int tmpCPUColumnNo = 0;

			for (int tmpRowNo = 0; tmpRowNo < tmpCommandResult.size(); tmpRowNo++) {
				String tmpLine = tmpCommandResult.get(tmpRowNo);

				if (tmpLine.contains("CPU") && tmpLine.contains("%idle")) {
					tmpHeaderCounter++;

					// The column index is counted on the untrimmed line. Leading whitespace adds
					// an empty first token, and data lines are split the same way.
					if (tmpHeaderCounter == 2) {
						// Get Column No
						String[] tmpColumns = tmpLine.split("\\s+");
						for (String tmpColumn : tmpColumns) {
							if (tmpColumn.trim().equals("CPU")) {
								break;
							}
							tmpCPUColumnNo++;
						}
					}
				} else {
					// Every non-blank line after the second header is taken. A third header line
					// stops collection.
					if (tmpHeaderCounter == 2 && tmpLine.trim().length() > 0) {
						String[] tmpColumns = tmpLine.split("\\s+");
						// CPU Name
						String tmpCPUName = tmpColumns[tmpCPUColumnNo].trim();
						if (tmpCPUName.equals(tmpINIFile
								.getAverageInstanceName())) {
							if (inIncludeAverage) {
								tmpResultList.add(tmpCPUName);
							}
						} else {
							tmpResultList.add(tmpCPUName);
						}
					}
				}
			}

			// Names come back in output order; duplicates are kept.
			return tmpResultList.toArray(new String[0]);

		} catch (Exception ex) {
			// Any failure, including bad output, reaches the caller as an unchecked exception.
			throw new RuntimeException(ex);
		}
	}
}
