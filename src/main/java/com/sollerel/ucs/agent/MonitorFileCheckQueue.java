/*
 * A typed wrapper over AbstractWorkerQueue that accepts MonitorFileCheckQueueInstance objects and
 * casts dequeued items back to that type.
 */
package com.sollerel.ucs.agent;

import com.sollerel.ucs.common.AbstractWorkerQueue;

/**
 * MonitorFileCheckQueueクラス<br>
 */
public class MonitorFileCheckQueue extends AbstractWorkerQueue {

	public boolean enqueue(MonitorFileCheckQueueInstance inQueueInstance) {
		return super.enqueue(inQueueInstance);
	}

	@Override
	public MonitorFileCheckQueueInstance dequeue() {
		return (MonitorFileCheckQueueInstance) super.dequeue();
	}
}
