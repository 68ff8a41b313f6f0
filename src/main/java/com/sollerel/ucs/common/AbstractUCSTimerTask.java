/*
 * Base for periodic Timer tasks that run executeTask on each tick, log but swallow any Throwable
 * so the timer keeps going, and skip later ticks when one run overran the interval. suspend and
 * restart toggle a volatile flag that run checks, so a suspended task stays scheduled but does
 * nothing until restarted.
 */
package com.sollerel.ucs.common;

import com.sollerel.bridge.common.UserException;
import com.sollerel.ucs.resource.LogResource;

import java.util.TimerTask;

import org.apache.log4j.Logger;

public abstract class AbstractUCSTimerTask extends TimerTask
{
	protected volatile boolean _fRunning = false;
	protected Logger _fLog4j = null;
	private String _fTaskName = null;
	private long _fIntervalMilliSeconds;
	private long _fSkipCountLast = 0;
	private long _fSkipCount = 0;

	public AbstractUCSTimerTask(String inTaskName, Logger inLogger, int inIntervalSeconds)
	{
		super();
		_fRunning = true;
		_fTaskName = inTaskName;
		_fLog4j = inLogger;
		_fIntervalMilliSeconds = inIntervalSeconds * 1000;
		_fLog4j.info(LogResource.getMessage("msg1000", _fTaskName));
	}

	@Override
	public void run()
	{
		// Ticks owed from an overlong run are spent here first, even while suspended; the debug
		// message shows which skip of how many this is.
		if (_fSkipCountLast > 0)
		{
			// Running Skip Count
			_fSkipCountLast--;
			_fLog4j.debug(LogResource.getMessage("msg1004",
			        _fTaskName,
			        String.valueOf(_fSkipCount - _fSkipCountLast),
			        String.valueOf(_fSkipCount)));
			return;
		}

		// Execute StartTime Save.
		long tmpStartTimeMilliSeconds = System.currentTimeMillis();

		// Message Only when I know the task is stopping.
		if (_fRunning == false)
		{
			_fLog4j.debug(LogResource.getMessage("msg1005", _fTaskName));
			return;
		}

		try
		{
			executeTask();
		}
		catch (Throwable th)
		{
			// Not to stop Service.
			_fLog4j.error(LogResource.getMessage("msg999", UserException.getExceptionMessage(th)));
		}
		finally
		{
			// Check Execute Time and Set skip counter
			long tmpExecTimeMilliSeconds = System.currentTimeMillis() - tmpStartTimeMilliSeconds;
			// Counts the whole intervals the run took: with a 10000 ms interval, a 25000 ms run
			// gives 2, so the next two ticks return at once; a run shorter than one interval gives
			// 0 and nothing is skipped.
			_fSkipCount = (tmpExecTimeMilliSeconds / _fIntervalMilliSeconds);
			if (_fSkipCount > 0)
			{
				_fSkipCountLast = _fSkipCount;
				_fLog4j.info(LogResource.getMessage("msg1006",
				        _fTaskName,
				        String.valueOf(tmpExecTimeMilliSeconds)));
			}
		}
	}

	/**
	 * Abstract Method Execute Task Main Logic.
	 */
	public abstract void executeTask();

	@Override
	public boolean cancel()
	{
		_fLog4j.info(LogResource.getMessage("msg1001", _fTaskName));
		return super.cancel();
	}

	/**
	 * Suspend execute task.
	 */
	public void suspend()
	{
		_fLog4j.info(LogResource.getMessage("msg1002", _fTaskName));
		_fRunning = false;
	}

	/**
	 * ReStart Task (After Suspend)
	 */
	public void restart()
	{
		_fLog4j.info(LogResource.getMessage("msg1003", _fTaskName));
		_fRunning = true;
	}
}
