/*
 * Runs the configured filesystem listing command each cycle and keeps only rows whose sixth column
 * is a configured mount point. It turns the used and available columns of those rows into disk
 * space records and stocks them per instance through the base class. watch reloads the settings,
 * logs the key naming mode on the first cycle or whenever it changes, then calls
 * getDiskSpaceStatus and resets the watch interval from the settings. A malformed result is
 * reported as a command error and the thread keeps running, while any throwable that escapes to
 * watch stops the service and the thread.
 */
package com.sollerel.ucs.watch;

import com.sollerel.bridge.common.CheckMethod;
import com.sollerel.bridge.common.ProcessCall;
import com.sollerel.bridge.common.UserException;
import com.sollerel.ucs.monitor.DiskSpaceMonitorRecord;
import com.sollerel.ucs.resource.LogResource;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * DiskSpaceWatchThread This class reports DISK information of a Unix server by
 * running the configured watch command.
 **/
public class DiskSpaceWatchThread extends AbstractUCSMonitorStockThread {
	private static final org.apache.log4j.Logger log4j = Logger
			.getLogger("watchd");

	private INIDiskSpaceWatch iniDiskspace;
	/**
	 * Starts as Unknown so the first cycle can be told apart; after that it holds the previous
	 * cycle's mode for change detection.
	 */
	private INIDiskSpaceWatch.KeyNameType lastKeyNameType = INIDiskSpaceWatch.KeyNameType.Unknown;

	public DiskSpaceWatchThread(int intervalSeconds, int intervalSeconds_Error,
			int errorThreshold, boolean reportRecovery) {
		super(intervalSeconds, intervalSeconds_Error, errorThreshold,
				reportRecovery);
		super.setName("DiskSpaceWatch");

		iniDiskspace = INIDiskSpaceWatch.getInstance();

		// Set watch intervalSeconds
		super.setWatchIntervalSeconds(iniDiskspace.getMonitorIntervalSeconds());
	}

	/**
	 * watch : override
	 **/
	@Override
	public void watch() {
		try {
			if (iniDiskspace.reload()) {
				log4j.info(LogResource.getMessage("msg2000",
						new String[] { "UCSDiskSpaceWatch.ini" }));
			}

			// Display Change KeyNameType Message
			INIDiskSpaceWatch.KeyNameType tmpCurrentKeyNameType = iniDiskspace
					.getKeyNameType();
			// The first cycle logs the current mode alone; later cycles log old and new captions
			// only when the mode differs.
			if (lastKeyNameType == INIDiskSpaceWatch.KeyNameType.Unknown) {
				// First watch
				log4j.info(LogResource
						.getMessage("msgWatch304",
								new String[] { tmpCurrentKeyNameType.caption() }));
			} else {
				if (tmpCurrentKeyNameType != lastKeyNameType) {
					log4j.info(LogResource
							.getMessage(
									"msgWatch305",
									new String[] {
											lastKeyNameType.caption(),
											tmpCurrentKeyNameType.caption() }));
				}
			}
			lastKeyNameType = tmpCurrentKeyNameType;

			// Get disk space status
			getDiskSpaceStatus();

			// Set watch intervalSeconds
			super.setWatchIntervalSeconds(iniDiskspace
					.getMonitorIntervalSeconds());

		} catch (Throwable e) {
			log4j.error(LogResource.getMessage("msg999", new String[] { UserException
				    .getExceptionMessage(e) }));
			ProcessCall.executeCommand(new String[] {"service", "ucswatchd", "stop" });
			setRunning(false);
			return;
		}
	}

	@Override
	public void writeStartLog() {
		log4j.info(LogResource.getMessage("msgWatch301", new String[0]));
	}

	@Override
	public void writeStopLog() {
		log4j.info(LogResource.getMessage("msgWatch302", new String[0]));
	}

	@Override
	protected boolean checkSuspend() {
		// If MountPoints is empty
		if (iniDiskspace.getMountPoint().size() == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Get filesystem information.<br>
	 * The command is defined in INIDiskSpaceWatch.getWatchCommand().
	 **/
	protected void getDiskSpaceStatus() throws Exception {
		// When suspended, no command runs; on entering suspension isSuspend already refreshed the
		// stock map, dropping instances not reported since the last refresh.
		if (isSuspend()) {
			return;
		}

		List<String> result = null;
		String command = iniDiskspace.getWatchCommand().trim();
		try {
			result = ProcessCall.executeCommand_wait4Result(command.split("\\s+"));

			// Checking command executing result
			CommandResultChecker.checkExists(result);

			// Check the number of acquired result rows
			if (result.size() == 1) {
				throw new InvalidResultException();
			}

			// Check the column number of result
			CommandResultChecker.checkColumnLength(result, 6, 1, result.size());

			long maxVolume;
			long freeVolume;
			// From second line
			for (int i = 1; i < result.size(); i++) {
				String line = result.get(i);

				// Column : (1. Filesystem / 2. Kbytes / 3. Used / 4.Available
				// / 5.Use% / 6.Mounted on)
				String[] values = line.trim().split("\\s+");

				// Check MountPoint
				String mountPoint = values[5];
				// Rows for unconfigured mount points are skipped for stocking but still
				// debug-logged.
				if (iniDiskspace.getMountPoint().contains(mountPoint)) {
					// Check disk disk space
					// long type check (Used)
					if (CheckMethod.isLong(values[2]) == false) {
						throw new InvalidResultException();
					}
					// long type check (Available)
					if (CheckMethod.isLong(values[3]) == false) {
						throw new InvalidResultException();
					}
					// Acceptable values check (Used)
					if (Long.parseLong(values[2]) < 0) {
						throw new InvalidResultException();
					}
					// Acceptable values check (Available)
					if (Long.parseLong(values[3]) < 0) {
						throw new InvalidResultException();
					}

					// Total	: Used+Available (*1024)
					maxVolume = (Long.parseLong(values[2]) + Long
							.parseLong(values[3])) * 1024L;
					// FreeSpace: Available (*1024)
					freeVolume = Long.parseLong(values[3]) * 1024L;

					// The record's key text comes from getKeyName for the configured mode, and
					// getInstanceName then builds the stock map key from the record's file system
					// name.
					DiskSpaceMonitorRecord dsmr = new DiskSpaceMonitorRecord(
							getKeyName(values[0], mountPoint), "", maxVolume,
							freeVolume);

					// Monitor stock
					super.stockRecord(getInstanceName(dsmr), dsmr,
							iniDiskspace.getWriteMonitorIntervalSeconds(),
							iniDiskspace.getWriteMonitorIntervalSeconds_Short(),
							iniDiskspace
									.getWriteMonitorShortIntervalOutputNumber());
				}

				// Log debug
				log4j.debug(line);
			}

			// Refresh Stock Map
			refreshStockMap();

			// Complete watching Disk Space Information
			watchComplete();

		} catch (Exception e) {
			// result is still null here if the command call itself threw.
			reportCommandError(command, result);
		}
	}

	private String getInstanceName(DiskSpaceMonitorRecord inRecord) {
		StringBuilder tmpBuffer = new StringBuilder("DiskSpace");
		tmpBuffer.append("[");
		tmpBuffer.append(inRecord.getFileSystemName());
		tmpBuffer.append("]");
		return tmpBuffer.toString();
	}

	/**
	 * With the combined mode, filesystem /dev/sda1 mounted on / gives "/dev/sda1 [/]"; any mode
	 * not matched falls back to the filesystem name.
	 */
	private String getKeyName(String inFileSystemName, String inMountPoint) {
		if (iniDiskspace.getKeyNameType() == INIDiskSpaceWatch.KeyNameType.FileSystemName) {
			return inFileSystemName;
		}
		if (iniDiskspace.getKeyNameType() == INIDiskSpaceWatch.KeyNameType.MountPoint) {
			return inMountPoint;
		}
		if (iniDiskspace.getKeyNameType() == INIDiskSpaceWatch.KeyNameType.FileSystemName_MountPoint) {
			StringBuffer tmpResult = new StringBuffer(inFileSystemName);
			tmpResult.append(" [");
			tmpResult.append(inMountPoint);
			tmpResult.append("]");
			return tmpResult.toString();
		} else {
			return inFileSystemName;
		}
	}
}
