/*
 * Reads the three timing values of the watch daemon from UCSWatchSRV.ini once, when the singleton
 * is built, and exposes them through getters. The values are not validated until check() is
 * called.
 */
package com.sollerel.ucs.watch;

import com.sollerel.bridge.common.INIConfig;
import com.sollerel.bridge.common.INIFile;
import com.sollerel.ucs.common.InvalidParameterException;

/**
 * UCSWatchSRV.ini: timing of the watch daemon (ucswatchd).
 */
public final class INIWatchSRV {

	/**
	 * Built during class initialisation, so the file is read on first use of the class.
	 */
	private static final INIWatchSRV INSTANCE = new INIWatchSRV();

	private final String FILE_NAME = "UCSWatchSRV.ini";
	private final String FILE_PATH = INIConfig.getINIFileFolderPath();

	private INIFile fINIFile;

	private int fStartWaitSeconds;
	private int fUpdateECIntervalSeconds;
	private int fWatchThreadStartDelayIntervalSeconds;

	public static INIWatchSRV getInstance() {
		return INSTANCE;
	}

	private INIWatchSRV() {
		this.fINIFile = new INIFile(FILE_PATH, FILE_NAME, false);
		this.doLoad();
	}

	private void doLoad() {
		// The key read is ServiceStartWaitSeconds, not the field's name; the defaults are 10, 60
		// and 5 seconds.
		this.fStartWaitSeconds = this.fINIFile.getINIRecord("ServiceStartWaitSeconds").getIntSingleValue(10);
		this.fUpdateECIntervalSeconds = this.fINIFile.getINIRecord("UpdateECIntervalSeconds").getIntSingleValue(60);
		this.fWatchThreadStartDelayIntervalSeconds = this.fINIFile.getINIRecord(
				"WatchThreadStartDelayIntervalSeconds").getIntSingleValue(5);
	}

	/**
	 * Throws on the first bad value in field order: the two waits may be 0, but the fetch interval
	 * must be at least 1, so UpdateECIntervalSeconds=0 throws while ServiceStartWaitSeconds=0
	 * passes.
	 */
	public void check() throws InvalidParameterException {
		if (this.fStartWaitSeconds < 0) {
			throw new InvalidParameterException(FILE_NAME, "ServiceStartWaitSeconds",
					String.valueOf(this.fStartWaitSeconds));
		}
		if (this.fUpdateECIntervalSeconds < 1) {
			throw new InvalidParameterException(FILE_NAME, "UpdateECIntervalSeconds",
					String.valueOf(this.fUpdateECIntervalSeconds));
		}
		if (this.fWatchThreadStartDelayIntervalSeconds < 0) {
			throw new InvalidParameterException(FILE_NAME, "WatchThreadStartDelayIntervalSeconds",
					String.valueOf(this.fWatchThreadStartDelayIntervalSeconds));
		}
	}

	/** Seconds to wait after the watch threads are made, before they start. */
	public int getStartWaitSeconds() {
		return this.fStartWaitSeconds;
	}

	/** How often the error conditions are fetched from WebGate. */
	public int getUpdateECIntervalSeconds() {
		return this.fUpdateECIntervalSeconds;
	}

	/** Seconds between the start of the error condition thread and the watch threads. */
	public int getWatchThreadStartDelayIntervalSeconds() {
		return this.fWatchThreadStartDelayIntervalSeconds;
	}
}
