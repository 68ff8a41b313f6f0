package com.sollerel.ucs.common;

import com.sollerel.bridge.common.INIBRGCommonEnvironments;
import com.sollerel.bridge.common.ProcessCall;
import com.sollerel.bridge.common.UTCDate;
import com.sollerel.bridge.common.UserException;
import com.sollerel.ucs.monitor.ErrorMessageMonitorRecord;
import com.sollerel.ucs.monitor.UCSMonitorFile;
import com.sollerel.ucs.resource.LogResource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * AbstractUCSThread
 * is Abstract Class by AgentService Threads
 */
public abstract class AbstractUCSThread extends Thread
{
	/**
	 * Run, stop and error messages from every subclass go to the one "watchd" logger.
	 */
	private static final Logger log4j = Logger.getLogger("watchd");

	private int fWatchIntervalMilliseconds;

	private int fWatchIntervalMilliseconds_Error;

	private boolean fSleepWithIntervalSeconds;

	// Error state flag.
	private boolean fErrorState = false;

	// Error Notification flag.
	private boolean fIsErrorReported = false;

	// Counter of consecutive command errors, counted up until fReportErrorThreshold is passed.
	// When this value is equal to fReportErrorThreshold, the error is written to the MonitorLog.
	private int counter = 0;

	// Thread running flag.
	private volatile boolean fRunning;

	// Error count at which an error is written to the MonitorLog (0 disables it).
	private int fReportErrorThreshold;

	// MonitorLog Output flag for Error recovery log.
	private boolean fNeedReportRecovery;

	// Service Alive message
	private String m_AliveMessage;

	/**
	 * Constructor
	 * 
	 */
	public AbstractUCSThread()
	{
		// Both intervals start at the default, and a threshold of 0 means errors are never written
		// to the MonitorLog.
		super();
		this.fWatchIntervalMilliseconds = INIBRGCommonEnvironments.getDefaultServiceSleepIntervalMilliseconds();
		this.fWatchIntervalMilliseconds_Error = INIBRGCommonEnvironments.getDefaultServiceSleepIntervalMilliseconds();
		this.fSleepWithIntervalSeconds = true;
		this.fRunning = true;
		this.fReportErrorThreshold = 0;
		this.fNeedReportRecovery = false;
	}

	/**
	 * Constructor
	 * 
	 * @param inWatchIntervalSeconds
	 *            Watch Interval Second
	 * @param inWatchIntervalSeconds_Error
	 *            Watch Interval Second (Error State)
	 * @param errorThreshold
	 *            Number of retries to report an error (associated fErrorState value).
	 * @param reportRecovery
	 *            about Recovery Report
	 */
	public AbstractUCSThread(int inWatchIntervalSeconds, int inWatchIntervalSeconds_Error, int errorThreshold, boolean reportRecovery)
	{
		this();
		// Only the normal interval is range-checked. Seconds become milliseconds, so 30 gives
		// 30000.
		if (inWatchIntervalSeconds < 1)
		{
			throw new IllegalArgumentException("Interval Seconds of this thread should be bigger than zero.");
		}
		this.fWatchIntervalMilliseconds = inWatchIntervalSeconds * 1000;
		this.fWatchIntervalMilliseconds_Error = inWatchIntervalSeconds_Error * 1000;

		this.fReportErrorThreshold = errorThreshold;
		this.fNeedReportRecovery = reportRecovery;
	}

	public void run()
	{
		// Set runnning time(AlivaLog)
		Date tmpStartDate = new Date();
		// The first alive log is due one alive interval after start; for example, 60 minutes gives
		// start + 3,600,000 ms.
		long tmpNextAliveLogTime = tmpStartDate.getTime() + (INIBRGCommonEnvironments.getServiceAliveIntervalMinutes() * 60000L);
		this.m_AliveMessage = LogResource.getMessage("msg3000",
		        getName(),
		        String.valueOf(UTCDate.convertDate2DefaultDateFormatString(tmpStartDate)),
		        System.getProperty("java.version"),
		        System.getProperty("java.vendor"));

		// Steps run in this order. A Throwable from start-up or shutdown skips the remaining steps
		// and stops the whole service.
		try
		{
			writeStartLog();
			startup();
			doWatch(tmpNextAliveLogTime);
			shutdown();
			writeStopLog();
		}
		catch (Throwable th)
		{
			writeExceptionLog(th);
			stopServiceRequest();
		}
	}

	/**
	 * watch Method Thread Loop
	 * 
	 * @param inNextAliveLogTime
	 */
	public void doWatch(long inNextAliveLogTime)
	{
		long tmpNextAliveLogTime = inNextAliveLogTime;
		// Exceptions from one pass are logged and the loop continues after the interval, so a
		// failing watch() never ends the thread by itself.
		while (fRunning)
		{
			try
			{
				this.watch();
				// If a stop was requested during watch(), the loop ends without sleeping.
				if (fRunning)
				{
					if (fSleepWithIntervalSeconds)
					{
						// The interval used here is the error interval while the error state is
						// set.
						sleepThread(getWatchIntervalMilliseconds());
					}

					// AliveLog Output
					if (INIBRGCommonEnvironments.getServiceAliveIntervalMinutes() < 0)
						continue;

					// A negative alive interval skips this block. The next due time counts from
					// now, not from the missed slot, so missed alive logs are never caught up.
					long tmpNow = new Date().getTime();
					if (tmpNow < tmpNextAliveLogTime)
						continue;

					tmpNextAliveLogTime = tmpNow + (INIBRGCommonEnvironments.getServiceAliveIntervalMinutes() * 60000L);
					writeAliveLog();
				}
				else
				{
					break;
				}
			}
			catch (Throwable th)
			{
				writeExceptionLog(th);
				if (fRunning)
					sleepThread(getWatchIntervalMilliseconds());
			}
		}
	}

	/**
	 * One unit of thread work, called on each loop of doWatch.
	 */
	public abstract void watch();

	public abstract void writeStartLog();

	public abstract void writeStopLog();

	protected void writeAliveLog()
	{
		log4j.info(this.getDefaultAliveMessage());
	}

	protected String getDefaultAliveMessage()
	{
		return this.m_AliveMessage;
	}

	/**
	 * Agent Service Process Stop.
	 */
	protected void stopServiceRequest()
	{
		List<String> tmpArgs = new ArrayList<String>();
		tmpArgs.add("service");
		tmpArgs.add("ucswatchd");
		tmpArgs.add("stop");
		// Runs "service ucswatchd stop" as an external process, which stops the whole service, not
		// only this thread.
		ProcessCall.executeCommand(tmpArgs.toArray(new String[0]));
	}

	/**
	 * Exception Error Log Write.
	 * Output Exception messeage to Agent's log file.
	 * 
	 * @param inThrowable
	 */
	protected void writeExceptionLog(Throwable inThrowable)
	{
		log4j.error(LogResource.getMessage("msg999", UserException.getExceptionMessage(inThrowable)));
	}

	/**
	 * Request this thread to stop.
	 */
	public void stopRequest()
	{
		log4j.info(LogResource.getMessage("msg4000", getName()));

		// The flag is cleared before the interrupt, so a thread woken early from sleepThread sees
		// fRunning false and leaves the loop.
		this.fRunning = false;
		this.interrupt();
	}

	/**
	 * Thread Instance ready for work.
	 */
	public void startup()
	{
	};

	/**
	 * Thread Instance prepare for break.
	 */
	public void shutdown()
	{
	};

	public boolean isRunning()
	{
		return fRunning;
	}

	protected void setRunning(boolean value)
	{
		this.fRunning = value;
	}

	public int getWatchIntervalMilliseconds()
	{
		if (this.fErrorState)
		{
			return this.fWatchIntervalMilliseconds_Error;
		}
		else
		{
			return fWatchIntervalMilliseconds;
		}
	}

	public void setSleepWithIntervalSeconds(boolean value)
	{
		fSleepWithIntervalSeconds = value;
	}

	public void setWatchIntervalMilliseconds(int inMilliseconds)
	{
		if (inMilliseconds < 1)
		{
			throw new IllegalArgumentException("Interval time of this thread should be bigger than zero.");
		}

		// Setting an interval also turns interval sleeping back on.
		this.fSleepWithIntervalSeconds = true;
		this.fWatchIntervalMilliseconds = inMilliseconds;
	}

	public void setWatchIntervalSeconds(int inSeconds)
	{
		// Seconds to milliseconds; 5 gives 5000.
		setWatchIntervalMilliseconds(inSeconds * 1000);
	}

	/**
	 * Return Error State Flag.
	 * 
	 * @see fErrorState
	 * @return
	 */
	public boolean isErrorState()
	{
		return fErrorState;
	}

	/**
	 * Set the error state of the thread flag.
	 * 
	 * Change the operation interval depending on whether the transition to Error Mode/
	 * Normal Mode.
	 * 
	 * @param value
	 */
	public void setErrorState(boolean value)
	{
		// reset Error State..
		if (this.fErrorState != value)
		{
			// Logs only on a real transition, together with the interval now in effect.
			this.fErrorState = value;
			log4j.info(LogResource.getMessage("msg994",
			        super.getName(),
			        String.valueOf(this.getWatchIntervalMilliseconds())));
		}
	}

	/**
	 * Watch complete Procedure
	 * 
	 * 1) Service user messeage output/ Write a monitorlog,
	 * notify that recovered the error.
	 * 
	 * 2) Counter and error state reset.
	 */
	public void watchComplete()
	{
		// A recovery record is written only if this error run reached the threshold and recovery
		// reporting is enabled.
		if (this.fIsErrorReported && this.fNeedReportRecovery)
		{
			String message = LogResource.getMessage("msg996", super.getName());

			// 1) Service user messeage output / Write a monitorlog,
			// notify that recovered the error.
			log4j.info(message);

			UCSMonitorFile monitorFile = new UCSMonitorFile();
			monitorFile.addRecord(new ErrorMessageMonitorRecord(message));
			UCSMonitorFile.SaveResult result = monitorFile.saveFile();
			if (!result.getLockFileReleaseResult())
			{
				log4j.warn(LogResource.getMessage("msg992", result.getSaveFileName()));
			}
		}

		// 2) Counter and error state reset.
		setErrorState(false);
		// Resetting these starts the next error run from zero, so its first error is logged again.
		this.fIsErrorReported = false;
		this.counter = 0;
	}

	/**
	 * Method of command by exception, it is reported.
	 * 
	 * if Reached a error Report Threshold ;
	 * 1) Error log written again and a monitorlog record is written.
	 * 1-1) Set internal flag (fIsErrorReported) for next Watch Complete process for recovery.
	 * 
	 * Error State Set. with Error Interval Seconds, doWatch function make Sleep time.
	 * 
	 * 
	 * @param command
	 */
	public void reportCommandError(String command, List<String> result)
	{
		// Errors arriving after a stop request are ignored.
		if (this.fRunning == false)
			return;
		if (this.counter == 0)
		{
			// The first error of a run is logged at once. With threshold 3, errors 2 and 3 are
			// silent, and the 4th (counter == 3) is logged again and recorded in the MonitorLog.
			writeCommandErrorLog(command, result);
		}

		// if Reached a error Report Threshold
		if ((this.fReportErrorThreshold > 0) && (this.counter == this.fReportErrorThreshold))
		{
			// 1) when Reached the threshold,
			// * Error log
			// * Write a monitorlog to service user.
			writeCommandErrorLog(command, result);
			UCSMonitorFile monitorFile = new UCSMonitorFile();
			String message = LogResource.getMessage("msg995", super.getName());
			monitorFile.addRecord(new ErrorMessageMonitorRecord(message));
			UCSMonitorFile.SaveResult saveResult = monitorFile.saveFile();
			if (!saveResult.getLockFileReleaseResult())
			{
				log4j.warn(LogResource.getMessage("msg992", saveResult.getSaveFileName()));
			}

			// 1-1) Set internal flag (fIsErrorReported) for next Watch Complete process for recovery.
			this.fIsErrorReported = true;
		}

		// Count up until just see reaching the threshold.
		if (this.counter <= this.fReportErrorThreshold)
		{
			// The counter stops at threshold + 1, so the threshold report happens once per error
			// run.
			this.counter = this.counter + 1;
		}

		// Error State Set. with Error Interval Seconds.
		setErrorState(true);
	}

	/**
	 * Write a Error Command Log.
	 * 
	 * @param command
	 * @param result
	 */
	public void writeCommandErrorLog(String command, List<String> result)
	{
		// A null result logs this placeholder. An empty list logs an empty string.
		String resultString = "Command Result is Null or Empty.";
		if (result != null)
		{
			StringBuilder sb = new StringBuilder();
			for (String line : result)
			{
				sb.append(line + System.getProperty("line.separator"));
			}
			resultString = sb.toString();
		}
		log4j.error(LogResource.getMessage("msg993",
		        super.getName(),
		        command,
		        resultString));
	}

	protected void sleepThread()
	{
		sleepThread(INIBRGCommonEnvironments.getDefaultServiceSleepIntervalMilliseconds());
	}

	protected void sleepThread(long inMilliseconds)
	{
		try
		{
			// An interrupt only ends the sleep early. The caller relies on fRunning, not on the
			// interrupt flag, to decide whether to stop.
			Thread.sleep(inMilliseconds);
		}
		catch (InterruptedException e)
		{
			// interrupted: wake up early
		}
	}

	/**
	 * Signals every thread first so they shut down in parallel, then waits for them. Threads are
	 * removed from the caller's list as they end, so the list is empty on normal return.
	 */
	public static void stopThreads(List<AbstractUCSThread> inThreadList)
	{
		// - at fist, send a RUNNING=FALSE signal
		for (AbstractUCSThread tmpThread : inThreadList)
		{
			if (tmpThread.isRunning())
			{
				tmpThread.stopRequest();
			}
		}

		try
		{
			// - Wait until you stop your thread.
			while (inThreadList.size() > 0)
			{
				// Iterating over an array copy allows removal from the list during the pass.
				for (AbstractUCSThread tmpThread : inThreadList.toArray(new AbstractUCSThread[0]))
				{
					if (tmpThread.isAlive() == false)
					{
						inThreadList.remove(tmpThread);
					}
					else
					{
						// The bounded join lets the loop recheck every thread each default
						// interval. An interrupt returns with the live threads still in the list.
						tmpThread.join(INIBRGCommonEnvironments.getDefaultServiceSleepIntervalMilliseconds());
					}
				}
			}

		}
		catch (java.lang.InterruptedException e)
		{
			// interrupted: stop waiting
		}
	}
}
