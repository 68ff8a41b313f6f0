/*
 * Type-safe wrapper over the shared worker queue that accepts and returns only
 * TextLogWatchQueueInstance items.
 */
package com.sollerel.ucs.watch.textlog;

import com.sollerel.ucs.common.AbstractWorkerQueue;

public class TextLogWatchQueue extends AbstractWorkerQueue 
{
	public	boolean	enqueue(TextLogWatchQueueInstance inQueueInstance)
	{
		return	super.enqueue(inQueueInstance) ; 
	} 
	@Override
	public	TextLogWatchQueueInstance	dequeue()
	{
		return	(TextLogWatchQueueInstance)super.dequeue() ; 
	} 
}
