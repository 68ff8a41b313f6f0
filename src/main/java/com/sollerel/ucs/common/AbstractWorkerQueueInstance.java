/*
 * Tracks a work item's scheduling state through two flags and a next-time value in epoch
 * milliseconds, from which getStatus derives the state.
 */
package com.sollerel.ucs.common;

import java.util.Date;

public abstract class AbstractWorkerQueueInstance
{
	public enum StatusType
	{
		Ready, Queueing, Running, WaitingForNextTime
	};

	private long m_NextTime = 0;
	private boolean m_IsQueuing = false;
	private boolean m_IsRunning = false;

	public void setNextTime(long value)
	{
		// Only moves the time forward; a smaller or equal value is ignored.
		if (m_NextTime < value)
			m_NextTime = value;
	}

	public boolean getIsQueuing()
	{
		return m_IsQueuing;
	}

	public void setIsQueuing(boolean value)
	{
		m_IsQueuing = value;
	}

	public boolean getIsRunning()
	{
		return m_IsRunning;
	}

	public void setIsRunning(boolean value)
	{
		m_IsRunning = value;
	}

	public StatusType getStatus()
	{
		// The order of checks sets precedence: Queueing wins over Running, which wins over a
		// future next time.
		if (m_IsQueuing == true)
			return StatusType.Queueing;
		if (m_IsRunning == true)
			return StatusType.Running;
		if (m_NextTime > new Date().getTime())
			return StatusType.WaitingForNextTime;
		return StatusType.Ready;
	}

	public long getNextTime()
	{
		return m_NextTime;
	}

	public boolean isRunningTimeout()
	{
		if (this.getStatus() != StatusType.Running)
			return false;
		// Zero means no deadline; otherwise a Running item whose next time has passed counts as
		// timed out.
		if (m_NextTime == 0)
			return false;
		if (m_NextTime < new Date().getTime())
			return true;
		return false;
	}
}
