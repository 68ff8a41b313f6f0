/*
 * Worker thread that takes text-log watch entries off a shared queue and, for each one, reads
 * newly written bytes of the configured log files and saves lines matching error conditions as
 * monitor records. watch() throttles itself by an interval, then drains the queue through
 * execQueue, which sets the current entry and its INI target as fields that every later private
 * method reads. doWorkerProcess chooses between a first-pass baseline (startupLogRotation1/3) and
 * an incremental scan (execLogRotation1/3). Reads go through readFile, openAndRead and
 * readAndJudgeError, with shared retry handling. Each scan stores a fresh cache list on the entry
 * for the next pass to compare against.
 */
package com.sollerel.ucs.watch.textlog;

import com.sollerel.bridge.common.ListFilesNullResultException;
import com.sollerel.bridge.common.ProcessCall;
import com.sollerel.bridge.common.UTCDate;
import com.sollerel.bridge.common.UserException;
import com.sollerel.ucs.agent.MonitorDirect;
import com.sollerel.ucs.common.AbstractUCSThread;
import com.sollerel.ucs.definition.INIDefineUp;
import com.sollerel.ucs.definition.TextLogErrorCondition;
import com.sollerel.ucs.definition.TextLogExceptCondition;
import com.sollerel.ucs.monitor.TextLogMonitorRecord;
import com.sollerel.ucs.monitor.UCSMonitorFile;
import com.sollerel.ucs.resource.LogResource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class TextLogWatchWorkerThread extends AbstractUCSThread
{
	private static final Logger log4j = Logger.getLogger("watchd");
	private TextLogWatchQueue		m_Queue;
	/**
	 * Earliest time in epoch milliseconds at which watch() may run again; the constructor sets it
	 * to the current time, so the first call runs at once.
	 */
	private long	m_NextTime;
	private MonitorDirect m_MonitorDirect;
	/**
	 * Entry being processed, or null between entries; it is set and cleared by execQueue.
	 */
	private TextLogWatchQueueInstance	m_QueueInstance;
	private INITextLogWatch	m_INITextLogWatch;
	/**
	 * Target settings of the current entry, valid only while execQueue runs.
	 */
	private INITextLogWatch_Target	m_INITextLogWatch_Target;
	private INIDefineUp	m_INIDefineUp;
	
	public TextLogWatchWorkerThread(TextLogWatchQueue inQueue)
	{
		super.setName("TextLogWatchWorker/ID=" + this.getId());
		this.m_Queue = inQueue;
		this.m_NextTime = new Date().getTime();
		this.m_MonitorDirect = new MonitorDirect(log4j);
		this.m_QueueInstance = null;
		this.m_INITextLogWatch = INITextLogWatch.getInstance();
		this.m_INITextLogWatch_Target = null;
		this.m_INIDefineUp = INIDefineUp.getInstance();
	}
	public void watch()
	{
		try {
			long tmpNow = (new Date()).getTime();
			if(tmpNow < this.m_NextTime)
			{
				return;
			}
			log4j.debug(this.getName() + " / watch start.");
			// The next run time is set before the queue is drained. With an interval of 5000 and a
			// start at 10000, the next run is allowed at 15000 even if draining takes longer; a
			// call at 12000 returns at once.
			this.m_NextTime = (tmpNow + this.m_INITextLogWatch.getWorkerThreadIntervalMilliseconds());
			while(this.isRunning())
			{
				TextLogWatchQueueInstance tmpTextLogWatchQueueInstance = this.m_Queue.dequeue();
				if(tmpTextLogWatchQueueInstance == null)
				{
					// An empty queue ends this pass; the next pass waits for m_NextTime.
					return;
				}
				this.execQueue(tmpTextLogWatchQueueInstance);
				this.sleepThread();
			}
		} catch(Throwable th) {
			log4j.error(LogResource.getMessage("msg999", UserException.getExceptionMessage(th)));
			{
				ProcessCall.executeCommand("service", "ucswatchd", "stop");
			}
		}
	}
	public void writeStartLog()
	{
		log4j.info(LogResource.getMessage("msgWatch821", this.getName()));
	}
	public void writeStopLog()
	{
		log4j.info(LogResource.getMessage("msgWatch824", this.getName()));
	}
	protected void writeAliveLog()
	{
		log4j.debug(getDefaultAliveMessage());
	}
	
	public void execQueue(TextLogWatchQueueInstance inQueueInstance) throws ListFilesNullResultException
	{
		// The entry and target fields are shared state for the private methods below. The finally
		// block clears them and resets the entry's running flag, even when processing throws.
		this.m_QueueInstance = inQueueInstance;
		try {
			this.m_INITextLogWatch_Target = this.m_QueueInstance.getINIFile();
			log4j.debug("Dequeue:" + this.m_INITextLogWatch_Target.getINIFileName() + "/" + this.m_QueueInstance.getStatus() + "/" + this.getName());
			this.doWorkerProcess();
		} finally {
			this.m_QueueInstance.setIsRunning(false);
			this.m_QueueInstance = null;
			this.m_INITextLogWatch_Target = null;
		}
	}
	
	private void doWorkerProcess() throws ListFilesNullResultException
	{
		// Order of checks: reload the INI file, skip targets with errors or that are disabled,
		// build a baseline on the first pass, then scan. The error and disabled messages are
		// logged only on a pass where is1stTime() is true.
		if(this.m_QueueInstance.reloadINIFile())
		{
			log4j.info(LogResource.getMessage("msgWatch815", this.m_INITextLogWatch_Target.getINIFileName()));
		}
		boolean tmp1stTime = this.m_QueueInstance.is1stTime();
		if(this.m_INITextLogWatch_Target.isError())
		{
			if(tmp1stTime)
			{
				log4j.warn(LogResource.getMessage("msgWatch814", this.m_INITextLogWatch_Target.getINIFileName(), this.m_INITextLogWatch_Target.getErrorReason()));
			}
			return;
		}
		if(!this.m_INITextLogWatch_Target.isEnabled())
		{
			if(tmp1stTime)
			{
				log4j.info(LogResource.getMessage("msgWatch813", this.m_INITextLogWatch_Target.getINIFileName()));
			}
			return;
		}
		// On the first pass the current files are only recorded as caches and nothing is read, so
		// later passes compare against this baseline.
		if(tmp1stTime)
		{
			log4j.info(LogResource.getMessage("msgWatch816", this.m_INITextLogWatch_Target.getINIFileName()));

			if(this.m_INITextLogWatch_Target.getLogRotation() == INITextLogWatch_Target.LOGROTATION1)
			{
				this.startupLogRotation1();
			} else if(this.m_INITextLogWatch_Target.getLogRotation() == INITextLogWatch_Target.LOGROTATION3)
			{
				this.startupLogRotation3();
			}
			return;
		}
		// A missing folder skips the scan and leaves the stored caches unchanged.
		if(!this.m_INITextLogWatch_Target.existsTargetFolder())
		{
			log4j.warn(LogResource.getMessage("msgWatch808", this.m_INITextLogWatch_Target.getFolderPath()));
			
			return;
		}
		// A rotation setting other than LOGROTATION1 or LOGROTATION3 does nothing.
		if(this.m_INITextLogWatch_Target.getLogRotation() == INITextLogWatch_Target.LOGROTATION1)
		{
			this.execLogRotation1();
		} else if(this.m_INITextLogWatch_Target.getLogRotation() == INITextLogWatch_Target.LOGROTATION3)
		{
			this.execLogRotation3();
		}
	}
	private void startupLogRotation1() throws ListFilesNullResultException
	{
		List<WatchTargetCache_LogRotation1>	tmpNextCacheList = new ArrayList<WatchTargetCache_LogRotation1>();
		for(File tmpTargetFile : this.m_INITextLogWatch_Target.getTargetFiles())
		{
			WatchTargetCache_LogRotation1	tmpCurrent = new WatchTargetCache_LogRotation1(tmpTargetFile, true);
			tmpNextCacheList.add(tmpCurrent);
		}
		this.m_QueueInstance.setCaches(tmpNextCacheList.toArray(new WatchTargetCache_LogRotation1[0]));
	}
	private void startupLogRotation3() throws ListFilesNullResultException
	{
		List<WatchTargetCache_LogRotation3>	tmpNextCacheList = new ArrayList<WatchTargetCache_LogRotation3>();
		for(File tmpTargetDirectory : this.m_INITextLogWatch_Target.getTargetDirectories())
		{
			File tmpTargetFile = this.m_INITextLogWatch_Target.getTargetFile(tmpTargetDirectory);
			File tmpBackupFile = this.m_INITextLogWatch_Target.getBackupFile(tmpTargetDirectory);
			WatchTargetCache_LogRotation3	tmpCurrent = new WatchTargetCache_LogRotation3(tmpTargetFile, tmpBackupFile, true);
			tmpNextCacheList.add(tmpCurrent);
		}
		this.m_QueueInstance.setCaches(tmpNextCacheList.toArray(new WatchTargetCache_LogRotation3[0]));
	}
	private void execLogRotation1() throws ListFilesNullResultException
	{
		// Builds a new cache list that replaces the stored one. Returning early when stopped skips
		// setCaches, so the previous caches stay in place.
		List<WatchTargetCache_LogRotation1> tmpNextCacheList = new ArrayList<WatchTargetCache_LogRotation1>();
		for(File tmpTargetFile : this.m_INITextLogWatch_Target.getTargetFiles())
		{
			if(!this.isRunning())
			{
				return;
			}
			WatchTargetCache_LogRotation1	tmpCurrent = new WatchTargetCache_LogRotation1(tmpTargetFile, true);
			WatchTargetCache_LogRotation1	tmpCache = (WatchTargetCache_LogRotation1)this.m_QueueInstance.getCache(tmpCurrent);
			WatchTargetCache.MatchingResultTypeCode	tmpMatchingResult;
			// A file with no cache entry is read in full from offset 0. The placeholder cache
			// built here is what gets kept if that read fails.
			if(tmpCache == null)
			{
				tmpMatchingResult = WatchTargetCache.MatchingResultTypeCode.READ_ALL;
				tmpCache = new WatchTargetCache_LogRotation1(tmpTargetFile, false);
			} else {
				tmpMatchingResult = tmpCurrent.match(tmpCache, this.m_INITextLogWatch_Target.getReadSameSizeUpdateFuture(), this.m_INITextLogWatch_Target.getReadSmallSizeUpdateFuture());
				// A shrinking length or an older modification time is only logged; match() alone
				// decides how to read.
				if(tmpCache.length() > tmpCurrent.length())
				{
					log4j.warn(LogResource.getMessage("msgWatch861", this.m_INITextLogWatch_Target.getINIFileName(), tmpTargetFile.getAbsolutePath(), String.valueOf(tmpCache.length()), String.valueOf(tmpCurrent.length())));
				}
				if(tmpCache.lastModified() > tmpCurrent.lastModified())
				{
					log4j.warn(LogResource.getMessage("msgWatch862", this.m_INITextLogWatch_Target.getINIFileName(), tmpTargetFile.getAbsolutePath(), UTCDate.Date2UTCDateString(new Date(tmpCache.lastModified())), UTCDate.Date2UTCDateString(new Date(tmpCurrent.lastModified()))));
				}
			}
			if(tmpMatchingResult == WatchTargetCache.MatchingResultTypeCode.READ_NONE)
			{
				tmpNextCacheList.add(tmpCurrent);
			} else {
				// Example: cache length 1000, current length 1500 and READ_FROM_CACHESIZE read
				// bytes 1000 to 1500. READ_ALL reads from 0 to 1500.
				long tmpReadStartPosition = 0L;
				if(tmpMatchingResult == WatchTargetCache.MatchingResultTypeCode.READ_FROM_CACHESIZE)
				{
					tmpReadStartPosition = tmpCache.length();

					log4j.info(LogResource.getMessage("msgWatch871", this.m_INITextLogWatch_Target.getINIFileName(), tmpTargetFile.getAbsolutePath(), String.valueOf(tmpReadStartPosition), String.valueOf(tmpCurrent.length())));
				} else {
					log4j.info(LogResource.getMessage("msgWatch872", this.m_INITextLogWatch_Target.getINIFileName(), tmpTargetFile.getAbsolutePath(), String.valueOf(tmpReadStartPosition), String.valueOf(tmpCurrent.length())));
				}
				// On success the current state becomes the cache. On failure the old cache is
				// kept, so the next pass retries from the same offset.
				if(this.readFile(tmpTargetFile, tmpReadStartPosition, tmpCurrent.length(), tmpCache, tmpCurrent.getName()))
				{
					tmpNextCacheList.add(tmpCurrent);
				} else {
					tmpNextCacheList.add(tmpCache);
				}
			}
		}
		this.m_QueueInstance.setCaches(tmpNextCacheList.toArray(new WatchTargetCache_LogRotation1[0]));
	}
	
	/**
	 * Returns true only when the byte range was read in full. On success, any alert entry for the
	 * path is removed and a recovery message is logged. On IOException, the monitor message is
	 * sent only when reachNextAlertTime allows it; otherwise only a warning is logged.
	 */
	private boolean readFile(File inFile, long inStart, long inEnd, WatchTargetCache inCache, String inTargetFileName)
	{
		try
		{
			if(!this.openAndRead(inFile, inStart, inEnd, inTargetFileName))
			{
				return false;
			}
			if(this.m_QueueInstance.removeAlertFile(inFile.getAbsolutePath()))
			{
				String tmpMessage = LogResource.getMessage("msgWatch807", inFile.getAbsolutePath());
				log4j.info(tmpMessage);
			}
			return true;
		} catch(IOException ex) {
			if(this.m_QueueInstance.reachNextAlertTime(inFile.getAbsolutePath()))
			{
				String tmpMessage = LogResource.getMessage("msgWatch806", inFile.getAbsolutePath());
				log4j.error(tmpMessage);
				this.m_MonitorDirect.sendMessage(tmpMessage);
			} else {
				String tmpMessage = LogResource.getMessage("msgWatch805", inFile.getAbsolutePath());
				log4j.warn(tmpMessage);
			}
		}
		return false;
	}
	
	private boolean openAndRead(File inFile, long inStart, long inEnd, String inTargetFileName) throws IOException
	{
		BinaryTextReader tmpReader = null;
		
		// The retry counter is reset once per call and shared by opening and reading. Failures in
		// both together count against one retry limit.
		this.m_RetryCount = 0;
		for(;;)
		{
			try {
				tmpReader = new BinaryTextReader(inFile.getAbsolutePath(), this.m_INITextLogWatch_Target.getDefaultCharset(), this.m_INITextLogWatch_Target.getReadBufferBytes(), inStart, inEnd);
				// If the file is now shorter than the end measured earlier, the read is abandoned
				// without an exception, so the caller keeps the old cache.
				if(tmpReader.getCurrentLength() < inEnd)
				{
					log4j.warn(LogResource.getMessage("msgWatch860", this.m_INITextLogWatch_Target.getINIFileName(), inFile.getAbsolutePath()));
					return false;
				}
				
				this.readAndJudgeError(tmpReader, inTargetFileName, this.m_INITextLogWatch_Target.getTargetType());
			} catch(IOException ex) {
				if(this.doRetryReadProcess(ex, inFile.getAbsolutePath()))
				{
					// A retry reopens the file from inStart, so the whole range is read again.
					continue;
				}
				throw ex;
			} finally {
				// The reader is closed after every attempt, including retried ones; close errors
				// are ignored.
				if(tmpReader != null)
				{
					try {
						tmpReader.close();
					} catch(IOException closeException) {}
				}
			}
			return true;
		}
	}
	private void readAndJudgeError(BinaryTextReader inReader, String inTargetFileName, INITextLogWatch_Target.TargetType inTargetType) throws IOException
	{
		String tmpCurrentUTCTime = UTCDate.getNowUTCDateStringMill();
		TextLogErrorCondition[]	tmpErrorConditions = this.getErrorConditions(inReader.getFile().getParent(), inTargetFileName, tmpCurrentUTCTime);
		// Kicker targets use the fixed kicker error conditions; other targets use conditions
		// filtered by path, name and description. Except conditions are always filtered.
		if(inTargetType == INITextLogWatch_Target.TargetType.Kicker)
		{
			tmpErrorConditions = this.m_INIDefineUp.getKickerErrorConditions();
		} else {
			tmpErrorConditions = this.getErrorConditions(inReader.getFile().getParent(), inTargetFileName, tmpCurrentUTCTime);
		}
		TextLogExceptCondition[]	tmpExceptConditions = this.getExceptConditions(inReader.getFile().getParent(), inTargetFileName, tmpCurrentUTCTime);
		while(this.isRunning())
		{
			try {
				// read() returning false ends the loop. A retried IOException calls read() again
				// on the same reader.
				if(!inReader.read())
				{
					break;
				}
			} catch(IOException ex) {
				if(this.doRetryReadProcess(ex, inReader.getFilePath()))
				{
					continue;
				}
				throw ex;
			}
			// One timestamp is taken per read chunk, and all lines of that chunk are judged and
			// recorded with it.
			tmpCurrentUTCTime = UTCDate.getNowUTCDateStringMill();
			for(String tmpLine : inReader.getLines())
			{
				// Stopping mid-chunk returns at once and leaves the remaining lines unchecked.
				if(!this.isRunning())
				{
					return;
				}
				if(tmpLine.length() != 0)
				{
					// A non-empty line is recorded only if it matches at least one error condition
					// and no except condition.
					if(this.judgeCondition(tmpLine, tmpErrorConditions, tmpCurrentUTCTime))
					{
						if(!this.judgeCondition(tmpLine, tmpExceptConditions, tmpCurrentUTCTime))
						{
							TextLogMonitorRecord tmpRecord = new TextLogMonitorRecord(inReader.getFile().getParent(), inTargetFileName, this.m_INITextLogWatch_Target.getFileDescription(), tmpLine, tmpCurrentUTCTime);
							UCSMonitorFile.SaveResult tmpSaveResult = UCSMonitorFile.saveRecord(tmpRecord);
							log4j.debug(LogResource.getMessage("msgWatch803", String.valueOf(tmpSaveResult.getRecordCount()), tmpSaveResult.getSaveFileName()));
							// The record has been saved at this point; only the lock-file release
							// failed, and that is logged as a warning.
							if(!tmpSaveResult.getLockFileReleaseResult())
							{
								log4j.warn(LogResource.getMessage("msg992", tmpSaveResult.getSaveFileName()));
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Returns true on the first condition whose time window accepts inJudgeTime and whose text
	 * pattern matches the line; an empty array gives false. Passing the except array here relies
	 * on TextLogExceptCondition being a subtype of TextLogErrorCondition.
	 */
	private boolean judgeCondition(String inLine, TextLogErrorCondition[] inConditionList, String inJudgeTime)
	{
		for(TextLogErrorCondition tmpCondition : inConditionList)
		{
			if(tmpCondition.checkTime(inJudgeTime))
			{
				if(tmpCondition.checkTextPattern(inLine))
				{
					return true;
				}
			}
		}
		return false;
	}
	private int m_RetryCount = 0;
	/**
	 * With a retry count of 3, the first three failures each log, sleep for the retry interval and
	 * return true; the fourth returns false, so the caller rethrows.
	 */
	private boolean doRetryReadProcess(IOException inIOException, String inTargetFilePath)
	{
		if(this.m_RetryCount < this.m_INITextLogWatch_Target.getRetryCount())
		{
			this.m_RetryCount += 1;
			String tmpMessage = LogResource.getMessage("msgWatch804", String.valueOf(this.m_INITextLogWatch_Target.getRetryIntervalMilliseconds()), String.valueOf(this.m_RetryCount), inTargetFilePath, UserException.getExceptionMessage(inIOException));
			log4j.warn(tmpMessage);
			sleepThread(this.m_INITextLogWatch_Target.getRetryIntervalMilliseconds());
			return true;
		}
		return false;
	}
	/**
	 * Node conditions come first, then owner conditions, in list order; conditions expired at
	 * inCurrentUTCTime are dropped.
	 */
	private TextLogErrorCondition[] getErrorConditions(String inTargetParent, String inTargetFileName, String inCurrentUTCTime)
	{
		List<TextLogErrorCondition> tmpResult = new ArrayList<TextLogErrorCondition>();
		for(TextLogErrorCondition tmpCondition : this.m_INIDefineUp.getErrorConditions_Node_TextLog())
		{
			if(!tmpCondition.isExpired(inCurrentUTCTime))
			{
				if(tmpCondition.checkApply(inTargetParent, inTargetFileName, this.m_INITextLogWatch_Target.getFileDescription()))
				{
					tmpResult.add(tmpCondition);
				}
			}
		}
		for(TextLogErrorCondition tmpCondition : this.m_INIDefineUp.getErrorConditions_Owner_TextLog())
		{
			if(!tmpCondition.isExpired(inCurrentUTCTime))
			{
				if(tmpCondition.checkApply(inTargetParent, inTargetFileName, this.m_INITextLogWatch_Target.getFileDescription()))
				{
					tmpResult.add(tmpCondition);
				}
			}
		}
		return tmpResult.toArray(new TextLogErrorCondition[0]);
	}
	/**
	 * Same filtering as getErrorConditions, applied to the node and owner except lists.
	 */
	private TextLogExceptCondition[] getExceptConditions(String inTargetParent, String inTargetFileName, String inCurrentUTCTime)
	{
		List<TextLogExceptCondition> tmpResult = new ArrayList<TextLogExceptCondition>();
		for(TextLogExceptCondition tmpCondition : this.m_INIDefineUp.getErrorExcepts_Node_TextLog())
		{
			if(!tmpCondition.isExpired(inCurrentUTCTime))
			{
				if(tmpCondition.checkApply(inTargetParent, inTargetFileName, this.m_INITextLogWatch_Target.getFileDescription()))
				{
					tmpResult.add(tmpCondition);
				}
			}
		}
		for(TextLogExceptCondition tmpCondition : this.m_INIDefineUp.getErrorExcepts_Owner_TextLog())
		{
			if(!tmpCondition.isExpired(inCurrentUTCTime))
			{
				if(tmpCondition.checkApply(inTargetParent, inTargetFileName, this.m_INITextLogWatch_Target.getFileDescription()))
				{
					tmpResult.add(tmpCondition);
				}
			}
		}
		return tmpResult.toArray(new TextLogExceptCondition[0]);
	}
	private void execLogRotation3() throws ListFilesNullResultException
	{
		// Each target directory has a current file and a backup file; as in execLogRotation1,
		// stopping early keeps the previous caches.
		List<WatchTargetCache_LogRotation3> tmpNextCacheList = new ArrayList<WatchTargetCache_LogRotation3>();
		for(File tmpTargetDirectory : this.m_INITextLogWatch_Target.getTargetDirectories())
		{
			if(!this.isRunning())
			{
				return;
			}
			File tmpTargetFile = this.m_INITextLogWatch_Target.getTargetFile(tmpTargetDirectory);
			File tmpBackupFile = this.m_INITextLogWatch_Target.getBackupFile(tmpTargetDirectory);
			WatchTargetCache_LogRotation3	tmpCurrent = new WatchTargetCache_LogRotation3(tmpTargetFile, tmpBackupFile, true);
			WatchTargetCache_LogRotation3	tmpCache = (WatchTargetCache_LogRotation3)this.m_QueueInstance.getCache(tmpCurrent);
			if(tmpCache == null)
			{
				tmpCache = new WatchTargetCache_LogRotation3(tmpTargetFile, tmpBackupFile, false);
			}
			// match() returns a rotation state, which is only logged, and separate read decisions
			// for the backup and the target.
			WatchTargetCache_LogRotation3.MatchingResult tmpMatchingResult = tmpCurrent.match(tmpCache);
			if(tmpMatchingResult.getRotation() == WatchTargetCache_LogRotation3.RotationTypeCode.ERROR)
			{
				log4j.warn(LogResource.getMessage("msgWatch863", this.m_INITextLogWatch_Target.getINIFileName(), tmpCurrent.getKey(), tmpMatchingResult.getErrorReason()));
			}
			else if(tmpMatchingResult.getRotation() == WatchTargetCache_LogRotation3.RotationTypeCode.ON)
			{
				log4j.info(LogResource.getMessage("msgWatch864", this.m_INITextLogWatch_Target.getINIFileName(), tmpTargetFile.getParentFile().getAbsolutePath(), tmpTargetFile.getName(), tmpBackupFile.getName()));
			}
			// The backup is read before the target. If either read fails, the old cache is kept
			// and the loop moves to the next directory.
			if(tmpMatchingResult.getBackupMatchingResult() != WatchTargetCache.MatchingResultTypeCode.READ_NONE)
			{
				long tmpReadStartPosition = 0L;
				if(tmpMatchingResult.getBackupMatchingResult() == WatchTargetCache.MatchingResultTypeCode.READ_FROM_CACHESIZE)
				{
					// The start offset for the backup is the cached target file's length, not the
					// backup's own length.
					tmpReadStartPosition = tmpCache.getTargetFile().length();
					log4j.info(LogResource.getMessage("msgWatch873", this.m_INITextLogWatch_Target.getINIFileName(), tmpBackupFile.getAbsolutePath(), String.valueOf(tmpReadStartPosition), String.valueOf(tmpCurrent.getBackupFile().length())));
				}
				else
				{
					log4j.info(LogResource.getMessage("msgWatch874", this.m_INITextLogWatch_Target.getINIFileName(), tmpBackupFile.getAbsolutePath(), String.valueOf(tmpReadStartPosition), String.valueOf(tmpCurrent.getBackupFile().length())));
				}
				if(!this.readFile(tmpBackupFile, tmpReadStartPosition, tmpCurrent.getBackupFile().length(), tmpCache, tmpCurrent.getName()))
				{
					tmpNextCacheList.add(tmpCache);
					continue;
				}
			}
			if(tmpMatchingResult.getTargetMatchingResult() != WatchTargetCache.MatchingResultTypeCode.READ_NONE)
			{
				long tmpReadStartPosition = 0L;
				if(tmpMatchingResult.getTargetMatchingResult() == WatchTargetCache.MatchingResultTypeCode.READ_FROM_CACHESIZE)
				{
					tmpReadStartPosition = tmpCache.getTargetFile().length();
					
					log4j.info(LogResource.getMessage("msgWatch871", this.m_INITextLogWatch_Target.getINIFileName(), tmpTargetFile.getAbsolutePath(), String.valueOf(tmpReadStartPosition), String.valueOf(tmpCurrent.getTargetFile().length())));
				}
				else
				{
					log4j.info(LogResource.getMessage("msgWatch872", this.m_INITextLogWatch_Target.getINIFileName(), tmpTargetFile.getAbsolutePath(), String.valueOf(tmpReadStartPosition), String.valueOf(tmpCurrent.getTargetFile().length())));
				}
				if(!this.readFile(tmpTargetFile, tmpReadStartPosition, tmpCurrent.getTargetFile().length(), tmpCache, tmpCurrent.getName()))
				{
					tmpNextCacheList.add(tmpCache);
					continue;
				}
			}
			// The current state is stored only when every read it needed succeeded.
			tmpNextCacheList.add(tmpCurrent);
		}
		this.m_QueueInstance.setCaches(tmpNextCacheList.toArray(new WatchTargetCache_LogRotation3[0]));
	}
}
