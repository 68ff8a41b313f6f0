/*
 * Loads the agent service's integer settings from UCSAgentSRV.ini in the INI folder into one
 * eagerly created instance and exposes them through getters. The constructor opens the file and
 * calls doLoad, which reads each key with a literal default. check() must be called separately to
 * reject out-of-range values, and it throws on the first bad key. Besides the plain getters, the
 * class derives a randomized retry interval from three settings and converts the send-size limit
 * from KB to bytes. Nothing in this class rereads the file, so the values stay fixed for the life
 * of the process.
 */
package com.sollerel.ucs.agent;

import com.sollerel.bridge.common.INIConfig;
import com.sollerel.bridge.common.INIFile;
import com.sollerel.ucs.common.InvalidParameterException;

import java.util.Random;

/**
 * INIAgentSRVクラス<br>
 */
public final class INIAgentSRV {

	// シングルトンインスタンス変数
	private static final INIAgentSRV INSTANCE = new INIAgentSRV();

	// INIファイル名、パス
	private final String FILE_NAME = "UCSAgentSRV.ini";
	/**
	 * FILE_NAME and FILE_PATH are instance fields, so their initializers run before the
	 * constructor body; that order lets the INIFile created in the constructor see both values.
	 * FILE_PATH is taken from INIConfig when the singleton is built during class initialization.
	 */
	private final String FILE_PATH = INIConfig.getINIFileFolderPath();

	// INIFileオブジェクト
	private INIFile fINIFile;

	// INIレコード値用
	private int fServiceStartWaitSeconds;
	private int fWatchServiceWaitIntervalSeconds;
	private int fWatchServiceWaitLimitSeconds;
	/**
	 * MonitorIntervalMilliSeconds and the three retry fields below are in milliseconds, while most
	 * other intervals here are in seconds; only the key name carries the unit.
	 */
	private int fMonitorIntervalMilliSeconds;
	private int fMonitorRetryMinimumMilliSeconds;
	private int fMonitorRetryIncrementMilliSeconds;
	/**
	 * This is the exclusive upper bound for the random multiplier in
	 * getMonitorRetryIntervalMilliSeconds, so the multiplier ranges from 0 to this value minus 1.
	 */
	private int fMonitorRetryRandomMaximumValue;
	private int fMaximumMonitorBatchCount;
	private int fWatchServiceCheckIntervalSeconds;
	private int fConditionServiceCheckIntervalSeconds;
	private int fAgentServiceCheckIntervalSeconds;
	private int fServiceMonitorIntervalSeconds;
	private int fLB4AgentServiceCheckIntervalSeconds;
	/**
	 * Held in KB; getMaximumSendDataSizeBytes multiplies it by 1024 for callers that need bytes.
	 */
	private int fMaximumSendDataSizeKB;
	private int fMaximumBatchIntervalMilliseconds;
	private int fUpdateINIIntervalSeconds;
	private int fWorkerThreadCount;
	private int fWorkerThreadIntervalMilliseconds;
	private int fMonitorFileDelayCheckIntervalSeconds;
	/**
	 * Measured in minutes, unlike the neighbouring file-delay settings, which are in seconds.
	 */
	private int fMonitorFileDelayErrorPutIntervalMinutes;
	private int fMonitorFileDelayTimeSeconds;

	// 再送時間算定のための乱数
	private Random fRandom = new Random();

	/**
	 * Returns the single instance built when the class is first initialized, so every caller
	 * shares the same loaded values and the same Random.
	 */
	public static INIAgentSRV getInstance() {
		return INSTANCE;
	}

	/**
	 * Private so that INSTANCE is the only object of this class.
	 */
	private INIAgentSRV() {
		// The INIFile must exist before doLoad runs, because every read in doLoad goes through
		// fINIFile.
		this.fINIFile = new INIFile(FILE_PATH, FILE_NAME, false);
		this.doLoad();
	}

	/**
	 * インスタンス変数のロード
	 */
	private void doLoad() {
		// Each key is read with getIntSingleValue, passing a literal default, for example 10 for
		// ServiceStartWaitSeconds and 10000 for MonitorRetryMinimumMilliSeconds. No range check
		// happens here, so a zero or negative value from the file is stored as is until check()
		// examines it.
		this.fServiceStartWaitSeconds = this.fINIFile.getINIRecord("ServiceStartWaitSeconds")
				.getIntSingleValue(10);
		this.fWatchServiceWaitIntervalSeconds = this.fINIFile.getINIRecord(
				"WatchServiceWaitIntervalSeconds").getIntSingleValue(5);
		this.fWatchServiceWaitLimitSeconds = this.fINIFile.getINIRecord(
				"WatchServiceWaitLimitSeconds").getIntSingleValue(60);
		this.fMonitorIntervalMilliSeconds = this.fINIFile.getINIRecord(
				"MonitorIntervalMilliSeconds").getIntSingleValue(1000);
		this.fMonitorRetryMinimumMilliSeconds = this.fINIFile.getINIRecord(
				"MonitorRetryMinimumMilliSeconds").getIntSingleValue(10000);
		this.fMonitorRetryIncrementMilliSeconds = this.fINIFile.getINIRecord(
				"MonitorRetryIncrementMilliSeconds").getIntSingleValue(5000);
		this.fMonitorRetryRandomMaximumValue = this.fINIFile.getINIRecord(
				"MonitorRetryRandomMaximumValue").getIntSingleValue(10);
		this.fMaximumMonitorBatchCount = this.fINIFile.getINIRecord(
				"MaximumMonitorBatchCount").getIntSingleValue(10);
		this.fWatchServiceCheckIntervalSeconds = this.fINIFile.getINIRecord(
				"WatchServiceCheckIntervalSeconds").getIntSingleValue(60);
		this.fConditionServiceCheckIntervalSeconds = this.fINIFile.getINIRecord(
				"ConditionServiceCheckIntervalSeconds").getIntSingleValue(60);
		this.fAgentServiceCheckIntervalSeconds = this.fINIFile.getINIRecord(
				"AgentServiceCheckIntervalSeconds").getIntSingleValue(60);
		this.fLB4AgentServiceCheckIntervalSeconds = this.fINIFile.getINIRecord(
				"LB4AgentServiceCheckIntervalSeconds").getIntSingleValue(60);
		this.fServiceMonitorIntervalSeconds = this.fINIFile.getINIRecord(
				"ServiceMonitorIntervalSeconds").getIntSingleValue(300);
		this.fMaximumSendDataSizeKB = this.fINIFile.getINIRecord("MaximumSendDataSizeKB")
				.getIntSingleValue(2560);
		this.fMaximumBatchIntervalMilliseconds = this.fINIFile.getINIRecord(
				"MaximumBatchIntervalMilliseconds").getIntSingleValue(2000);
		this.fUpdateINIIntervalSeconds = this.fINIFile.getINIRecord("UpdateINIIntervalSeconds")
				.getIntSingleValue(120);
		this.fWorkerThreadCount = this.fINIFile.getINIRecord("WorkerThreadCount")
				.getIntSingleValue(1);
		this.fWorkerThreadIntervalMilliseconds = this.fINIFile.getINIRecord(
				"WorkerThreadIntervalMilliseconds").getIntSingleValue(1000);
		this.fMonitorFileDelayCheckIntervalSeconds = this.fINIFile.getINIRecord(
				"MonitorFileDelayCheckIntervalSeconds").getIntSingleValue(15);
		this.fMonitorFileDelayErrorPutIntervalMinutes = this.fINIFile.getINIRecord(
				"MonitorFileDelayErrorPutIntervalMinutes").getIntSingleValue(15);
		this.fMonitorFileDelayTimeSeconds = this.fINIFile.getINIRecord(
				"MonitorFileDelayTimeSeconds").getIntSingleValue(180);
	}

	/**
	 * パラメタ妥当性チェック
	 */
	public void check() throws InvalidParameterException {
		// Checks run in field order and the first failure throws, carrying the file name, the key
		// and the offending value as text; later keys are not examined. For example,
		// ServiceStartWaitSeconds=0 throws with the value "0".
		if (this.fServiceStartWaitSeconds < 1) {
			throw new InvalidParameterException("UCSAgentSRV.ini", "ServiceStartWaitSeconds", String
					.valueOf(this.fServiceStartWaitSeconds));
		}
		if (this.fWatchServiceWaitIntervalSeconds < 1) {
			throw new InvalidParameterException("UCSAgentSRV.ini",
					"WatchServiceWaitIntervalSeconds", String
							.valueOf(this.fWatchServiceWaitIntervalSeconds));
		}
		if (this.fWatchServiceWaitLimitSeconds < 1) {
			throw new InvalidParameterException("UCSAgentSRV.ini", "WatchServiceWaitLimitSeconds",
					String.valueOf(this.fWatchServiceWaitLimitSeconds));
		}
		if (this.fMonitorIntervalMilliSeconds < 1) {
			throw new InvalidParameterException("UCSAgentSRV.ini", "MonitorIntervalMilliSeconds",
					String.valueOf(this.fMonitorIntervalMilliSeconds));
		}
		if (this.fMonitorRetryMinimumMilliSeconds < 1) {
			throw new InvalidParameterException("UCSAgentSRV.ini",
					"MonitorRetryMinimumMilliSeconds", String
							.valueOf(this.fMonitorRetryMinimumMilliSeconds));
		}
		if (this.fMonitorRetryIncrementMilliSeconds < 1) {
			throw new InvalidParameterException("UCSAgentSRV.ini",
					"MonitorRetryIncrementMilliSeconds", String
							.valueOf(this.fMonitorRetryIncrementMilliSeconds));
		}
		// Must be at least 1 because getMonitorRetryIntervalMilliSeconds passes it to
		// Random.nextInt, which throws IllegalArgumentException for a bound of 0 or less.
		if (this.fMonitorRetryRandomMaximumValue < 1) {
			throw new InvalidParameterException("UCSAgentSRV.ini",
					"MonitorRetryRandomMaximumValue", String
							.valueOf(this.fMonitorRetryRandomMaximumValue));
		}
		if (this.fMaximumMonitorBatchCount < 1) {
			throw new InvalidParameterException("UCSAgentSRV.ini", "MaximumMonitorBatchCount",
					String.valueOf(this.fMaximumMonitorBatchCount));
		}
		// Unlike the other keys, the four service check intervals (Watch, Condition, Agent and
		// LB4Agent) accept 0; only negative values are rejected.
		if (this.fWatchServiceCheckIntervalSeconds < 0) {
			throw new InvalidParameterException("UCSAgentSRV.ini",
					"WatchServiceCheckIntervalSeconds", String
							.valueOf(this.fWatchServiceCheckIntervalSeconds));
		}
		if (this.fConditionServiceCheckIntervalSeconds < 0) {
			throw new InvalidParameterException("UCSAgentSRV.ini",
					"ConditionServiceCheckIntervalSeconds", String
							.valueOf(this.fConditionServiceCheckIntervalSeconds));
		}
		if (this.fAgentServiceCheckIntervalSeconds < 0) {
			throw new InvalidParameterException("UCSAgentSRV.ini",
					"AgentServiceCheckIntervalSeconds", String
							.valueOf(this.fAgentServiceCheckIntervalSeconds));
		}
		if (this.fLB4AgentServiceCheckIntervalSeconds < 0) {
			throw new InvalidParameterException("UCSAgentSRV.ini",
					"LB4AgentServiceCheckIntervalSeconds", String
							.valueOf(this.fLB4AgentServiceCheckIntervalSeconds));
		}
		// ServiceMonitorIntervalSeconds returns to the usual rule and must be at least 1.
		if (this.fServiceMonitorIntervalSeconds < 1) {
			throw new InvalidParameterException("UCSAgentSRV.ini", "ServiceMonitorIntervalSeconds",
					String.valueOf(this.fServiceMonitorIntervalSeconds));
		}
		if (this.fMaximumSendDataSizeKB < 1) {
			throw new InvalidParameterException("UCSAgentSRV.ini", "MaximumSendDataSizeKB", String
					.valueOf(this.fMaximumSendDataSizeKB));
		}
		if (this.fMaximumBatchIntervalMilliseconds < 1) {
			throw new InvalidParameterException("UCSAgentSRV.ini",
					"MaximumBatchIntervalMilliseconds", String
							.valueOf(this.fMaximumBatchIntervalMilliseconds));
		}
		if (this.fUpdateINIIntervalSeconds < 1) {
			throw new InvalidParameterException("UCSAgentSRV.ini", "UpdateINIIntervalSeconds",
					String.valueOf(this.fUpdateINIIntervalSeconds));
		}
		// At least one worker thread is required; the default read in doLoad is 1.
		if (this.fWorkerThreadCount < 1) {
			throw new InvalidParameterException("UCSAgentSRV.ini", "WorkerThreadCount", String
					.valueOf(this.fWorkerThreadCount));
		}
		if (this.fWorkerThreadIntervalMilliseconds < 1) {
			throw new InvalidParameterException("UCSAgentSRV.ini",
					"WorkerThreadIntervalMilliseconds", String.valueOf(this.fWorkerThreadIntervalMilliseconds));
		}
		if (this.fMonitorFileDelayCheckIntervalSeconds < 1) {
			throw new InvalidParameterException("UCSAgentSRV.ini",
					"MonitorFileDelayCheckIntervalSeconds", String.valueOf(this.fMonitorFileDelayCheckIntervalSeconds));
		}
		if (this.fMonitorFileDelayErrorPutIntervalMinutes < 1) {
			throw new InvalidParameterException("UCSAgentSRV.ini",
					"MonitorFileDelayErrorPutIntervalMinutes", String.valueOf(this.fMonitorFileDelayErrorPutIntervalMinutes));
		}
		if (this.fMonitorFileDelayTimeSeconds < 1) {
			throw new InvalidParameterException("UCSAgentSRV.ini",
					"MonitorFileDelayTimeSeconds", String.valueOf(this.fMonitorFileDelayTimeSeconds));
		}
	}

	/**
	 * ServiceStartWaitSeconds取得
	 * 
	 * @return ServiceStartWaitSeconds
	 */
	public int getServiceStartWaitSeconds() {
		return this.fServiceStartWaitSeconds;
	}

	/**
	 * WatchServiceWaitIntervalSeconds取得
	 * 
	 * @return WatchServiceWaitIntervalSeconds
	 */
	public int getWatchServiceWaitIntervalSeconds() {
		return this.fWatchServiceWaitIntervalSeconds;
	}

	/**
	 * WatchServiceWaitLimitSeconds取得
	 * 
	 * @return WatchServiceWaitLimitSeconds
	 */
	public int getWatchServiceWaitLimitSeconds() {
		return this.fWatchServiceWaitLimitSeconds;
	}

	/**
	 * MonitorIntervalMilliSeconds取得
	 * 
	 * @return MonitorIntervalMilliSeconds
	 */
	public int getMonitorIntervalMilliSeconds() {
		return this.fMonitorIntervalMilliSeconds;
	}

	/**
	 * MonitorRetryMinimumMilliSeconds取得
	 * 
	 * @return MonitorRetryMinimumMilliSeconds
	 */
	public int getMonitorRetryMinimumMilliSeconds() {
		return this.fMonitorRetryMinimumMilliSeconds;
	}

	/**
	 * MonitorRetryIncrementMilliSeconds取得
	 * 
	 * @return MonitorRetryIncrementMilliSeconds
	 */
	public int getMonitorRetryIncrementMilliSeconds() {
		return this.fMonitorRetryIncrementMilliSeconds;
	}

	/**
	 * MonitorRetryRandomMaximumValue取得
	 * 
	 * @return MonitorRetryRandomMaximumValue
	 */
	public int getMonitorRetryRandomMaximumValue() {
		return this.fMonitorRetryRandomMaximumValue;
	}

	/**
	 * 乱数計算してリトライ間隔時間をミリ秒で算出して返す。<br>
	 * ロジック：MinimumとIncrementとランダム値からリトライ間隔時間を算出する。
	 * 
	 * @return リトライ間隔時間(ミリ秒)
	 */
	public int getMonitorRetryIntervalMilliSeconds() {
		// Computes minimum + increment * r, where r is drawn from 0 to
		// MonitorRetryRandomMaximumValue - 1. With the defaults 10000, 5000 and 10, r = 3 gives
		// 10000 + 15000 = 25000 ms, and the full range is 10000 to 55000 ms in 5000 ms steps. A
		// new r is drawn on each call, so repeated retries get different waits.
		int tmpRetryInterval = this.fMonitorRetryMinimumMilliSeconds;
		tmpRetryInterval += this.fMonitorRetryIncrementMilliSeconds
				* this.fRandom.nextInt(this.fMonitorRetryRandomMaximumValue);
		return tmpRetryInterval;
	}

	/**
	 * MaximumMonitorBatchCount取得
	 * 
	 * @return MaximumMonitorBatchCount
	 */
	public int getMaximumMonitorBatchCount() {
		return this.fMaximumMonitorBatchCount;
	}

	/**
	 * fWatchSRVCheckIntervalSeconds取得
	 * 
	 * @return fWatchSRVCheckIntervalSeconds
	 */
	public int getWatchSRVCheckIntervalSeconds() {
		// Returns the value read from the WatchServiceCheckIntervalSeconds key, which may be 0
		// after check(); the next three getters follow the same pattern for their Service keys.
		return this.fWatchServiceCheckIntervalSeconds;
	}

	/**
	 * fConditionSRVCheckIntervalSeconds取得
	 * 
	 * @return fConditionSRVCheckIntervalSeconds
	 */
	public int getConditionSRVCheckIntervalSeconds() {
		return this.fConditionServiceCheckIntervalSeconds;
	}

	/**
	 * fAgentSRVCheckIntervalSeconds取得
	 * 
	 * @return fAgentSRVCheckIntervalSeconds
	 */
	public int getAgentSRVCheckIntervalSeconds() {
		return this.fAgentServiceCheckIntervalSeconds;
	}

	/**
	 * fLB4AgentSRVCheckIntervalSeconds取得
	 * 
	 * @return fLB4AgentSRVCheckIntervalSeconds
	 */
	public int getLB4AgentSRVCheckIntervalSeconds() {
		return this.fLB4AgentServiceCheckIntervalSeconds;
	}

	/**
	 * fServiceMonitorIntervalSeconds取得
	 * 
	 * @return fServiceMonitorIntervalSeconds
	 */
	public int getServiceMonitorIntervalSeconds() {
		return this.fServiceMonitorIntervalSeconds;
	}

	/**
	 * MaximumSendDataSizeKB取得
	 * 
	 * @return MaximumSendDataSizeKB
	 */
	public int getMaximumSendDataSizeKB() {
		return this.fMaximumSendDataSizeKB;
	}

	/**
	 * MaximumSendDataSizeKBをByteに換算して返却。
	 * (MaximumSendDataSizeKB * 1024)
	 * 
	 * @return MaximumSendDataSizeByte
	 */
	public long getMaximumSendDataSizeBytes() {
		// With the default of 2560 KB, this returns 2560 * 1024 = 2621440 bytes.
		return this.fMaximumSendDataSizeKB * 1024;
	}

	/**
	 * MaximumBatchIntervalMilliseconds取得
	 * 
	 * @return MaximumBatchIntervalMilliseconds
	 */
	public int getMaximumBatchIntervalMilliseconds() {
		return this.fMaximumBatchIntervalMilliseconds;
	}

	/**
	 * UpdateINIIntervalSeconds取得
	 * 
	 * @return UpdateINIIntervalSeconds
	 */
	public int getUpdateINIIntervalSeconds() {
		return this.fUpdateINIIntervalSeconds;
	}

	/**
	 * WorkerThreadCount取得
	 * 
	 * @return WorkerThreadCount
	 */
	public int getWorkerThreadCount() {
		return this.fWorkerThreadCount;
	}

	/**
	 * WorkerThreadIntervalMilliseconds取得
	 * 
	 * @return WorkerThreadIntervalMilliseconds
	 */
	public int getWorkerThreadIntervalMilliseconds() {
		return this.fWorkerThreadIntervalMilliseconds;
	}

	/**
	 * fMonitorFileDelayCheckIntervalSeconds取得
	 * 
	 * @return fMonitorFileDelayCheckIntervalSeconds
	 */
	public int getMonitorFileDelayCheckIntervalSeconds() {
		return this.fMonitorFileDelayCheckIntervalSeconds;
	}

	/**
	 * fMonitorFileDelayErrorPutIntervalMinutes取得
	 * 
	 * @return fMonitorFileDelayErrorPutIntervalMinutes
	 */
	public int getMonitorFileDelayErrorPutIntervalMinutes() {
		return this.fMonitorFileDelayErrorPutIntervalMinutes;
	}

	/**
	 * fMonitorFileDelayTimeSeconds取得
	 * 
	 * @return fMonitorFileDelayTimeSeconds
	 */
	public int getMonitorFileDelayTimeSeconds() {
		return this.fMonitorFileDelayTimeSeconds;
	}
}
