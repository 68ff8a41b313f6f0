/*
 * Starts a resident service that periodically deletes old UCS log files, monitor files and
 * configured other files. main logs runtime details and then calls check, init and execute in that
 * order. check refuses to start beside another matching process and loads and validates both
 * condition INI singletons. init registers a shutdown hook, writes the PID file and waits the
 * configured start delay, and execute schedules one Timer per cleanup task. taskList and started
 * are shared between execute and the shutdown hook, and init and execute rely on the fields that
 * check sets.
 */
package com.sollerel.ucs.condition;

import com.sollerel.bridge.common.UserException;
import com.sollerel.ucs.common.INIAgentENV;
import com.sollerel.ucs.common.InvalidParameterException;
import com.sollerel.ucs.common.ProcessUtility;
import com.sollerel.ucs.resource.LogResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class ConditionSRVStarter {
	private static final String SERVICE_NAME = "ucsconditiond";

	private INIAgentENV iniAgent;
	private INIConditionSRV iniCondition;
	private INIConditionSRV_RemoveFile iniCondition_RemoveFile;

	// タスク
	private List<TimerTask> taskList = new ArrayList<TimerTask>();

	// ロガー
	private static final Logger log4j = Logger.getLogger("conditiond");
	private boolean started = false;

	//========================================================================================
	// 起動時のバリデーションチェック
	//========================================================================================
	private void check() {
		// Runs before anything is loaded or written, so a second copy exits with status 1 before
		// it can create the PID file or start timers.
		if (ProcessUtility.existsOtherProcess("java.*-jar.*ucscondition")) {
			System.out.println(LogResource.getMessage("msgCond900"));
			System.exit(1);
		}

		this.iniAgent = INIAgentENV.getInstance();
		iniAgent.check();
		if (!iniAgent.isValid()) {
			ConditionSRVStarter.log4j.error(LogResource.getMessage("msg991"));
			System.out.println(LogResource.getMessage("msg991"));
			System.exit(1);
		}

		// getInstance loads the INI on first use; a load failure surfaces as
		// ExceptionInInitializerError and an out-of-range value as InvalidParameterException, and
		// both are handled in main rather than by System.exit here.
		this.iniCondition = INIConditionSRV.getInstance();
		iniCondition.check();

		// If its own file is absent, constructing this singleton copies the other-file settings
		// from INIConditionSRV and writes the new file.
		this.iniCondition_RemoveFile = INIConditionSRV_RemoveFile.getInstance();
		iniCondition_RemoveFile.check();
	}

	//========================================================================================
	// 初期処理
	//========================================================================================
	private void init() {

		// シャットダウンフックの追加
		Runtime.getRuntime().addShutdownHook(new Thread() {

			@Override
			public void run() {
				// The Timer threads are not daemons, so the process stays up until it is
				// terminated; on termination every scheduled task is cancelled and the PID file
				// removed, and the stop message is logged only if execute finished.
				for (TimerTask task : ConditionSRVStarter.this.taskList) {
					task.cancel();
				}
				ProcessUtility.deletePIDFile(ConditionSRVStarter.SERVICE_NAME);

				if (ConditionSRVStarter.this.started) {
					ConditionSRVStarter.log4j.info(LogResource.getMessage("msgCond004"));
				}
			}
		});

		// PIDファイルの作成
		ProcessUtility.createPIDFile(SERVICE_NAME);

		// service_start
		ConditionSRVStarter.log4j.info(LogResource.getMessage("msgCond001"));

		// ServiceStartWaitSeconds
		try {
			// Milliseconds as int: the default 30 gives 30000; check has already rejected
			// negatives, and an interrupt just ends the wait early.
			Thread.sleep(iniCondition.getStartWaitSeconds() * 1000);
		} catch (InterruptedException e) {
		}

		ConditionSRVStarter.log4j.info(LogResource.getMessage("msgCond002"));
	}

	//========================================================================================
	// メイン処理
	//========================================================================================
	private void execute() {

		{
			TimerTask logfileDeleteTask = new LogFileDeleteTask(iniCondition.getUCSLogFileKeepLimitDays());
			Timer logfileTimer = new Timer("LogFileDelete");
			// Each task gets its own Timer thread, with first runs staggered at 100, 200 and 300
			// ms; the period turns hours into ms, e.g. 24 gives 86,400,000, and check requires at
			// least 1 because scheduleAtFixedRate throws on a zero period.
			logfileTimer.scheduleAtFixedRate(logfileDeleteTask, 1 * 100L, iniCondition.getUCSLogFileDeleteIntervalHours() * 60 * 60 * 1000L);
			taskList.add(logfileDeleteTask);
		}

		{
			TimerTask monitorfileDeleteTask =
				new MonitorFileDeleteTask(iniCondition.getMonitorFileKeepLimitHours(), iniCondition.getExceptionMonitorFileKeepLimitHours());
			Timer monitorfileTimer = new Timer("MonitorFileDelete");
			monitorfileTimer.scheduleAtFixedRate(monitorfileDeleteTask, 1 * 200L, iniCondition.getMonitorFileDeleteIntervalHours() * 60 * 60 * 1000L);
			taskList.add(monitorfileDeleteTask);
		}

		{
			// The other-file list and its interval come from the RemoveFile singleton, not from
			// UCSConditionSRV.ini.
			TimerTask otherfileDeleteTask = new OtherFileDeleteTask(iniCondition_RemoveFile.getOtherFiles());
			Timer otherfileTimer = new Timer("OtherFileDelete");
			otherfileTimer.scheduleAtFixedRate(otherfileDeleteTask, 1 * 300L, iniCondition_RemoveFile.getOtherFileDeleteIntervalHours() * 60 * 60 * 1000L);
			taskList.add(otherfileDeleteTask);
		}

		// service_execute
		ConditionSRVStarter.log4j.info(LogResource.getMessage("msgCond003"));

		// Set last, so the shutdown hook logs the stop message only after all three timers were
		// scheduled.
		started = true;
	}

	//========================================================================================
	// main
	//========================================================================================
	public static void main(String[] args) {
		// The handlers below only print and log; none calls System.exit, so when startup fails
		// before any timer exists the JVM ends once main returns.
		try {
			ConditionSRVStarter.log4j.info(LogResource.getMessage("msg001"));
			ConditionSRVStarter.log4j.info(LogResource.getMessage("msg002"));
			ConditionSRVStarter.log4j.info(LogResource.getMessage("msg003", System.getProperty("java.version"), System.getProperty("java.vendor")));
			ConditionSRVStarter.log4j.info(LogResource.getMessage("msg004", System.getProperty("os.name"), System.getProperty("os.version")));

			ConditionSRVStarter starter = new ConditionSRVStarter();
			starter.check();
			starter.init();
			starter.execute();

		} catch (InvalidParameterException e) {
			// .iniファイルのエラー
			System.out.println(e.getMessage());
			ConditionSRVStarter.log4j.error(LogResource.getMessage("msg999", e.getMessage()));

		} catch (ExceptionInInitializerError e) {
			// 固有プロパティのエラー
			System.out.println(e.getCause().getMessage());
			ConditionSRVStarter.log4j.error(LogResource.getMessage("msg999", e.getCause().getMessage()));

		} catch (Throwable t) {
			// その他のエラー
			System.out.println(LogResource.getMessage("msg999", ""));
			t.printStackTrace();
			ConditionSRVStarter.log4j.error(LogResource.getMessage("msg999", UserException.getExceptionMessage(t)));

		}
	}

}
