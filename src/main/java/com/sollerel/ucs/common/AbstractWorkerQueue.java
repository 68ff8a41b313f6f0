/*
 * Thread-shared FIFO of work items that admits only items whose status is Ready and updates each
 * item's flags as it enters and leaves, so an item still marked as queued is refused.
 */
package com.sollerel.ucs.common;

import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class AbstractWorkerQueue
{
	private ConcurrentLinkedQueue<AbstractWorkerQueueInstance> m_Queue = new ConcurrentLinkedQueue<AbstractWorkerQueueInstance>();

	public synchronized boolean enqueue(AbstractWorkerQueueInstance inQueueInstance)
	{
		if (inQueueInstance.getStatus() != AbstractWorkerQueueInstance.StatusType.Ready)
			return false;

		inQueueInstance.setIsQueuing(true);
		inQueueInstance.setNextTime(0);
		m_Queue.add(inQueueInstance);
		return true;
	}

	public synchronized AbstractWorkerQueueInstance dequeue()
	{
		// Returns null when the queue is empty; a taken item is marked Running.
		AbstractWorkerQueueInstance tmpResult = m_Queue.poll();
		if (tmpResult != null)
		{
			tmpResult.setIsQueuing(false);
			tmpResult.setIsRunning(true);
		}
		return tmpResult;
	}
}
